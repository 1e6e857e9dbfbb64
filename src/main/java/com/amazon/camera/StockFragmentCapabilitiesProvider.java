/*
 * Answers the camera fragments' capability questions for stock devices, mostly by switching
 * features off: rewind, video HDR, lenticular, key zoom and the panorama rotations all report
 * false, while video is reported available. One dialog controller is created at construction and
 * used to report a disabled camera. Zoom, metadata and frame data come from pinch-zoom, no-op and
 * preview-frame implementations made new on each call.
 */
package com.amazon.camera;

import com.amazon.camera.zoom.PinchZoomManager;
import com.amazon.camera.zoom.ZoomManager;

public class StockFragmentCapabilitiesProvider extends BaseFragmentCapabilitiesProvider {

    /**
     * Built once per provider from AndroidDialogControllerFactory, so every handleCameraDisabled
     * call reuses the same controller.
     */
    final private DialogControllerInterface mDialogController;

    public StockFragmentCapabilitiesProvider(CameraActivity activity) {
        super(activity);
        mDialogController = new AndroidDialogControllerFactory().makeDialogController(activity);
    }

    @Override
    public Integer getFocusAreaOverride() {
        // Returns null rather than a number, so callers must check before unboxing the Integer.
        return null;
    }

    @Override
    public Boolean isRewindAvailable() {
        return false;
    }

    @Override
    public Boolean isVideoHdrSupported() {
        return false;
    }

    @Override
    public Boolean animateVidsnapShutter() {
        return false;
    }

    @Override
    public Integer getLowResPanoramaOrientationCompensation() {
        return 0;
    }

    @Override
    public Boolean shouldRotatePanoramaViewfinderClockwise() {
        return false;
    }

    @Override
    public Boolean shouldRotatePanoramaMosiac() {
        return false;
    }

    @Override
    public Boolean isPanoProgressHorizontalOnly() {
        return false;
    }

    @Override
    public Boolean isFragmentFlippable() {
        return false;
    }

    @Override
    public Boolean isLenticularAvailable() {
        return false;
    }

    @Override
    public void setTransparentVideoChrome() {

    }

    @Override
    public void setSemiTransparentVideoChrome(boolean intentMode) {

    }

    @Override
    public ZoomManager getZoomManager(float minZoom) {
        // Returns a new pinch zoom manager on each call, using the caller's minimum zoom.
        return new PinchZoomManager(minZoom);
    }

    @Override
    public Boolean isKeyZoomAvailable() {
        return false;
    }

    @Override
    public Boolean isMissionControlAvailable() {
        return false;
    }

    @Override
    public void handleCameraDisabled(final int title) {
        // Passes the title resource id and the cached dialog controller to the activity's
        // showAlertDialogAndFinish.
        mActivity.showAlertDialogAndFinish(mDialogController, title);
    }

    @Override
    public CameraMetadataHandlerInterface getMetadataHandler() {
        return new NoOpCameraMetadataHandler();
    }

    @Override
    public Boolean shouldHideSetting() {
        return false;
    }

    @Override
    public boolean shouldHideBackDuringRecording() {
        return false;
    }

    @Override
    public boolean shouldHideImageWellDuringRecording() {
        return false;
    }

    @Override
    public Boolean shouldShowHours() {
        return false;
    }

    @Override
    public boolean requestsBurstFramePreview(final int currentFrameNumber) {
        // The frame number is ignored, so the answer is true for every burst frame.
        return true;
    }

    @Override
    public boolean showImageReviewAnimation() {
        return false;
    }

    @Override
    public boolean showVideoRecordingAnimation() {
        return false;
    }

    @Override
    public boolean isVideoAvailable() {
        return true;
    }

    @Override
    public boolean showModeSwitchAnimation() {
        return false;
    }

    @Override
    public FrameDataSource getFrameDataSource() {
        return new PreviewFrameDataSource();
    }

    @Override
    public boolean hideThumbnailInPanoramaCapture() {
        return false;
    }

    @Override
    public boolean shouldRelocateRecordingIndicatorViaMargins() {
        return true;
    }

    @Override
    public boolean isVideoLenticularAvailable() {
        return false;
    }
}
