/*
 * Keeps the product's version info provider in a static field behind one shared instance; each
 * getter asks the provider anew on every call, so a provider that is set, replaced or cleared
 * later is seen at once by all callers.
 */
package com.bea.workshop.common.usagetrack.startup;

import com.bea.workshop.common.usagetrack.IUsageTrackerVersionInfoProvider;

/**
 * The product being tracked, as described by the version info provider the product hands in.
 * With none handed in, every answer is null.
 */
public class TrackableProduct {

	/**
	 * Null until setVersionInfoProvider is called, and null again when it is called with null.
	 */
	private static IUsageTrackerVersionInfoProvider versionInfoProvider;
	private static final TrackableProduct trackableProduct = new TrackableProduct();

	private TrackableProduct() {
	}

	public static void setVersionInfoProvider(IUsageTrackerVersionInfoProvider provider) {
		versionInfoProvider = provider;
	}

	public static TrackableProduct getTrackableProduct() {
		return trackableProduct;
	}

	public String getProductName() {
		return (null == versionInfoProvider) ? null : versionInfoProvider.getProductName();
	}

	public String getProductVersion() {
		return (null == versionInfoProvider) ? null : versionInfoProvider.getProductVersion();
	}

	public String getProductBuildId() {
		return (null == versionInfoProvider) ? null : versionInfoProvider.getBuildId();
	}
}
