/*
 * Enables or disables the CameraPreferenceActivity component from the has_application_settings
 * boolean resource, so launchers and intents can reach the settings screen only when that resource
 * is true.
 */
package com.amazon.camera.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.amazon.camera.R;

public class ApplicationSettingsActivityToggler {

    public void setAvailabilityOfApplicationSettings(Context context) {
        final PackageManager pm = context.getPackageManager();
        Resources resources = context.getResources();
        final boolean hasAppPrefs = resources.getBoolean(R.bool.has_application_settings);
        final ComponentName appPrefs = new ComponentName(context, CameraPreferenceActivity.class);

        // DONT_KILL_APP keeps the running process alive while the component's enabled state
        // changes.
        pm.setComponentEnabledSetting(
            appPrefs,
            hasAppPrefs ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        );
    }
}
