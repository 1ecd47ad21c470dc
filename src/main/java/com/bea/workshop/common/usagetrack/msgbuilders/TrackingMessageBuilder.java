/*
 * Assembles the full tracking message from report data. The tracker's own maps are taken out of
 * the report, and a copy of its string map runs through the header, application and workspace
 * builders, each of which removes the keys it understands. The keys that remain, and the tracker's
 * long entries, become extension data under the tracker's plugin id. Every other plugin's string
 * and long entries are then added as extension data, and the saved maps are put back into the
 * report.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.usagetrack.protocol.v100.ExtensionData;
import com.bea.usagetrack.protocol.v100.ExtensionLongData;
import com.bea.usagetrack.protocol.v100.TrackingMessage;
import com.bea.workshop.common.usagetrack.ReportData;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlbeans.XmlOptions;

/**
 * A TrackingMessage builder
 * Contains other builders for top-level elements
 * 
 *
 */
public class TrackingMessageBuilder {


	private TrackingMessageBuilder() { }

	public static TrackingMessage build(ReportData rData) {
		
		XmlOptions options = new XmlOptions();
		// The UTF-8 encoding option is passed to newInstance with the message.
		options.setCharacterEncoding("UTF-8");
		
		TrackingMessage trackMsg = TrackingMessage.Factory.newInstance(options);
		
		if (null != rData) {
		// Taking the tracker's maps out first means the later loops over rData's entry sets see
		// only the other plugins' data.
		ReportData.MapPair savePair = rData.removePluginMaps("com.bea.workshop.common.usagetrack");
		
		/*
		 * Don't remove, we're making a copy
		 */
		Map<String,String> ourStrMap = null;
		if (null != savePair.getStrMap()) {
			// The builders remove from this copy, so savePair still holds every key when it is
			// reinserted.
			ourStrMap = new HashMap<String,String>(savePair.getStrMap());
		}
			// The age is whole seconds: milliseconds since the report's timestamp, divided by 1000
			// with truncation. For example, 125,900 ms gives 125.
			trackMsg.setMessageHeader(MessageHeaderBuilder.build(ourStrMap,(new Date().getTime()-rData.getTimeStamp().getTime())/1000));			
			trackMsg.setApplicationInfo(ApplicationBuilder.build(ourStrMap));
			trackMsg.setWorkspaceInfo(WorkspaceBuilder.build(ourStrMap));
			
			// By this point every key a builder understood has been removed, so only unrecognised
			// tracker keys are left.
			if (null != ourStrMap) {
				for (Map.Entry<String, String> mapEntry:ourStrMap.entrySet()) {
					addExtensionData(trackMsg,"com.bea.workshop.common.usagetrack", mapEntry);
				}
			}
			
			// The long map is used as is, because no builder reads it.
			if (null != savePair.getLongMap() ) {
				for (Map.Entry<String, Long> mapEntry:savePair.getLongMap().entrySet() ) {
					addExtensionLongData(trackMsg,"com.bea.workshop.common.usagetrack", mapEntry);
				}
			}
			
			for (Map.Entry<String, Map<String,String>> mapEntry:rData.strEntrySet()) {
				for (Map.Entry<String, String> dataEntry:mapEntry.getValue().entrySet() ) {
					addExtensionData(trackMsg,mapEntry.getKey(), dataEntry);
				}	
			}
			
			for (Map.Entry<String, Map<String,Long>> mapEntry:rData.longEntrySet()) {
				for (Map.Entry<String, Long> dataEntry:mapEntry.getValue().entrySet() ) {
					addExtensionLongData(trackMsg,mapEntry.getKey(), dataEntry);
				}	
			}
			
		// This must come after the loops above, otherwise the tracker's own entries would be sent
		// a second time under its id.
		rData.insertPluginMaps("com.bea.workshop.common.usagetrack", savePair);
		}
		return trackMsg;
	}

	/**
	 * Appends one ExtensionData element to msg, tagged with the owning plugin id; the map key
	 * becomes the data name and the value the content.
	 */
	private static void addExtensionData(TrackingMessage msg, String id, Map.Entry<String, String> mapEntry) {
		ExtensionData datum = msg.addNewExtensionData();
		datum.setPluginID(id);
		datum.setDataName(mapEntry.getKey());
		datum.setDataContent(mapEntry.getValue());
	}
	
	/**
	 * Does the same as addExtensionData for long-valued entries, appending ExtensionLongData
	 * elements.
	 */
	private static void addExtensionLongData(TrackingMessage msg, String id, Map.Entry<String, Long> mapEntry) {
		ExtensionLongData datum = msg.addNewExtensionLongData();
		datum.setPluginID(id);
		datum.setDataName(mapEntry.getKey());
		datum.setDataContent(mapEntry.getValue());
	}
}
