/*
 * Returns a newly created RuntimeInfo element; nothing in it is set from the tracking map.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.RuntimeInfo;

import java.util.Map;

/**
 * Build a RuntimeInfo element for the protocol
 * 
 *
 */
public class RuntimeInfoBuilder {


	private RuntimeInfoBuilder() {}

	public static RuntimeInfo build(Map<String,String> trackMap) {
		RuntimeInfo rtInfo = RuntimeInfo.Factory.newInstance();


		
		return rtInfo;
	}

	
}
