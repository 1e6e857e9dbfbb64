/*
 * Receives cover-state intents on the service's worker thread and passes their camera and cover
 * integers, in that order, to the shared CoverActionManager; intents with any other action are
 * ignored.
 */
package com.amazon.camera.covertutorial;

import android.app.IntentService;
import android.content.Intent;

/**
 * Handles intents for Cover Actions and forwards the reported cover and camera states
 * to the {@link CoverActionManager}.
 */
public class CoverActionIntentService extends IntentService {
    private static final String CURRENT_CAMERA_STATE_KEY = "com.lab126.camera.state";
    private static final String CURRENT_COVER_STATE_KEY = "com.lab126.neptune.cover";
    private static final String NEPTUNE_STATUS_CHANGED = "com.amazon.cover.action.NEPTUNE_COVER_STATE";

    public CoverActionIntentService() {
        super(CoverActionIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (NEPTUNE_STATUS_CHANGED.equals(intent.getAction())) {
            // A missing extra reads as 1, so an intent with neither extra becomes cover 1, camera
            // 1, which the manager maps to COVER_REMOVED.
            int coverState = intent.getIntExtra(CURRENT_COVER_STATE_KEY, 1);
            int cameraState = intent.getIntExtra(CURRENT_CAMERA_STATE_KEY, 1);
            CoverActionManager.instance().onCoverAction(cameraState, coverState, this);
        }
    }
}
