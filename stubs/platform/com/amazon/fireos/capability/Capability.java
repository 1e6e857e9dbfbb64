/*
 * Stand-in for the device capability library (com.amazon.fireos.capability), which no registry
 * serves: a feature is available when the Java system property "fireos.capability.<FEATURE>"
 * (e.g. fireos.capability.AMAZON_CLIPBOARD, fireos.capability.NITRO) is "true"; unset, it is not.
 */
package com.amazon.fireos.capability;

public class Capability {
    private static final String PROPERTY_PREFIX = "fireos.capability.";

    private Capability() {
    }

    public static boolean isFeatureAvailable(final String feature) {
        return Boolean.parseBoolean(System.getProperty(PROPERTY_PREFIX + feature));
    }
}
