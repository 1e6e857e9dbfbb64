package com.amazon.camera;

import android.app.Activity;

/**
 * A {@link CameraActivity} that finishes with a canceled result
 * when back is pressed.
 */
public class CameraCaptureActivity extends CameraActivity {

    @Override
    protected void handleUnintendedLaunch() {
        // Do nothing
        return;
    }

    @Override
    public void handleBackEvent() {
        // A canceled result tells the caller that no capture was returned.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
