/*
 * StaticReportersExtensionPoint creates these from the extension registry; report() takes nothing
 * and returns nothing.
 */
package com.bea.workshop.common.usagetrack.stub;

/**
 * A reporter registered under the staticReporters extension point. The report job calls report()
 * before each report, and the reporter records its values through {@link UsageTracker}.
 */
public interface IStaticReporter {

	public void report();
}
