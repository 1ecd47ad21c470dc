/*
 * Feeds ReportData filled by hand to TrackingMessageBuilder.build and checks the message it
 * builds: list values in the ':' and ',' text format become typed elements, bad counts throw, and
 * keys without a field of their own end up as extension data.
 */
package com.bea.workshop.common.usagetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.bea.usagetrack.protocol.v100.ExtensionData;
import com.bea.usagetrack.protocol.v100.ExtensionLongData;
import com.bea.usagetrack.protocol.v100.RuntimeComponent;
import com.bea.usagetrack.protocol.v100.ServerRuntime;
import com.bea.usagetrack.protocol.v100.TrackingMessage;
import com.bea.usagetrack.protocol.v100.Workspace;
import com.bea.workshop.common.usagetrack.msgbuilders.TrackingMessageBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Building the tracking message from the report data.
 */
@RunWith(InEclipse.class)
public class MessageBuildersTest {

	@Test
	public void listsAreSplitIntoElements() {
		ReportData data = new ReportData();
		// Entries are split at ':' and fields at ',', so "n1,2:n2,1" gives nature n1 with count 2
		// and nature n2 with count 1.
		data.recordPluginString(UsageTrackPlugin.ID, ProtocolConstants.WORKSPACEINFO_NATURES, "n1,2:n2,1");
		// A facet entry is id, version and count: jst.web, 2.5 and 3.
		data.recordPluginString(UsageTrackPlugin.ID, ProtocolConstants.WORKSPACEINFO_FACETS, "jst.web,2.5,3");
		data.recordPluginString(UsageTrackPlugin.ID, ProtocolConstants.APPLICATIONINFO_FEATURES, "f,1.0:g,2.0");
		// A runtime entry is typeId,version pairs followed by the number of projects targeting it:
		// the first entry gives t1 1.0 and t2 2.0 with 5, the second gives only t3 3.0 with 0.
		data.recordPluginString(UsageTrackPlugin.ID, ProtocolConstants.WORKSPACEINFO_SERVERRUNTIMES, "t1,1.0,t2,2.0,5:t3,3.0,0");
		// The test expects a project count that cannot be parsed to come out as 0, not to throw.
		data.recordPluginString(UsageTrackPlugin.ID, ProtocolConstants.WORKSPACEINFO_PROJECTCOUNT, "not a number");

		TrackingMessage message = TrackingMessageBuilder.build(data);

		Workspace workspace = message.getWorkspaceInfo();
		assertEquals(0, workspace.getProjectCount());
		assertEquals(2, workspace.getNatures().getNatureArray().length);
		assertEquals("n2", workspace.getNatures().getNatureArray(1).getName());
		assertEquals(1, workspace.getNatures().getNatureArray(1).getCount());
		assertEquals("2.5", workspace.getFacets().getFacetArray(0).getVersion());
		assertEquals(3, workspace.getFacets().getFacetArray(0).getCount());
		assertEquals("g", message.getApplicationInfo().getFeatures().getFeatureArray(1).getId());
		ServerRuntime[] runtimes = workspace.getServerRuntimes().getServerRuntimeArray();
		assertEquals(2, runtimes.length);
		assertEquals(5, runtimes[0].getProjectsTargeting());
		RuntimeComponent second = runtimes[0].getRuntimeComponentArray(1);
		assertEquals("t2", second.getTypeId());
		assertEquals("2.0", second.getVersion());
		// The order is the component's 1-based position within its entry, so t2 has 2.
		assertEquals(2, second.getOrder());
		assertEquals(1, runtimes[1].getRuntimeComponentArray().length);
		assertEquals(0, runtimes[1].getProjectsTargeting());
	}

	@Test
	public void badCountsThrow() {
		ReportData badCount = new ReportData();
		// A count that is not a number throws NumberFormatException out of build.
		badCount.recordPluginString(UsageTrackPlugin.ID, ProtocolConstants.WORKSPACEINFO_SERVERS, "s,many");
		assertThrows(NumberFormatException.class, () -> TrackingMessageBuilder.build(badCount));
		ReportData noCount = new ReportData();
		// An entry without its count field throws ArrayIndexOutOfBoundsException.
		noCount.recordPluginString(UsageTrackPlugin.ID, ProtocolConstants.WORKSPACEINFO_JARS, "a.jar");
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> TrackingMessageBuilder.build(noCount));
	}

	@Test
	public void unusedKeysAndOtherPluginsDataBecomeExtensionDataAndTheDataStaysIntact() {
		ReportData data = new ReportData();
		// The system GUID has a header field; the OS language and max memory keys have none, so
		// they become extension data along with everything another plug-in recorded.
		data.recordPluginString(UsageTrackPlugin.ID, ProtocolConstants.MESSAGEHEADER_SYSTEMGUID, "guid");
		data.recordPluginString(UsageTrackPlugin.ID, ProtocolConstants.EXTRAINFO_OS_LANGUAGE, "en");
		data.recordPluginLong(UsageTrackPlugin.ID, ProtocolConstants.EXTRAINFO_MAXMEMORY, 64L);
		data.recordPluginString(Tracking.OTHER_PLUGIN, "name", "value");
		data.recordPluginLong(Tracking.OTHER_PLUGIN, "count", 9L);

		TrackingMessage message = TrackingMessageBuilder.build(data);

		assertEquals("guid", message.getMessageHeader().getSystemGuid());
		ExtensionData[] strings = message.getExtensionDataArray();
		// Each array holds this plug-in's entry first and the other plug-in's entry second.
		assertEquals(2, strings.length);
		assertEquals(UsageTrackPlugin.ID, strings[0].getPluginID());
		assertEquals(ProtocolConstants.EXTRAINFO_OS_LANGUAGE, strings[0].getDataName());
		assertEquals("en", strings[0].getDataContent());
		assertEquals(Tracking.OTHER_PLUGIN, strings[1].getPluginID());
		assertEquals("value", strings[1].getDataContent());
		ExtensionLongData[] longs = message.getExtensionLongDataArray();
		assertEquals(2, longs.length);
		assertEquals(64L, longs[0].getDataContent());
		assertEquals("count", longs[1].getDataName());
		assertEquals(9L, longs[1].getDataContent());
		// build leaves the data it reads untouched.
		assertEquals("guid", data.retrievePluginString(UsageTrackPlugin.ID, ProtocolConstants.MESSAGEHEADER_SYSTEMGUID));
		assertEquals(Long.valueOf(64), data.retrievePluginLong(UsageTrackPlugin.ID, ProtocolConstants.EXTRAINFO_MAXMEMORY));
	}
}
