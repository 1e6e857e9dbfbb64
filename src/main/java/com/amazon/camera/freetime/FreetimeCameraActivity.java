/*
 * Camera activity that uses the kft app layout and installs FreetimeActivityComponentProvider
 * after the base registry values are set. This makes later lookups return the Freetime fragment
 * factory and capabilities provider.
 */
package com.amazon.camera.freetime;

import android.os.Bundle;

import com.amazon.android.view.AmazonScreenModes;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.activity.Mode;

/**
 * <code>FreetimeCameraActivity</code> is the Freetime camera Activity.
 * It extends from {@link CameraActivity}.
 */
public class FreetimeCameraActivity extends CameraActivity {
    private static final String TAG = FreetimeCameraActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the app_container view already exists; the value 1 is
        // passed unchanged.
        AmazonScreenModes.setAmazonSystemUi(findViewById(R.id.app_container), 1);
    }

    @Override
    protected int getAppLayout() {
        return R.layout.app_kft;
    }

    @Override
    protected void setRegistryValues() {
        super.setRegistryValues();
        // Called after super.setRegistryValues, so this provider is the last one this method sets.
        setActivityComponentProvider(new FreetimeActivityComponentProvider());
    }

    @Override
    protected void switchToMode(Mode m, boolean playModeSwitchAnimation) {
        // Passes straight through to the base behaviour.
        super.switchToMode(m, playModeSwitchAnimation);
    }

}
