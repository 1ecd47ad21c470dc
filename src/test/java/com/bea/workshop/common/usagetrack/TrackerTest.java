/*
 * Tests that values recorded through the stub UsageTracker and an IUsageTrackerSystem reach the
 * Tracker singleton, and that Tracker runs setters only under a per-plug-in lock. Each test first
 * makes sure tracking is started, so Tracker.getInstance() is not null, and then reads values back
 * through the tracker's getters. The second test expects track() to hold one plug-in's lock while
 * its job runs and to release it even when the job throws.
 */
package com.bea.workshop.common.usagetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.bea.workshop.common.usagetrack.stub.UsageTracker;
import com.bea.workshop.common.usagetrack.stub.internal.IUsageTrackerSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Recording values, and the per-plug-in locks it runs under.
 */
@RunWith(InEclipse.class)
public class TrackerTest {

	private Tracker tracker;

	@Before
	public void start() throws Exception {
		Tracking.ensureStarted();
		tracker = Tracker.getInstance();
	}

	@Test
	public void valuesRecordedThroughTheStubAndTheSystemReachTheTracker() {
		UsageTracker.setStringValue(Tracking.OTHER_PLUGIN, "string", "value");
		UsageTracker.setLongValue(Tracking.OTHER_PLUGIN, "long", 7);
		IUsageTrackerSystem system = new UsageTrackerSystem();
		system.incrementLongValue(Tracking.OTHER_PLUGIN, "counter", 3);
		// The increment adds to the stored counter: 3 after this call, then 3 + 2 = 5 after the
		// next one, which the assertions below expect.
		assertEquals(Long.valueOf(3), tracker.getNamedLong(Tracking.OTHER_PLUGIN, "counter"));
		system.incrementLongValue(Tracking.OTHER_PLUGIN, "counter", 2);

		assertEquals("value", tracker.getNamedString(Tracking.OTHER_PLUGIN, "string"));
		assertEquals(Long.valueOf(7), tracker.getNamedLong(Tracking.OTHER_PLUGIN, "long"));
		assertEquals(Long.valueOf(5), tracker.getNamedLong(Tracking.OTHER_PLUGIN, "counter"));
	}

	@Test
	public void settersNeedTheirPluginsLockAndTrackCallsDoNotNest() {
		// Outside track() a setter for "a" is expected to fail. Inside track("a"), both a nested
		// track and a setter for another plug-in, "b", are also expected to throw.
		assertThrows(IllegalStateException.class, () -> tracker.setNamedString("a", "name", "value"));
		tracker.track("a", () -> assertThrows(IllegalStateException.class, () -> tracker.track("a", () -> {
		})));
		tracker.track("a", () -> assertThrows(IllegalStateException.class, () -> tracker.setNamedLong("b", "name", 1L)));
		assertThrows(IllegalArgumentException.class, () -> tracker.track(null, () -> {
		}));
		// a job that throws still releases the lock
		assertThrows(RuntimeException.class, () -> tracker.track("a", () -> {
			throw new RuntimeException();
		}));
		// The counter has no value before this, so one increment gives 1. Reaching this point also
		// shows that the lock for "a" was freed after the job that threw.
		tracker.track("a", () -> tracker.incrementNamedLong("a", "name"));
		assertEquals(Long.valueOf(1), tracker.getNamedLong("a", "name"));
	}
}
