/*
 * Exercises the static reporters inside the shared runtime: each report() records values that the
 * test reads back from the tracker's named strings and longs under this plug-in's ID. It also
 * covers where the system GUID is stored and what WorkspaceInfo counts in a real workspace.
 */
package com.bea.workshop.common.usagetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.usagetrack.internal.InternalUtils;
import com.bea.workshop.common.usagetrack.reporters.AppInfo;
import com.bea.workshop.common.usagetrack.reporters.SystemInfo;
import com.bea.workshop.common.usagetrack.reporters.WorkspaceInfo;
import com.bea.workshop.common.usagetrack.startup.TrackableProduct;
import com.bea.workshop.common.usagetrack.startup.UsageTrackStartupPlugin;
import com.bea.workshop.common.usagetrack.stub.IStaticReporter;
import com.bea.workshop.common.usagetrack.stub.internal.StaticReportersExtensionPoint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The static reporters registered in plugin.xml, and the product identity AppInfo reports.
 */
@RunWith(InEclipse.class)
public class ReportersTest {

	/**
	 * Fetched before each test, after Tracking.ensureStarted, so every test reads the tracker that
	 * is running.
	 */
	private Tracker tracker;

	@Before
	public void start() throws Exception {
		Tracking.ensureStarted();
		tracker = Tracker.getInstance();
	}

	private String reported(String key) {
		return tracker.getNamedString(UsageTrackPlugin.ID, key);
	}

	@Test
	public void everyRegisteredReporterPutsItsKeysIntoTheData() {
		// Installs a known product so AppInfo's three product keys can be compared; the null build
		// date is not checked.
		TrackableProduct.setVersionInfoProvider(new IUsageTrackerVersionInfoProvider() {
			public String getProductName() {
				return "Tested Product";
			}

			public String getProductVersion() {
				return "9.1";
			}

			public String getBuildId() {
				return "build-42";
			}

			public Calendar getBuildDate() {
				return null;
			}
		});
		List<String> names = new ArrayList<String>();
		// Creates every registered reporter and runs each one once, in registry order.
		for (IStaticReporter reporter : StaticReportersExtensionPoint.getStaticReporters()) {
			names.add(reporter.getClass().getSimpleName());
			reporter.report();
		}

		assertEquals(List.of("AppInfo", "HeapInfo", "SystemInfo", "WorkspaceInfo", "RuntimeInfo"), names);
		assertEquals("Tested Product", reported(ProtocolConstants.APPLICATIONINFO_PRODUCTNAME));
		assertEquals("9.1", reported(ProtocolConstants.APPLICATIONINFO_PRODUCTVERSION));
		assertEquals("build-42", reported(ProtocolConstants.APPLICATIONINFO_PRODUCTBUILD));
		assertEquals(System.getProperty("java.vm.name"), reported(ProtocolConstants.APPLICATIONINFO_VM_NAME));
		assertEquals(System.getProperty("os.name"), reported(ProtocolConstants.APPLICATIONINFO_SYSTEMSPEC_OS));
		// The memory size is reported as a string holding a positive integer.
		assertTrue(Integer.parseInt(reported(ProtocolConstants.APPLICATIONINFO_SYSTEMSPEC_MEMSIZE)) > 0);
		long total = tracker.getNamedLong(UsageTrackPlugin.ID, ProtocolConstants.EXTRAINFO_TOTALMEMORY);
		// Memory in use is recorded as a long that is no larger than the total.
		assertTrue(tracker.getNamedLong(UsageTrackPlugin.ID, ProtocolConstants.EXTRAINFO_MEMUSED) <= total);
		assertEquals(InternalUtils.getSysId(), reported(ProtocolConstants.MESSAGEHEADER_SYSTEMGUID));
		// The workspace GUID is a value of its own, distinct from the system GUID.
		assertNotEquals(reported(ProtocolConstants.MESSAGEHEADER_SYSTEMGUID), reported(ProtocolConstants.MESSAGEHEADER_WORKSPACEGUID));
		assertTrue(reported(ProtocolConstants.WORKSPACEINFO_PROJECTCOUNT) != null);

		// Clears the provider so later tests see no product; AppInfo then answers null.
		TrackableProduct.setVersionInfoProvider(null);
		assertNull(new AppInfo().getTrackableProductName());
	}

	@Test
	public void theSystemGuidIsKeptAndTakenFromTheOlderLocation() throws Exception {
		// The GUID file .bea_info.txt is looked for first in the plug-in's folder and then in the
		// configuration area itself.
		File current = new File(UsageTrackStartupPlugin.getPluginConfiguration(), ".bea_info.txt");
		File older = new File(UsageTrackStartupPlugin.getPre10ConfigPath(), ".bea_info.txt");
		current.delete();
		Files.writeString(older.toPath(), "older-guid\n");

		// With only the older file present, its GUID is used; it survives deleting the older file,
		// so the test expects it to have been kept in the current location.
		assertEquals("older-guid", new SystemInfo().getSysID());
		older.delete();
		assertEquals("older-guid", new SystemInfo().getSysID());

		current.delete();
		// With neither file present, a new GUID is created and stored, and the next SystemInfo
		// reads the same one.
		String created = new SystemInfo().getSysID();
		assertNotEquals("older-guid", created);
		assertEquals(created, new SystemInfo().getSysID());

		// setSysId overrides the stored GUID, and setting null goes back to the stored one.
		InternalUtils.setSysId("set-by-another-plugin");
		assertEquals("set-by-another-plugin", InternalUtils.getSysId());
		InternalUtils.setSysId(null);
		assertEquals(created, InternalUtils.getSysId());
	}

	@Test
	public void workspaceInfoCountsProjectsNaturesAndFiles() throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription settings = workspace.getDescription();
		settings.setAutoBuilding(false); // no build output to count
		workspace.setDescription(settings);
		IProject project = workspace.getRoot().getProject("counted");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		for (String name : new String[] { "A.java", "B.java", "c.xml", "d.html", "e.txt" }) {
			project.getFile(name).create(new ByteArrayInputStream(new byte[0]), true, null);
		}
		// This project is created but never opened.
		workspace.getRoot().getProject("closed").create(null);

		new WorkspaceInfo().report();

		// Both projects count, open or closed, but only the open one carries the Java nature,
		// hence one nature with count 1.
		assertEquals("2", reported(ProtocolConstants.WORKSPACEINFO_PROJECTCOUNT));
		assertEquals(JavaCore.NATURE_ID + ",1", reported(ProtocolConstants.WORKSPACEINFO_NATURES));
		// Two .java files and one .html file; only these two file-type counts and the total are
		// checked.
		assertEquals(Long.valueOf(2), tracker.getNamedLong(UsageTrackPlugin.ID, ProtocolConstants.EXTRAINFO_JAVA_FILECOUNT));
		assertEquals(Long.valueOf(1), tracker.getNamedLong(UsageTrackPlugin.ID, ProtocolConstants.EXTRAINFO_HTML_FILECOUNT));
		// the five files, the open project's encoding preferences, and each project's .project
		assertEquals(Long.valueOf(8), tracker.getNamedLong(UsageTrackPlugin.ID, ProtocolConstants.EXTRAINFO_TOTAL_FILECOUNT));
	}
}
