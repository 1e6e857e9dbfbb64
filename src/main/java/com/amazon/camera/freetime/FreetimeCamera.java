package com.amazon.camera.freetime;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.camera.Camera;
import com.amazon.camera.FragmentBase;
import com.amazon.camera.R;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.settings.FreetimeSettingsModelImpl;
import com.amazon.camera.ui.ReviewImageLayoutInterface;
import com.ixtator.identifies.data.LocationDataManager;

/**
 * Photo fragment for Freetime: kft layout and drawables, no HDR adorner, no focus, no image
 * review, and capture on shutter press.
 */
public class FreetimeCamera extends Camera {

    public FreetimeCamera(FragmentBase.FragmentEventListener fragmentEventListener,
                          LocationDataManager locationDataProvider,
                          SecureSession secureSession,
                          ICameraModelProvider<PhotoModel> cameraDeviceProvider,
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
    protected int getFragmentLayoutId() {
        return R.layout.camera_kft;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = super.onCreateView(inflater, container, savedInstanceState);
        // This depends on camera_kft containing control_panel. Without it, the next line throws a
        // NullPointerException.
        ViewGroup controlPanel = (ViewGroup) findViewById(R.id.control_panel);
        controlPanel.setBackground(getResources().getDrawable(R.color.kft_off_white));
        return myView;
    }

    @Override
    protected void setDefaultShutterButtonImageResource() {
        mShutterButton.setImageResource(R.drawable.btn_shutter_kft);
    }

    @Override
    protected void setDefaultShutterCaptureAnimationDrawable() {
        mShutterButton.setCaptureAnimationDrawableId(R.drawable.anim_shutter_photo_capture_kft);
    }


    @Override
    protected void initializeModeToggler() {
        mModeToggler = (ImageView) findViewById(R.id.mode_toggle);
        if (mModeToggler != null) {
            mModeToggler.setContentDescription(
                    getResources().getString(R.string.accessibility_toggle_to_video));
            // Shows the photo-mode icon, while the description announces switching to video.
            mModeToggler.setImageResource(R.drawable.btn_photo_mode_kft);
        }
    }

    @Override
    protected void setShutterButtonHandler() {
        // This listener captures on press and ignores hold, release and click.
        mShutterButton.setOnShutterButtonListener(new FreeTimeCameraShutterListener());
    }

    @Override
    protected void setUpSettingsModel() {
        mSettingsModel = new FreetimeSettingsModelImpl();
        mSettingsModel.initialize(
                getActivity(),
                mPreferenceGroup,
                false,
                true,
                mIsImageCaptureIntent,
                mFragmentCapabilitiesProvider,
                mCameraDevice);
        mSettingsModel.setListener(this);
    }


    @Override
    protected void setOnClickListenerForHdrAdorner() {
        // Is a no-op Since we do not have an HDR adorner in this assets
    }

    @Override
    public void onAutoFocus(boolean focused) {
        // Since we do not have a focus view in this assets,
        // we should make sure that Auto focus
        // is disabled in this assets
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

    @Override
    protected boolean handlePreviewOnDown() {
        return false;
    }

    @Override
    protected boolean handlePreviewReleased() {
        return false;
    }
    @Override
    protected void handlePreviewLongPress(int x, int y) {
        // Since we do not have a focus view in this asset,
        // long press to focus is disabled.
    }
    @Override
    protected boolean onSingleTapUp(int x, int y) {

        // Outside an image capture intent, a tap dismisses a visible review. The tap is always
        // reported as unhandled.
        if(mReviewImageControl.isVisible() && !mIsImageCaptureIntent) {
             mReviewImageControl.dismissImageReview();
        }
        return false;
    }
    @Override
    protected final boolean startTapToFocus(int x, int y) {
        // No-op: Since we do not have a focus view in this assets,
        // we should make sure tapping to focus in child classes
        // is a no-op

        return false;
    }

    @Override
    protected void setChromeBackground() {
        // Does not use chrome background
    }

    @Override
    protected Metrics.MetricsSession getMetricsSessionType() {
        return Metrics.MetricsSession.FREETIME_CAMERA_SESSION;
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
    /**
     * A listener for the camera shutter button.
     */
    private class FreeTimeCameraShutterListener extends Camera.CameraShutterListener {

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
