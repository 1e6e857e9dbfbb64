package com.amazon.camera.freetime;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.camera.FragmentBase;
import com.amazon.camera.R;
import com.amazon.camera.UnifiedCamera;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.UnifiedModel;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.settings.FreetimeSettingsModelImpl;
import com.amazon.camera.ui.ReviewImageLayoutInterface;
import com.ixtator.identifies.data.LocationDataManager;

/**
 * Unified photo and video fragment for Freetime: kft layout and drawables, no HDR adorner, no
 * focus view, no image review, and capture on shutter press.
 */
public class FreeTimeUnifiedCamera extends UnifiedCamera {

    /**
     * Maximum video length in ms, read in onCreate; it stays 0 until then.
     */
    private int mMaxVideoLimit;

    public FreeTimeUnifiedCamera(FragmentBase.FragmentEventListener fragmentEventListener,
            LocationDataManager locationDataProvider,
            SecureSession secureSession,
            ICameraModelProvider<UnifiedModel> cameraDeviceProvider,
            CameraOverride forcedCameraProperties,
            Context applicationContext,
            boolean launchCameraOnly,
            Mode defaultMode,
            OrientationModel orientationModel) {
        super(fragmentEventListener,
                locationDataProvider,
                secureSession,
                cameraDeviceProvider,
                forcedCameraProperties,
                applicationContext,
                launchCameraOnly,
                defaultMode,
                orientationModel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDefaultMaxVideoDurationInMs returns 0 if it is called before this line runs.
        mMaxVideoLimit = getResources().getInteger(R.integer.free_time_max_video_length_ms);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.unified_camera_kft;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setUpSettingsModel() {
        mSettingsModel = new FreetimeSettingsModelImpl();
        // The fifth argument is fixed at false here, while FreetimeCamera and FreeTimeVideoCamera
        // pass their capture-intent flags.
        mSettingsModel.initialize(
                getActivity(),
                mPreferenceGroup,
                false,
                true,
                false,
                mFragmentCapabilitiesProvider,
                mCameraDevice);
        // The listener is set only after initialize has run.
        mSettingsModel.setListener(this);
    }

    @Override
    protected void setDefaultShutterCaptureAnimationDrawable() {
        mShutterButton.setCaptureAnimationDrawableId(R.drawable.anim_shutter_photo_capture_kft);
    }

    @Override
    protected int getVideoShutterButtonResource() {
        return R.drawable.btn_shutter_video_kft;
    }

    @Override
    protected int getVideoShutterButtonRecordingResource() {
        return R.drawable.btn_shutter_video_recording_kft;
    }

    @Override
    protected void showRecordingUi() {
        super.showRecordingUi();
        // The shutter stays hidden for the whole recording and is shown again by
        // showVideoCameraIdleUi.
        mShutterButton.setVisibility(View.GONE);
    }

    @Override
    protected void showVideoCameraIdleUi(boolean timerWasOverriden) {
        super.showVideoCameraIdleUi(timerWasOverriden);
        mShutterButton.setVisibility(View.VISIBLE);
    }


    @Override
    protected void setNormalShutterButtonHandler() {
        // This listener captures on press and ignores hold, release and click.
        mShutterButton.setOnShutterButtonListener(new FreeTimeCameraShutterListener());
    }

    @Override
    protected int getDefaultMaxVideoDurationInMs() {
        return mMaxVideoLimit;
    }

    @Override
    protected boolean getDefaultShouldTimerCountDown() {
        // By default the timer does not count down.
        return false;
    }

    @Override
    protected Metrics.MetricsSession getMetricsSessionType() {
        return Metrics.MetricsSession.FREETIME_UNIFIED_SESSION;
    }

    @Override
    protected void setBottomBarColor() {
        // If mShutterArea is null, the background is left unchanged.
        if (mShutterArea != null) {
            mShutterArea.setBackground(getResources().getDrawable(R.color.kft_off_white));
        }
    }

    @Override
    protected void setOnClickListenerForHdrAdorner() {
        // Is a no-op Since we do not have an HDR adorner in this assets
    }

    @Override
    protected boolean isPhotoHdrModeEnabled() {
        // Since we do not have an HDR adorner in this assets,
        // photo HDR mode is disabled
        return false;
    }

    @Override
    protected void setHdrAdornerVisibility(int visibility) {
        // Is a no-op Since we do not have an HDR adorner in this assets
    }

    /**
     * Override Superclass behaviour to do nothing, since
     * image review is disabled.
     */
    @Override
    protected void handleClickFrameCaptured(Bitmap framePreview, boolean isVideo) {
    }

    /**
     * Override Superclass behaviour to do nothing, since
     * image review is disabled.
     */
    @Override
    protected void playCaptureAnimation(
            Bitmap sourceBitmap,
            int frameOrientationCompensation,
            boolean isFinalAnimationForThisCapture) {
    }

    @Override
    protected ReviewImageLayoutInterface getReviewImageControl() {
        // The review control does nothing, in line with setImageReviewFlag turning review off.
        return new NoOpReviewImageControl();
    }

    @Override
    protected void setImageReviewFlag() {
        setImageReviewEnabledFlag(false);
    }

    @Override
    protected void handlePreviewLongPress(int x, int y) {
        // Since we do not have a focus view in this asset,
        // long press to focus is disabled.
    }

    @Override
    protected boolean handlePreviewReleased() {
        // Returning false reports the event as unhandled, and handlePreviewOnDown does the same.
        return false;
    }

    @Override
    protected boolean handlePreviewOnDown() {
        return false;
    }

    @Override
    protected boolean onSingleTapUp(int x, int y) {
        // No-op: Since we do not have a focus view in this assets,
        // Advanced tap to focus is disabled
        return false;
    }

    /**
     * Final, so subclasses cannot turn tap to focus back on.
     */
    @Override
    protected final boolean startTapToFocus(int x, int y) {
        // No-op: Since we do not have a focus view in this assets,
        // Advanced tap to focus is disabled
        return false;
    }



    /**
     * A listener for the camera shutter button.
     */
    private class FreeTimeCameraShutterListener extends UnifiedCamera.CameraShutterListener {

        // Called when the shutter button is pressed; triggers the capture right away.
        @Override
        public final void onShutterButtonPressed() {
            super.onShutterButtonPressed();
            // Capture starts on press through the superclass click. hwButton is false because this
            // path comes from the on-screen button.
            super.onShutterButtonClick(false);
        }

        // Called when the shutter button is held down, i.e. a long press on the button.
        @Override
        public final void onShutterButtonHeld() {
            // No-op: Since we do not have a focus view in this assets,
            // Advanced tap to focus is disabled
        }

        // Called when the shutter button is released from an earlier held state.
        @Override
        public final void onShutterButtonReleased() {
            // No-op: Since we do not have a focus view in this assets,
            // Advanced tap to focus is disabled
        }

        /**
         * Empty, so the click that follows a press does not capture a second time.
         */
        @Override
        public final void onShutterButtonClick(boolean hwButton) {

        }
    }
}
