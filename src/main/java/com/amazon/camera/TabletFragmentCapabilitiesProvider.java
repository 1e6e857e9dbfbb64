/*
 * Answers the camera fragment's capability questions for tablets. Most answers are fixed
 * constants. A few are read from resources each time they are asked: the focus area width, the
 * mission control flag, recording indicator relocation and preview callback metrics. Other methods
 * act on the activity directly: they restyle the video chrome views or hand off to the device
 * admin screen when the camera is disabled. The activity is passed to the base class and read back
 * through getActivity for every view and resource lookup.
 */
package com.amazon.camera;

import android.app.Activity;
import android.view.View;

import com.amazon.camera.zoom.VolumeKeyZoomManager;
import com.amazon.camera.zoom.ZoomManager;
import com.amazon.policy.Policy;

/**
 * Tablet-specific implementation of FragmentCapabilitiesProvider
 */
public class TabletFragmentCapabilitiesProvider extends BaseFragmentCapabilitiesProvider {

    /**
     * The activity is handed to the base class, which holds it in mActivity for all later lookups.
     */
    public TabletFragmentCapabilitiesProvider(final CameraActivity cameraActivity) {
        super(cameraActivity);
    }

    @Override
    public boolean requiresBitmapPreview() {
        return true;
    }

    @Override
    public Integer getFocusAreaOverride() {
        // Returns the integer resource tablet_fa_width as the focus area override, looked up from
        // the activity's resources on each call.
        return getActivity().getResources().getInteger(R.integer.tablet_fa_width);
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

    /**
     * @return 0, no orientation compensation is applied for low resolution panorama
     */
    @Override
    public Integer getLowResPanoramaOrientationCompensation() {
        return 0;
    }

    @Override
    public Boolean shouldRotatePanoramaViewfinderClockwise() {
        return true;
    }

    @Override
    public Boolean shouldRotatePanoramaMosiac() {
        return true;
    }

    @Override
    public Boolean isPanoProgressHorizontalOnly() {
        return true;
    }

    @Override
    public Boolean isFragmentFlippable() {
        return true;
    }

    @Override
    public Boolean isLenticularAvailable() {
        return true;
    }

    @Override
    public void setTransparentVideoChrome() {
        // Only the top chrome is made transparent here; the control panel keeps its background,
        // unlike the semi-transparent variant.
        getActivity().findViewById(R.id.top_chrome_container).setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void setSemiTransparentVideoChrome(final boolean isIntentMode) {
        /*
         *  Save padding for control panel.
         *  Currently setting the background of a view clears its padding, so we
         *  need to reset the padding back to the original ones and relayout once the background
         *  has been set.
         */
        final View controlPanelView = getActivity().findViewById(R.id.control_panel);
        int controlPanelRightPadding = controlPanelView.getPaddingRight();
        int controlPanelLeftPadding = controlPanelView.getPaddingLeft();
        int controlPanelTopPadding = controlPanelView.getPaddingTop();
        int controlPanelBottomPadding = controlPanelView.getPaddingBottom();

        controlPanelView.setBackgroundResource(R.drawable.bg_camera_control_video);
        // The top chrome gets the same drawable as the control panel, but only the control panel's
        // padding is saved and restored.
        getActivity().findViewById(R.id.top_chrome_container).setBackgroundResource(R.drawable.bg_camera_control_video);

        // Restore padding
        controlPanelView.setPadding(controlPanelLeftPadding, controlPanelTopPadding, controlPanelRightPadding,
                controlPanelBottomPadding);
    }

    /**
     * Returns the mActivity field from the base class; every resource and view access in this
     * class goes through here.
     */
    private Activity getActivity() {
        return mActivity;
    }

    @Override
    public ZoomManager getZoomManager(final float min_zoom) {
        // A new VolumeKeyZoomManager is built on each call with the given minimum zoom; nothing is
        // cached.
        return new VolumeKeyZoomManager(min_zoom);
    }

    @Override
    public Boolean isKeyZoomAvailable() {
        return true;
    }

    @Override
    public Boolean isMissionControlAvailable() {
        // Mission control availability comes from the enable_mc boolean resource.
        return getActivity().getResources().getBoolean(R.bool.enable_mc);
    }

    @Override
    public void handleCameraDisabled(final int msgId) {
        // hand off to the device admin policy screen, then close the camera
        getActivity().startActivity(Policy.newPolicy("POLICY_CAMERA").getIntentForDeviceAdmin("DISABLE", true));
        // The activity is finished only after startActivity has been asked to open the policy
        // intent.
        getActivity().finish();
    }

    @Override
    public Boolean shouldShowHours() {
        return false;
    }

    @Override
    public Boolean shouldHideSetting() {
        return true;
    }

    @Override
    public boolean shouldHideBackDuringRecording() {
        return true;
    }

    @Override
    public boolean shouldHideImageWellDuringRecording() {
        return true;
    }

    @Override
    public boolean requestsBurstFramePreview(final int frameNumber) {
        // Only odd frame numbers request a preview: 1 gives true, 2 gives false, and 0 gives
        // false. A negative odd number such as -1 also gives false, because Java's % yields -1.
        return frameNumber % 2 == 1;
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
        // isBurstPanoramaAvaiable is always false, so each call returns a new
        // PreviewFrameDataSource.
        return isBurstPanoramaAvaiable() ? new BurstFrameDataSource() : new PreviewFrameDataSource();
    }

    private boolean isBurstPanoramaAvaiable() {
        return false;
    }

    @Override
    public boolean hideThumbnailInPanoramaCapture() {
        return false;
    }

    @Override
    public boolean shouldRelocateRecordingIndicatorViaMargins() {
        // Whether the recording indicator is moved via margins comes from the
        // relocate_recording_time_indicator resource.
        return getActivity().getResources().getBoolean(R.bool.relocate_recording_time_indicator);
    }

    @Override
    public boolean supportsPreviewCallbackMetrics() {
        // Preview callback metrics support is read from the supports_preview_callback resource.
        return getActivity().getResources().getBoolean(R.bool.supports_preview_callback);
    }

    @Override
    public boolean isVideoLenticularAvailable() {
        return false;
    }
}
