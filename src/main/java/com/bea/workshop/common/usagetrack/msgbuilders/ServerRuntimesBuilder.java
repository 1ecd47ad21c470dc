package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.RuntimeComponent;
import com.bea.usagetrack.protocol.v100.ServerRuntime;
import com.bea.usagetrack.protocol.v100.ServerRuntimes;
import com.bea.workshop.common.usagetrack.ProtocolConstants;

import java.util.ArrayList;
import java.util.Map;

/**
 * Build a ServerRuntimes element for the protocol
 * 
 *
 */
public class ServerRuntimesBuilder {

	private ServerRuntimesBuilder() {
	}

	/**
	 * Removes the server runtimes list from trackMap. A null map, or a missing or empty list,
	 * leaves ServerRuntimes with no array set.
	 */
	public static ServerRuntimes build(Map<String,String> trackMap) {
		ServerRuntimes serverRuntimes = ServerRuntimes.Factory.newInstance();

		if (null != trackMap) {
			String serverRuntimeList = trackMap.remove(ProtocolConstants.WORKSPACEINFO_SERVERRUNTIMES);
			
			if ((null != serverRuntimeList) && (serverRuntimeList.length() > 0)) {
				ArrayList<ServerRuntime> buildServerRuntimeList = new ArrayList<ServerRuntime>();
				
				String[] runtimeStrs = serverRuntimeList.split(ProtocolConstants.LIST_SEPARATOR);
				
				// ea string represents a combination of server runtimes, and the count for that combination of server runtimes
				for (String runtimeStr:runtimeStrs) {
					ArrayList<RuntimeComponent> buildRuntimeComponentList = new ArrayList<RuntimeComponent>();
					
					// Get the array of components and counts
					String[] componentsAndCountStrs = runtimeStr.split(ProtocolConstants.LIST_FIELD_SEPARATOR);
					
					// Build the RuntimeComponent objects for each component, while they're pairs, always discard the last one as it's the Count
					int limit = componentsAndCountStrs.length;
					// Fields are typeId, version pairs followed by one count; stopping before
					// limit-1 keeps the count out of the pairs. For example a,1,b,2,5 gives
					// components (a,1) and (b,2) with count 5.
					for (int i = 0; i < (limit-1); i += 2) {
						RuntimeComponent currRuntimeComponent = RuntimeComponent.Factory.newInstance();
						currRuntimeComponent.setTypeId(componentsAndCountStrs[i]);
						currRuntimeComponent.setVersion(componentsAndCountStrs[i+1]);
						// Order is 1-based by pair position: i=0 gives 1, i=2 gives 2.
						currRuntimeComponent.setOrder((i/2)+1); // i is iterating by 2
						
						buildRuntimeComponentList.add(currRuntimeComponent);
					}
					
					// Make the ServerRuntime
					ServerRuntime currRuntime = ServerRuntime.Factory.newInstance();
					
					// The last field must parse as an int, or build throws.
					currRuntime.setProjectsTargeting(Integer.parseInt(componentsAndCountStrs[limit-1]));
					
					currRuntime.setRuntimeComponentArray(buildRuntimeComponentList.toArray(new RuntimeComponent[0]));
					buildServerRuntimeList.add(currRuntime);
				}
				
				serverRuntimes.setServerRuntimeArray(buildServerRuntimeList.toArray(new ServerRuntime[0]));
			}
		}

		return serverRuntimes;
	}

	
}
