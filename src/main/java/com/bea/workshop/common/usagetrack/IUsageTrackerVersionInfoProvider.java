package com.bea.workshop.common.usagetrack;

import java.util.Calendar;

/**
 * Supplies the name, version, build id and build date that identify the running product in
 * reports.
 */
public interface IUsageTrackerVersionInfoProvider
{
	/**
	 * @return Return product name e.g. WebLogic Workshop
	 */
	public String getProductName();

	/**
	 * @return Return product version as displayed in About dialog.
	 */
	public String getProductVersion();

	/**
	 * @return Return opaque string that identifies which build of the product
	 *         is running.
	 */
	public String getBuildId();
	
	/**
	 * @return Return the build date of the running product.
	 */
	public Calendar getBuildDate();
}
