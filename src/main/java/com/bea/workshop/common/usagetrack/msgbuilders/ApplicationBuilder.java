/*
 * Builds the Application element from the flat tracking map: it reads the product fields itself,
 * then passes the same map to the VM, system-spec and feature builders. Each builder removes the
 * keys it reads, so the map shrinks as it moves through them.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.Application;
import com.bea.workshop.common.usagetrack.ProtocolConstants;

import java.util.Map;

/**
 * Build an Application element for the protocol
 * 
 *
 */
public class ApplicationBuilder {

	public static Application build(Map<String,String> trackMap ) {
		Application app = Application.Factory.newInstance();
		
		if (null != trackMap) {
			// remove() reads the value and takes it out of the map in one step, so a missing key
			// hands null to the setter.
			app.setWorkshopVersion(trackMap.remove(ProtocolConstants.APPLICATIONINFO_PRODUCTVERSION));
			app.setProductName(trackMap.remove(ProtocolConstants.APPLICATIONINFO_PRODUCTNAME));
			app.setProductBuild(trackMap.remove(ProtocolConstants.APPLICATIONINFO_PRODUCTBUILD));
		}
		
		// These builders run even when trackMap is null, and each then returns an element with
		// nothing set from the map.
		app.setVm(VmBuilder.build(trackMap));
		app.setSystemSpec(SystemSpecBuilder.build(trackMap));
		app.setFeatures(FeaturesBuilder.build(trackMap));
		return app;
	}

	
}
