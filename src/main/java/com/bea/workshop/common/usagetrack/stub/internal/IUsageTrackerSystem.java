/*
 * Values are keyed by plug-in ID and name; UsageTracker forwards only the two setters, so
 * incrementLongValue has no facade method.
 */
package com.bea.workshop.common.usagetrack.stub.internal;

/**
 * The tracker behind {@link com.bea.workshop.common.usagetrack.stub.UsageTracker}.
 */
public interface IUsageTrackerSystem {

	public void setStringValue(String pluginId, String name, String value);

	public void setLongValue(String pluginId, String name, long value);

	public void incrementLongValue(String pluginId, String name, long amount);
}
