package com.amazon.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.CamcorderProfile;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.model.CameraStateManager;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.VideoModel;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.ui.AnimatedShutterView;
import com.amazon.camera.ui.FlashIndicatorControlView;
import com.amazon.camera.ui.VideoRecordingTimer;
import com.ixtator.identifies.data.LocationDataManager;

public abstract class RecordingFragment extends FragmentBase<VideoModel> implements View.OnClickListener {

    private static final String TAG = RecordingFragment.class.getSimpleName();
    
    /**
     * Handler message that updates the recording time
     */
    protected static final int UPDATE_RECORD_TIME = 5;

    /**
     * Interval between recording time updates, in milliseconds. The next update is scheduled for the start of the next second.
     */
    private static final long TARGET_NEXT_UPDATE_DELAY = 1000;

    /**
     * Contains animation used for shutter open and close
     */
    protected AnimatedShutterView mAnimatedShutterView;

    protected int mDesiredPreviewWidth;
    protected int mDesiredPreviewHeight;

    protected CamcorderProfile mProfile;

    /**
     * The quality level of the video to capture.
     */
    protected int mVideoQuality;

    /**
     * The maximum duration of the video to capture in milliseconds.
     */
    protected int mMaxVideoDurationInMs;

    /**
     * Keeps track of whether we show hours in the timer
     */
    protected static boolean mDisplayHours = false;

    /**
     * True if we should count down for the remaining recording time, false to count up for the duration of the video recording
     */
    protected boolean mShouldCountDown = false;

    /**
     * VideoRecordingTimerView initialized in onStart
     */
    protected VideoRecordingTimer mVideoRecordingTimer;
    
    /**
     * Layout holding the recording timer and the zoom indicator.
     */
    protected View mZoomAndRecordingIndicatorLayout;

    /**
     * Start time of the current video recording (uptime millis)
     */
    protected long mRecordingStartTime;

    /**
     * Switch Camera button linearLayout
     */
    protected View mSwitchCameraButtonContainer;

    public RecordingFragment(FragmentEventListener fragmentEventListener, LocationDataManager locationManager,
            SecureSession secureSession, ICameraModelProvider<VideoModel> cameraDeviceProvider, CameraOverride cameraOveride,
            Context applicationContext, boolean playAnimationOnStart, Mode transitionFromMode, OrientationModel orientationModel) {
        super(fragmentEventListener, locationManager, secureSession, cameraDeviceProvider, cameraOveride, applicationContext,
                playAnimationOnStart, transitionFromMode, orientationModel);
        // Uses RecordingHandler so UPDATE_RECORD_TIME is handled. Other messages go to
        // MainFragmentHandler.
        mHandler = new RecordingHandler();
    }

    /**
     * Resource id of the string announced for accessibility when the mode is toggled.
     */
    public abstract int getAccessibilityModeStringResourceId();

    /**
     * Implemented in children to indicate whether the timer text should count down the remaining recording time or up to the maximum
     * specified recording time
     * 
     * @return {@code true} if the timer text should count down, {@code false otherwise}
     */
    protected abstract boolean getDefaultShouldTimerCountDown();

    /**
     * Implemented in children to indicate which mode should be switched into when the toggle button is pressed
     * 
     * @return {@link Mode} mode to switch to.
     */
    public abstract Mode getModeToChange();

    /**
     * Get the desired video quality to be used for video recording
     */
    protected abstract int getVideoQuality();

    /**
     * OnClick handler for the shutter button
     */
    protected abstract void onShutterButtonClick();

    /**
     * Asynchronous event to stop video recording and cleanup
     */
    protected abstract void onStopVideoRecording();

    /**
     * Get the timer left margin in pixels for the given orientation
     */
    private int getTimerLeftMarginForOrientation(int compensation) {
        int resourceId = getTimerLeftMarginResourceForOrientation(compensation);
        return getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Resource associated with the different orientation compensations
     */
    protected int getTimerLeftMarginResourceForOrientation(int compensation) {
        // Compensations of 0 and 180 count as landscape, and 90 and 270 as portrait. Any multiple
        // of 180 is treated as landscape.
        return compensation % 180 == 0 ? com.amazon.camera.common.R.dimen.video_rec_timer_marginLeft_landscape: com.amazon.camera.common.R.dimen.video_rec_timer_marginLeft_portrait;
    }

    @Override
    protected void setOrientationIndicator(int degree, boolean animation) {
        // Orientation changes are ignored while paused.
        if (mPaused) {
            return;
        }

        mFragmentLayout.setOrientation(degree, animation);

        // Update the left margin of the timer for the new orientation.
        if (mFragmentCapabilitiesProvider.shouldRelocateRecordingIndicatorViaMargins()) {
            // Moves the timer via its left margin only when the capabilities provider requests it.
            View recTimerRect = findViewById(com.amazon.camera.common.R.id.recording_time_rect);
            if (recTimerRect != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recTimerRect.getLayoutParams();

                // The orientation degree is used as the compensation that picks the margin.
                layoutParams.leftMargin = getTimerLeftMarginForOrientation(degree);
                recTimerRect.setLayoutParams(layoutParams);
            }
        }
        mFragmentLayout.rotateView(mVideoRecordingTimer, degree, animation);
        if (mFlipCompensationLayout != null) {
            // The flip layout only takes 0 or 180. For example, 90 maps to 0 and 270 maps to 180.
            mFlipCompensationLayout.setOrientation(degree < 180 ? 0 : 180, false);
        }
    }

    /**
     * Handler responsible for video-specific main-thread events
     */
    protected class RecordingHandler extends MainFragmentHandler {

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped while paused or detached, including the ones passed to
            // super. A dropped UPDATE_RECORD_TIME is not rescheduled, so the timer loop stops here
            // too.
            if (mPaused || !isAdded()) {
                return;
            }

            switch (msg.what) {
            case UPDATE_RECORD_TIME:
                updateRecordingTime();
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }

    }

    protected void initializeMiscControls() {

        mPreviewFrameLayout = (PreviewFrameLayout) findViewById(com.amazon.camera.common.R.id.frame);

        mShutterButton = (ShutterButton) findViewById(com.amazon.camera.common.R.id.shutter_button);
        mShutterButton.setContentDescription(getResources().getString(com.amazon.camera.common.R.string.accessibility_video_start));
        mShutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShutterButtonClick();
            }
        });
        mShutterButton.requestFocus();
        mZoomAndRecordingIndicatorLayout = findViewById(com.amazon.camera.common.R.id.recording_time_rect);

        // Animates from the previous mode's shutter image when requested; otherwise it sets the
        // static image.
        if (mPlayAnimationOnStart) {
            mShutterButton.animateModeChange(mTransitionFromMode, Mode.VIDEO);
        }
        else {
            mShutterButton.setImageResource(getShutterButtonResourceId());
        }

        mVideoRecordingTimer = (VideoRecordingTimer) findViewById(com.amazon.camera.common.R.id.video_recording_timer);

        // -1 means the orientation is unknown
        if (getOrientation() != OrientationEventListener.ORIENTATION_UNKNOWN) {
            mVideoRecordingTimer.setOrientation(getOrientation(), false);
        }

        setSingleTapUpListener(mPreviewFrameLayout);
    }

    protected int getShutterButtonResourceId() {
        return com.amazon.camera.common.R.drawable.btn_shutter_video;
    }

    @Override
    public void onStart() {
        super.onStart();

        Util.enterLightsOutMode(getWindow());

        initializeMiscControls();
        mSwitchCameraButton = findViewById(com.amazon.camera.common.R.id.switch_camera_control_icon);
        mAnimatedShutterView = (AnimatedShutterView) findViewById(com.amazon.camera.common.R.id.shutter_view);

        // mDisplayHours is static, so every instance uses the value set by whichever fragment
        // started most recently.
        mDisplayHours = mFragmentCapabilitiesProvider.shouldShowHours();
    }

    /**
     * Implemented in children to indicate whether the flash icon should be displayed
     * 
     * @return {@code true} if the flash icon should be displayed, {@code false} otherwise
     */
    protected boolean shouldDisplayFlashIcon() {
        return !mCameraDevice.isFrontFacing();
    }

    /**
     * Initializes the flash icon in the top chrome and adds a listener
     * 
     * @param resourceId resource id for the flash control to be initialized
     */
    private FlashIndicatorControlView initializeFlashControl(int resourceId) {
        FlashIndicatorControlView flashIndicatorControlView = null;
        // Returns null when paused or when the view is missing. updateFlashOnScreenIndicator
        // checks mFlashIndicatorControlView for null.
        if (mPaused) {
            return flashIndicatorControlView;
        }

        flashIndicatorControlView = (FlashIndicatorControlView) findViewById(resourceId);
        if (flashIndicatorControlView == null) {
            return flashIndicatorControlView;
        }

        flashIndicatorControlView.initialize(FlashIndicatorControlView.MODE_VIDEO);

        String flashMode = getCameraParameters().getFlashMode();
        // A null flash mode leaves the control at its initialized state.
        if (flashMode != null) {
            flashIndicatorControlView.setFlashControl(flashMode);
        }

        flashIndicatorControlView.addListener(new FlashChangeListener());
        flashIndicatorControlView.onCameraChanged(mCameraDevice);

        // The view stays in the layout but is hidden for front-facing cameras, per
        // shouldDisplayFlashIcon.
        if (!shouldDisplayFlashIcon()) {
            flashIndicatorControlView.setVisibility(View.GONE);
        }

        return flashIndicatorControlView;
    }

    /**
     * Initializes the flash control for every mode
     */
    protected void initializeAllFlashControls() {
        // May store null if paused or if the flash control view is absent.
        mFlashIndicatorControlView = initializeFlashControl(com.amazon.camera.common.R.id.flash_control);
    }

    protected void enableControlViews() {
        toggleEnabledState(true);
    }

    protected void disableControlViews() {
        toggleEnabledState(false);
    }

    private void toggleEnabledState(boolean state) {
        mShutterButton.setEnabled(state);
        mModeToggler.setEnabled(state);
        mModeTogglerContainer.setEnabled(state);
    }

    @Override
    protected void doOnResume() {
        // Clears the paused flag before setup, because initializeAndDisableCameraSwitchControl and
        // initializeFlashControl do nothing while paused.
        mPaused = false;

        // If opening failed or the camera is disabled, resuming only unpauses the fragment and
        // sets up no camera state.
        if (!mOpenCameraFail && !mCameraDisabled) {
            initializeZoom(getCameraParameters());
            resetZoom();
            initializeAndDisableCameraSwitchControl();
            initializePreviewTexture();
            updateOnScreenIndicators();

            keepScreenOnAwhile();

            registerMediaActionReceiver();

            checkStorage();

            setMetricsFlashMode();
            
            // Sets the quality, profile, maximum duration and count direction from the current
            // settings.
            readVideoPreferences();
            toggleCameraControlAndZoom(true, true);
            mUtilitiesProvider.fixBackgroundTileRepeat(getActivity(), com.amazon.camera.common.R.id.app_root);
        }
    }

    protected void updateOnScreenIndicators() {
        updateFlashOnScreenIndicator(getCameraParameters().getFlashMode());
    }

    private void updateFlashOnScreenIndicator(String flashMode) {
        if (mFlashIndicatorControlView != null) {
            if (flashMode != null) {
                mFlashIndicatorControlView.setFlashControl(flashMode);
            }
        }
    }
    protected void initializeAndDisableCameraSwitchControl() {
        if (!mPaused) {
            mSwitchCameraButtonContainer = findViewById(com.amazon.camera.common.R.id.switch_camera_control);
            updateCameraFacingAccessibility(mCameraId);

            // Hide the switch camera button if device does not have both front and back camera.
            if (!(CameraHolder.instance().deviceHasFrontAndRearCameras())) {
                mSwitchCameraButton.setVisibility(View.GONE);
            }
            else {
                // The button is left disabled here. The listener is attached so that it responds
                // once it is enabled.
                mSwitchCameraButton.setEnabled(false);
                mSwitchCameraButton.setOnClickListener(this);
            }
        }
    }

    protected void stopPreview() {
        mCameraOverride.onPreStopPreview(mCameraDevice);
        mCameraDevice.stopPreview();
        if (null != mFocusManager) {
            mFocusManager.onPreviewStopped();
        }
        mCameraOverride.onPostStopPreview();
        setCameraState(CameraStateManager.CameraState.PREVIEW_STOPPED);
    }
    @Override
	protected void closeCamera() {
        if (mCameraDevice != null) {
        	// Turns the torch off while mCameraDevice is still set. immediatelyDisableTorch does
        	// nothing once the field is null.
        	immediatelyDisableTorch();
            // Stops the preview before reset, and only then clears the device, so stopPreview
            // still has a device to act on.
            stopPreview();
            mCameraDevice.reset();
            mCameraDevice = null;
            setCameraState(CameraStateManager.CameraState.PREVIEW_STOPPED);
            if (mFocusManager != null) {
                mFocusManager.onCameraReleased();
            }
        }
    }

    /**
     * Immediately disables the torch mode, if it is on.
     */
    protected void immediatelyDisableTorch() {
    	if (mCameraDevice != null) {
			mCameraDevice.disableTorch();
		}
	}

	@Override
    protected String[] getDefaultFocusModes() {
        String[] defaultFocusModes = mCameraOverride.getDefaultFocusModes();
        // A non-null override takes precedence over the resource array.
        if (defaultFocusModes == null) {
            defaultFocusModes = getResources().getStringArray(com.amazon.camera.common.R.array.pref_video_focusmode_default_array);
        }
        return defaultFocusModes;
    }

    @Override
    protected void updateFocusParameters(android.hardware.Camera.Parameters parameters) {
        mCameraDevice.updateFocusParameters(mFocusManager);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Refreshes the keep-screen-on timeout only when not recording.
        if (!isInRecordingState()) {
            keepScreenOnUnlessFinishing();
        }
    }

    /**
     * Called to display UI for every mode when not recording video
     */
    protected void showVideoCameraIdleUi(boolean showMaxRecordingTimeLimitReached) {
        mShutterButton.setImageResource(getShutterButtonResourceId());
        mShutterButton.setContentDescription(getResources().getString(com.amazon.camera.common.R.string.accessibility_video_start));
        if (showMaxRecordingTimeLimitReached) {
            // Chooses which hide to use depending on whether the maximum recording time was
            // reached.
            mVideoRecordingTimer.hideWhenLimitReached();
        }
        else {
            mVideoRecordingTimer.hide();
        }
        hideZoomIndicator();

        // Idle layout uses the adorner bar margin.
        updateZoomAndRecordingIndicatorLayoutLeftMargin(com.amazon.camera.common.R.dimen.adorner_bar_left_horizontal_margin);
    }

    /**
     * Called to display UI for every mode when recording
     */
    protected void showRecordingUi() {
        mShutterButton.setImageResource(getShutterButtonRecordingResourceId());
        mShutterButton.setContentDescription(getResources().getString(com.amazon.camera.common.R.string.accessibility_video_stop));

        resetAndShowRecordingTimer();

        // Mission control is hidden for the duration of recording.
        if (mMissionControlLayout != null) {
            mMissionControlLayout.setShouldBeVisible(false);
        }
    }

    protected void resetAndShowRecordingTimer() {
        // Limit and count direction are set before elapsed time is reset to 0 and the timer is
        // shown.
        mVideoRecordingTimer.setTimeLimit(mMaxVideoDurationInMs);
        mVideoRecordingTimer.setShouldCountDown(mShouldCountDown);
        mVideoRecordingTimer.setElapsedTime(0);
        mVideoRecordingTimer.show();
    }

    /**
     * Get the id of the shutter button image for recording state
     */
    protected int getShutterButtonRecordingResourceId() {
        return com.amazon.camera.common.R.drawable.btn_shutter_video_recording;
    }

    protected void setCameraSwitchChromeVisibility(int visibility) {
        // Only need to handle this in devices with front and rear cameras. 
        if (CameraHolder.instance().deviceHasFrontAndRearCameras()) {
            // The animated path acts on the container and hides it only when the exit animation
            // ends. The other path sets the button's visibility directly.
            if (mFragmentCapabilitiesProvider.showVideoRecordingAnimation()) {
                if (visibility == View.VISIBLE) {
                    mSwitchCameraButtonContainer.setVisibility(View.VISIBLE);
                    mSwitchCameraButtonContainer.startAnimation(mTopChromeIconEnterAnimation);
                }
                else {
                    Animation dismissCameraSwitch = AnimationUtils.loadAnimation(getActivity(), com.amazon.camera.common.R.anim.top_chrome_icon_exit);
                    dismissCameraSwitch.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The container may be null by the time the animation ends.
                            if (mSwitchCameraButtonContainer != null) {
                                mSwitchCameraButtonContainer.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mSwitchCameraButtonContainer.startAnimation(dismissCameraSwitch);
                }
            }
            else {
                mSwitchCameraButton.setVisibility(visibility);
            }
        }
    }
    
    @Override
    protected boolean onSingleTapUp(int x,int y) {
        if (mMissionControlInterface != null) {
            mMissionControlInterface.onHidePopUps();
        }

        // Waits for the camera to go idle before recording metrics and starting tap to focus.
        mCameraDevice.waitForIdle();
        // The metric recorded depends on whether the tap happened during recording.
        if (isInRecordingState()) {
            mMetrics.onVideoTapToFocus();
        }
        else {
            mMetrics.onTapToFocus();
        }
        return startTapToFocus(x, y);
    }

    public boolean modeToggle() {
        tlog.l(tlog.getTraceId("E2EModeTransition"), 1, 0, 0, 0);
        // Disables the shutter before switching, so no capture starts during the mode change.
        mShutterButton.setEnabled(false);
        Mode modeToChange = getModeToChange();
        // The listener is told before switchToOtherMode runs. The return value comes from the
        // switch itself.
        mFragmentEventListener.onModeToggled(modeToChange);
        mModeToggler.announceForAccessibility(getResources().getString(getAccessibilityModeStringResourceId()));
        return switchToOtherMode(modeToChange);
    }

    protected void readVideoPreferences() {
        mVideoQuality = getVideoQuality();
        mProfile = mCameraDevice.getCamcorderProfile(mVideoQuality);

        mMaxVideoDurationInMs = getDefaultMaxVideoDurationInMs();

        mShouldCountDown = getDefaultShouldTimerCountDown();
    }

    /**
     * @return default max video duration in milliseconds
     */
    protected int getDefaultMaxVideoDurationInMs() {
        return CameraSettings.getMaxVideoDuration(getActivity());
    }

    protected void setDesiredPreviewSize() {
        // Needs mProfile from readVideoPreferences. The size is chosen against the display size
        // and the profile's frame width and height.
        Point preview = mCameraDevice.getOptimalPreviewSize(mUtilitiesProvider.getActivityDisplaySize(getActivity()), mProfile.videoFrameWidth, mProfile.videoFrameHeight);
        mDesiredPreviewWidth = preview.x;
        mDesiredPreviewHeight = preview.y;
    }

    protected void initializeModeToggler() {
        mModeToggler = (ImageView) findViewById(com.amazon.camera.common.R.id.mode_toggle);
        if (mModeToggler != null) {
            mModeToggler.setContentDescription(getResources().getString(com.amazon.camera.common.R.string.accessibility_toggle_to_camera));
            mModeToggler.setImageResource(com.amazon.camera.common.R.drawable.btn_video_mode);
        }
    }
    
    @Override
    protected void setPreviewFrameLayoutAspectRatio(double aspectRatio) {
        // Orientation is updated before the ratio is applied to the layout.
        setPreviewFrameLayoutOrientation();

        if (mCameraOverride.overridesPreview()) {
            // The aspect ratio is height over width. A 1920 x 1080 frame gives 1080 / 1920 =
            // 0.5625.
            mAspectRatio = mCameraOverride.getFrameHeight() / (double) mCameraOverride.getFrameWidth();
        }
        else {
            mAspectRatio = aspectRatio;
        }
        if (mPreviewFrameLayout != null) {
            mPreviewFrameLayout.setAspectRatio(mAspectRatio);
        }
    }
        
    @Override
    protected void handleFrameAvailable(boolean firstFrameAvailable) {
        super.handleFrameAvailable(firstFrameAvailable);
        if (mVideoRecordingTimer != null) {
            mVideoRecordingTimer.onFrameAvailable();
        }
    }
    
    @Override
    public void onBackPressed() {
        if (mPaused) {
            return;
        }

        // Stops an active recording before the base class handles back.
        if (isInRecordingState()) {
            onStopVideoRecording();
        }
        super.onBackPressed();
    }

    @Override
    public void startFaceDetection() {
        // video mode does not use the face detection
    }

    @Override
    public void stopFaceDetection() {
        // video mode does not use the face detection
    }

    /**
     * Sets the left margin of the zoom and recording indicator layout from the given dimension resource.
     */
    protected void updateZoomAndRecordingIndicatorLayoutLeftMargin(int resourceIdForLeftMargin) {
        if (mZoomAndRecordingIndicatorLayout != null) {
            ViewGroup.MarginLayoutParams recordingParams = (ViewGroup.MarginLayoutParams) mZoomAndRecordingIndicatorLayout.getLayoutParams();
            recordingParams.leftMargin = getResources().getDimensionPixelSize(resourceIdForLeftMargin);
            mZoomAndRecordingIndicatorLayout.setLayoutParams(recordingParams);
        }
    }

    /**
     * Hides the zoom indicator
     */
    protected void hideZoomIndicator() {
        mZoomIndicator.setVisibility(View.GONE);
    }

    protected void updateRecordingTime() {
        // Returns without rescheduling, so once recording stops the chain of UPDATE_RECORD_TIME
        // messages ends. A new recording has to post the first message again.
        if (!isInRecordingState()) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        // mRecordingStartTime must be in uptime millis, the same clock as now.
        long timeElapsed = now - mRecordingStartTime;

        // Update the time elapsed and check disk space.
        mVideoRecordingTimer.setElapsedTime(timeElapsed);
        // Storage is checked on every timer tick during recording.
        checkStorage();

        // Schedule the next update for the start of the next second.
        long delay = TARGET_NEXT_UPDATE_DELAY - timeElapsed % 1000;
        // The delay above lands the next update on the next whole second: at 2350 ms elapsed it is
        // 1000 - 350 = 650 ms, so the update runs at 3000 ms. For non-negative elapsed time the
        // delay is between 1 and 1000 ms, and each update schedules the next one.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(UPDATE_RECORD_TIME, delay);
        }
    }

    @Override
    protected BroadcastReceiver getMediaActionBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The returned receiver only logs, so media actions have no effect in this
                // fragment.
                Log.w(TAG,"onReceive for BroadcastReceiver in RecordingFragment is not implemented");
            }
        };
    }

    /**
     * @return the color of the recording time text, depending on whether the timer counts down
     */
    protected int getRecordingTimeTextColor(boolean shouldCountDown) {
        // Countdown and elapsed time use different text colors.
        return getResources().getColor((shouldCountDown) ? com.amazon.camera.common.R.color.recording_time_remaining_text : com.amazon.camera.common.R.color.recording_time_elapsed_text);
    }

    @Override
    protected void switchCamera() {
        if (mPaused) {
            return;
        }

        // Consumes the pending id and resets it to -1, so the same request is not applied twice.
        mCameraId = mPendingSwitchCameraId;
        mPendingSwitchCameraId = -1;

        // The old camera is closed before the provider switches, and the preference id is updated
        // before openCamera, so the new camera opens with its own settings.
        closeCamera();

        mCameraDeviceProvider.switchToCamera(mCameraId);

        if (mFocusManager != null) {
            mFocusManager.removeMessages();
        }
        mCameraOverride.updateCameraId(mCameraId);

        collapseCameraControls();

        mPreferences.setLocalId(getActivity(), mCameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
        // Restart the capture session.
        openCamera();

        // On failure, none of the preview, focus or flash setup below is run.
        if (mOpenCameraFail) {
            handleCameraOpenFailed();
        } else {   	
        	onSuccessfulCameraOpen();
        	
            android.hardware.Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
            boolean mirror = shouldMirror(info);
            mCameraOverride.onCameraStart(info);
   
            // Re-reads the profile for the new camera. startPreview reaches setCameraParameters,
            // which uses mProfile.
            readVideoPreferences();
            mFocusManager.setMirror(mirror);
            mFocusManager.setParameters(getCameraParameters());
            resetZoom();
            startPreview();
            initializeAllFlashControls();
            setOrientationIndicator(getOrientationCompensation(), false);
            initializeZoom(getCameraParameters());
            updateOnScreenIndicators();
            setMetricsFlashMode();
        }        
    }

    protected void startPreview() {
        // The first start creates the focus manager. Later starts clear touch focus and reapply
        // the current parameters.
        if (mFocusManager == null) {
            initializeFocusManager();
        }
        else {
            mFocusManager.resetTouchFocus();
            mFocusManager.setParameters(getCameraParameters());
        }

        mCameraDevice.setErrorCallback(new CameraCallbacks.ErrorCallbackWrapper(this));

        // An active preview is stopped first, and the layout orientation is synced again before
        // the surface is set.
        if (mCameraStateManager.isPreviewActive()) {
            stopPreview();

            // Update the layout orientation to be in sync with the camera preview orientation.
            setPreviewFrameLayoutOrientation();
        }

        setPreviewTexture(mSurfaceTexture);

        // if we're using continuous focus, want to cancel any auto-focus as soon as the preview starts
        if ("continuous-video".equals(mFocusManager.getFocusMode())) {
            mCameraDevice.cancelAutoFocus();
        }

        setCameraParameters();

        mCameraDevice.startPreviewAsync();
        mCameraOverride.onPostStartPreview(mCameraDevice, getCameraParameters());
        // The state becomes IDLE once the asynchronous start has been requested, not after it has
        // been confirmed.
        setCameraState(CameraStateManager.CameraState.IDLE);

        mFocusManager.onPreviewStarted();
        tlog.l(tlog.getTraceId("VideoStarted"));
    }

    protected void setCameraParameters() {
        // Clears any focus-mode override before the video parameters are applied.
        mFocusManager.overrideFocusMode(null);
        mCameraDevice.setVideoCameraParameters(mDesiredPreviewWidth, mDesiredPreviewHeight, mProfile, mPreferences, mCameraOverride, mFocusManager);
    }

	@Override
	public void playSound(int soundId) {
		// Sounds are played only when not recording.
		if (!isInRecordingState()) {
			super.playSound(soundId);
		}
	}

    /**
     * Helper method for sub classes to make the bottom bar transparent.
     */
    protected void setBottomBarTransparent() {
        mFragmentCapabilitiesProvider.setTransparentVideoChrome();
        findViewById(com.amazon.camera.common.R.id.control_panel).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onError(int errorCode, android.hardware.Camera camera) {
        // Turns the torch off before the base error handling runs.
        immediatelyDisableTorch();
        super.onError(errorCode, camera);
    }
}
