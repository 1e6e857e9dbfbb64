/*
 * Turns each pair of cover and camera integers into a CoverAction and runs it in a
 * DelayCoverActionTask from a single shared manager. Two pieces of state carry across calls: the
 * latest task, which the next action cancels if it has not finished, and the last action known to
 * have completed. Each new task receives that previous action so it can tell whether the lens was
 * just exposed.
 */
package com.amazon.camera.covertutorial;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Translates the reported cover and camera states into cover actions and dispatches each
 * action through a {@link DelayCoverActionTask}. A newer action cancels a pending one.
 *
 * When the cover is removed, a 500ms delay is applied before the action is processed.
 */
public class CoverActionManager {
    public static final String COVER_EVENT_RECEIVER_PERMISSION = "com.amazon.camera.cover.event.PERMISSION";
    public static final String COVER_EVENT_INTENT_ACTION_SLIDE_UP = "com.amazon.camera.cover.event.SLIDE_UP";
    public static final String COVER_EVENT_INTENT_ACTION_SLIDE_DOWN = "com.amazon.camera.cover.event.SLIDE_DOWN";
    public static final String COVER_EVENT_INTENT_ACTION_COVER_REMOVED = "com.amazon.camera.cover.event.COVER_REMOVED";

    /**
     * STATE_UNKNOWN is never dispatched; it only marks that no previous action is known.
     */
    public enum CoverAction {
        DEVICE_SLID_DOWN,
        DEVICE_SLID_UP,
        COVER_REMOVED,
        STATE_UNKNOWN
    }

    private static final String TAG = CoverActionManager.class.getSimpleName();
    private static final Long NO_DELAY = 0L;
    private static final Long REMOVED_DELAY = 500L;
    // singleton instance
    private static CoverActionManager sManager = null;

    // Last good known cover action
    private CoverAction mPreviousAction = CoverAction.STATE_UNKNOWN;

    // Latest Action task
    private DelayCoverActionTask mDelayActionTask;

    public static synchronized CoverActionManager instance() {
        if (sManager == null) {
            sManager = new CoverActionManager();
        }
        return sManager;
    }

    private CoverActionManager() {
        // protect constructor for singleton
    }

    public void onCoverAction(int cameraState, int coverState, Context context) {

        // While still unknown, the previous action is re-read from the preference on every call;
        // false leaves it STATE_UNKNOWN.
        if (mPreviousAction == CoverAction.STATE_UNKNOWN) {
            mPreviousAction = tryToGetPreviouslyKnownCoverState(context);
            Log.v(TAG, "Setting previously known cover action to " + mPreviousAction.name());
        }

        // Mapping: cover 1 with camera 1 gives COVER_REMOVED, 1 with 0 gives DEVICE_SLID_UP, 0
        // with 1 gives DEVICE_SLID_DOWN. Any other pair, such as 0 and 0, is logged and dropped
        // without touching the pending task.
        CoverAction coverAction = CoverAction.STATE_UNKNOWN;
        if ((coverState == 1) && (cameraState == 1)) {
            coverAction = CoverAction.COVER_REMOVED;
            Log.i(TAG, "Cover Removed Action Received");
        } else if ((coverState == 1) && (cameraState == 0)) {
            coverAction = CoverAction.DEVICE_SLID_UP;
            Log.i(TAG, "Slide Up Action Received");
        } else if ((coverState == 0) && (cameraState == 1)) {
            coverAction = CoverAction.DEVICE_SLID_DOWN;
            Log.i(TAG, "Slide Down Action Received");
        } else {
            Log.w(TAG, "Illegal Cover State Received. Received CoverState = "
                    + coverState + " CameraState = " + cameraState);
            return;
        }

        // cancel any pending tasks that can be cancelled
        if (mDelayActionTask != null) {
            // The status is read once, before cancelling, so a task cancelled here never becomes
            // the previous action. Only the immediately preceding task is checked, since its
            // reference is replaced below.
            AsyncTask.Status taskStatus = mDelayActionTask.getStatus();
            if ((taskStatus == AsyncTask.Status.RUNNING) || (taskStatus == AsyncTask.Status.PENDING)) {
                mDelayActionTask.cancel(true);
            }

            if (taskStatus == AsyncTask.Status.FINISHED) {
                mPreviousAction = mDelayActionTask.getCoverAction();
            }
        }

        mDelayActionTask = new DelayCoverActionTask(coverAction, mPreviousAction, context);
        // Removal waits 500 ms, so a slide event arriving within that window cancels it. The
        // thread-pool executor starts the new task without queuing it behind a still-sleeping one.
        if (coverAction == CoverAction.COVER_REMOVED) {
            mDelayActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REMOVED_DELAY);
        } else {
            mDelayActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NO_DELAY);
        }
    }

    /**
     * Reads the key DelayCoverActionTask writes; true gives DEVICE_SLID_DOWN.
     */
    private CoverAction tryToGetPreviouslyKnownCoverState(Context context) {
        boolean wasCameraPreviouslyCovered =
                PreferenceManager.getDefaultSharedPreferences(context)
                                 .getBoolean("pref_neptune_cover_state", false);
        return (wasCameraPreviouslyCovered) ? CoverAction.DEVICE_SLID_DOWN : CoverAction.STATE_UNKNOWN;
    }
}
