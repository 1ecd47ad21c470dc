package com.bea.workshop.common.usagetrack;

import com.bea.workshop.common.usagetrack.stub.IStaticReporter;
import com.bea.workshop.common.usagetrack.stub.internal.StaticReportersExtensionPoint;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This is the job that controls when it is time to send data to be reported out
 * by the tracker.
 * 
 *  
 */
public class ReportJob extends Job
{
    public ReportJob(String name)
    {
        super(name);
        // The workspace root rule keeps this job from running alongside other jobs whose rules
        // conflict with the workspace.
        setRule(ResourcesPlugin.getWorkspace().getRoot());
    }

    /**
     * Attempt to report.
     * 
     * @param monitor Workspace progress monitor.
     */
    public IStatus run(IProgressMonitor monitor)
    {
        // Taken before the try, so the finally below releases it exactly once. While it is held,
        // tracking threads block.
        Tracker.getInstance().reportLock();
        UsageTrackPlugin.log(new Status(IStatus.OK, "com.bea.workshop.common.usagetrack", 1,
                "Running a Usage Tracker report job", null));
        try
        {
            IStatus returnStatus = null;
            
            // First, we need to get the static info. We invoke registered 
            // static data reporters and wait for them to push their info.
            askForData();
            
            ReportData currRData = null;
            // The cap is reapplied on every run, so a changed queue length trims the oldest
            // entries before the current data is added.
            Tracker.getInstance().getQueuedData().setNumElements( Configuration.getQueuedDataLen() );
            // The current data goes on top, so it is sent first.
            Tracker.getInstance().pushCurrentDataOntoQueue();

            QueuedData queuedData = Tracker.getInstance().getQueuedData();
            try
            {
                while( queuedData.size() > 0 )
                {
                    // Peek, then pop only after report() returns. A failure leaves this entry and
                    // all older ones queued.
                    currRData = queuedData.peek();

                    new ReportMessage( currRData ).report();

                    queuedData.pop();
                }
                returnStatus = new Status(IStatus.OK, "com.bea.workshop.common.usagetrack", 0, "ReportJob.run() completed successfully", null);
            }
            catch( Exception e ) // IOException or runtime exceptions
            {
                // A failed send is reported as INFO rather than ERROR. The loop stops at the first
                // failure.
                returnStatus = new Status(IStatus.INFO, "com.bea.workshop.common.usagetrack", 0, "ReportJob.run() failed", e);
                // The first (not previously sucessfully sent) data will still
                // be at the head of stack, and will be tried again on next 
                // re-try w/ a possibly new element (for current data) on top.
            }
            finally
            {
                monitor.done();
            }
        
            return returnStatus;
        }
        finally
        {
            Tracker.getInstance().reportUnlock();
        }
    }
    
    /**
     * Invokes report of the registered static reporters for this product.  
     */
    private void askForData()
    {
        for (IStaticReporter iStaticReporter : StaticReportersExtensionPoint.getStaticReporters())
        {
            try
            {
                // One failing reporter is logged and does not stop the others or the report.
                iStaticReporter.report();
            }
            catch (Exception e)
            {
                UsageTrackPlugin.log(new Status(IStatus.ERROR, "com.bea.workshop.common.usagetrack", 0,
                        "Failed while invoking usage track reporter.", e));
            }
        }
    }
    
}
