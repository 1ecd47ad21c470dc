package com.bea.workshop.common.usagetrack.internal;

import com.bea.workshop.common.usagetrack.HostInfo;
import com.bea.workshop.common.usagetrack.ReportJob;
import com.bea.workshop.common.usagetrack.Tracker;
import com.bea.workshop.common.usagetrack.reporters.SystemInfo;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * These utils aren't of general usefulness, they exist to enable other plugins
 * to interact with usage tracker in a non-normal way They also don't have
 * strongly semantic-preserving method names
 * 
 * 
 */
public class InternalUtils {

	/**
	 * Null until setHostOverride stores a value; getHostOverride returns whatever was last set,
	 * including null.
	 */
	private static HostInfo OVERRIDDEN_HOST_INFO;
	
	private InternalUtils() {
	}

	/**
	 * Send the cached packet to the usage tracking server and wait for the
	 * reporting job to end.
	 */
	public static void sendPacketToServerNow() {
		// The listener attached below is read from getInstance(), so a tracker has to exist before
		// the job is built.
		if( Tracker.getInstance() == null ) {
			new Tracker();
		}
		ReportJob rJob = new ReportJob("InternalUtils Reporting Job") {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				// Whatever the report's outcome, the job ends with CANCEL severity, keeping the
				// plugin id, code, message and exception of the real result.
				IStatus reportJobStatus = super.run(monitor);
				return new Status(IStatus.CANCEL, reportJobStatus.getPlugin(),
						reportJobStatus.getCode(),
						reportJobStatus.getMessage(), reportJobStatus
								.getException());
			}
		};
		rJob.addJobChangeListener(Tracker.getInstance().reportJobAdapter);
		rJob.schedule(0);
		try {
			// Blocks the caller until the report job finishes; an interrupt is rethrown unchecked.
			rJob.join();
		} catch (InterruptedException ie) {
			throw new RuntimeException(ie);
		}
	}

	public static String getSysId() {
		return new SystemInfo().getSysID();
	}

	public static void setSysId(final String sysId) {
		SystemInfo.setExternallyDefinedSysId(sysId);
	}
	
	public static void setHostOverride( HostInfo hostInfo ) {
		OVERRIDDEN_HOST_INFO = hostInfo;
	}
	
	public static HostInfo getHostOverride() {
		return OVERRIDDEN_HOST_INFO;
	}
}
