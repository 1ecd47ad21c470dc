/*
 * JUnit builds one InEclipse per test class; the first one boots a fresh Eclipse runtime into
 * target/eclipse, and every later one reuses the bundle kept in a static field, so all test
 * classes in the JVM share one runtime and the plug-in's state.
 */
package com.bea.workshop.common.usagetrack;

import com.bea.workshop.common.usagetrack.example.EclipseHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;

/**
 * Runs a test class inside the Eclipse runtime: boots it once, as the example host does, with the
 * plug-in from target/classes and the tests from target/test-classes as its fragment, then runs
 * the test class as the plug-in's bundle loads it.
 */
public class InEclipse extends Runner {

	/** The configuration the tests run under: one valid, one out-of-range and one non-numeric override. */
	static final String OVERRIDES = "reportIntervalInSeconds=3600\nreportingPort=70000\nreportDataQueueLen=abc\n"
			+ "internalReportingHost=internal.test\n";

	private static Bundle plugin;
	private final Runner tests;

	public InEclipse(Class<?> testClass) throws Exception {
		// Loading by name through the bundle gives the fragment's copy of the class, whose
		// references resolve to the plug-in's classes, instead of the class JUnit passed in from
		// the class path.
		tests = new BlockJUnit4ClassRunner(plugin().loadClass(testClass.getName()));
	}

	private static synchronized Bundle plugin() throws Exception {
		if (null == plugin) {
			// Set before boot so the framework exports these JUnit packages from the class path,
			// letting the test fragment and this runner share the same JUnit classes.
			System.setProperty("org.osgi.framework.system.packages.extra",
					"org.junit,org.junit.function,org.junit.runner,org.junit.runner.notification,org.junit.runners");
			List<String> bundles = new ArrayList<String>();
			for (File jar : new File("target/runtime").listFiles()) {
				bundles.add(jar.getPath());
			}
			bundles.add("target/classes");
			bundles.add("target/test-classes");
			File work = new File("target/eclipse").getAbsoluteFile();
			plugin = EclipseHost.bundle(EclipseHost.boot(work, true, bundles), UsageTrackPlugin.ID);
			File configuration = new File(work, "configuration/" + UsageTrackPlugin.ID);
			configuration.mkdirs();
			// Written after boot, whose fresh start empties the configuration area, and before the
			// plug-in is started.
			Files.writeString(new File(configuration, "preferences.override").toPath(), OVERRIDES);
			plugin.start();
		}
		return plugin;
	}

	@Override
	public Description getDescription() {
		return tests.getDescription();
	}

	@Override
	public void run(RunNotifier notifier) {
		tests.run(notifier);
	}
}
