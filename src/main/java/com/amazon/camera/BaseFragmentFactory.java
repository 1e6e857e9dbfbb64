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
        // A new builder is returned on every call.
        Log.v(TAG, "Creating FragmentBuilder for mode " + applicationMode);
        final FragmentBuilder fragment;
        switch (applicationMode) {
            case CAMERA:
                fragment = new FragmentBuilder.CameraFragmentBuilder();
                break;
            case VIDEO:
                fragment = new FragmentBuilder.VideoFragmentBuilder();
                break;
            case PANORAMA:
                fragment = new FragmentBuilder.PanoramaFragmentBuilder();
                break;
            case LENTICULAR:
                fragment = new FragmentBuilder.LenticularFragmentBuilder();
                break;
            case VIDEO_LENTICULAR:
                fragment = new FragmentBuilder.VideoLenticularFragmentBuilder();
                break;
            case UNIFIEDCAMERA:
                fragment = new FragmentBuilder.UnifiedFragmentBuilder();
                break;
            // Any mode not listed here throws IllegalStateException; a null mode throws
            // NullPointerException at the switch.
            default:
                throw new IllegalStateException(
                        "Could not find camera fragment matching mode " + applicationMode);
        }
        return fragment;
    }
}
