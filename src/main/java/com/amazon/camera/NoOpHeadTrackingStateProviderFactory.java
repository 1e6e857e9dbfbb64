/*
 * Supplies head tracking state that always reports head tracking as unavailable, building a fresh
 * no-op provider on each request.
 */
package com.amazon.camera;

import android.app.Activity;

/**
 * Factory for {@link NoOpHeadTrackingStateProvider}.
 */
public class NoOpHeadTrackingStateProviderFactory implements HeadTrackingStateProviderFactory {

    @Override
    public HeadTrackingStateProvider getStateProvider(final Activity context) {
        // The provider's constructor ignores the activity, so callers may pass any activity here.
        return new NoOpHeadTrackingStateProvider(context);
    }

}
