package com.amazon.camera;

import android.app.Activity;

/**
 * Factory interface for creating {@link HeadTrackingStateProvider}s. Allows for late binding of head tracking services.
 */
public interface HeadTrackingStateProviderFactory {

    /**
     * @param context Android {@link Activity}
     * @return A {@link HeadTrackingStateProvider} object. Though that object may in some implementations be the
     * {@link NoOpHeadTrackingStateProvider} (which declares that head tracking is not available).
     */
    public HeadTrackingStateProvider getStateProvider(Activity context);
}
