package com.amazon.camera.ui;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;

import com.amazon.camera.R;
import com.amazon.camera.utils.ArgumentValidationUtils;
import com.amazon.camera.utils.CameraControlToggler;

import java.util.List;

/**
 * Shows the processing view after the HDR shutter animation and disables the camera controls. Both
 * are restored by cancelOrHidePostShutterDisplay or after a 10 second timeout.
 */
public class HdrShutterAnimationCompleteListener implements AnimatedShutterView.ShutterAnimationCompleteListener {
    private final String mHdrCaptureMessage;
    private final View mFragmentView;
    private final CameraControlToggler mControlToggler;
    private final View mPostShutterView;
    private AsyncTask<Void, Void, Void> mOverflowTimer = null;

    /**
     * This is true when a cancel arrived before the animation completed. The completion then skips
     * showing the processing view.
     */
    private volatile boolean mHideViewAfterAnimation;

    public HdrShutterAnimationCompleteListener(final View fragmentView, final Resources resources, final List<View> toggledViews) {
        ArgumentValidationUtils.validateNotNull(fragmentView, "fragmentView", HdrShutterAnimationCompleteListener.this.getClass());
        ArgumentValidationUtils.validateNotNull(resources, "resources", HdrShutterAnimationCompleteListener.this.getClass());
        ArgumentValidationUtils.validateNotNull(toggledViews, "toggledViews", HdrShutterAnimationCompleteListener.this.getClass());

        mFragmentView = fragmentView;
        mHdrCaptureMessage = resources.getString(R.string.accessibility_hdr_capture_message);
        mPostShutterView = fragmentView.findViewById(R.id.processing_view);
        mControlToggler = new CameraControlToggler(toggledViews);
    }

    /**
     * Called by outside the class to remove the post shutter view and enable the camera controls after the
     * HDR shutter animation is complete. If hideViewAfterAnimation is true then it indicates that
     * {@link #onShutterAnimationComplete()} is yet to be called
     */
    public synchronized void cancelOrHidePostShutterDisplay() {
        cancelTimer();
        // If the view is not yet visible, the animation has not completed, so the flag stays set.
        mHideViewAfterAnimation = true;

        if (mPostShutterView.getVisibility() == View.VISIBLE) {
            mPostShutterView.setVisibility(View.GONE);
            mHideViewAfterAnimation = false;
        }

        mControlToggler.toggleControls(true);
    }

    private void cancelTimer() {
        if (mOverflowTimer != null) {
            mOverflowTimer.cancel(true);
            mOverflowTimer = null;
        }
    }

    @Override
    public synchronized void onShutterAnimationComplete() {
        cancelTimer();

        // The flag is cleared in every case so that it affects only one completion.
        final boolean cancelledBeforeComplete = mHideViewAfterAnimation;
        if (!cancelledBeforeComplete && mPostShutterView != null) {
            mPostShutterView.setVisibility(View.VISIBLE);
        }
        mHideViewAfterAnimation = false;

        mFragmentView.announceForAccessibility(mHdrCaptureMessage);
        if (cancelledBeforeComplete) {
            return;
        }
        // Controls stay disabled until a cancel or the timer restores them.
        mControlToggler.toggleControls(false);

        // Create the timer task on the UI thread and run on the execution pool.
        mOverflowTimer = new TimerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * A Timer AsyncTask that waits for a timeout and then restores the
     * post shutter display and camera controls.
     */
    private class TimerTask extends AsyncTask<Void, Void, Void> {
        private static final int DISABLE_BUTTON_TIMEOUT_MS = 10000;

        /**
         * Sleeps in the background until the timeout has passed.
         */
        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // cancel(true) interrupts this sleep, and a cancelled task never reaches
                // onPostExecute.
                Thread.sleep(DISABLE_BUTTON_TIMEOUT_MS);
            } catch (final InterruptedException e) {
                // The interrupt flag is restored so the worker thread still sees it.
                Thread.currentThread().interrupt();
            }

            return null;
        }

        /**
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            // Restore the post shutter display (normal camera controls etc)
            cancelOrHidePostShutterDisplay();
        }
    }
}
