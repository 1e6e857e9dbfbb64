package com.amazon.camera;

import com.amazon.camera.zoom.ZoomManager;

/**
 * What the device lets the mode fragments do and how they look on it. The activity gets one from
 * its CameraActivityComponentProviderInterface.
 */
public interface DeviceFragmentCapabilitiesProviderInterface {

    /** @return whether the thumbnail turns transparent while the camera focuses */
    boolean shouldChangeThumbnailTransparencyOnFocus();

    /** @return whether the preview is shown as bitmaps rather than on a texture */
    boolean requiresBitmapPreview();

    /** @return a new handler for the camera's metadata (HDR recommendation) */
    CameraMetadataHandlerInterface getMetadataHandler();

    /** @return whether preview frames are counted for the metrics */
    boolean supportsPreviewCallbackMetrics();

    /** @return the focus area width in pixels, or null for the default */
    Integer getFocusAreaOverride();

    Boolean isRewindAvailable();

    Boolean isVideoHdrSupported();

    Boolean animateVidsnapShutter();

    /** @return degrees added to the orientation of a low resolution panorama */
    Integer getLowResPanoramaOrientationCompensation();

    Boolean shouldRotatePanoramaViewfinderClockwise();

    Boolean shouldRotatePanoramaMosiac();

    Boolean isPanoProgressHorizontalOnly();

    /** @return whether the fragment layout flips with the device */
    Boolean isFragmentFlippable();

    Boolean isLenticularAvailable();

    /** Makes the video chrome transparent. */
    void setTransparentVideoChrome();

    /** Makes the video chrome semi-transparent. */
    void setSemiTransparentVideoChrome(boolean isIntentMode);

    /** @return a new zoom manager starting at the given minimum zoom */
    ZoomManager getZoomManager(float minZoom);

    /** @return whether the keys zoom the camera */
    Boolean isKeyZoomAvailable();

    /** @return whether the in-app gallery is available */
    Boolean isMissionControlAvailable();

    /**
     * Tells the user that the camera is disabled by policy.
     *
     * @param messageId the message to show
     */
    void handleCameraDisabled(int messageId);

    Boolean shouldHideSetting();

    boolean shouldHideBackDuringRecording();

    boolean shouldHideImageWellDuringRecording();

    /** @return whether the recording time shows hours */
    Boolean shouldShowHours();

    /** @return whether the given burst frame gets a preview */
    boolean requestsBurstFramePreview(int frameNumber);

    boolean showImageReviewAnimation();

    boolean showVideoRecordingAnimation();

    boolean isVideoAvailable();

    boolean showModeSwitchAnimation();

    /** @return a new source of the frames that panorama capture stitches */
    FrameDataSource getFrameDataSource();

    boolean hideThumbnailInPanoramaCapture();

    boolean shouldRelocateRecordingIndicatorViaMargins();

    boolean isVideoLenticularAvailable();
}
