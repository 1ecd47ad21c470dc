/*
 * Builds the Workspace element: it reads the project count itself, then hands the same map to the
 * natures, facets, servers, jars and server-runtime builders, each of which removes its own key.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.Workspace;
import com.bea.workshop.common.usagetrack.ProtocolConstants;

import java.util.Map;

/**
 * Build a Workspace element for the protocol
 * 
 *
 */
public class WorkspaceBuilder {

	private WorkspaceBuilder() {
	}

	public static Workspace build(Map<String,String> trackMap) {
		Workspace ws = Workspace.Factory.newInstance();

		if (null != trackMap) {
			// A missing or non-numeric project count becomes 0, with a logged warning.
			ws.setProjectCount(BuilderUtils.strToInt(trackMap.remove(ProtocolConstants.WORKSPACEINFO_PROJECTCOUNT),
					ProtocolConstants.WORKSPACEINFO_PROJECTCOUNT));
		}
		// The sub-builders run even when trackMap is null, and each then returns an empty element.
		ws.setNatures(NaturesBuilder.build(trackMap));
		ws.setFacets(FacetsBuilder.build(trackMap));
		ws.setServers(ServersBuilder.build(trackMap));
		ws.setJars(JarsBuilder.build(trackMap));
		ws.setServerRuntimes(ServerRuntimesBuilder.build(trackMap));
		
		return ws;
	}

	
}
