package com.amazon.camera;

/**
 * This interface should be implemented
 * by project-specific code. It provides
 * device/platform/scheme-specific components for
 * implementing logic of {@link CameraActivity}
 */
public interface CameraActivityComponentProviderInterface {

    /**
     * @param activity The Current instance of {@link CameraActivity}
     * @return A project-specific fragment provider infrastructure for
     * providing fragment capabilities and fragment factories
     */
    DeviceFragmentCapabilitiesProviderInterface getFragmentProvider(final CameraActivity activity);

    /**
     * @return A framework fragment factory for providing fragments
     */
    AbstractFragmentFactory getFragmentFactory();

    /**
     * @return System UI flags
     */
    int getSystemUiFlags();

    /**
     * @return true if the activity should be sent to the back when it is stopped,
     * false otherwise
     */
    boolean shouldSendToBackOnStop();
}
