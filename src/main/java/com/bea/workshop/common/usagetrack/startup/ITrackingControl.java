/*
 * UsageTrackStartupPlugin drives this contract: it creates a Tracker and calls startTracking.
 */
package com.bea.workshop.common.usagetrack.startup;

/**
 * Starts and stops the tracker, and turns tracking on and off.
 */
public interface ITrackingControl {

	public void startTracking();

	public void stopTracking();

	public void trackingOn();

	public void trackingOff();
}
