/*
 * earlyStartup creates a Tracker, points the UsageTracker stub API at a new UsageTrackerSystem and
 * starts tracking; the static helpers derive this plug-in's folders from the platform's
 * configuration location, and its mode from the platform's debug and development flags.
 */
package com.bea.workshop.common.usagetrack.startup;

import com.bea.workshop.common.usagetrack.Tracker;
import com.bea.workshop.common.usagetrack.UsageTrackPlugin;
import com.bea.workshop.common.usagetrack.UsageTrackerSystem;
import com.bea.workshop.common.usagetrack.stub.UsageTracker;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.ui.IStartup;

/**
 * Starts tracking when the workbench starts, and answers where this plug-in keeps its
 * configuration and whether the platform runs in production mode.
 */
public class UsageTrackStartupPlugin implements IStartup {

	/**
	 * Creates the tracker, hands it to the stub API and starts tracking.
	 */
	public void earlyStartup() {
		ITrackingControl tracker = new Tracker();
		// Set before tracking starts, so values recorded through UsageTracker are not dropped once
		// the tracker runs.
		UsageTracker.setUsageTrackerSystem(new UsageTrackerSystem());
		tracker.startTracking();
	}

	/**
	 * @return This plug-in's folder in the platform's configuration area, created when missing,
	 *         or null when the platform has no configuration area.
	 */
	public static File getPluginConfiguration() {
		File configArea = getPre10ConfigPath();
		if (null == configArea) {
			return null;
		}
		// For example, a configuration area /w/configuration gives /w/configuration/ followed by
		// the plug-in ID; mkdirs leaves an existing folder as it is.
		File pluginConfig = new File(configArea, UsageTrackPlugin.ID);
		pluginConfig.mkdirs();
		return pluginConfig;
	}

	/**
	 * @return The platform's configuration area, where files of this plug-in were kept before
	 *         they moved to the plug-in's own folder, or null when there is none.
	 */
	public static File getPre10ConfigPath() {
		Location location = Platform.getConfigurationLocation();
		if (null == location || null == location.getURL()) {
			return null;
		}
		// getFile keeps only the path part of the URL.
		return new File(location.getURL().getFile());
	}

	/**
	 * @return false when the platform runs in debug or development mode.
	 */
	public static boolean isProdMode() {
		return !(Platform.inDebugMode() || Platform.inDevelopmentMode());
	}

	public static void log(Throwable e, String message) {
		UsageTrackPlugin.log(e, message);
	}
}
