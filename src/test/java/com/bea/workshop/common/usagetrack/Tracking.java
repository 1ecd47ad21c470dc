/*
 * Helpers the tests use to drive the usage tracking plug-in inside a running Eclipse: they start
 * it as early startup would, restart its bundle, read and write single-long state files, and list
 * pending ReportJob instances. Collector picks a free port, launches stubs/Collector.java on it as
 * a separate JVM, and polls that process's output until it reports "listening". Tests then read
 * the numbered message files it writes and must close it to end the process.
 */
package com.bea.workshop.common.usagetrack;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Test helpers: start tracking as the workbench does, restart the plug-in's bundle, read and
 * write its state files, and run the collector stand-in from stubs/.
 */
final class Tracking {

	static final String OTHER_PLUGIN = "other.plugin";

	private Tracking() {
	}

	/** Calls earlyStartup() on this plug-in's org.eclipse.ui.startup contribution. */
	static void start() throws Exception {
		// Scans every startup contribution but runs only this plug-in's, so startups contributed
		// by other plug-ins are not triggered again.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup")) {
			if (UsageTrackPlugin.ID.equals(element.getContributor().getName())) {
				((IStartup) element.createExecutableExtension("class")).earlyStartup();
			}
		}
	}

	/**
	 * Running start() only while no Tracker instance exists keeps repeated calls across tests from
	 * running earlyStartup more than once.
	 */
	static void ensureStarted() throws Exception {
		if (null == Tracker.getInstance()) {
			start();
		}
	}

	/** Stops the bundle, which stops tracking, and starts it again without tracking. */
	static void restartBundle() throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(Tracking.class);
		bundle.stop();
		bundle.start();
	}

	/**
	 * Only resolves the path inside the plug-in's state location; the file need not exist.
	 */
	static File state(String name) {
		return UsageTrackPlugin.getDefault().getStateLocation().append(name).toFile();
	}

	/**
	 * Reads the 8-byte big-endian value that writeLong stores; a file shorter than 8 bytes gives
	 * an EOFException.
	 */
	static long readLong(File file) throws IOException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			return in.readLong();
		}
	}

	static void writeLong(File file, long value) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeLong(value);
		}
	}

	static List<Job> reportJobs() {
		// find(null) returns every job the job manager knows, so the list is then narrowed to
		// ReportJob instances.
		List<Job> jobs = new ArrayList<Job>(Arrays.asList(Job.getJobManager().find(null)));
		jobs.removeIf(job -> !(job instanceof ReportJob));
		return jobs;
	}

	static int freePort() throws IOException {
		// Port 0 makes the system pick a free port; the socket is closed before returning so that
		// the collector can bind that number.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The collector stand-in, run as a user runs it, on a free loopback port. */
	static final class Collector implements AutoCloseable {

		/**
		 * This folder is never emptied here, so files from earlier runs remain, and the collector
		 * continues numbering after them.
		 */
		static final File FOLDER = new File("target/collector-test");
		final int port;
		private final Process process;

		Collector() throws Exception {
			port = freePort();
			FOLDER.mkdirs();
			File output = new File(FOLDER, "output.txt");
			// Launches the source file directly with the current JVM's java launcher; stderr is
			// merged into output.txt so the readiness line can be found there.
			process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Collector.java",
					Integer.toString(port), FOLDER.getPath()).redirectErrorStream(true).redirectOutput(output).start();
			// Polls every 100 ms, at most 300 times (30 s). If "listening" never appears, the
			// constructor still returns normally.
			for (int i = 0; i < 300 && !Files.readString(output.toPath()).contains("listening"); i++) {
				Thread.sleep(100);
			}
		}

		HostInfo host() {
			return new HostInfo("localhost", port, Configuration.DEFAULT_REPORTING_APPCONTEXT);
		}

		/** The messages received so far, oldest first. */
		List<String> messages() throws IOException {
			List<String> messages = new ArrayList<String>();
			// Collects message-1.xml, message-2.xml and so on, stopping at the first missing
			// number.
			for (int i = 1; new File(FOLDER, "message-" + i + ".xml").exists(); i++) {
				messages.add(Files.readString(new File(FOLDER, "message-" + i + ".xml").toPath()));
			}
			return messages;
		}

		/** Waits up to 30 s for more than count messages, and returns the newest. */
		String awaitMessageAfter(int count) throws Exception {
			// If no more than count messages arrive within 30 s, this returns the newest existing
			// one; with no messages at all, get(-1) throws IndexOutOfBoundsException.
			for (int i = 0; i < 300 && messages().size() <= count; i++) {
				Thread.sleep(100);
			}
			List<String> messages = messages();
			return messages.get(messages.size() - 1);
		}

		@Override
		public void close() throws Exception {
			// Waits until the process has exited after destroy(), so it is gone before the next
			// test starts another.
			process.destroy();
			process.waitFor();
		}
	}
}
