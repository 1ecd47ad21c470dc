/*
 * Turns the natures entry of the tracking map into Nature elements. The entry is split into items
 * by LIST_SEPARATOR, and each item into a name and a count by LIST_FIELD_SEPARATOR.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.Nature;
import com.bea.usagetrack.protocol.v100.Natures;
import com.bea.workshop.common.usagetrack.ProtocolConstants;

import java.util.ArrayList;
import java.util.Map;

/**
 * Build a Natures element for the protocol
 * 
 *
 */
public class NaturesBuilder {

	private NaturesBuilder() {
	}

	public static Natures build(Map<String,String> trackMap) {
		Natures natures = Natures.Factory.newInstance();

		if (null != trackMap) {
			// Removing the key stops TrackingMessageBuilder from also sending this raw string as
			// extension data.
			String natureList = trackMap.remove(ProtocolConstants.WORKSPACEINFO_NATURES);

			// A null or empty entry leaves Natures with no children.
			if ((null != natureList) && (natureList.length() > 0)) {
				ArrayList<Nature> buildList = new ArrayList<Nature>();
				String[] natureStrs = natureList.split(ProtocolConstants.LIST_SEPARATOR);

				for (String natureStr:natureStrs) {
					// Both split calls treat their separators as regular expressions. An item
					// without a count field, or with a non-numeric count, throws out of build().
					String[] nameAndCount = natureStr.split(ProtocolConstants.LIST_FIELD_SEPARATOR);
					Nature currNature = Nature.Factory.newInstance();
					currNature.setName(nameAndCount[0]);
					currNature.setCount(Integer.parseInt(nameAndCount[1]));

					buildList.add(currNature);
				}
				natures.setNatureArray(buildList.toArray(new Nature[0]));
			}
		}

		return natures;
	}

	
}
