/*
 * Counts how often the keep-original-image option is enabled or disabled, adding to an aggregate
 * event under the AppPreferences session that the base class creates on first use and records in
 * publishMetrics.
 */
package com.amazon.camera.metrics;

import android.content.Context;

public class PreferencesMetrics extends BaseMetrics {
    private static final String SETTINGS_SESSION = "AppPreferences";

    public static final String HDR_KEEP_ORIGINAL_ENABLED = "EnableKeepOriginalImage";
    public static final String HDR_KEEP_ORIGINAL_DISABLED = "DisableKeepOriginalImage";

    public PreferencesMetrics(Context context) {
        super(context);
    }

    public void onEnableKeepOriginalImage() {
        getAggregateMetricEvent().addCounter(HDR_KEEP_ORIGINAL_ENABLED, 1.0);
    }

    public void onDisableKeepOriginalImage() {
        getAggregateMetricEvent().addCounter(HDR_KEEP_ORIGINAL_DISABLED, 1.0);
    }

    @Override
    protected String getSessionName() {
        return SETTINGS_SESSION;
    }
}
