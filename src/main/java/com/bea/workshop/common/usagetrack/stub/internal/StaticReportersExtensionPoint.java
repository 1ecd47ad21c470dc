/*
 * Looks up the contributions to this plug-in's staticReporters extension point and has the
 * platform create each one's class, returning fresh reporter instances on every call.
 */
package com.bea.workshop.common.usagetrack.stub.internal;

import com.bea.workshop.common.usagetrack.UsageTrackPlugin;
import com.bea.workshop.common.usagetrack.stub.IStaticReporter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the staticReporters extension point this plug-in declares.
 */
public class StaticReportersExtensionPoint {

	private static final String EXTENSION_POINT = "staticReporters"; //$NON-NLS-1$
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	private StaticReportersExtensionPoint() {
	}

	/**
	 * Creates a new instance of every registered reporter; one that cannot be created is logged
	 * and left out.
	 */
	public static List<IStaticReporter> getStaticReporters() {
		List<IStaticReporter> reporters = new ArrayList<IStaticReporter>();
		// The list follows the registry's order of elements and is empty when nothing is
		// contributed; ReportersTest expects AppInfo, HeapInfo, SystemInfo, WorkspaceInfo and
		// RuntimeInfo, in that order.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				UsageTrackPlugin.ID, EXTENSION_POINT)) {
			try {
				// Only CoreException is caught, so a class that is not an IStaticReporter ends the
				// loop with ClassCastException.
				reporters.add((IStaticReporter) element.createExecutableExtension(CLASS_ATTRIBUTE));
			} catch (CoreException ce) {
				UsageTrackPlugin.log(ce, "Unable to create static reporter"); //$NON-NLS-1$
			}
		}
		return reporters;
	}
}
