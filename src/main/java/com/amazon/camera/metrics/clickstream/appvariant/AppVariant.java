package com.amazon.camera.metrics.clickstream.appvariant;

/**
 * Simple tuple that holds the strings that represent each part of the App Variant.
 */
public class AppVariant {
    /**
     * Both parts are fixed at construction and stored exactly as given, null included.
     */
    private final String mAppName;
    private final String mVariant;

    public AppVariant(final String appName, final String variant) {
        mAppName = appName;
        mVariant = variant;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getVariant() {
        return mVariant;
    }
}
