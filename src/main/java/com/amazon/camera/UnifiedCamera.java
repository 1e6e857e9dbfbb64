/*
 * Runs photo and video capture on one preview. On resume it starts the preview with the photo
 * parameters, reads the video profile and wires the shutter, settings, flash and review controls.
 * A shutter click moves the state to SNAPSHOT_IN_PROGRESS and hands a picture callback to a
 * background thread, whose listeners restart the preview, decode the review frame and refresh the
 * thumbnail. A video shutter click restarts the preview with video parameters, starts the recorder
 * asynchronously and ticks the timer through the handler; stopping saves the temp file to the
 * media store and onRecordingEnded returns to the photo preview. mPausedLock, mPaused and the
 * camera state gate many of these steps against onPause closing the camera.
 */
package com.amazon.camera;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.callback.MultiframeHdrJpegPictureCallback;
import com.amazon.camera.callback.OnImageSavedListener;
import com.amazon.camera.callback.SingleJpegPictureCallback;
import com.amazon.camera.callback.SnapshotMetadataInfo;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.common.R;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.CameraStateManager;
import com.amazon.camera.model.CameraStateManager.CameraState;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.model.UnifiedModel;
import com.amazon.camera.model.settings.SettingsModelImpl;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.storage.StorageConstants;
import com.amazon.camera.storage.VideoNamer;
import com.amazon.camera.ui.AnimatedShutterView;
import com.amazon.camera.ui.FlashIndicatorControlView;
import com.amazon.camera.ui.ReviewImageLayoutInterface;
import com.amazon.camera.ui.Rotatable;
import com.amazon.camera.ui.RotateImageView;
import com.amazon.camera.ui.SettingsControl;
import com.amazon.camera.ui.VideoRecordingTimer;
import com.amazon.camera.utils.Exif;
import com.ixtator.identifies.data.LocationDataManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Photo and video in one fragment (mode UNIFIEDCAMERA). A click on the shutter button takes a
 * photo; the video shutter button starts a recording and stops it again. The preview runs with
 * the photo parameters and switches to the video parameters for the length of a recording.
 */
public class UnifiedCamera extends FragmentBase<UnifiedModel>
        implements CameraPreference.OnPreferenceChangedListener,
                   View.OnClickListener,
                   MediaRecorder.OnErrorListener,
                   MediaRecorder.OnInfoListener {

    private static final String TAG = UnifiedCamera.class.getSimpleName();

    /**
     * Handler message that updates the recording time.
     */
    private static final int UPDATE_RECORD_TIME = 5;

    /**
     * The control panel holding the shutter buttons.
     */
    protected ViewGroup mShutterArea;

    /**
     * Starts and stops a recording.
     */
    protected ShutterButton mVideoShutterButton;

    /**
     * Review overlay for the last photo, found in the activity by initializeReviewImageControl at
     * each start; its visibility gates touch focus and shutter presses.
     */
    protected ReviewImageLayoutInterface mReviewImageControl;

    /**
     * Shows the recording time; set up by showRecordingUi and advanced by updateRecordingTime.
     */
    protected VideoRecordingTimer mVideoRecordingTimer;

    private AnimatedShutterView mShutterView;
    /**
     * Indicator shown while HDR is on; tapping it turns HDR off.
     */
    private View mHdrAdorner;

    /**
     * Read from the image review preference on resume and on every preference change; decides
     * whether a photo frame is kept for review or animated.
     */
    private boolean mIsImageReviewEnabled;
    /**
     * UI orientation compensation taken at shutter time, so the review is rotated as the device
     * was held then, not when saving ends.
     */
    private int mOrientationWhenPictureTaken;

    /**
     * Frame of the last photo, kept for its review until the photo is saved.
     */
    private volatile Bitmap mReviewFrame;

    /**
     * One instance reused for every capture; it plays the shutter animations.
     */
    private final android.hardware.Camera.ShutterCallback mShutterCallback =
            new ShutterCallbackImpl();

    /* Recording */
    private CamcorderProfile mProfile;
    /**
     * Maximum recording length, given to the recorder profile and to the timer.
     */
    private int mMaxVideoDurationInMs;
    /**
     * False by default, so the timer counts the recorded time up; getDefaultShouldTimerCountDown
     * can change it.
     */
    private boolean mShouldCountDown;
    /**
     * Preview size chosen for the video profile by readVideoPreferences and applied only while
     * recording.
     */
    private int mDesiredPreviewWidth;
    private int mDesiredPreviewHeight;
    /**
     * Media rotation taken when the recorder is set up; at 90 or 270 the stored width and height
     * are swapped.
     */
    private int mMediaRotationAtRecordStart;
    /**
     * uptimeMillis at recording start, the base of the elapsed time, unaffected by wall-clock
     * changes.
     */
    private long mRecordingStartTime;

    // The temp file the recorder writes into, and the file of the last finished recording.
    private String mVideoFilename;
    /**
     * File of the recording being stopped and saved; becomes the final path after the rename, or
     * null if the save failed.
     */
    private String mCurrentVideoFilename;
    /**
     * Media store values for the recording in progress; cleared after the save attempt.
     */
    private ContentValues mCurrentVideoValues;
    /**
     * Uri of the last saved video, read by onRecordingEnded for its thumbnail; null after a failed
     * save.
     */
    private Uri mCurrentVideoUri;
    /**
     * Made on each resume and finished on pause; it supplies the media store Uri for each saved
     * video.
     */
    private VideoNamer mVideoNamer;

    /**
     * Serializes stopVideoRecording, so a button click and a limit-reached info cannot both start
     * an asynchronous stop.
     */
    private final Object mVideoRecordingStopLock = new Object();
    /**
     * A fresh latch for each stop, counted down by whichever stop callback runs;
     * stopVideoRecordingAndWait blocks on it.
     */
    private CountDownLatch mStopRecordingLatch;

    /**
     * Every dependency goes to the base fragment; mHandler is then set to a UnifiedHandler so
     * recording-time messages reach updateRecordingTime.
     */
    public UnifiedCamera(FragmentEventListener fragmentEventListener,
            LocationDataManager locationDataManager,
            SecureSession secureSession,
            ICameraModelProvider<UnifiedModel> cameraDeviceProvider,
            CameraOverride cameraOverride,
            Context appContext,
            boolean playAnimationOnStart,
            Mode transitionFromMode,
            OrientationModel orientationModel) {
        super(fragmentEventListener, locationDataManager, secureSession, cameraDeviceProvider,
                cameraOverride, appContext, playAnimationOnStart, transitionFromMode, orientationModel);

        mHandler = new UnifiedHandler();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.camera;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMyView = inflateLayoutRoot(inflater, container, getFragmentLayoutId());
        mShutterArea = (ViewGroup) findViewById(R.id.control_panel);
        mThumbnailView = (RotateImageView) findViewById(R.id.thumbnail);
        setOnClickListeners(this, R.id.thumbnail, R.id.switch_camera_control_icon,
                R.id.video_shutter_button);
        // Photo and video share this fragment, so there is no mode to toggle to.
        setViewsToGone(findViewById(R.id.mode_toggle));
        // The base setup runs after this fragment's click listeners are set and the mode toggle is
        // hidden.
        super.onCreateView(inflater, container, savedInstanceState);
        return mMyView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Util.enterLightsOutMode(getWindow());

        // Views are looked up on every start, before the listeners and the review control below
        // that use them.
        mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        mVideoShutterButton = (ShutterButton) findViewById(R.id.video_shutter_button);
        // The video shutter is made visible because this fragment records as well as shoots.
        mVideoShutterButton.setVisibility(View.VISIBLE);
        mVideoRecordingTimer = (VideoRecordingTimer) findViewById(R.id.video_recording_timer);
        mShutterView = (AnimatedShutterView) findViewById(R.id.shutter_view);
        mHdrAdorner = findViewById(R.id.hdr_adorner);
        mFlashIndicatorControlView = (FlashIndicatorControlView) findViewById(R.id.flash_control);
        mSwitchCameraButton = findViewById(R.id.switch_camera_control_icon);
        mSettingsControl = (SettingsControl) findViewById(R.id.settings_control);
        mThumbnailView.enableFilter(false);

        setOnClickListenerForHdrAdorner();
        setBottomBarColor();
        setSingleTapUpListener(mPreviewFrameLayout);
        initializeReviewImageControl();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Any click first hides open popups, whichever control it came from.
        if (mMissionControlInterface != null) {
            mMissionControlInterface.onHidePopUps();
        }

        if (id == R.id.thumbnail) {
            // The thumbnail click is handled only when not recording and the camera is IDLE or
            // FOCUSING.
            if (!isInRecordingState() && isCameraInState(CameraState.IDLE, CameraState.FOCUSING)) {
                handleThumbnailClicked();
            }
        } else if (id == R.id.switch_camera_control_icon) {
            swapCameras();
        } else if (id == R.id.video_shutter_button) {
            onVideoShutterButtonClick();
        }
    }

    @Override
    protected void doOnResume() {
        // Cleared first so callbacks and the handler that check mPaused act again during setup.
        mPaused = false;

        refreshThumbnail(false);
        // The state stays PREVIEW_STOPPED until the preview has started, so shutter events are
        // ignored meanwhile.
        setCameraState(CameraState.PREVIEW_STOPPED);

        // The focus manager outlives a pause; on later resumes only its touch focus and parameters
        // are refreshed.
        if (mFocusManager == null) {
            initializeFocusManager();
        } else {
            mFocusManager.resetTouchFocus();
            mFocusManager.setParameters(getCameraParameters());
        }
        initializeZoom(getCameraParameters());
        initializePreviewTexture();

        // The video profile and preview size are read before the preview starts, ready for a
        // recording.
        readVideoPreferences();
        initializeSettingsControl();
        // The preview runs with the photo parameters; the frame aspect ratio is set from the
        // picture size right after.
        startPreview();
        setCameraState(CameraState.IDLE);
        setPreviewFrameLayoutAspectRatio();

        initializeFlashControl();
        initializeCameraSwitchControl();
        updateUxDisplayOrientation();
        setImageReviewFlag();

        setNormalShutterButtonHandler();
        // The override can leave the shutter disabled even after its handler is installed.
        if (mCameraOverride.requestsShutterButtonDisabled()) {
            mShutterButton.setEnabled(false);
        }
        // The video shutter starts in its idle look, with the timer hidden.
        showVideoCameraIdleUi(false);
        updateOnScreenIndicators();
        mReviewImageControl.refreshAccessibilityStatus();

        registerMediaActionReceiver();
        checkStorage();
        // A new namer on each resume, since onPause finishes and clears the previous one.
        mVideoNamer = new VideoNamer();

        toggleCameraControlAndZoom(true, true);
        keepScreenOnAwhile();
        mMetrics.onCameraReady();
        setMetricsFlashMode();
        mFragmentEventListener.onCameraReady(mCameraId);
    }

    @Override
    public void onPause() {
        // Holding mPausedLock keeps the capture thread from calling takePicture while the camera
        // closes; that thread checks mPaused under the same lock.
        synchronized (mPausedLock) {
            mPaused = true;

            // A running recording is saved before the camera closes.
            stopVideoRecordingAndWait();
            // The camera closes only after the stop latch is released, so the recorder has
            // finished with it and the video is saved.
            closeCamera();

            if (mReviewImageControl != null) {
                mReviewImageControl.dismissImageReview();
            }
            if (mVideoNamer != null) {
                mVideoNamer.finish();
                mVideoNamer = null;
            }
            unregisterMediaActionReceiver();
            // Pending timer ticks are dropped; UnifiedHandler also ignores messages while paused.
            mHandler.removeMessages(UPDATE_RECORD_TIME);
            // A camera switch requested before the pause is dropped.
            mPendingSwitchCameraId = -1;
            if (mFocusManager != null) {
                mFocusManager.removeMessages();
            }

            // The base pause runs after the recording has stopped and the camera is closed.
            super.onPause();
            resetScreenOn();
            collapseCameraControls();
        }
    }

    @Override
    protected synchronized void closeCamera() {
        // Does nothing when already closed; synchronized like stopPreview and
        // updateStateToCapture, so a capture cannot claim the camera mid-teardown.
        if (mCameraDevice != null) {
            // The torch goes off before the preview stops and the device is reset.
            mCameraDevice.disableTorch();
            stopPreview();
            mCameraDevice.reset();
            setCameraState(CameraState.PREVIEW_STOPPED);
            // From here on, callbacks that test mCameraDevice for null skip their work.
            mCameraDevice = null;
            if (mFocusManager != null) {
                mFocusManager.onCameraReleased();
            }
        }
    }

    /**
     * Starts the preview with the photo parameters.
     */
    protected void startPreview() {
        // Needs mCameraDevice and mFocusManager set; a new error callback wrapper is installed on
        // each start.
        mCameraDevice.setErrorCallback(new CameraCallbacks.ErrorCallbackWrapper(this));
        setPreviewTexture(mSurfaceTexture);

        // If the focus mode is continuous autofocus, call cancelAutoFocus to resume it.
        if (Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusManager.getFocusMode())) {
            mCameraDevice.cancelAutoFocus();
        }
        synchronized (mZoomValueLock) {
            // Zoom is reset to 0 under its lock before the parameters, which take mZoomValue, are
            // applied.
            mZoomValue = 0;
        }
        // All parameter groups are applied; the returned restart flag is ignored because the
        // preview is started right after.
        setPhotoCameraParameters(PhotoModel.UPDATE_PARAM_ALL);

        // The start is asynchronous; callers set the state to IDLE after this returns.
        mCameraDevice.startPreviewAsync();
        mFocusManager.onPreviewStarted();
        mCameraOverride.onPostStartPreview(mCameraDevice, getCameraParameters());
    }

    public synchronized void stopPreview() {
        // Skipped when already stopped, so the device is not stopped twice; the state and focus
        // manager are updated every time.
        if (mCameraDevice != null && !isCameraInState(CameraState.PREVIEW_STOPPED)) {
            mCameraOverride.onPreStopPreview(mCameraDevice);
            mCameraDevice.cancelAutoFocus();
            mCameraDevice.stopPreview();
            mCameraOverride.onPostStopPreview();
        }
        setCameraState(CameraState.PREVIEW_STOPPED);
        if (mFocusManager != null) {
            mFocusManager.onPreviewStopped();
        }
    }

    /**
     * Applies the photo preferences to the camera parameters.
     *
     * @param updateSet the PhotoModel.UPDATE_PARAM flags of the groups to update
     * @return true if the preview has to be restarted for the new parameters
     */
    private boolean setPhotoCameraParameters(int updateSet) {
        Point displayDimension = Util.getActivityDisplaySize(getActivity());
        // The device model updates its parameters first; they are then read back, changed by the
        // override and written to the camera, so the override's values are the ones applied.
        boolean restartPreview = mCameraDevice.updateParameterSets(updateSet, mFocusManager,
                mZoomValue, mCameraOverride.requestsZSLDisabled(), displayDimension);

        Parameters param = getCameraParameters();
        mCameraOverride.overrideParameters(param);
        // The touch AF/AE flag is refreshed from the device after each update.
        mTouchAfAeFlag = mCameraDevice.isTouchAfAeOn();
        setCameraParameters(param);
        return restartPreview;
    }

    /**
     * Sets the preview aspect ratio from the size of the pictures.
     */
    private void setPreviewFrameLayoutAspectRatio() {
        Size size = getCameraParameters().getPictureSize();
        // Example: a 4000x3000 picture size gives a ratio of 1.333, so the preview keeps the
        // photo's shape.
        setPreviewFrameLayoutAspectRatio((double) size.width / size.height);
    }

    private void initializeSettingsControl() {
        // The preference tree is rebuilt for the current camera device on each resume and switch,
        // then the settings model and control are rebuilt over it.
        mPreferenceGroup = new CameraSettings(this, mCameraDevice)
                .getPreferenceGroup(R.xml.combined_preferences);
        setUpSettingsModel();
        if (mSettingsControl != null) {
            mSettingsControl.initialize(mSettingsModel, false);
        }
    }

    protected void setUpSettingsModel() {
        // The panorama row is disabled when the override takes over the preview or when there is
        // no back camera.
        boolean disablePanoramaRow = mCameraOverride.overridesPreview()
                || !CameraHolder.instance().deviceHasBackCamera();
        mSettingsModel = new SettingsModelImpl();
        mSettingsModel.initialize(getActivity(), mPreferenceGroup, false, disablePanoramaRow,
                false, mFragmentCapabilitiesProvider, mCameraDevice);
        // Preference changes come back to this fragment through onSharedPreferenceChanged.
        mSettingsModel.setListener(this);
    }

    private void initializeFlashControl() {
        if (mFlashIndicatorControlView != null) {
            mFlashIndicatorControlView.initialize(FlashIndicatorControlView.MODE_CAMERA);
            mFlashIndicatorControlView.addListener(new FlashChangeListener());
            String flashMode = mPreferences.getString("pref_camera_flashmode_key",
                    getString(R.string.pref_camera_flashmode_default));
            // The stored flash mode is shown only if the camera has a flash; otherwise the control
            // stays as initialized.
            if (flashMode != null && mCameraDevice.supportsFlash()) {
                mFlashIndicatorControlView.setFlashControl(flashMode);
                mFlashIndicatorControlView.setEnabled(true);
            }
            mFlashIndicatorControlView.onCameraChanged(mCameraDevice);
        }
    }

    private void initializeCameraSwitchControl() {
        updateCameraFacingAccessibility(mCameraId);
        // The switch button is shown only on devices with both front and rear cameras.
        if (mSwitchCameraButton != null && CameraHolder.instance().deviceHasFrontAndRearCameras()) {
            mSwitchCameraButton.setVisibility(View.VISIBLE);
        }
    }

    private void initializeReviewImageControl() {
        ViewStub reviewImageContainerStub =
                (ViewStub) getCameraActivity().findViewById(R.id.review_image_stub);
        setReviewImageInFlippableComponent(reviewImageContainerStub);
        // A ViewStub leaves the view tree once inflated, so on later starts it is not found and
        // inflate is skipped.
        if (reviewImageContainerStub != null) {
            reviewImageContainerStub.inflate();
        }
        // Found in the activity, not the fragment view; subclasses can return another control.
        mReviewImageControl = getReviewImageControl();
        mReviewImageControl.initialize(mMetrics, mUtilitiesProvider, mStorageProvider);
        mReviewImageControl.setListener(new ImageReviewCallback());
    }

    protected ReviewImageLayoutInterface getReviewImageControl() {
        return (ReviewImageLayoutInterface) getCameraActivity().findViewById(R.id.review_image_container);
    }

    @Override
    protected void setToggleableControls() {
        // Controls hidden and shown together; the list is made unmodifiable once built.
        List<View> toggleable = new ArrayList<View>();
        toggleable.add(mFlashIndicatorControlView);
        toggleable.add(mSettingsControl);
        toggleable.add(mThumbnailView);
        toggleable.add(mSwitchCameraButton);
        toggleable.add(mHdrAdorner);
        mToggleableControls = Collections.unmodifiableList(toggleable);
    }

    /**
     * Updates the shutter button and the HDR adorner for the current settings.
     */
    private void updateOnScreenIndicators() {
        setDefaultShutterCaptureAnimationDrawable();
        mShutterButton.setContentDescription(
                getResources().getString(R.string.accessibility_shutter_button));
        // The adorner follows the device's HDR mode after each resume, switch and preference
        // change.
        setHdrAdornerVisibility(isPhotoHdrModeEnabled() ? View.VISIBLE : View.GONE);
    }

    protected void setBottomBarColor() {
        if (mShutterArea != null) {
            mShutterArea.setBackgroundColor(getResources().getColor(R.color.bottom_bar_background));
        }
    }

    protected void setDefaultShutterCaptureAnimationDrawable() {
        mShutterButton.setCaptureAnimationDrawableId(R.anim.anim_shutter_photo_capture);
    }

    protected void setOnClickListenerForHdrAdorner() {
        mHdrAdorner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open settings popup closes on the tap whatever the camera state.
                mSettingsControl.dismissSettingPopup();
                // HDR is turned off from the adorner only while idle or focusing.
                if (isCameraInState(CameraState.IDLE, CameraState.FOCUSING)) {
                    mSettingsModel.setHdrEnabled(false);
                    setHdrAdornerVisibility(View.GONE);
                    mHdrAdorner.announceForAccessibility(
                            getResources().getString(R.string.accessibility_hdr_mode_off));
                }
            }
        });
    }

    protected boolean isPhotoHdrModeEnabled() {
        return mCameraDevice.isPhotoHdrModeEnabled();
    }

    protected void setHdrAdornerVisibility(int visibility) {
        mHdrAdorner.setVisibility(visibility);
    }

    /**
     * Set the image review flag based on most recently selected options.
     */
    protected void setImageReviewFlag() {
        // Review is on only when the stored string equals the "on" string; a missing value falls
        // back to the default resource.
        setImageReviewEnabledFlag(mPreferences.getString("pref_camera_image_review_key",
                getString(R.string.pref_camera_image_review_default))
                .equals(getString(R.string.pref_camera_image_review_on)));
    }

    protected void setImageReviewEnabledFlag(boolean flag) {
        mIsImageReviewEnabled = flag;
    }

    /**
     * Sets up the handler for the shutter button, which takes a photo.
     */
    protected void setNormalShutterButtonHandler() {
        // A new listener is installed on each resume.
        mShutterButton.setOnShutterButtonListener(new CameraShutterListener());
    }

    /*
     * Photo capture
     */

    /**
     * Moves the camera into SNAPSHOT_IN_PROGRESS if the state allows a photo and storage is not
     * low.
     */
    private synchronized boolean updateStateToCapture() {
        // Synchronized with closeCamera, so the device cannot be cleared between this check and
        // the state change.
        if (mCameraDevice == null) {
            return false;
        }
        // Low storage shows the alert and refuses the capture without changing the state.
        if (isStorageLow()) {
            showLowStorageAlert();
            return false;
        }
        // Checks the state against the states that allow a photo and sets SNAPSHOT_IN_PROGRESS in
        // one step; false leaves the state unchanged.
        return mCameraStateManager.verifyAndSetCameraState(
                CameraStateManager.getStatesThatAllowPhotoCapture(),
                CameraState.SNAPSHOT_IN_PROGRESS);
    }

    /**
     * Takes a photo: a single frame, or the multi-frame HDR capture when HDR is on.
     */
    private void capture(boolean initiatedByHardwareButton) {
        tlog.l(tlog.getTraceId("ShutterButtonPressed"));
        mMediaCaptureActivityMetric.flagMediaCaptureAttempt();
        // HDR is read once so the metrics, parameters and callback below agree even if the setting
        // changes during capture.
        boolean isHdrMode = isPhotoHdrModeEnabled();
        if (isHdrMode) {
            mMetrics.onHdrCaptureStart();
        } else {
            mMetrics.onShutterButtonClicked(mCameraId, initiatedByHardwareButton);
        }
        mCameraOverride.onCaptureStarted();
        // Controls and zoom stay disabled until PreviewManager restarts the preview.
        toggleCameraControlAndZoom(false, false);

        // Continuous picture focus counts as AUTO; every other mode counts as tap to focus.
        Metrics.FocusType focusType =
                Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusManager.getFocusMode())
                ? Metrics.FocusType.AUTO : Metrics.FocusType.TAP_TO_FOCUS;
        int rotation = mOrientationModel.getMediaRotation(mCameraId);
        Location loc = mLocationDataManager.getCurrentLocation();
        // Kept for rotating the review image later.
        mOrientationWhenPictureTaken = getOrientationCompensation();
        // Cleared so the saved listener waits for this capture's frame, not a stale one.
        mReviewFrame = null;

        Size pictureSize = mCameraDevice.getPictureSize();
        SnapshotMetadataInfo snapshotInfo = new SnapshotMetadataInfo(loc,
                pictureSize.width, pictureSize.height, mClock.getTime(), rotation,
                mFaceView != null && mFaceView.faceExists(), focusType);

        final android.hardware.Camera.PictureCallback jpegCallback;
        if (isHdrMode) {
            mCameraDevice.setHdrCaptureParameters(rotation, loc);
            // The HDR saved listener is built without review, because HdrImagePreviewListener
            // shows it; the snap count, an integer resource and the keep-originals preference
            // configure the multi-frame capture.
            jpegCallback = new MultiframeHdrJpegPictureCallback(snapshotInfo, mStorageProvider,
                    mCameraDevice, mMetrics, mFocusManager, mCameraStateManager, mOrientationModel,
                    mPhotoSaver, tlog, new PreviewManager(), new UnifiedImageSavedListener(false),
                    new FrameCapturedListener(), getCameraActivity(), new HdrImagePreviewListener(),
                    new SingleJpegPictureCallback.LowStorageListener() {
                        @Override
                        public void onLowStorageDuringCapture() {
                            showLowStorageAlert();
                        }
                    },
                    mCameraDevice.getTotalSnapsPerShutter(), 0,
                    getResources().getInteger(R.integer.hdr_original_image_callback),
                    mIsImageReviewEnabled,
                    mPreferences.getBoolean("pref_camera_keep_originals_key",
                            getResources().getBoolean(R.bool.keep_originals_default)));
        } else {
            mCameraDevice.setSingleCaptureParameters(rotation, loc);
            // A single capture shows its review through UnifiedImageSavedListener(true), which
            // waits for the frame FrameCapturedListener decodes.
            jpegCallback = new SingleJpegPictureCallback(snapshotInfo, mStorageProvider,
                    mCameraDevice, mMetrics, mFocusManager, mCameraStateManager, mOrientationModel,
                    mPhotoSaver, tlog, new PreviewManager(), new UnifiedImageSavedListener(true),
                    new FrameCapturedListener(), getCameraActivity());
        }

        // takePicture runs under the lock onPause holds while closing the camera.
        new Thread() {
            @Override
            public void run() {
                // If onPause holds the lock first, mPaused is set and nothing is taken; if this
                // thread gets it first, onPause waits until takePicture returns.
                synchronized (mPausedLock) {
                    if (!mPaused && mCameraDevice != null) {
                        mCameraDevice.takePicture(
                                new CameraCallbacks.ShutterCallbackWrapper(mShutterCallback),
                                null, null,
                                new CameraCallbacks.PictureCallbackWrapper(jpegCallback));
                    }
                }
            }
        }.start();
    }

    /**
     * Called with a frame of a finished capture: the decoded photo, or a frame of the recorded
     * video. The photo frame is kept for its review when review is on; otherwise the capture
     * animation plays.
     */
    protected void handleClickFrameCaptured(Bitmap framePreview, boolean isVideo) {
        // A video frame always animates; a photo frame is kept for review only when review is on.
        if (!isVideo && mIsImageReviewEnabled) {
            mReviewFrame = framePreview;
        } else {
            playCaptureAnimation(framePreview, getOrientationCompensation(), true);
        }
    }

    /*
     * Video recording
     */

    private void onVideoShutterButtonClick() {
        // One button starts and stops; the recording state picks which, and clicks are dropped
        // while paused or in states that do not allow the video shutter.
        if (!mPaused && mCameraStateManager.doesCurrentCameraStateAllowVideoShutter()) {
            collapseCameraControls();
            boolean isHwButtonPress = mVideoShutterButton.getHwButtonPress();
            if (isInRecordingState()) {
                tlog.l(tlog.getTraceId("E2EVideoStop"), 1, 0, 0, 0);
                mMetrics.onShutterButtonClickedForStopRecording(mCameraId, isHwButtonPress);
                mMetrics.onStopRecording(mCameraId);
                stopVideoRecording(false);
            } else {
                tlog.l(tlog.getTraceId("E2EVideoStart"), 1, 0, 0, 0);
                mMetrics.onShutterButtonClicked(mCameraId, isHwButtonPress);
                startVideoRecording();
            }
        }
    }

    protected void readVideoPreferences() {
        // Uses the profile of the device's default video quality.
        mProfile = mCameraDevice.getCamcorderProfile(mCameraDevice.getDefaultVideoQuality());
        mMaxVideoDurationInMs = getDefaultMaxVideoDurationInMs();
        mShouldCountDown = getDefaultShouldTimerCountDown();

        // A preview size suited to the display and the profile's frame size, stored for
        // setVideoCameraParameters when recording starts.
        Point preview = mCameraDevice.getOptimalPreviewSize(
                mUtilitiesProvider.getActivityDisplaySize(getActivity()),
                mProfile.videoFrameWidth, mProfile.videoFrameHeight);
        mDesiredPreviewWidth = preview.x;
        mDesiredPreviewHeight = preview.y;
    }

    /**
     * @return default max video duration in milliseconds
     */
    protected int getDefaultMaxVideoDurationInMs() {
        return CameraSettings.getMaxVideoDuration(getActivity());
    }

    /**
     * @return {@code true} if the timer counts down the remaining time, {@code false} if it
     *         counts up the recorded time
     */
    protected boolean getDefaultShouldTimerCountDown() {
        return false;
    }

    private void startVideoRecording() {
        Log.i(TAG, "startVideoRecording");
        mMediaCaptureActivityMetric.flagMediaCaptureAttempt();

        // The check runs before the preview is touched, so low storage leaves the photo preview
        // running.
        if (isStorageLow()) {
            showLowStorageAlert();
            return;
        }

        // The preview runs with the video parameters while recording.
        stopPreview();
        // Any focus mode override is cleared before the video parameters are applied.
        mFocusManager.overrideFocusMode(null);
        mCameraDevice.setVideoCameraParameters(mDesiredPreviewWidth, mDesiredPreviewHeight,
                mProfile, mPreferences, mCameraOverride, mFocusManager);
        mCameraDevice.startPreviewAsync();
        mFocusManager.onPreviewStarted();
        // Tap-to-focus timeout is off during recording and turned back on in onRecordingEnded.
        mFocusManager.disableTTFTimeout();
        // The recorder takes the camera only once the preview runs again.
        mCameraDevice.waitForIdle();

        // Sets codec, duration, file and listeners; it must precede startRecordingAsync.
        initializeRecorder();
        mCameraOverride.onCaptureStarted();

        // The video shutter stays disabled until the asynchronous start has succeeded or failed.
        mVideoShutterButton.setEnabled(false);
        // The callbacks may run off the UI thread; UI work in the failure path is posted through
        // runOnUiThreadIfAdded.
        mCameraDevice.startRecordingAsync(new CameraCallbacks.MediaRecorderCallback() {
            @Override
            public void onRecorderSuccess() {
                mMetrics.onStartRecording();
                tlog.l(tlog.getTraceId("E2EVideoStart"));
                mVideoShutterButton.setEnabled(true);
            }

            @Override
            public void onRecorderFailure(Throwable t) {
                Log.e(TAG, "Could not start media recorder. ", t);
                releaseMediaRecorder();
                // The camera is locked back after the recorder is released, then the UI returns to
                // idle and onRecordingEnded restores the photo preview.
                mCameraDevice.lock();
                runOnUiThreadIfAdded(new Runnable() {
                    @Override
                    public void run() {
                        showVideoCameraIdleUi(false);
                        onRecordingEnded(false);
                    }
                });
            }
        });

        // RECORDING_VIDEO is set without waiting for the recorder; the timer and recording UI
        // start from here.
        setCameraState(CameraState.RECORDING_VIDEO);
        mRecordingStartTime = SystemClock.uptimeMillis();
        toggleCameraControlAndZoom(false, true);
        showRecordingUi();
        mMetrics.onCaptureFeedback(mCameraId);
        // Starts the tick chain; each call schedules the next.
        updateRecordingTime();
        keepScreenOn();
    }

    private void initializeRecorder() {
        // The profile from readVideoPreferences is changed in place with the chosen encoder and
        // the maximum duration.
        mProfile.videoCodec = mCameraDevice.getVideoEncoder(mPreferences);
        mProfile.duration = mMaxVideoDurationInMs;

        Location loc = mLocationDataManager.getCurrentLocation();
        mMediaRotationAtRecordStart = mOrientationModel.getMediaRotation(mCameraId);

        // Storage is rechecked just before the file-size cap below; if 900 MB were free and the
        // threshold 50 MB, the cap would be 850 MB, and reaching it sends MAX_FILESIZE_REACHED to
        // onInfo.
        checkStorage();
        // The recorder leaves the low-storage threshold free.
        long maxFileSize = mStorageProvider.getAvailableSpace() - StorageConstants.LOW_STORAGE_THRESHOLD;

        // Sets mVideoFilename and mCurrentVideoValues, needed by initializeMediaRecorder below and
        // by the save after stop.
        generateVideoFilename(loc);
        mCameraDevice.initializeMediaRecorder(mProfile, loc, mMediaRotationAtRecordStart, null,
                mVideoFilename, maxFileSize);
        // The recorder's errors and limit infos come to this fragment.
        mCameraDevice.setOnErrorListener(this);
        mCameraDevice.setOnInfoListener(this);
    }

    private void stopVideoRecording(boolean wasLimitReached) {
        Log.i(TAG, "stopVideoRecording");
        synchronized (mVideoRecordingStopLock) {
            // Returns at once when not recording, so a second stop request does nothing.
            if (!isInRecordingState()) {
                return;
            }
            // onPause waits on this latch while the state is STOPPING_VIDEO_RECORDING.
            mStopRecordingLatch = new CountDownLatch(1);
            setCameraState(CameraState.STOPPING_VIDEO_RECORDING);
            // Listeners are detached first so a late info or error cannot start a second stop.
            mCameraDevice.setOnErrorListener(null);
            mCameraDevice.setOnInfoListener(null);
            // The video shutter stays disabled until onRecordingEnded enables it.
            mVideoShutterButton.setEnabled(false);
            // The temp name is copied because releaseMediaRecorder clears mVideoFilename before
            // the save is finished with it.
            mCurrentVideoFilename = mVideoFilename;

            mCameraDevice.stopRecordingAsync(new CameraCallbacks.MediaRecorderCallback() {
                @Override
                public void onRecorderSuccess() {
                    mMetrics.onStopRecordingFeedback();
                    tlog.l(tlog.getTraceId("E2EVideoStop"));
                    // The save runs in the callback before the recorder is released; its result
                    // decides whether a thumbnail is made.
                    final boolean saved = addVideoToMediaStore();
                    mCurrentVideoValues = null;
                    releaseMediaRecorder();
                    runOnUiThreadIfAdded(new Runnable() {
                        @Override
                        public void run() {
                            onRecordingEnded(saved);
                            mMetrics.onReadyForVideo(mCameraId);
                        }
                    });
                    // Counted down last, after the save, so onPause does not close the camera
                    // before the video is in the media store.
                    mStopRecordingLatch.countDown();
                }

                @Override
                public void onRecorderFailure(Throwable t) {
                    Log.e(TAG, "Recording stop failed", t);
                    // The name is read before releaseMediaRecorder clears the field, so the temp
                    // file can be deleted.
                    String failedFilename = mVideoFilename;
                    releaseMediaRecorder();
                    if (failedFilename != null) {
                        new File(failedFilename).delete();
                    }
                    runOnUiThreadIfAdded(new Runnable() {
                        @Override
                        public void run() {
                            onRecordingEnded(false);
                        }
                    });
                    mStopRecordingLatch.countDown();
                }
            });

            // Pending ticks are dropped; updateRecordingTime would also stop at its state check.
            mHandler.removeMessages(UPDATE_RECORD_TIME);
            showVideoCameraIdleUi(wasLimitReached);
            mCameraOverride.onCaptureStopped();
            keepScreenOnUnlessFinishing();
        }
    }

    /**
     * Stops a running recording and waits until the recorder has stopped and the video is saved,
     * so that the camera can be closed.
     */
    private void stopVideoRecordingAndWait() {
        // Handles both a running recording and a stop already under way, for example from a limit
        // info, and waits on the latch of the current stop.
        if (isInRecordingState()) {
            stopVideoRecording(false);
        }
        if (isCameraInState(CameraState.STOPPING_VIDEO_RECORDING)) {
            try {
                mStopRecordingLatch.await();
            } catch (InterruptedException e) {
                // Interruption ends the wait early and restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs on the UI thread once the recorder has stopped: the preview goes back to the photo
     * parameters and the saved video gets its thumbnail.
     */
    private void onRecordingEnded(boolean saved) {
        // The photo preview is restored only if the camera is still open; the button and controls
        // are enabled either way.
        if (!mPaused && mCameraDevice != null) {
            stopPreview();
            startPreview();
            setCameraState(CameraState.IDLE);
            mFocusManager.enableTTFTimeout();
            mFocusManager.cancelAutoFocus();
        }
        mVideoShutterButton.setEnabled(true);
        toggleCameraControlAndZoom(true, true);

        // The Uri is copied before the background task starts so the task uses this video's Uri.
        final Uri videoUri = mCurrentVideoUri;
        if (saved && videoUri != null) {
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... videoPath) {
                    // Decoded off the UI thread from the final file path passed to execute.
                    return Thumbnail.createVideoBitmap(videoPath[0]);
                }

                @Override
                protected void onPostExecute(Bitmap frame) {
                    // Dropped if decoding failed or the fragment has paused meanwhile.
                    if (frame != null && !mPaused) {
                        onThumbnailLoaded(videoUri, frame, true);
                        handleClickFrameCaptured(frame, true);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrentVideoFilename);
        }
    }

    private void runOnUiThreadIfAdded(Runnable action) {
        // Callbacks arriving after the fragment is detached do nothing.
        if (isAdded()) {
            getActivity().runOnUiThread(action);
        }
    }

    private void releaseMediaRecorder() {
        if (mCameraDevice != null) {
            // The device gets the file it wrote; the field is cleared afterwards in any case.
            mCameraDevice.releaseMediaRecorder(mVideoFilename);
        }
        mVideoFilename = null;
    }

    /**
     * Names the temp file the recorder writes into and prepares the media store values.
     */
    private void generateVideoFilename(Location loc) {
        // Capacity 7 is only an initial size; ContentValues grows past it.
        mCurrentVideoValues = new ContentValues(7);
        updateTimeDependentContentValues();
        mCurrentVideoValues.put(Video.Media.MIME_TYPE, getVideoMimeType());

        // A recording at 90 or 270 degrees stores the frame size swapped.
        int width = mProfile.videoFrameWidth;
        int height = mProfile.videoFrameHeight;
        // Example: a 1920x1080 profile recorded at rotation 90 is stored as 1080x1920.
        if (mMediaRotationAtRecordStart % 180 != 0) {
            width = mProfile.videoFrameHeight;
            height = mProfile.videoFrameWidth;
        }
        mCurrentVideoValues.put(Video.Media.WIDTH, width);
        mCurrentVideoValues.put(Video.Media.HEIGHT, height);
        mCurrentVideoValues.put(Video.Media.RESOLUTION, width + "x" + height);

        if (loc != null) {
            mCurrentVideoValues.put(Video.Media.LATITUDE, loc.getLatitude());
            mCurrentVideoValues.put(Video.Media.LONGITUDE, loc.getLongitude());
        }
        // The recorder writes to the DATA path plus ".tmp"; addVideoToMediaStore later renames it
        // to the DATA path.
        mVideoFilename = mCurrentVideoValues.get(Video.Media.DATA) + ".tmp";
    }

    private void updateTimeDependentContentValues() {
        // Title, display name, date and path all come from one timestamp; the save calls this
        // again so they reflect the stop time.
        long current = System.currentTimeMillis();
        String title = new SimpleDateFormat(getString(R.string.video_file_name_format))
                .format(new Date(current));
        // Any format other than MPEG_4 gets .3gp.
        String ext = mProfile.fileFormat == MediaRecorder.OutputFormat.MPEG_4 ? ".mp4" : ".3gp";

        mCurrentVideoValues.put(Video.Media.TITLE, title);
        mCurrentVideoValues.put(Video.Media.DISPLAY_NAME, title + ext);
        mCurrentVideoValues.put(Video.Media.DATE_TAKEN, current);
        mCurrentVideoValues.put(MediaStore.MediaColumns.DATA,
                mStorageProvider.generateVideoFilePath(title, ext));
    }

    private String getVideoMimeType() {
        return mProfile.fileFormat == MediaRecorder.OutputFormat.MPEG_4 ? "video/mp4" : "video/3gpp";
    }

    /**
     * Moves the temp file to its final name and adds the video to the media store.
     *
     * @return true if the video was added
     */
    private boolean addVideoToMediaStore() {
        boolean addSuccess = false;
        // The size is read from the temp file before it is renamed.
        mCurrentVideoValues.put(Video.Media.SIZE, new File(mCurrentVideoFilename).length());
        // Rebuilds the title and DATA path at stop time; the temp file is renamed to that new path
        // below.
        updateTimeDependentContentValues();
        // The namer prepares the Uri from these values; getUri below returns it.
        mVideoNamer.prepareUri(mContentResolver, mCurrentVideoValues);
        try {
            long duration = getDuration(mCurrentVideoFilename);
            // A zero duration is left out; a missing one makes getDuration throw, failing the
            // whole save.
            if (duration > 0) {
                mCurrentVideoValues.put(Video.Media.DURATION, duration);
            }
            mCurrentVideoUri = mVideoNamer.getUri();

            String finalPath = mStorageProvider.renameTempVideoToFinalFilePath(
                    mCurrentVideoFilename, mCurrentVideoValues.getAsString(Video.Media.DATA));
            // If the rename returns null, the temp filename is kept as the file.
            if (finalPath != null) {
                mCurrentVideoFilename = finalPath;
            }
            mContentResolver.update(mCurrentVideoUri, mCurrentVideoValues, null, null);
            getSecureSession().onNewContent(mCurrentVideoUri);
            // Other apps hear of the video through the platform's NEW_VIDEO broadcast.
            getActivity().sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", mCurrentVideoUri));
            if (mMissionControlInterface != null) {
                mMissionControlInterface.onVideoTaken(new File(mCurrentVideoFilename), duration,
                        mCurrentVideoValues.getAsInteger(Video.Media.WIDTH),
                        mCurrentVideoValues.getAsInteger(Video.Media.HEIGHT),
                        new Date(mCurrentVideoValues.getAsLong(Video.Media.DATE_TAKEN)),
                        mOrientationModel.getOrientation(), mCurrentVideoUri);
            }
            addSuccess = true;
        } catch (Exception e) {
            Log.e(TAG, "failed to add video to media store", e);
            // Clearing the Uri and filename means onRecordingEnded makes no thumbnail.
            mCurrentVideoUri = null;
            mCurrentVideoFilename = null;
        }
        return addSuccess;
    }

    private long getDuration(String videoFilePath) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(videoFilePath);
            // The duration comes back as a millisecond string; null makes Long.valueOf throw
            // NumberFormatException.
            return Long.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                // The retriever is released whether or not reading succeeded.
                metaRetriever.release();
            } catch (IOException e) {
                Log.w(TAG, "Could not release the metadata retriever", e);
            }
        }
    }

    protected int getVideoShutterButtonResource() {
        return R.drawable.btn_shutter_video;
    }

    protected int getVideoShutterButtonRecordingResource() {
        return R.drawable.btn_shutter_video_recording;
    }

    /**
     * Shows the recording state: the stop image on the video shutter and the running timer.
     */
    protected void showRecordingUi() {
        mVideoShutterButton.setImageResource(getVideoShutterButtonRecordingResource());
        mVideoShutterButton.setContentDescription(
                getResources().getString(R.string.accessibility_video_stop));

        mVideoRecordingTimer.setTimeLimit(mMaxVideoDurationInMs);
        mVideoRecordingTimer.setShouldCountDown(mShouldCountDown);
        mVideoRecordingTimer.setElapsedTime(0);
        mVideoRecordingTimer.show();
    }

    /**
     * Shows the idle state: the record image on the video shutter and no timer.
     *
     * @param wasLimitReached true if the recording stopped at its maximum duration
     */
    protected void showVideoCameraIdleUi(boolean wasLimitReached) {
        mVideoShutterButton.setImageResource(getVideoShutterButtonResource());
        mVideoShutterButton.setContentDescription(
                getResources().getString(R.string.accessibility_video_start));
        if (wasLimitReached) {
            mVideoRecordingTimer.hideWhenLimitReached();
        } else {
            mVideoRecordingTimer.hide();
        }
    }

    private void updateRecordingTime() {
        if (!isInRecordingState()) {
            return;
        }
        // Example: 3400 ms elapsed schedules the next update in 600 ms, at 4000 ms.
        long timeElapsed = SystemClock.uptimeMillis() - mRecordingStartTime;
        mVideoRecordingTimer.setElapsedTime(timeElapsed);
        // Storage is checked on every tick of a recording.
        checkStorage();
        // The next update lands on the next whole second.
        mHandler.sendEmptyMessageDelayed(UPDATE_RECORD_TIME, 1000 - timeElapsed % 1000);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.w(TAG, "MediaRecorder info. what = " + what + " and extra = " + extra);
        // Only the duration and file-size limits stop the recording; other infos are only logged.
        if (isInRecordingState()) {
            boolean wasLimitReached = what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED;
            if (wasLimitReached) {
                mMetrics.onLimitReachedStopRecording(mCameraId);
            }
            if (wasLimitReached || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                stopVideoRecording(wasLimitReached);
            }
        }
        // The low-storage alert can follow any info, recording or not.
        if (isStorageLow()) {
            showLowStorageAlert();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.e(TAG, "MediaRecorder error. what=" + what + ". extra=" + extra);
        // Only an unknown recorder error stops the recording.
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            stopVideoRecording(false);
            checkStorage();
        }
    }

    @Override
    public void onError(int error, android.hardware.Camera camera) {
        // A camera error during recording first stops the recording, then the base handles the
        // error.
        if (isInRecordingState()) {
            stopVideoRecording(false);
        }
        super.onError(error, camera);
    }

    /*
     * Camera switch, settings and touch
     */

    @Override
    protected void switchCamera() {
        // Ignored while paused, when onPause has already cleared the pending id.
        if (mPaused) {
            return;
        }

        mMetrics.onCameraSwitchStart();
        // The target id comes from mPendingSwitchCameraId, which is cleared once taken.
        mCameraId = mPendingSwitchCameraId;
        mPendingSwitchCameraId = -1;
        // The old camera closes before the provider switches to the new id.
        closeCamera();
        resetFocusGates();
        mCameraDeviceProvider.switchToCamera(mCameraId);
        mCameraOverride.updateCameraId(mCameraId);
        collapseCameraControls();
        if (mFocusManager != null) {
            mFocusManager.removeMessages();
        }
        // Local preferences switch to the new camera's set and are upgraded before it opens.
        mPreferences.setLocalId(getActivity(), mCameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        openCamera();
        // On open failure the remaining setup is skipped and the failure is handled.
        if (mOpenCameraFail) {
            handleCameraOpenFailed();
            return;
        }
        onSuccessfulCameraOpen();

        android.hardware.Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
        mCameraOverride.onCameraStart(info);
        // Mirroring follows the new camera's info.
        mFocusManager.setMirror(shouldMirror(info));
        mFocusManager.setParameters(getCameraParameters());
        mFocusManager.resetTouchFocus();

        // The rest repeats the resume setup for the new camera: video preferences, preview, IDLE,
        // aspect ratio, settings, flash and zoom.
        readVideoPreferences();
        startPreview();
        setCameraState(CameraState.IDLE);
        setPreviewFrameLayoutAspectRatio();
        initializeSettingsControl();
        initializeFlashControl();
        initializeZoom(getCameraParameters());
        resetZoom();
        updateOnScreenIndicators();
        setOrientationIndicator(getOrientationCompensation(), false);
        setMetricsFlashMode();
        mMetrics.onCameraSwitchStop();
        onCameraSwapComplete();
    }

    @Override
    public void onSharedPreferenceChanged(ListPreference preference, boolean enabled) {
        // Ignored while paused or without a camera.
        if (mPaused || mCameraDevice == null) {
            return;
        }
        // Photo parameters are applied while the preview runs them, not during a recording.
        if (doesCurrentCameraStateAllowCapture() && setPhotoCameraParameters(PhotoModel.UPDATE_PARAM_PREFERENCE)) {
            // The preview restarts only when the new parameters require it, and the state returns
            // to IDLE.
            stopPreview();
            startPreview();
            setCameraState(CameraState.IDLE);
        }
        if (!isInRecordingState()) {
            // The video profile is reread only when not recording, so a running recording keeps
            // its settings.
            readVideoPreferences();
        }
        setImageReviewFlag();
        updateOnScreenIndicators();
    }

    @Override
    public void onOverriddenPreferencesClicked() {
    }

    @Override
    public void onCameraModeChange(Mode cameraMode) {
        // Only panorama and the two lenticular modes switch away; other modes are ignored.
        if (Mode.PANORAMA.equals(cameraMode) || Mode.LENTICULAR.equals(cameraMode)
                || Mode.VIDEO_LENTICULAR.equals(cameraMode)) {
            switchToOtherMode(cameraMode);
        }
    }

    @Override
    protected void shutDownSavingInProgress() {
        // Ending saving here means stopping and saving any recording, waiting until done.
        stopVideoRecordingAndWait();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // During a recording the screen stays on from the start, so the timeout is not renewed
        // here.
        if (!isInRecordingState()) {
            keepScreenOnUnlessFinishing();
        }
    }

    @Override
    protected boolean wantsOnTouch(View v, MotionEvent e) {
        // Touches are taken only in states that allow touch focus and while no review is showing.
        return doesCurrentCameraStateAllowTouchToFocus() && !mReviewImageControl.isVisible();
    }

    @Override
    protected boolean onSingleTapUp(int x, int y) {
        if (mMissionControlInterface != null) {
            mMissionControlInterface.onHidePopUps();
        }
        // A tap over the review dismisses it instead of focusing.
        if (mReviewImageControl.isVisible()) {
            mReviewImageControl.dismissImageReview();
            return false;
        }
        // Metrics tell focus during a recording apart from photo focus.
        if (startTapToFocus(x, y)) {
            if (isInRecordingState()) {
                mMetrics.onVideoTapToFocus();
            } else {
                mMetrics.onTapToFocus();
            }
            return true;
        }
        return false;
    }

    @Override
    protected String[] getDefaultFocusModes() {
        String[] defaultFocusModes = mCameraOverride.getDefaultFocusModes();
        // The override's focus modes win; the resource array is the fallback.
        if (defaultFocusModes == null) {
            defaultFocusModes = getResources().getStringArray(R.array.pref_camera_focusmode_default_array);
        }
        return defaultFocusModes;
    }

    @Override
    protected void updateFocusParameters(Parameters parameters) {
        // The passed parameters are not used; the device updates its own from the focus manager.
        mCameraDevice.updateFocusParameters(mFocusManager);
    }

    @Override
    protected void setOrientationIndicator(int orientation, boolean animation) {
        // Skipped while paused.
        if (mPaused) {
            return;
        }
        mFragmentLayout.setOrientation(orientation, animation);
        // The review rotates by the flippable-component orientation when it lives there, otherwise
        // by the plain orientation.
        mFragmentLayout.rotateView((Rotatable) mReviewImageControl,
                mReviewInFlippableComponent ? getFlippableComponentOrientation(orientation) : orientation,
                animation);
        mFragmentLayout.rotateView(mVideoRecordingTimer, orientation, animation);
        if (mResizablePreview != null) {
            mResizablePreview.setOrientation(orientation, false);
        }
        // Example: 270 becomes 180 and 90 becomes 0.
        if (mFlipCompensationLayout != null) {
            // The flip-compensation layout only takes 0 or 180.
            mFlipCompensationLayout.setOrientation(orientation >= 180 ? 180 : 0, false);
        }
    }

    @Override
    protected void handleFrameAvailable(boolean isFirstFrame) {
        super.handleFrameAvailable(isFirstFrame);
        if (mVideoRecordingTimer != null) {
            // Each preview frame also notifies the recording timer.
            mVideoRecordingTimer.onFrameAvailable();
        }
    }

    @Override
    protected BroadcastReceiver getMediaActionBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every media broadcast rechecks storage; only the scanner finishing refreshes the
                // thumbnail.
                checkStorage();
                if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
                    refreshThumbnail();
                }
            }
        };
    }

    @Override
    protected boolean shouldIgnoreBroadcastThumbnailRefresh() {
        // Broadcast thumbnail refreshes are skipped while recording.
        return isInRecordingState();
    }

    @Override
    protected Metrics.MetricsSession getMetricsSessionType() {
        return Metrics.MetricsSession.UNIFIED_SESSION;
    }

    /**
     * Listener for the shutter button: a click takes a photo.
     */
    protected class CameraShutterListener implements ShutterButton.OnShutterButtonListener {

        protected boolean shouldIgnoreShutterEvents() {
            // Shutter events are ignored without a camera, while paused, or before the preview has
            // started.
            return (mCameraDevice == null || mPaused || isCameraInState(CameraState.PREVIEW_STOPPED));
        }

        @Override
        public void onShutterButtonPressed() {
            // The review is dismissed even when the press is otherwise ignored.
            if (mReviewImageControl.isVisible()) {
                mReviewImageControl.dismissImageReview();
            }
            if (!shouldIgnoreShutterEvents()) {
                collapseCameraControls();
            }
        }

        @Override
        public void onShutterButtonClick(boolean hwButton) {
            // A click captures only once updateStateToCapture has moved the state to
            // SNAPSHOT_IN_PROGRESS.
            if (shouldIgnoreShutterEvents() || !updateStateToCapture()) {
                return;
            }
            capture(hwButton);
        }

        @Override
        public void onShutterButtonHeld() {
            // A photo is taken on click; holding the button does nothing more.
        }

        @Override
        public void onShutterButtonReleased() {
        }
    }

    /**
     * Handles the recording time updates.
     */
    private class UnifiedHandler extends MainFragmentHandler {
        @Override
        public void handleMessage(Message msg) {
            // Every message, not only timer ticks, is dropped while paused or detached.
            if (mPaused || !isAdded()) {
                return;
            }
            if (msg.what == UPDATE_RECORD_TIME) {
                updateRecordingTime();
            } else {
                super.handleMessage(msg);
            }
        }
    }

    private final class ShutterCallbackImpl implements android.hardware.Camera.ShutterCallback {
        @Override
        public void onShutter() {
            // Shutter callbacks after a pause are ignored.
            if (mPaused) {
                return;
            }
            tlog.l(tlog.getTraceId("ShutterCallback"));
            if (isPhotoHdrModeEnabled()) {
                mMetrics.onStartHdrGeneration();
            }
            mMetrics.onCaptureFeedback(mCameraId);
            // The animations are posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShutterButton.playShutterButtonAnimation();
                    if (mShutterView != null) {
                        mShutterView.animateShutter();
                    }
                }
            });
        }
    }

    /**
     * Restarts the photo preview once the capture has delivered its last frame.
     */
    private class PreviewManager implements SingleJpegPictureCallback.PreviewManager {
        @Override
        public void restartPreviewAfterCapture() {
            // Runs only if the camera is still open; otherwise the state stays as it was.
            if (!mPaused && mCameraDevice != null) {
                // Touch focus is reset and focus parameters reapplied before the preview restarts.
                mFocusManager.resetTouchFocus();
                mCameraDevice.updateFocusParameters(mFocusManager);
                mCameraDevice.startPreviewAsync();
                mFocusManager.onPreviewStarted();
                // IDLE is set after the preview starts, ending SNAPSHOT_IN_PROGRESS so the next
                // photo can be taken.
                setCameraState(CameraState.IDLE);
                mCameraOverride.onCaptureStopped();
                toggleCameraControlAndZoom(true, true);
            }
        }
    }

    /**
     * Decodes the captured JPEG into the frame handed to handleClickFrameCaptured.
     */
    private class FrameCapturedListener implements SingleJpegPictureCallback.CallbackAnimationListener {
        @Override
        public void playAnimation(byte[] jpegData, int uiOrientationCompensation) {
            // Decoded using the JPEG's EXIF orientation; the passed UI orientation is not used.
            final Bitmap frame = getAnimationFrame(jpegData, Exif.getOrientation(jpegData));
            if (frame != null && !mPaused) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleClickFrameCaptured(frame, false);
                    }
                });
            }
        }
    }

    /**
     * Refreshes the thumbnail with a saved photo and, for a single capture, shows its review.
     */
    private class UnifiedImageSavedListener extends OnImageSavedListener {
        private final boolean mShowsReview;

        UnifiedImageSavedListener(boolean showsReview) {
            mShowsReview = showsReview;
        }

        @Override
        public void onImageSaved(final ImageDescriptor image, Uri uri, String title) {
            // Base handling runs first; then mission control, the secure session and the thumbnail
            // get the new Uri.
            super.onImageSaved(image, uri, title);
            if (mMissionControlInterface != null) {
                mMissionControlInterface.onPictureTaken(image, uri, title, mIsImageReviewEnabled);
            }
            getSecureSession().onNewContent(uri);
            refreshThumbnail(uri);
            // HDR captures stop here; their review comes from HdrImagePreviewListener.
            if (!mShowsReview) {
                return;
            }

            // The review frame is decoded while the image is saved; wait briefly for it.
            long endWaitingTime = mClock.getTime() + 500L;
            // Polls every 10 ms for up to 500 ms; it ends at once when review is off or the frame
            // is already set.
            while (mIsImageReviewEnabled && mReviewFrame == null && mClock.getTime() < endWaitingTime) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            final Bitmap reviewFrame = mReviewFrame;
            // Taken and cleared so each frame backs one review only.
            mReviewFrame = null;
            if (mIsImageReviewEnabled && reviewFrame != null && !mPaused) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mReviewImageControl.setReviewImage(reviewFrame, image, mOrientationWhenPictureTaken);
                    }
                });
            }
        }
    }

    /**
     * Shows the review of an HDR capture once its image is ready.
     */
    private class HdrImagePreviewListener implements SingleJpegPictureCallback.ImagePreviewListener {
        @Override
        public void prepareImageReview(final Bitmap imgBitmap, final ImageDescriptor image, Uri dependentImageUri) {
            if (mIsImageReviewEnabled && !mPaused) {
                // A dependent Uri is handed to the review control before the image is shown.
                if (dependentImageUri != null) {
                    mReviewImageControl.addDependentUri(dependentImageUri);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, since the fragment may have paused after
                        // posting.
                        if (!mPaused) {
                            mReviewImageControl.setReviewImage(imgBitmap, image, mOrientationWhenPictureTaken);
                        }
                    }
                });
            }
        }
    }

    private class ImageReviewCallback implements ReviewImageLayoutInterface.Listener {
        @Override
        public void onDeleteImage(Uri uri) {
            // The thumbnail reloads because the deleted photo may be the one shown.
            refreshThumbnail();
            if (mMissionControlInterface != null) {
                mMissionControlInterface.onTrashed(uri);
            }
        }

        @Override
        public void onAcceptImage(Uri uri) {
            getSecureSession().onNewContent(uri);
            refreshThumbnail(uri);
            mUtilitiesProvider.broadcastNewPicture(getActivity(), uri);
        }

        @Override
        public void onReviewImageShown() {
            // Controls and shutter focus are off while the review is visible and come back when it
            // hides, unless paused.
            toggleCameraControlAndZoom(false, false);
            mShutterButton.setFocusable(false);
        }

        @Override
        public void onImageReviewHide() {
            if (!mPaused) {
                toggleCameraControlAndZoom(true, true);
                mShutterButton.setFocusable(true);
            }
        }
    }
}
