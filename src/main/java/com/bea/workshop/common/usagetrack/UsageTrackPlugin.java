/*
 * Activates the usage-tracking plugin and keeps its shared instance, which the tracker and loggers
 * reach through getDefault(). Once a tracker registers itself, stopping the plugin shuts tracking
 * down before the bundle stops. Logging goes to the plugin log only outside prod mode.
 */
package com.bea.workshop.common.usagetrack;

import com.bea.workshop.common.usagetrack.startup.ITrackingControl;
import com.bea.workshop.common.usagetrack.startup.UsageTrackStartupPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class UsageTrackPlugin extends AbstractUIPlugin {

	public static final String ID = "com.bea.workshop.common.usagetrack";
	public static final String VERSION = "2.0.0";
	
	public static final int STATUS_EXCEPTION = 1;
	
	// plugin preference keys
	static final String REPORTING_HOST = "reportingHost";
	static final String REPORTING_PORT = "reportingPort";
	static final String REPORTING_APPCONTEXT = "reportingAppContext";
	
	static final String INTERNAL_REPORTING_HOST = "internalReportingHost";
	static final String INTERNAL_REPORTING_PORT = "internalReportingPort";
	static final String INTERNAL_REPORTING_APPCONTEXT = "internalReportingAppContext";	

	static final String REPORT_INTERVAL_SECONDS = "reportIntervalInSeconds";
	static final String REPORT_DATA_QUEUE_LEN = "reportDataQueueLen";
	static final String TRACKING_PLUGIN_VERSION = "pluginVersion";
	static final String TIME_SINCE_REPORT = "timeSinceLastReport";	// ms since we last reported
	
	// The shared instance.
	private static UsageTrackPlugin plugin;
	/**
	 * Stays null until a Tracker constructor registers itself, so stop() skips tracking shutdown
	 * if none was created.
	 */
	private static ITrackingControl m_Tracker = null;


	/**
	 * The constructor.
	 */
	public UsageTrackPlugin() {
		super();
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	@Override
    public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
    public void stop(BundleContext context) throws Exception {
    	// Tracking stops before super.stop and before plugin is cleared, because Tracker writes
    	// its time file under getDefault().getStateLocation() and logs through this instance.
    	if (null!=m_Tracker) {
    		m_Tracker.stopTracking();
    	}
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static UsageTrackPlugin getDefault() {
		return plugin;
	}

	
	/**
	 * Statuses are dropped in prod mode and whenever no instance exists, such as after stop() has
	 * run.
	 */
	public static void log(IStatus status) {
		if (UsageTrackStartupPlugin.isProdMode()) {
			return;
		}
		
		if (null != plugin) {
			plugin.getLog().log(status);
		}
	}
	
	public static void log(Throwable e, String message) {
		if (UsageTrackStartupPlugin.isProdMode()) 
			return;

		// Exceptions are logged at INFO severity with code STATUS_EXCEPTION.
		log(new Status(IStatus.INFO, ID, STATUS_EXCEPTION, message, e));
	}

	/**
	 * Each Tracker constructor calls this, so the most recently built tracker replaces any earlier
	 * one.
	 */
	void registerITracker(ITrackingControl tracker)
	{
		m_Tracker = tracker;
	}

}
