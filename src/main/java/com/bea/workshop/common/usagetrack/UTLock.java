package com.bea.workshop.common.usagetrack;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock on a plugin. Essentially, a {@link ReentrantLock} from
 * {@code java.util.concurrent.locks} that remembers the id of the
 * plugin it belongs to.
 */
public class UTLock extends ReentrantLock {
    /**
     * Fixed at construction; Tracker keeps one instance per plugin id.
     */
    private final String pluginID;

    public UTLock(String pluginID) {
        this.pluginID = pluginID;
    }

    public String getPluginID() {
        return pluginID;
    }
}
