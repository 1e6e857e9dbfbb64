package com.amazon.camera.metrics.clickstream.appvariant;

import android.content.Context;

/**
 * Interface to dictate how to get the app name and material variant components of the app variant.
 */
public interface AppVariantProvider {

    /**
     * Generate the appVariant for this application.
     * @param context Application's context
     * @return appVariant for this application
     */
    AppVariant getAppVariant(final Context context);
}
