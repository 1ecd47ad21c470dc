/*
 * Reports JVM heap figures in bytes to UsageTracker: the maximum heap allowed, the heap now
 * allocated, and how much of that is in use. Each is read fresh from Runtime on every report()
 * call.
 */
package com.bea.workshop.common.usagetrack.reporters;

import com.bea.workshop.common.usagetrack.ProtocolConstants;
import com.bea.workshop.common.usagetrack.stub.IStaticReporter;
import com.bea.workshop.common.usagetrack.stub.UsageTracker;

/**
 * Class containing statistics on used, allocated and free heap
 */
public class HeapInfo implements IStaticReporter {

    /* (non-Javadoc)
     * @see com.bea.workshop.common.usagetrack.stub.IStaticReporter#report()
     */
    public void report() {
        Runtime rt = Runtime.getRuntime();
        UsageTracker.setLongValue("com.bea.workshop.common.usagetrack", //$NON-NLS-1$
                ProtocolConstants.EXTRAINFO_MAXMEMORY, rt.maxMemory());
        long totalMemory = rt.totalMemory();
        UsageTracker.setLongValue("com.bea.workshop.common.usagetrack", //$NON-NLS-1$
                ProtocolConstants.EXTRAINFO_TOTALMEMORY, totalMemory);
        // Used heap is allocated minus free, e.g. 256 MB allocated with 96 MB free reports 160 MB.
        UsageTracker.setLongValue("com.bea.workshop.common.usagetrack", //$NON-NLS-1$
                ProtocolConstants.EXTRAINFO_MEMUSED, totalMemory
                        - rt.freeMemory());
    }
}
