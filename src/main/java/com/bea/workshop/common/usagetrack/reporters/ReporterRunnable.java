package com.bea.workshop.common.usagetrack.reporters;

import com.bea.workshop.common.usagetrack.startup.IUsageTracker;

/**
 * Base class for runnables that work with a usage tracker
 */
public abstract class ReporterRunnable implements Runnable {

    /**
     * Supplied at construction. Package-private, so it is reachable from subclasses and from
     * classes in this package.
     */
    IUsageTracker m_Tracker;

    /**
     * Constructor
     * @param tracker UsageTracker to work with
     */
    public ReporterRunnable(IUsageTracker tracker) {
        m_Tracker = tracker;
    }
}
