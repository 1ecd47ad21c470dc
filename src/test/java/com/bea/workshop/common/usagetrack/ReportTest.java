/*
 * Makes real posts through InternalUtils.sendPacketToServerNow against a local Tracking.Collector
 * and against an unused port, checking how the tracker's queue fills and empties, and checks
 * QueuedData's cap on its own.
 */
package com.bea.workshop.common.usagetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.usagetrack.internal.InternalUtils;
import com.bea.workshop.common.usagetrack.stub.UsageTracker;

import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The report: what a post leaves in the queue, and the queue's own rules.
 */
@RunWith(InEclipse.class)
public class ReportTest {

	@After
	public void clearHostOverride() {
		// Runs after each test so later tests post to the configured collector again.
		InternalUtils.setHostOverride(null);
	}

	@Test
	public void aFailedPostKeepsTheDataQueuedAndAnAcknowledgedOneEmptiesTheQueue() throws Exception {
		Tracking.ensureStarted();
		QueuedData queue = Tracker.getInstance().getQueuedData();
		// left by an earlier test
		queue.clear();
		try (Tracking.Collector collector = new Tracking.Collector()) {
			// Nothing listens on the free port, so the post fails and the tracked data stays at
			// the head of the queue.
			InternalUtils.setHostOverride(new HostInfo("localhost", Tracking.freePort(), "/usagetrack/track"));
			UsageTracker.setStringValue(Tracking.OTHER_PLUGIN, "first", "kept while the collector is away");
			InternalUtils.sendPacketToServerNow();

			assertEquals("kept while the collector is away", queue.peek().retrievePluginString(Tracking.OTHER_PLUGIN, "first"));

			InternalUtils.setHostOverride(collector.host());
			UsageTracker.setStringValue(Tracking.OTHER_PLUGIN, "second", "current");
			// Messages received before this send are counted so they can be skipped.
			int received = collector.messages().size();
			InternalUtils.sendPacketToServerNow();

			assertEquals(0, queue.size());
			List<String> messages = collector.messages();
			// One send posts the current data first and then each queued entry; afterwards the
			// queue is empty and last_message.xml holds the last message sent, the queued one.
			assertEquals(received + 2, messages.size());
			String current = messages.get(received);
			assertTrue(current.contains("<dataContent>current</dataContent>"));
			assertTrue(current.contains("<systemGuid>" + InternalUtils.getSysId() + "</systemGuid>"));
			assertTrue(messages.get(received + 1).contains("kept while the collector is away"));
			assertEquals(messages.get(received + 1), Files.readString(Tracking.state("last_message.xml").toPath()));
		}
	}

	@Test
	public void theQueueDropsItsOldestEntriesBeyondItsCap() {
		// With a cap of 2 the third push drops the oldest entry; push returns the entry it added.
		QueuedData queue = new QueuedData(2);
		ReportData oldest = new ReportData();
		queue.push(oldest);
		queue.push(new ReportData());
		ReportData newest = queue.push(new ReportData());
		assertEquals(2, queue.size());
		assertTrue(!queue.contains(oldest));

		// Lowering the cap to 1 drops entries from the old end, leaving only the newest.
		queue.setNumElements(1);

		assertEquals(1, queue.size());
		assertTrue(queue.peek() == newest);
	}
}
