package com.amazon.camera.ui;

import android.view.View;

import com.amazon.camera.CameraPreference;

/**
 * An interface for controlling the camera settings view.
 *
 *
 */
public interface CameraSettingsControl extends Rotatable {
    /**
     * Reloads the preferences.
     */
    public void reloadPreferences();

    /**
     * Enables or disables items for features.
     * @param disabledSettings Any settings that should be disabled.
     */
    public void enableItems(String... disabledSettings);

    /**
     * Dismiss an active setting popup if one is active.
     * @return Whether or not a popup was dismissed.
     */
    public boolean dismissSettingPopup();

    /**
     * Returns the active setting popup if one is being displayed.
     * @return The active popup.
     */
    public View getActiveSettingPopup();

    /**
     * Sets a listener for the camera settings view.
     * @param listener The listener.
     */
    public void setListener(CameraPreference.OnPreferenceChangedListener listener);

    /**
     * Overrides the given settings.
     * @param keys The keys to override.
     */
    public void overrideSettings(final String ... keys);
}
