/*
 * Builds the message header from the age the caller passes in, the plugin's tracker version, and
 * the system and workspace identifiers it removes from the tracking map.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.MessageHeader;
import com.bea.workshop.common.usagetrack.ProtocolConstants;
import com.bea.workshop.common.usagetrack.UsageTrackPlugin;

import java.util.Map;

/**
 * Build a MessageHeader element for the protocol
 * 
 *
 */
public class MessageHeaderBuilder {

	private MessageHeaderBuilder() {
	}

	/**
	 * age is set whether or not trackMap is null; TrackingMessageBuilder passes it in whole
	 * seconds since the report was stamped.
	 */
	public static MessageHeader build(Map<String,String> trackMap, long age) {
		MessageHeader mh = MessageHeader.Factory.newInstance();
		mh.setMessageAge(age);
		mh.setTrackerVersion(UsageTrackPlugin.VERSION);
		
		if (null != trackMap) {
			// A missing key sets null for that identifier.
			mh.setSystemGuid(trackMap.remove(ProtocolConstants.MESSAGEHEADER_SYSTEMGUID));
			mh.setWorkspaceGuid(trackMap.remove(ProtocolConstants.MESSAGEHEADER_WORKSPACEGUID));
		}
		return mh;
	}

	
}
