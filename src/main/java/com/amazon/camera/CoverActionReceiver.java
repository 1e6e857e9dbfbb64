package com.amazon.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class represents a receiver for cover action information. It handles cover intents
 * conditionally and passes the states on to the {@link CoverActionManager}.
 */
public class CoverActionReceiver extends BroadcastReceiver {

    private static final String NEPTUNE_STATUS_CHANGED = "com.amazon.cover.NEPTUNE_STATUS_CHANGED";
    static String getNeptuneStatusChangeAction() {
        return NEPTUNE_STATUS_CHANGED;
    }

    private static final String CURRENT_COVER_STATE_KEY = "com.lab126.neptune.cover";
    static String getCoverStateKey() {
        return CURRENT_COVER_STATE_KEY;
    }

    private static final String CURRENT_CAMERA_STATE_KEY = "com.lab126.camera.state";
    static String getCameraStateKey() {
        return CURRENT_CAMERA_STATE_KEY;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Any other action is ignored.
        if(NEPTUNE_STATUS_CHANGED.equals(action)) {
            // Pass the current state of the cover and camera, let the manager and
            // tasks determine what actions should be taken
            int coverState = intent.getIntExtra(CURRENT_COVER_STATE_KEY, 1);
            // A missing extra reads as 1, so an intent without either extra is treated as a cover
            // removal.
            int cameraState = intent.getIntExtra(CURRENT_CAMERA_STATE_KEY, 1);

            // Camera state comes first here, matching the parameter order of onCoverAction.
            CoverActionManager.instance().onCoverAction(cameraState, coverState, context);
        }
    }
}
