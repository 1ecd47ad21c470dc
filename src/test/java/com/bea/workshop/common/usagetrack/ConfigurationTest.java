/*
 * Runs in the shared Eclipse runtime that InEclipse boots with its OVERRIDES, checking how
 * Configuration reads and bounds its values, how HostInfo picks the collector and when
 * UsageTrackPlugin logs. The runtime and the plug-in's statics outlive each test, so every test
 * that changes them puts them back.
 */
package com.bea.workshop.common.usagetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.usagetrack.internal.InternalUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Configuration, the collector it picks, and logging.
 */
@RunWith(InEclipse.class)
public class ConfigurationTest {

	@Test
	public void overridesShadowTheDefaultsAndUnusableOnesFallBack() {
		// see InEclipse.OVERRIDES
		assertEquals(3600, Configuration.getReportIntervalSeconds());
		assertEquals("internal.test", Configuration.getInternalReportingHost());
		// The port override 70000 lies outside the port range, so the getter falls back to its
		// default, 443.
		assertEquals(443, Configuration.getReportingPort());
		// The queue length override "abc" is not a number, so the default of 5 is used.
		assertEquals(5, Configuration.getQueuedDataLen());
		// Only internalReportingHost is overridden, so reportingHost keeps its default.
		assertEquals(Configuration.DEFAULT_REPORTING_HOST, Configuration.getReportingHost());
		assertEquals("/usagetrack/track", Configuration.getInternalReportingAppContext());
	}

	@Test
	public void settersTakeOnlyValuesInRange() {
		assertThrows(IllegalArgumentException.class, () -> Configuration.setReportingPort(65536));
		assertThrows(IllegalArgumentException.class, () -> Configuration.setInternalReportingPort(-1));
		assertThrows(IllegalArgumentException.class, () -> Configuration.setReportIntervalSeconds(0));
		assertThrows(IllegalArgumentException.class, () -> Configuration.setReportIntervalSeconds(604801));
		assertThrows(IllegalArgumentException.class, () -> Configuration.setQueuedDataLen(101));
		Configuration.setQueuedDataLen(100);
		assertEquals(100, Configuration.getQueuedDataLen());
		// Puts the fallback back so later tests in the same runtime see a queue length of 5.
		Configuration.setQueuedDataLen(5);
	}

	@Test
	public void theHostOverrideWinsOverTheConfiguredCollector() {
		HostInfo configured = HostInfo.getInstance();
		assertEquals(Configuration.getReportingHost(), configured.getHostname());
		assertEquals(Configuration.getReportingPort(), configured.getPort());

		HostInfo override = new HostInfo("localhost", 8443, "/elsewhere");
		InternalUtils.setHostOverride(override);
		try {
			// The override object itself is returned.
			assertSame(override, HostInfo.getInstance());
		} finally {
			// Cleared in finally so other tests reach the configured collector even when the
			// assertion fails.
			InternalUtils.setHostOverride(null);
		}
	}

	@Test
	public void loggingIsSilentInProductionModeOnly() {
		List<IStatus> logged = new ArrayList<IStatus>();
		// Collects every status the platform log receives, so the test sees whether
		// UsageTrackPlugin.log got through.
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			UsageTrackPlugin.log(new Status(IStatus.WARNING, UsageTrackPlugin.ID, "in production"));
			assertTrue(logged.isEmpty());

			// The test expects that with osgi.debug set the platform counts as in debug mode, so
			// the plug-in logs, and an exception gets the code STATUS_EXCEPTION.
			System.setProperty("osgi.debug", "");
			UsageTrackPlugin.log(new RuntimeException(), "in debug mode");
			assertEquals(1, logged.size());
			assertEquals(UsageTrackPlugin.STATUS_EXCEPTION, logged.get(0).getCode());
		} finally {
			// Clearing the property and the listener in finally returns the runtime to production
			// mode for the other tests.
			System.clearProperty("osgi.debug");
			Platform.removeLogListener(listener);
		}
	}
}
