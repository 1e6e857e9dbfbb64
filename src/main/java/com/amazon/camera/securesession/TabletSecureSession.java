/*
 * Session variant that appears above the lock screen only when the launching intent carries a true
 * lock-screen-OK extra. It omits the turn-screen-on flag and never passes session URIs to the
 * viewer.
 */
package com.amazon.camera.securesession;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

public class TabletSecureSession extends SecureSession {

    /**
     * Read from each intent; false means appearAboveLockScreen adds no flags.
     */
    boolean mIsLockScreenEnabled = false;

    public TabletSecureSession(Activity activity) {
        super(activity);
        handleIntent(activity.getIntent());
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // Reads the extra before super refreshes the overlay, so that refresh uses the new
        // intent's value.
        handleIntent(newIntent);
        super.onNewIntent(newIntent);
    }

    @Override
    protected void appearAboveLockScreen() {
        if (mIsLockScreenEnabled) {
            super.appearAboveLockScreen();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, so later overlay updates add no flags until a new intent sets it
        // again.
        mIsLockScreenEnabled = false;
    }

    @Override
    public void onCreateIntentForView(Intent intent) {
        // No session URIs are passed to the viewer on tablets
    }

    @Override
    protected int getWindowFlags() {
        return WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
    }

    private void handleIntent(Intent inIntent) {
        if (inIntent != null) {
            mIsLockScreenEnabled = inIntent.getBooleanExtra("com.amazon.camera.extra.LOCK_SCREEN_OK",
                    false);
        } else {
            mIsLockScreenEnabled = false;
        }
    }
}
