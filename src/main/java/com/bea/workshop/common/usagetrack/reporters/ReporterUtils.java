package com.bea.workshop.common.usagetrack.reporters;

import com.bea.workshop.common.usagetrack.ProtocolConstants;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.Platform;

/**
 * Utility methods for reporters
 */
public class ReporterUtils {
    /**
     * Not instantiable; only static helpers.
     */
    private ReporterUtils() {
    }

    /**
     * Gather up a list of all features and versions in the IDE
     * @return String formatted list of all features
     */
    public static String getFeaturesAsString() {
        // Each feature adds "identifier, field separator, version, list separator".
        StringBuilder featureBuilder = new StringBuilder();
        // get the feature description / version information
        IBundleGroupProvider[] providers = Platform.getBundleGroupProviders();
        // With no providers, the result is the empty string.
        if (providers != null) {
            for (IBundleGroupProvider p : providers) {
                IBundleGroup[] bundleGroups = p.getBundleGroups();
                for (IBundleGroup bg : bundleGroups) {
                    featureBuilder.append(bg.getIdentifier());
                    featureBuilder
                            .append(ProtocolConstants.LIST_FIELD_SEPARATOR);
                    featureBuilder.append(bg.getVersion());
                    featureBuilder.append(ProtocolConstants.LIST_SEPARATOR);
                }
            }
        }
        // Removes the last character, which is the trailing list separator when that separator is
        // one character long. No features gives "".
        return featureBuilder.length() > 0 ? featureBuilder.substring(0,
                featureBuilder.length() - 1) : ""; //$NON-NLS-1$
    }
}
