package com.bea.workshop.common.usagetrack;

import com.bea.workshop.common.usagetrack.startup.ITrackingControl;
import com.bea.workshop.common.usagetrack.startup.IUsageTracker;
import com.bea.workshop.common.usagetrack.startup.UsageTrackStartupPlugin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Singleton that collects per-plugin usage values into the current ReportData and drives a
 * periodic reporting job. A thread may hold at most one plugin lock at a time.
 */
public class Tracker implements IUsageTracker,
								ITrackingControl {

	private static String TIME_SINCE_LAST_REPORT_FNAME = "timeSinceLastReport"; //$NON-NLS-1$

	private static ReportJob rJob;
	private static Tracker m_Instance;
	private final static QualifiedName scheduleTimeQN = 
		new QualifiedName(UsageTrackPlugin.ID,"lastScheduleTime"); //$NON-NLS-1$
	
    private static ReportData rData = new ReportData();
    private static QueuedData qData = new QueuedData(Configuration.getQueuedDataLen());

    ThreadLocal<UTLock> currentLockHolder = new ThreadLocal<UTLock>();
    Map<String, UTLock> locks = new HashMap<String, UTLock>();
    ReportDataLock rdLock = new ReportDataLock();

    
	/**
	 * The last instance constructed is the one getInstance returns and the one stopped at
	 * shutdown; a second construction only logs a warning.
	 */
	public Tracker() {
		if (m_Instance!=null) {
			UsageTrackPlugin.log(new Status(IStatus.WARNING, UsageTrackPlugin.ID, 0,"Tracker constuctor called more than once", null)); //$NON-NLS-1$
		}
		m_Instance = this;
		UsageTrackPlugin.getDefault().registerITracker(this);
	}

	
	/**
	 * Records the time since the last report was sent. Used to ensure report intervals 
	 * are correct across Eclipse startup and shutdowns. 
	 * @param time The elapsed time in milliseconds to record.
	 */
	private void setTimeSinceLastReport(long time) {
		File timeFile = UsageTrackPlugin.getDefault().getStateLocation().append(TIME_SINCE_LAST_REPORT_FNAME).toFile();
		DataOutputStream timeOS = null;
		try {
			timeOS = new DataOutputStream(new FileOutputStream(timeFile));
			timeOS.writeLong(time);
		} catch (FileNotFoundException fnfe) {
			UsageTrackStartupPlugin.log(fnfe, 
					"Unable to save value of time-since-last-usage-report" );	//$NON-NLS-1$
		} catch (IOException ioe) {
			UsageTrackStartupPlugin.log(ioe, 
					"Unable to save value of time-since-last-usage-report" );	//$NON-NLS-1$
		} finally {
			try {
				if (timeOS!=null) timeOS.close();
			} catch (IOException ioe) {
				UsageTrackStartupPlugin.log(ioe, 
						"Unable to close time-since-last-usage-report file" );	//$NON-NLS-1$
			}
		}			
	}
	
	/**
	 * Returns 0 when the file is missing or unreadable, so the next start waits a full interval.
	 */
	private long getTimeSinceLastReport() {
		long time = 0;
		DataInputStream in;
		File timeFile = UsageTrackPlugin.getDefault().getStateLocation().append(TIME_SINCE_LAST_REPORT_FNAME).toFile();
		if (timeFile.exists() ) {
			in = null;
			try {
				in = new DataInputStream(new FileInputStream(timeFile));
				time = in.readLong();
			} catch (FileNotFoundException fnfe) {
				UsageTrackStartupPlugin.log(fnfe, 
						"Unable to retrieve value of time-since-last-usage-report" );	//$NON-NLS-1$
			} catch (IOException ioe) {
				UsageTrackStartupPlugin.log(ioe, 
						"Unable to save value of time-since-last-usage-report" );	//$NON-NLS-1$
			} finally {
				try {
					if (in!=null) {
						in.close();
					}
				} catch (IOException ioe) {
					// don't report these exceptions
				}
			}
			
		}
		return time;
	}

	public static Tracker getInstance() {
		return m_Instance;
	}

	
	protected void reportLock() {
		rdLock.reportLock();
	}

	protected void reportUnlock() {
		rdLock.reportUnlock();
	}
	
	protected QueuedData getQueuedData() {
		return qData;
	}

	// The report job calls this while it holds the report lock, so no value recorded afterwards
	// goes into the data it sends.
	protected void pushCurrentDataOntoQueue() {
		qData.push(rData);
		resetData();
	}
	
	/**
	 * Runs the given job while holding the lock for the given plugin.
	 * @param pluginID The id of the plugin for execution of this job.
	 * @param job The job to run.
	 */
	public void track(String pluginID, Runnable job) {
		if (pluginID == null) {
			throw new IllegalArgumentException("Attempt to track with a null pluginID");
		}

		// lock throws if this thread already holds any plugin lock, so track calls cannot nest,
		// even for the same plugin.
		lock(pluginID);
		try {
			job.run();
		} finally {
			// Released in finally so a throwing job still frees both the plugin lock and the
			// rdLock track lock.
			unlock(pluginID);
		}
    }

    public void setNamedString(String pluginID, String name, String value) {
        // Setters require the caller to be inside track for this same plugin; getters do no lock
        // check.
        ensureLocked(pluginID);
        rData.recordPluginString(pluginID, name, value);
    }

    public String getNamedString(String pluginID, String name) {
        return rData.retrievePluginString(pluginID, name);
    }

    public void setNamedLong(String pluginID, String name, Long value) {
        ensureLocked(pluginID);
        rData.recordPluginLong(pluginID, name, value);
    }

    public Long getNamedLong(String pluginID, String name) {
        return rData.retrievePluginLong(pluginID, name);
    }

    public Long incrementNamedLong(String pluginID, String name) {
        ensureLocked(pluginID);
        return rData.incrementPluginLong(pluginID, name);
    }
	
	public void startTracking() {
		try {
			// calculate amount of time until next report should fire
			long millisRemaining = Configuration.getReportIntervalSeconds()*1000 - getTimeSinceLastReport();			
			if (millisRemaining<0) {
				millisRemaining = 0; // should send report right away
			}
			// The queue is restored before the job is scheduled, so the first report sees the
			// popped entry as the live data.
			retrieveReportData();
			scheduleTracking(millisRemaining);
		} catch (Exception e) {
			UsageTrackPlugin.log(e,"Tracker failed to start"); //$NON-NLS-1$
		}

	}

	private void resetData() {
		rData = new ReportData();
	}
	

	public void stopTracking() {
		// Adds the ms since the job was last scheduled to the stored total. Example: 0 stored and
		// a job scheduled 20 minutes ago store 1,200,000. Cancel runs before persisting, so a
		// running report's done handler finishes first. The data tracked since the last report
		// goes on top of the queue, and the next start resumes it.
		setTimeSinceLastReport(cancelReportingJob() + getTimeSinceLastReport());
		pushCurrentDataOntoQueue();
		persistReportData();
	}


	/**
	 * Turns tracking on with fresh report data.
	 */
	public void trackingOn() {
		// Replaces the queue in memory only; the file keeps its old content until the next
		// persist.
		qData = new QueuedData(Configuration.getQueuedDataLen());
		rData = new ReportData();
		// Has no effect while a job still exists, because scheduleTracking only creates a job when
		// rJob is null.
		scheduleTracking(Configuration.getReportIntervalSeconds()*1000);
	}

	/**
	 * Turns tracking off and clears the collected data.
	 */	
	public void trackingOff() {
		// A running report completes before the data is cleared. Storing 0 makes the next start
		// wait a full interval.
		cancelReportingJob();
		rData.clear();
		persistReportData();
		setTimeSinceLastReport(0);
	}

	/**
	 * An existing job keeps its schedule and the delay is ignored. The stored schedule time is
	 * what cancelReportingJob measures from.
	 */
	private void scheduleTracking(long timeTilReport) {
	    if (null == rJob) {
	    	rJob = new ReportJob("Reporting Job"); //$NON-NLS-1$
	    	rJob.setSystem(true);
	    	rJob.addJobChangeListener(reportJobAdapter);
	    	Calendar now = Calendar.getInstance();
	    	rJob.setProperty(scheduleTimeQN,new Long(now.getTimeInMillis()));
	    	rJob.schedule(timeTilReport);
	    }
	}
	
	/**
	 * Returns the ms since the job was scheduled, clamped to 0, or a full interval when there is
	 * no job. A running job is joined so cancelling cannot cut off a report. Clearing rJob lets
	 * scheduleTracking create a new job.
	 */
	private long cancelReportingJob() {
		long returnMillis = Configuration.getReportIntervalSeconds() * 1000;
		if (null!=rJob) {
			if (rJob.getState()==Job.RUNNING) {
				try {
					rJob.join();
				} catch (InterruptedException ie) {
					// nothing to do here
				}
			}
		    rJob.cancel();
   	 		Calendar now = Calendar.getInstance();
	    	returnMillis = now.getTimeInMillis();
			returnMillis -= ((Long)rJob.getProperty(scheduleTimeQN)).longValue();
	    	rJob=null;
		}
		return (returnMillis>0)?(returnMillis):0;
	}
	


	
	private void persistReportData() {
		try {
			qData.persistToFile();
		} catch (IOException ioe) {
			UsageTrackPlugin.log(ioe,"IOException persisting queued report data to file"); //$NON-NLS-1$
		}
	}

	/**
	 * A missing or unreadable file yields an empty queue, and an empty queue yields fresh data.
	 */
	private void retrieveReportData() {
		qData = QueuedData.readFromFile();
		if (null==qData) {
			qData = new QueuedData(Configuration.getQueuedDataLen());
		}
		if (!qData.empty()) {
			rData = qData.pop();
		} else {
			rData = new ReportData();
		}
		
	}
    /**
     * Runs after every completion, including cancellation. The queue is persisted first. The job
     * is rescheduled unless cancelled, with other failures logged. The job itself resets the data
     * when it queues it.
     */
    public JobChangeAdapter reportJobAdapter = new JobChangeAdapter() {

	    /*
	     * (non-Javadoc)
	     * 
	     * @see org.eclipse.core.runtime.jobs.IJobChangeListener#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	     */
        @Override
	    public void done(IJobChangeEvent event) {
			Tracker.this.persistReportData();
    		IStatus result = event.getResult();
	    	switch (result.getSeverity()) {
	    		case IStatus.OK:
	    			rescheduleJob(event.getJob());
	    			break;
	    		case IStatus.CANCEL:
	    			break;
	    		default:
	    			UsageTrackPlugin.log(
	    					new Status(IStatus.WARNING, UsageTrackPlugin.ID, 0, "Job did not complete successfully: " + result.getMessage(), result.getException())); //$NON-NLS-1$
	    			rescheduleJob(event.getJob());
	    	}
	    }
	    
	    // Restarts the elapsed-time baseline in both the job property and the file, so a later
	    // stop measures from here.
	    private void rescheduleJob(Job job)
	    {
    		job.setSystem(true);
    		Calendar now = Calendar.getInstance();
	    	job.setProperty(scheduleTimeQN,new Long(now.getTimeInMillis()));
	    	setTimeSinceLastReport(0);
    		job.schedule(Configuration.getReportIntervalSeconds() * 1000);	    	
	    }

    };
	

	/**
	 * The rdLock track lock is taken before the plugin lock and released after it; keep this
	 * order. The map is synchronized so concurrent callers share one UTLock per plugin id.
	 */
	private void lock(String pluginID) {
	    UTLock lock = currentLockHolder.get();
	    if (lock != null) {
	        throw new IllegalStateException("Attempt to lock " + pluginID + " while holding lock on " + lock.getPluginID());
	    }
	    rdLock.trackLock();
	    synchronized (locks) {
	        lock = locks.get(pluginID);
	        if (lock == null) {
	            lock = new UTLock(pluginID);
	            locks.put(pluginID, lock);
	        }
	        currentLockHolder.set(lock);
	    }
	    lock.lock();
	}

	private void unlock(String pluginID) {
	    UTLock lock = currentLockHolder.get();
	    if (lock == null) {
	        throw new IllegalStateException("Attempt to unlock " + pluginID + " without locking");
	    }

	    // Cleared before releasing so this thread can lock again afterwards.
	    currentLockHolder.set(null);
	    lock.unlock();
	    rdLock.trackUnlock();
	}

	private void ensureLocked(String pluginID) {
	    UTLock lock = currentLockHolder.get();
	    if (lock == null) {
	        throw new IllegalStateException("No lock held");
	    }
	    if (!lock.getPluginID().equals(pluginID)) {
	        throw new IllegalStateException("Incorrect lock held: " + lock.getPluginID());
	    }
	}
	
}
