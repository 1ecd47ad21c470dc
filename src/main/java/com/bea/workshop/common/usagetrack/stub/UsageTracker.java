/*
 * Static facade that holds one IUsageTrackerSystem in a static field; setUsageTrackerSystem must
 * be called first, and setting null makes every call a no-op again. Only the two setters are
 * forwarded.
 */
package com.bea.workshop.common.usagetrack.stub;

import com.bea.workshop.common.usagetrack.stub.internal.IUsageTrackerSystem;

/**
 * The API other plug-ins record values through. Each call is passed to the tracker system handed
 * in at start-up; before that, values are dropped.
 */
public final class UsageTracker {

	private static IUsageTrackerSystem system;

	private UsageTracker() {
	}

	public static void setUsageTrackerSystem(IUsageTrackerSystem trackerSystem) {
		system = trackerSystem;
	}

	public static void setStringValue(String pluginId, String name, String value) {
		if (null != system) {
			system.setStringValue(pluginId, name, value);
		}
	}

	public static void setLongValue(String pluginId, String name, long value) {
		if (null != system) {
			system.setLongValue(pluginId, name, value);
		}
	}
}
