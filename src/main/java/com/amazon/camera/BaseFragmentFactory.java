/*
 * Maps a camera application mode to a new FragmentBuilder. Each supported Mode value has its own
 * builder subclass, and a fresh builder is created on every call after the requested mode is
 * logged at verbose level.
 */
package com.amazon.camera;

import android.util.Log;

import com.amazon.camera.activity.Mode;

/**
 * Creates FragmentBuilder for the given camera application mode.
 *
 */
public class BaseFragmentFactory implements AbstractFragmentFactory {

    private static final String TAG = BaseFragmentFactory.class.getSimpleName();

    /*
     * (non-Javadoc)
     * @see com.amazon.camera.AbstractFragmentFactory#getFragmentBuilderForMode(com.amazon.camera.activity.Mode)
     */
    @Override
    public FragmentBuilder getFragmentBuilderForMode(final Mode applicationMode) {
        Log.v(TAG, "Creating FragmentBuilder for mode " + applicationMode);
        final FragmentBuilder builder;
        // Switching on a null enum throws NullPointerException, so a null mode fails here, after
        // the log line has printed "null".
        switch (applicationMode) {
            case CAMERA:
                builder = new FragmentBuilder.CameraFragmentBuilder();
                break;
            case VIDEO:
                builder = new FragmentBuilder.VideoFragmentBuilder();
                break;
            case PANORAMA:
                builder = new FragmentBuilder.PanoramaFragmentBuilder();
                break;
            case LENTICULAR:
                builder = new FragmentBuilder.LenticularFragmentBuilder();
                break;
            case VIDEO_LENTICULAR:
                builder = new FragmentBuilder.VideoLenticularFragmentBuilder();
                break;
            case UNIFIEDCAMERA:
                builder = new FragmentBuilder.UnifiedFragmentBuilder();
                break;
            // Any Mode value without a case above fails with IllegalStateException, so callers
            // never receive a null builder.
            default:
                throw new IllegalStateException(
                        "Could not find camera fragment matching mode " + applicationMode);
        }
        return builder;
    }
}
