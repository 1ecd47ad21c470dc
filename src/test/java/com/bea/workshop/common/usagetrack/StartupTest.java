/*
 * Restarts the plug-in's bundle inside the shared runtime to check what stop persists and what
 * start restores, using a queue file and a timeSinceLastReport state file written by hand. It also
 * checks how trackingOff and trackingOn clear the data and manage the report job.
 */
package com.bea.workshop.common.usagetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.usagetrack.internal.InternalUtils;
import com.bea.workshop.common.usagetrack.stub.UsageTracker;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Start-up, shut-down, and tracking on and off.
 */
@RunWith(InEclipse.class)
public class StartupTest {

	/**
	 * The 3600-second report interval that InEclipse.OVERRIDES sets, in milliseconds.
	 */
	private static final long INTERVAL_MS = 3600 * 1000L;

	@After
	public void clearHostOverride() {
		InternalUtils.setHostOverride(null);
	}

	@Test
	public void startRestoresTheQueueAndReportsAfterWhatIsLeftOfTheInterval() throws Exception {
		try (Tracking.Collector collector = new Tracking.Collector()) {
			Tracking.restartBundle();
			// A queue with one entry, saved the way a previous session would leave it.
			QueuedData saved = new QueuedData(5);
			ReportData data = new ReportData();
			data.recordPluginString(Tracking.OTHER_PLUGIN, "saved", "from the last session");
			saved.push(data);
			saved.persistToFile();
			// the whole interval passed in earlier sessions: the report is due at once
			Tracking.writeLong(Tracking.state("timeSinceLastReport"), INTERVAL_MS);
			InternalUtils.setHostOverride(collector.host());
			// Counted so the wait below looks only at messages posted after start.
			int received = collector.messages().size();

			Tracking.start();

			assertTrue(collector.awaitMessageAfter(received).contains("from the last session"));
			// and the job waits for the next interval
			for (int i = 0; i < 300 && Tracking.reportJobs().get(0).getState() != Job.SLEEPING; i++) {
				Thread.sleep(100);
			}
			assertEquals(Job.SLEEPING, Tracking.reportJobs().get(0).getState());
		}
	}

	@Test
	public void stopPersistsTheQueueAndElapsedTimeAndTheNextStartResumesThem() throws Exception {
		Tracking.restartBundle();
		// 1000 ms have already elapsed before this session.
		Tracking.writeLong(Tracking.state("timeSinceLastReport"), 1000);
		Tracking.start();
		// a report that fails leaves its data queued
		InternalUtils.setHostOverride(new HostInfo("localhost", Tracking.freePort(), "/usagetrack/track"));
		UsageTracker.setStringValue(Tracking.OTHER_PLUGIN, "queued", "unsent");
		InternalUtils.sendPacketToServerNow();
		// and what is tracked after that report goes on top
		UsageTracker.setStringValue(Tracking.OTHER_PLUGIN, "recent", "since the report");

		Tracking.restartBundle();

		long elapsed = Tracking.readLong(Tracking.state("timeSinceLastReport"));
		// Stop adds this session's time to the 1000 ms read at start, and the total must still be
		// under a minute.
		assertTrue("elapsed " + elapsed, elapsed >= 1000 && elapsed < 60000);
		QueuedData saved = QueuedData.readFromFile();
		// The failed report's data sits first in the saved queue, and the data tracked since then
		// is saved as the newest entry.
		assertEquals("unsent", saved.get(0).retrievePluginString(Tracking.OTHER_PLUGIN, "queued"));
		assertEquals("since the report", saved.peek().retrievePluginString(Tracking.OTHER_PLUGIN, "recent"));
		Tracking.start();
		// On start the newest saved entry becomes the current data again, the rest stays queued,
		// and there is a single report job.
		assertEquals("since the report", Tracker.getInstance().getNamedString(Tracking.OTHER_PLUGIN, "recent"));
		assertEquals("unsent", Tracker.getInstance().getQueuedData().peek().retrievePluginString(Tracking.OTHER_PLUGIN, "queued"));
		assertEquals(1, Tracking.reportJobs().size());
	}

	@Test
	public void trackingOffClearsTheDataAndTrackingOnSchedulesAfresh() throws Exception {
		Tracking.ensureStarted();
		Tracker tracker = Tracker.getInstance();
		UsageTracker.setStringValue(Tracking.OTHER_PLUGIN, "dropped", "yes");

		// Turning tracking off drops the current data, writes 0 to the elapsed time on disk and
		// cancels the report job.
		tracker.trackingOff();

		assertNull(tracker.getNamedString(Tracking.OTHER_PLUGIN, "dropped"));
		assertEquals(0, Tracking.readLong(Tracking.state("timeSinceLastReport")));
		assertEquals(0, Tracking.reportJobs().size());
		// with no report job left, the data is cleared all the same
		UsageTracker.setStringValue(Tracking.OTHER_PLUGIN, "dropped", "again");
		tracker.trackingOff();
		assertNull(tracker.getNamedString(Tracking.OTHER_PLUGIN, "dropped"));

		// Turning tracking on schedules exactly one new report job.
		tracker.trackingOn();

		assertEquals(1, Tracking.reportJobs().size());
	}
}
