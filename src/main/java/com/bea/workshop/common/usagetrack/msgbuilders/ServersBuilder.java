/*
 * Turns the servers entry of the tracking map into Server elements. Each LIST_SEPARATOR item is
 * split by LIST_FIELD_SEPARATOR into a name and a count.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.Server;
import com.bea.usagetrack.protocol.v100.Servers;
import com.bea.workshop.common.usagetrack.ProtocolConstants;

import java.util.ArrayList;
import java.util.Map;

/**
 * Build a Servers element for the protocol
 * 
 *
 */
public class ServersBuilder {

	private ServersBuilder() {
	}

	public static Servers build(Map<String,String> trackMap) {
		Servers servers = Servers.Factory.newInstance();

		String serverList = null;
		
		if (null != trackMap) {
			// The entry is consumed so it is not added again as leftover extension data.
			serverList = trackMap.remove(ProtocolConstants.WORKSPACEINFO_SERVERS);
			// A null or empty string leaves Servers with no children.
			if ((null != serverList) && (serverList.length() > 0)) {
				ArrayList<Server> buildList = new ArrayList<Server>();
				String[] serverStrs = serverList.split(ProtocolConstants.LIST_SEPARATOR);

				for (String serverStr:serverStrs) {
					// Fields after the count are ignored. A missing count field throws
					// ArrayIndexOutOfBoundsException and a non-numeric one throws
					// NumberFormatException, and neither is caught here.
					String[] nameAndCount = serverStr.split(ProtocolConstants.LIST_FIELD_SEPARATOR);
					Server currServer = Server.Factory.newInstance();
					currServer.setName(nameAndCount[0]);
					currServer.setCount(Integer.parseInt(nameAndCount[1]));

					buildList.add(currServer);
				}
				servers.setServerArray(buildList.toArray(new Server[0]));
			}
		}

		return servers;
	}

	
}
