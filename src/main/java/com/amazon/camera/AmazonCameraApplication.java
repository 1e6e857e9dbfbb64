/*
 * Sets up application-wide state for the camera app. On creation it builds a listener for
 * backed-up preference changes, takes the global shared preferences from ComboPreferences, and
 * sets whether the application settings screen is available. The listener is registered on the
 * global preferences each time an activity resumes and unregistered each time one pauses, so
 * preference changes are watched only between an activity's resume and its pause. getConfigModules
 * hands the base class its three configuration modules.
 */
package com.amazon.camera;

import android.app.Activity;
import android.content.SharedPreferences;

import com.amazon.camera.config.CameraActivityConfig;
import com.amazon.camera.config.CameraConfig;
import com.amazon.camera.settings.ApplicationSettingsActivityToggler;
import com.amazon.camera.utils.CameraBackupAgent;
import com.ixtator.identifies.ConfigModule;
import com.ixtator.identifies.metrics.MetricsManagerImpl;

/**
 * Provides a singleton place to store the application state
 *
 */
public class AmazonCameraApplication extends CameraApplication {

    private CameraBackupAgent.BackedUpSharedPreferencesChangeListener mBackedUpSharedPreferenceChangeListener;
    private SharedPreferences mGlobalSharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();

        mBackedUpSharedPreferenceChangeListener =
                new CameraBackupAgent.BackedUpSharedPreferencesChangeListener(getApplicationContext());
        // Both fields must be set here, before any activity resumes, because onActivityResumed and
        // onActivityPaused dereference them without null checks.
        mGlobalSharedPreferences = new ComboPreferences(getApplicationContext()).getGlobal();
        new ApplicationSettingsActivityToggler().setAvailabilityOfApplicationSettings(this);
    }

    @Override
    protected ConfigModule[] getConfigModules() {
        ConfigModule[] modules = {
                new CameraActivityConfig("Camera", MetricsManagerImpl.MetricsManagerImplFactory.getInstance()),
                new CameraConfig(),
                new TabletCameraActivityConfig()
        };
        return modules;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        mGlobalSharedPreferences
                .registerOnSharedPreferenceChangeListener(mBackedUpSharedPreferenceChangeListener);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        mGlobalSharedPreferences
                .unregisterOnSharedPreferenceChangeListener(mBackedUpSharedPreferenceChangeListener);
    }
}
