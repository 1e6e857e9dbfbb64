package com.amazon.camera;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Provides access to the state of the device cover.
 */
public class CoverActionManager {
    private final static String TAG = "CoverActionManager";
    private static CoverActionManager sManager;
    private static final Long NO_DELAY = 0L;
    /**
     * Delays are in milliseconds, passed to Thread.sleep in the task. A removal waits 500 ms so
     * that another cover event within that window cancels it; slides are acted on at once.
     */
    private static final Long REMOVED_DELAY = 500L;

    private DelayCoverActionTask mDelayActionTask;
    // Initialize to unknown. First state will be covered or uncovered.
    private CoverAction mPreviousAction = CoverAction.STATE_UKNOWN;
    private CoverActionListener mListener;

    /**
     * Returns the {@link CoverActionManager} single instance in an
     * application class loader
     */
    public synchronized static CoverActionManager instance() {
        // Creation is guarded by the class lock, so only one instance is ever made.
        if (sManager == null) {
            sManager = new CoverActionManager();
        }
        return sManager;
    }

    /**
     * Private constructor for singleton instantiation. Access singleton by
     * calling {@link #instance()}
     */
    private CoverActionManager() {}

    /**
     * Sets a listener that will be called back with cover events.
     *
     * @param listener {@link CoverActionListener} that will be called with cover events.
     */
    public void setCoverActionListener(CoverActionListener listener) {
        mListener = listener;
    }

    /**
     * The possible actions that can occur from the device cover.
     */
    public enum CoverAction {
        DEVICE_SLID_DOWN, DEVICE_SLID_UP, COVER_REMOVED, STATE_UKNOWN
    }

    /**
     * Interface which provides callbacks for {@link CoverActionManager} state
     * changes.
     */
    public interface CoverActionListener {

        /**
         * Called when cover is removed.
         */
        void onCoverRemoved();

        /**
         * Called when the device slides down. This equates to a physical covering of the camera if
         * the cover is in place.
         */
        void onSlideDown();

        /**
         * Called when the device slides up. This equates to a physical uncovering of the camera if
         * the cover is in place.
         */
        void onSlideUp();
    }

    /**
     * Called when the device receives a cover action intent. The states are translated into a
     * {@link CoverAction} which is handed to a {@link DelayCoverActionTask}.
     *
     * @param cameraState
     *            The camera state of the cover action intent.
     * @param coverState
     *            The cover state of the cover action intent.
     * @param context
     *            The context passed on to the task.
     */
    public void onCoverAction(int cameraState, int coverState, Context context) {
        CoverAction action = CoverAction.STATE_UKNOWN;

        // Mapping of (cover, camera): (1,1) is removed, (1,0) is slid up, (0,1) is slid down.
        // Anything else, including (0,0), is logged and dropped, leaving any pending task
        // untouched.
        if (coverState == 1 && cameraState == 1) {
            action = CoverAction.COVER_REMOVED;
            Log.v(TAG, "Cover Removed Action Received");
        } else if (coverState == 1 && cameraState == 0) {
            action = CoverAction.DEVICE_SLID_UP;
            Log.v(TAG, "Slide Up Action Received");
        } else if (coverState == 0 && cameraState == 1) {
            action = CoverAction.DEVICE_SLID_DOWN;
            Log.v(TAG, "Slide Down Action Received");
        } else {
            Log.w(TAG, "Illegal Cover State Received. Received CoverState = " + coverState
                    + " CameraState = " + cameraState);
            return;
        }

        // Only a finished task's action becomes the previous action. A cancelled task is replaced
        // right away and never read again, so a removal superseded within its delay never counts
        // as previous.
        if (mDelayActionTask != null) {
            AsyncTask.Status taskState = mDelayActionTask.getStatus();
            // Stop the last task
            if (taskState == AsyncTask.Status.RUNNING || taskState == AsyncTask.Status.PENDING) {
                mDelayActionTask.cancel(true);
            }
            // Update previous state.
            if (taskState == AsyncTask.Status.FINISHED) {
                mPreviousAction = mDelayActionTask.getCoverAction();
            }
        }

        // The listener is captured now; setting a new listener does not reach tasks already
        // created.
        mDelayActionTask = new DelayCoverActionTask(action, mPreviousAction, context, mListener);
        if (action == CoverAction.COVER_REMOVED) {
            mDelayActionTask.execute(REMOVED_DELAY);
        } else {
            // Post immediately
            mDelayActionTask.execute(NO_DELAY);
        }
    }
}
