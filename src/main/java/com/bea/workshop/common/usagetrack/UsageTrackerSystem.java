package com.bea.workshop.common.usagetrack;

import com.bea.workshop.common.usagetrack.stub.internal.IUsageTrackerSystem;

public final class UsageTrackerSystem implements IUsageTrackerSystem {

    private final Tracker tracker;

    public UsageTrackerSystem() {
        // A Tracker must be constructed before this, as the instance is read only once here.
        tracker = Tracker.getInstance();
    }

    public void setStringValue(final String pluginId, final String name, final String value) {
        tracker.track(pluginId, new Runnable() {
            public void run() {
                tracker.setNamedString(pluginId, name, value);
            }
        });
    }

    public void setLongValue(final String pluginId, final String name, final long value) {
        tracker.track(pluginId, new Runnable() {
            public void run() {
                tracker.setNamedLong(pluginId, name, value);
            }
        });
    }

    public void incrementLongValue(final String pluginId, final String name, final long amount) {
        tracker.track(pluginId, new Runnable() {
            public void run() {
                // The read and the write run under the same plugin lock, so concurrent increments
                // for one plugin are not lost. A name with no value yet counts as 0.
                Long value = tracker.getNamedLong(pluginId, name);
                tracker.setNamedLong(pluginId, name, (null == value ? 0 : value.longValue()) + amount);
            }
        });
    }

}
