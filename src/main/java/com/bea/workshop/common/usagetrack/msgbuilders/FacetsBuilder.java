/*
 * Turns the facets entry of the tracking map into Facet elements. The entry is a list split by
 * LIST_SEPARATOR, and each item is split by LIST_FIELD_SEPARATOR into name, version and count.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.Facet;
import com.bea.usagetrack.protocol.v100.Facets;
import com.bea.workshop.common.usagetrack.ProtocolConstants;

import java.util.ArrayList;
import java.util.Map;

/**
 * Build a Facets element for the protocol
 * 
 *
 */
public class FacetsBuilder {

	private FacetsBuilder() {
	}

	public static Facets build(Map<String,String> trackMap) {
		Facets facets = Facets.Factory.newInstance();

		if (null != trackMap) {
			// Removing the key means TrackingMessageBuilder will not send it again as leftover
			// extension data.
			String facetList = trackMap.remove(ProtocolConstants.WORKSPACEINFO_FACETS);

			// A null or empty list leaves the Facets element with no facets.
			if ((null != facetList) && (facetList.length() > 0)) {
				ArrayList<Facet> buildList = new ArrayList<Facet>();
				// String.split treats the separator as a regular expression.
				String[] facetStrs = facetList.split(ProtocolConstants.LIST_SEPARATOR);

				for (String facetStr:facetStrs) {
					// Each item needs at least three fields; with fewer, the index access throws
					// ArrayIndexOutOfBoundsException, and a non-numeric count throws
					// NumberFormatException. Neither is caught here.
					String[] nameVersionAndCount = facetStr.split(ProtocolConstants.LIST_FIELD_SEPARATOR);
					Facet currFacet = Facet.Factory.newInstance();
					currFacet.setName(nameVersionAndCount[0]);
					currFacet.setVersion(nameVersionAndCount[1]);
					currFacet.setCount(Integer.parseInt(nameVersionAndCount[2]));
					
					buildList.add(currFacet);
				}
				facets.setFacetArray(buildList.toArray(new Facet[0]));
			}
		}

		return facets;
	}
}
