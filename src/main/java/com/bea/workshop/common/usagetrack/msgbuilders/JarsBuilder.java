/*
 * Turns the jars entry of the tracking map into Jar elements, one for each LIST_SEPARATOR item.
 * Each item holds a name and a count, separated by LIST_FIELD_SEPARATOR.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.Jar;
import com.bea.usagetrack.protocol.v100.Jars;
import com.bea.workshop.common.usagetrack.ProtocolConstants;

import java.util.ArrayList;
import java.util.Map;

/**
 * Build a Jars element for the protocol
 * 
 *
 */
public class JarsBuilder {

	private JarsBuilder() {
	}

	public static Jars build(Map<String,String> trackMap) {
		Jars jars = Jars.Factory.newInstance();

		if (null != trackMap) {
			// Consuming the key keeps it out of the leftover entries that become extension data.
			String jarList = trackMap.remove(ProtocolConstants.WORKSPACEINFO_JARS);

			if ((null != jarList) && (jarList.length() > 0)) {
				ArrayList<Jar> buildList = new ArrayList<Jar>();
				String[] jarStrs = jarList.split(ProtocolConstants.LIST_SEPARATOR);

				for (String jarStr:jarStrs) {
					// The count must be the second field and a decimal int. A missing field or a
					// bad number throws and stops the whole build, because nothing here catches
					// it.
					String[] nameAndCount = jarStr.split(ProtocolConstants.LIST_FIELD_SEPARATOR);
					Jar currJar = Jar.Factory.newInstance();
					currJar.setName(nameAndCount[0]);
					currJar.setCount(Integer.parseInt(nameAndCount[1]));

					buildList.add(currJar);
				}
				// Jars is left empty when the entry is null or an empty string.
				jars.setJarArray(buildList.toArray(new Jar[0]));
			}
		}

		return jars;
	}

	
}
