package com.amazon.camera;

import android.app.Activity;

/**
 * Declares that head tracking is not available.
 */
public class NoOpHeadTrackingStateProvider implements HeadTrackingStateProvider {
    /**
     * The activity is accepted only to fit the factory signature and is not kept.
     */
    public NoOpHeadTrackingStateProvider(final Activity context) {
        // Nothing to do; this is a no-op class.
    }

    @Override
    public boolean isHeadTrackingAvailable() {
        // Always false, whatever the device.
        return false;
    }

}
