/*
 * Capture activity that, after the base setup, applies an Amazon system UI mode to the app
 * container. When FreeTime is active, it logs an error and shows an unsupported-mode alert through
 * showAlertDialogAndFinish, because intent capture mode is not supported there.
 */
package com.amazon.camera;

import android.os.Bundle;
import android.util.Log;

import com.amazon.android.view.AmazonScreenModes;
import com.amazon.camera.freetime.FreeTimeUtils;

/**
 * The capture activity for the Camera app. Launched through an intent.
 *
 */
public class AmazonCameraCaptureActivity extends CameraCaptureActivity {
    private static final String TAG = AmazonCameraCaptureActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        AmazonScreenModes.setAmazonSystemUi(findViewById(R.id.app_container), 1);

        if (FreeTimeUtils.isFreeTimeActive(this)) {
            Log.e(TAG, "Intent mode launched from FreeTime.");
            showAlertDialogAndFinish(getDialogController(), R.string.unsupported_mode_in_kft);
        }
    }
}
