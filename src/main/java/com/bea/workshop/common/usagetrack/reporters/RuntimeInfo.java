package com.bea.workshop.common.usagetrack.reporters;

import com.bea.workshop.common.usagetrack.stub.IStaticReporter;

/**
 * Information about possibly selected app server runtimes
 */
public class RuntimeInfo implements IStaticReporter {

    /**
     * Reports nothing.
     */
    public void report() {
    }
}
