/*
 * Number parsing shared by the builders, where a malformed value is logged as a plugin warning
 * instead of thrown, and a fallback number is returned.
 */
package com.bea.workshop.common.usagetrack.msgbuilders;

import com.bea.workshop.common.usagetrack.UsageTrackPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Convenience methods used by all builders
 * 
 * 
 */
public class BuilderUtils {

	private BuilderUtils() {
	}

	/**
	 * Returns 0 when intStr is null or not an int, because Integer.parseInt throws
	 * NumberFormatException for both; for example "4x" logs a warning and yields 0.
	 */
	static int strToInt(String intStr, String errStr) {
		int retInt = 0;
		try {
			retInt = Integer.parseInt(intStr);
		} catch (NumberFormatException nfe) {
			logWarning("Unable to convert " + errStr + "data to integer", nfe);

		}
		return retInt;
	}

	/**
	 * The fallback here is Long.MIN_VALUE rather than 0, so a failed parse can be told apart from
	 * a real zero.
	 */
	static long strToLong(String intStr, String errStr) {
		long retLong = Long.MIN_VALUE;
		try {
			retLong = Long.parseLong(intStr);
		} catch (NumberFormatException nfe) {
			logWarning("Unable to convert " + errStr + "data to long", nfe);

		}
		return retLong;
	}

	private static void logWarning(String errStr,Exception e) {
		UsageTrackPlugin.log(new Status(IStatus.WARNING, "com.bea.workshop.common.usagetrack",
				0, errStr, e));
	}
}
