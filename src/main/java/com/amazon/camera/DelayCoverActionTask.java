package com.amazon.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.amazon.camera.CoverActionManager.CoverAction;
import com.amazon.camera.CoverActionManager.CoverActionListener;
import com.amazon.camera.metrics.Metrics;

/**
 * Waits the given delay off the main thread, then on the main thread stores the cover state, may
 * launch the camera, notifies the listener and publishes metrics. None of that runs if the task is
 * cancelled during the wait.
 */
public class DelayCoverActionTask extends AsyncTask<Long, Integer, Boolean> {

    private final static String TAG = "DelayCoverActionTask";
    private static final String CAMERA_INTENT = "android.media.action.STILL_IMAGE_CAMERA";
    private static final int FFC_ID = 0;
    private static final int RFC_ID = 1;

    private CoverActionListener mListener;

    private OobeChecker mOobeChecker;

    private final Context mContext;

    private Metrics mMetrics;

    /**
     * This class checks the OOBE state for the device. This class can be mocked in unit tests to
     * set the correct OOBE state to allow testing for various OOBE states.
     */
    public static class OobeChecker {
        private final Context mContext;

        private static final String OOBE_ACTIVE = "isOOBEActive";

        /**
         * @param context
         *            The {@link Context} to be used to get the OOBE state from the content
         *            resolver.
         */
        public OobeChecker(Context context) {
            mContext = context;
        }

        /**
         * @return True if the OOBE from the current device is active, false otherwise.
         */
        public boolean isOobeActive() {
            // An unset value reads as 1, so OOBE counts as active and the camera is not launched.
            return Settings.Secure.getInt(mContext.getContentResolver(), OOBE_ACTIVE, 1) == 1;
        }
    }

    private final CoverAction mCoverAction;
    private final CoverAction mPreviousCoverAction;

    public DelayCoverActionTask(CoverAction coverAction, CoverAction previousCoverAction,
            Context application, CoverActionListener listener) {
        mCoverAction = coverAction;
        mPreviousCoverAction = previousCoverAction;
        mContext = application;
        mListener = listener;
        mOobeChecker = new OobeChecker(mContext);
    }

    public DelayCoverActionTask(CoverAction coverAction, CoverAction previousCoverAction,
            Context application, Metrics metrics, OobeChecker oobeChecker,
            CoverActionListener listener) {
        // Runs the plain constructor first, then replaces its OOBE checker with the given one. A
        // null metrics is created later, in onPostExecute.
        this(coverAction, previousCoverAction, application, listener);
        mMetrics = metrics;
        mOobeChecker = oobeChecker;
    }

    public CoverAction getCoverAction() {
        return mCoverAction;
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        // Delay in milliseconds. Only the first parameter is read, and a null value throws on
        // unboxing.
        Long delay = params[0];

        if (delay < 0) {
            throw new IllegalArgumentException("Negative Delay Provided to Task");
        }

        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // cancel(true) interrupts the sleep; the flag is restored and isCancelled() decides
            // the result.
            Thread.currentThread().interrupt();
        }

        return isCancelled() ? false : true;
    }

    /**
     * @return True if the previous cover action was in opposition to the current cover action (i.e. if the device was slid up with a cover previously slid down) false otherwise
     */
    private boolean wasCameraExposed() {
        // A slide up after a removal or after the unknown state does not count.
        return mCoverAction == CoverAction.DEVICE_SLID_UP
                && mPreviousCoverAction == CoverAction.DEVICE_SLID_DOWN;
    }

    /**
     * @return True if the OOBE isn't active, the activity can't launch from the cover on its own,
     *         and the camera is exposed
     */
    private boolean shouldLaunchCamera() {
        return !mOobeChecker.isOobeActive()
                && !CameraActivity.canActivityLaunchFromCover() && wasCameraExposed();
    }

    @Override
    protected void onPostExecute(Boolean processAction) {
        // only process result if the task is not canceled
        if (processAction) {
            // Every action but a slide down, a removal included, stores the camera as uncovered.
            boolean isCameraCovered = mCoverAction == CoverAction.DEVICE_SLID_DOWN;

            updateCoverState(isCameraCovered);

            if (mMetrics == null) {
                mMetrics = new Metrics(Metrics.MetricsSession.CAMERA_SESSION, null, mContext, FFC_ID, RFC_ID);
            }
            if (shouldLaunchCamera()) {
                mMetrics.onLaunchFromCover();
                Intent intent = new Intent(CAMERA_INTENT);
                // Needed to start an activity from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.amazon.camera.extra.LOCK_SCREEN_OK", true);
                mContext.startActivity(intent);
            } else if (wasCameraExposed()) {
                // Camera was exposed with cover slide up but
                // app was already running
                mMetrics.onCoverSlidUpAppAlreadyRunning();
            }
            if (mListener != null) {
                // STATE_UKNOWN has no case here and triggers no callback.
                switch (mCoverAction) {
                    case DEVICE_SLID_UP:
                        mListener.onSlideUp();
                        break;
                    case DEVICE_SLID_DOWN:
                        mListener.onSlideDown();
                        break;
                    case COVER_REMOVED:
                        mListener.onCoverRemoved();
                        break;
                }
            }
            mMetrics.publishMetrics();
        }
    }

    private void updateCoverState(boolean isCameraCovered) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("pref_neptune_cover_state", isCameraCovered);
        // commit() writes synchronously, so the stored state is in place before the camera launch
        // and the listener calls below.
        editor.commit();

        Log.v(TAG, "Setting cover state as: Camera " + (isCameraCovered ? "Covered" : "Uncovered"));
    }
}
