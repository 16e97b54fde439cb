// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.lang.featuretoggle;

/**
 * A toggle is active when the system property "featuretoggle.NAME" is true; the launcher sets it
 * from its command line.
 */
public final class FeatureToggle {

    private FeatureToggle() {
    }

    public static boolean isActive(String name) {
        return Boolean.getBoolean("featuretoggle." + name);
    }
}
