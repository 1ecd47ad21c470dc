/*
 * Builds the VM element from four VM keys, removing each one from the tracking map as it is read.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.VM;
import com.bea.workshop.common.usagetrack.ProtocolConstants;

import java.util.Map;

/**
 * Build a VM element for the protocol
 * 
 *
 */
public class VmBuilder {

	private VmBuilder() {
	}

	public static VM build(Map<String,String> trackMap) {
		VM vm = VM.Factory.newInstance();
		
		if (null != trackMap) {
			// Each value is a plain string copied through unchanged; a missing key sets null.
			vm.setVersion(trackMap.remove(ProtocolConstants.APPLICATIONINFO_VM_VERSION));
			vm.setName(trackMap.remove(ProtocolConstants.APPLICATIONINFO_VM_NAME));
			vm.setVendor(trackMap.remove(ProtocolConstants.APPLICATIONINFO_VM_VENDOR));
			vm.setVmVersion(trackMap.remove(ProtocolConstants.APPLICATIONINFO_VM_VMVERSION));
		}
		
		return vm;
	}

	
}
