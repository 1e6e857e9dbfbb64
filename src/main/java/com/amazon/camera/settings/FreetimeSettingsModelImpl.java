/*
 * This settings model ignores the panorama flag, initializes only the flash setting, and reports
 * no settings menu items.
 */
package com.amazon.camera.settings;

import com.amazon.camera.model.settings.SettingsModelImpl;

public class FreetimeSettingsModelImpl extends SettingsModelImpl {

    @Override
    public void initializeSettings(boolean disablePanoramaRow) {
        initializeFlashSetting();
    }

    @Override
    public boolean hasSettingsMenuItems() {
        return false;
    }
}
