/*
 * Builds the SystemSpec element from the OS, processor-count and memory-size keys of the tracking
 * map, removing each key as it reads it.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.SystemSpec;
import com.bea.workshop.common.usagetrack.ProtocolConstants;

import java.util.Map;

/**
 * Build a SystemSpec element for the protocol
 * 
 *
 */
public class SystemSpecBuilder {

	private SystemSpecBuilder() {
	}

	public static SystemSpec build(Map<String,String> trackMap) {
		SystemSpec spec = SystemSpec.Factory.newInstance();
		
		if (null != trackMap) {
			spec.setOs(trackMap.remove(ProtocolConstants.APPLICATIONINFO_SYSTEMSPEC_OS));
			// Both counts go through strToInt, so a missing or malformed value becomes 0 and a
			// warning is logged instead of an exception being thrown. The key name is used as the
			// label in that warning.
			spec.setNumProcessors(BuilderUtils.strToInt(
								   trackMap.remove(ProtocolConstants.APPLICATIONINFO_SYSTEMSPEC_NUMPROCESSORS),
					               ProtocolConstants.APPLICATIONINFO_SYSTEMSPEC_NUMPROCESSORS));
			spec.setMemorySize(BuilderUtils.strToInt( 
									 trackMap.remove(ProtocolConstants.APPLICATIONINFO_SYSTEMSPEC_MEMSIZE),
					                 ProtocolConstants.APPLICATIONINFO_SYSTEMSPEC_MEMSIZE));
		}
		
		return spec;
	}

		
}
