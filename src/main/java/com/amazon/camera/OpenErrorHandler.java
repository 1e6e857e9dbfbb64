package com.amazon.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.amazon.camera.metrics.CameraOpenMetricRecorder;

/**
 * Tells the user that the camera could not be opened. The first failure asks the user to try
 * again; when the camera fails again before any successful open, the user is told to reboot the
 * device. Either dialog closes the activity.
 */
public class OpenErrorHandler {
    private static final String TAG = "OpenErrorHandler";

    /** Failures in a row after which the reboot message is shown instead of "try again". */
    static final int FAILURES_BEFORE_REBOOT_MESSAGE = 2;

    /**
     * Failed opens since the last successful one. Static because the fragment makes a new handler
     * on every resume; read and written on the main thread.
     */
    private static int sConsecutiveFailures = 0;

    protected final Activity mActivity;
    private final DialogControllerInterface mDialogController;

    /**
     * @param activity the activity that failed to open the camera; the dialogs finish it
     * @param dialogController the controller that shows the error dialogs
     */
    public OpenErrorHandler(Activity activity, DialogControllerInterface dialogController) {
        mActivity = activity;
        mDialogController = dialogController;
    }

    /**
     * Shows the error for a failed camera open and counts the message shown.
     */
    public void showOpenCameraError(final CameraOpenMetricRecorder metricRecorder) {
        final Resources r = mActivity.getResources();
        final String title = r.getString(R.string.camera_error_title);
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        };

        sConsecutiveFailures++;
        if (sConsecutiveFailures < FAILURES_BEFORE_REBOOT_MESSAGE) {
            metricRecorder.onTryAgainMessageShown();
            mDialogController.showAlertDialog(title, r.getString(R.string.cannot_connect_camera),
                    r.getString(R.string.dialog_ok), finish, null, null);
        } else {
            metricRecorder.onRebootNeededMessageShown();
            mDialogController.showAlertDialog(title, getRebootErrorText(),
                    r.getString(R.string.reboot_now_button_text), new Runnable() {
                        @Override
                        public void run() {
                            reboot();
                            mActivity.finish();
                        }
                    }, r.getString(R.string.reboot_later_button_text), finish);
        }
    }

    /**
     * Called once the camera opened: the next failure asks the user to try again.
     */
    public void reset() {
        sConsecutiveFailures = 0;
    }

    /**
     * @return the message that asks the user to reboot the device, named by its model
     */
    protected String getRebootErrorText() {
        return mActivity.getString(R.string.reboot_needed_error, Build.MODEL);
    }

    private void reboot() {
        final PowerManager powerManager =
                (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        try {
            powerManager.reboot(null);
        } catch (SecurityException e) {
            // Only system apps hold the REBOOT permission.
            Log.w(TAG, "Reboot not permitted", e);
        }
    }
}
