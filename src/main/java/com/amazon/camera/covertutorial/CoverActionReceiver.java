package com.amazon.camera.covertutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} that forwards camera/cover state changes to the
 * {@link CoverActionManager}.
 */
public class CoverActionReceiver extends BroadcastReceiver {

    private static final String NEPTUNE_STATUS_CHANGED = "com.amazon.cover.NEPTUNE_STATUS_CHANGED";

    private static final String CURRENT_COVER_STATE_KEY = "com.lab126.neptune.cover";

    private static final String CURRENT_CAMERA_STATE_KEY = "com.lab126.camera.state";

    /**
     * Gets the Neptune status change action handled by this receiver.
     *
     * @return the action string
     */
    static String getNeptuneStatusChangeAction() {
        return NEPTUNE_STATUS_CHANGED;
    }

    /**
     * Gets the key for the Extras key-value pair that must be used by the Broadcast Intent for a
     * Neptune status change action.
     *
     * @return the string used by the receiver as the key to retrieve the cover state
     * values.
     */
    static String getCoverStateKey() {
        return CURRENT_COVER_STATE_KEY;
    }

    /**
     * Gets the key for the Extras key-value pair that must be used by the Broadcast Intent for a
     * Neptune status change action to carry the camera state.
     *
     * @return the string used by the receiver as the key to retrieve the camera state
     * values.
     */
    static String getCameraStateKey() {
        return CURRENT_CAMERA_STATE_KEY;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. Only NEPTUNE_STATUS_CHANGED is forwarded to the manager.
        if (NEPTUNE_STATUS_CHANGED.equals(intent.getAction())) {
            // A missing extra falls back to 1 for both states, so a broadcast without extras still
            // reaches the manager with state 1.
            int coverState = intent.getIntExtra(CURRENT_COVER_STATE_KEY, 1);
            int cameraState = intent.getIntExtra(CURRENT_CAMERA_STATE_KEY, 1);
            // The camera state goes first and the cover state second, the reverse of the order
            // they are read.
            CoverActionManager.instance().onCoverAction(cameraState, coverState, context);
        }
    }
}
