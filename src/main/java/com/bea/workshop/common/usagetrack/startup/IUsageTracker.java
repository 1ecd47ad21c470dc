package com.bea.workshop.common.usagetrack.startup;

/**
 * The usage tracker that reporters work with.
 */
public interface IUsageTracker {
}
