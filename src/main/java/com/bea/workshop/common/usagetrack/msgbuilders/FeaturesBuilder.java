/*
 * Turns the features entry of the tracking map into Feature elements. The entry is split into
 * items by LIST_SEPARATOR, and each item is split into an id and a version by
 * LIST_FIELD_SEPARATOR.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.Feature;
import com.bea.usagetrack.protocol.v100.Features;
import com.bea.workshop.common.usagetrack.ProtocolConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Build a Features element for the protocol
 * 
 *
 */
public class FeaturesBuilder {

	private FeaturesBuilder() {
	}

	public static Features build(Map<String,String> trackMap) {
		Features features = Features.Factory.newInstance();

		if (null != trackMap) {
			// The key is consumed so that TrackingMessageBuilder does not also add it as extension
			// data.
			String featureList = trackMap.remove(ProtocolConstants.APPLICATIONINFO_FEATURES);

			if ((null != featureList) && (featureList.length() > 0)) {
				List<Feature> buildList = new ArrayList<Feature>();
				String[] featureStrs = featureList.split(ProtocolConstants.LIST_SEPARATOR);

				for (String featureStr:featureStrs) {
					// Fields after the second are ignored. An item with no field separator throws
					// ArrayIndexOutOfBoundsException on idAndVersion[1], and nothing here catches
					// it.
					String[] idAndVersion = featureStr.split(ProtocolConstants.LIST_FIELD_SEPARATOR);
					Feature currFeature = Feature.Factory.newInstance();
					currFeature.setId(idAndVersion[0]);
					currFeature.setVersion(idAndVersion[1]);

					buildList.add(currFeature);
				}
				// Nothing is set when the list is null or empty, so the element stays empty.
				features.setFeatureArray(buildList.toArray(new Feature[buildList.size()]));
			}
		}

		return features;
	}

	
}
