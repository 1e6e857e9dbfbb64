/*
 * A recording fragment that, instead of writing a video file, hands each camera preview frame to a
 * frame processor while recording is on, then shows the collected frames in a lenticular preview
 * fragment. doOnResume builds the processor and its completion listener, and startPreview routes
 * every preview frame into it. onShutterButtonClick starts and stops the processor, using
 * mIsRecording and mRecordingStartTime as state shared with updateRecordingTime, which ends
 * recording once the 15 second cap is reached. When processing completes, the listener hides the
 * processing view, splits the frames into bitmaps and JPEGs and pushes the preview on the back
 * stack. Pausing, saving or switching to secure mode resets the processor.
 */
package com.amazon.camera;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.common.R;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.lenticular.LenticularPreview;
import com.amazon.camera.lenticular.VideoLenticularPreview;
import com.amazon.camera.lenticular.VideoLenticularPreviewFrameProcessor;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.VideoModel;
import com.amazon.camera.model.settings.SettingsModelImpl;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.ui.ModeToggleInterface;
import com.amazon.image.AmazonJPEG;
import com.ixtator.identifies.data.LocationDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment class to handle video recording in Lenticular/Video mode.
 */
public class VideoLenticular extends RecordingFragment implements LenticularPreview.LenCallback {

    private static final String TAG = VideoLenticular.class.getSimpleName();

    /**
     * Recording cap in seconds; readVideoPreferences turns it into 15 * 1000 = 15000 ms.
     */
    protected static final int DEFAULT_TIME_SECS = 15;

    //are we currently recording
    private boolean mIsRecording = false;
    /**
     * Set when recording stops as uptime elapsed since mRecordingStartTime, and reported to
     * metrics both when processing starts and when it completes.
     */
    private long mVideoDuration = 0;

    /**
     * Filled in onStart only while still null, then handed to the preview fragment.
     */
    protected Mode mDefaultCamMode;
    private View mExitButton;
    private View mProcessingView;

    private VideoLenticularPreviewFrameProcessor mFrameProcessor;

    /**
     * True when the fragment was started by the lock-screen lenticular intent; it hides the mode
     * toggler and is passed on to the preview.
     */
    private boolean mIsLenticularCaptureIntent;

    /**
     * A second metrics object for the lenticular photo session, given to the preview alongside
     * mMetrics.
     */
    private Metrics mPhotoMetrics;

    public VideoLenticular(FragmentEventListener fragmentEventListener, LocationDataManager locationDataManager, SecureSession secureSession, ICameraModelProvider<VideoModel> cameraDeviceProvider, CameraOverride cameraOverride, Context applicationContext, boolean playAnimationOnStart, Mode previousMode, OrientationModel orientationModel){
        super(fragmentEventListener, locationDataManager, secureSession, cameraDeviceProvider, cameraOverride, applicationContext, playAnimationOnStart, previousMode, orientationModel);
        mPhotoMetrics = new Metrics(Metrics.MetricsSession.LENTICULAR_PHOTO_SESSION, mCameraOverride.getMetricName(), applicationContext, CameraHolder.instance().getFrontCameraId(), CameraHolder.instance().getBackCameraId());
    }


    @Override
    public void onStart(){
        super.onStart();
        // Read on each start from the current intent's action.
        mIsLenticularCaptureIntent = isLenticularCaptureIntent();
        if (mDefaultCamMode == null){
            mDefaultCamMode = getCameraActivity().getDefaultMode();
        }

        mExitButton = findViewById(R.id.exit_button);
        mProcessingView = findViewById(R.id.processing_view);
        mModeTogglerContainer = findViewById(R.id.mode_toggle_container);
        mModeToggler.setVisibility(View.VISIBLE);
        mModeToggler.setOnClickListener(this);
        // When launched by the lenticular intent the mode toggle container is hidden, so the mode
        // cannot be switched from here.
        if(mIsLenticularCaptureIntent){
            mModeTogglerContainer.setVisibility(View.GONE);
        }

        View.OnClickListener exitButtonClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                onExitClick();
            }
        };

        mExitButton.setOnClickListener(exitButtonClickListener);
    }

    @Override
    protected boolean wantsOnTouch(View view, MotionEvent event){
        // Always returns false, declining every touch event the base class offers this fragment.
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        // The root view is inflated and the mode toggler set up before the superclass runs its own
        // view setup.
        mMyView = inflateLayoutRoot(inflater, container, getFragmentLayoutId());
        initializeModeToggler();
        super.onCreateView(inflater, container, savedInstanceState);
        return mMyView;
    }

    @Override
    public void doOnResume(){
        super.doOnResume();

        // A new processor is built on every resume, bound to the camera device current at that
        // time.
        mFrameProcessor = new VideoLenticularPreviewFrameProcessor(mCameraDevice);
        mFrameProcessor.setListener(new VideoLenticularPreviewFrameProcessor.Listener() {
            @Override
            public void onComplete(List<LenticularFrameDataHolder> frameList) {
                // Only the hiding of the processing view is posted to the UI thread; metrics,
                // array building and opening the preview run on the thread that calls onComplete.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProcessingView();
                    }
                });
                mMetrics.onVideoLenticularProcessingStop(mVideoDuration);
                // Both arrays are built in parallel so index i of each comes from the same frame
                // holder; three holders give two arrays of length 3.
                Bitmap[] frameBitmapList = new Bitmap[frameList.size()];
                AmazonJPEG[] frameJPEGList = new AmazonJPEG[frameList.size()];
                for (int i = 0; i < frameList.size(); i++) {
                    frameBitmapList[i] = frameList.get(i).getBitmapPic();
                    frameJPEGList[i] = frameList.get(i).getJPEG();
                }
                openPreviewFragment(frameBitmapList, frameJPEGList);
            }

        });

        initializeFocusManager();
        initializeSettingsModel();
        resizeForPreviewAspectRatio();
        // The preview starts only after mFrameProcessor exists, since the preview callback set in
        // startPreview calls handleFrame on it.
        startPreview();
        initializeAllFlashControls();
    }

    private void initializeSettingsModel() {
        CameraSettings cameraSettings = new CameraSettings(this, mCameraDevice);
        // The settings model is built from the video preference set.
        mPreferenceGroup = cameraSettings.getPreferenceGroup(R.xml.video_preferences);

        mSettingsModel = new SettingsModelImpl();
        mSettingsModel.initialize(getActivity(), mPreferenceGroup, true, true, false, this.mFragmentCapabilitiesProvider, mCameraDevice);

    }

    /**
     * Center the preview horizontally and match the video profile's aspect ratio
     */
    private void resizeForPreviewAspectRatio(){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPreviewFrameLayout.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mPreviewFrameLayout.setLayoutParams(params);
        // The frame takes the video profile's width over height, for example 1920 / 1080 gives
        // about 1.78.
        setPreviewFrameLayoutAspectRatio((double)mProfile.videoFrameWidth/mProfile.videoFrameHeight);
    }

    @Override
    protected int getFragmentLayoutId(){
        return R.layout.video_lenticular_capture;
    }

    //return to default camera mode
    private void onExitClick() {
        // The camera is closed before switching to the activity's default mode.
        super.closeCamera();
        switchToMode(getCameraActivity().getDefaultMode());
        mPreviewFrameLayout.announceForAccessibility(getResources().getString(R.string.accessibility_camera_mode));
    }

    @Override
    protected void toggleCameraControls(boolean enable) {
        super.toggleCameraControls(enable);
        // The exit button follows the same enable state as the base class controls.
        mExitButton.setEnabled(enable);
    }

    //hide all the controls during recording
    private void hideControls(){
        mExitButton.setVisibility(View.GONE);
        mModeTogglerContainer.setVisibility(View.GONE);
        mSwitchCameraButton.setVisibility(View.GONE);
    }

    @Override
    protected void setToggleableControls() {
        List<View> toggleableControls = new ArrayList<View>();
        toggleableControls.add(mSwitchCameraButton);
        // Only the switch camera button is listed as toggleable, in a list that cannot be changed
        // later.
        mToggleableControls = Collections.unmodifiableList(toggleableControls);
    }

    private void showProcessingView() {
        // Exit, flash and other controls stay disabled until onComplete calls hideProcessingView.
        mExitButton.setEnabled(false);
        mFlashIndicatorControlView.setEnabled(false);
        disableControlViews();
        mProcessingView.setVisibility(View.VISIBLE);
    }

    private void hideProcessingView() {
        mExitButton.setEnabled(true);
        mFlashIndicatorControlView.setEnabled(true);
        enableControlViews();
        mProcessingView.setVisibility(View.GONE);
    }

    @Override
    public Mode getModeToChange() {
        return Mode.LENTICULAR;
    }

    @Override
    public int getAccessibilityModeStringResourceId() {
        return R.string.accessibility_lenticular_mode;
    }

    private void openPreviewFragment(Bitmap[] bitmapList, AmazonJPEG[] frameDataList) {
        // The preview gets the frames, both metrics objects, the default mode and the intent flag
        // so it can act on them after the user views the result.
        LenticularPreview previewFragment = new VideoLenticularPreview(bitmapList, frameDataList, getSecureSession(), this, mMetrics, mPhotoMetrics, mOrientationModel, mDefaultCamMode, mIsLenticularCaptureIntent, R.layout.video_lenticular_preview, mMissionControlInterface);
        FragmentManager fragMan = getFragMan();
        FragmentTransaction transaction = fragMan.beginTransaction();
        transaction.replace(R.id.top_container, previewFragment);
        // Added to the back stack so going back returns to this capture fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Kept as a separate protected method so a subclass can supply a different fragment manager.
     */
    protected FragmentManager getFragMan() {
        return getFragmentManager();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.mode_toggle) {
            ((ModeToggleInterface) mModeToggler).animateToggleToCamera();
            modeToggle();
        } else if(id == R.id.switch_camera_control_icon){
            swapCameras();
        }
    }

    @Override
    protected void initializeAndDisableCameraSwitchControl(){
        // The switch camera control is set up and shown only while the fragment is not paused.
        if (!mPaused){
            super.initializeAndDisableCameraSwitchControl();
            mSwitchCameraButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void startPreview(){

        // First set callback
        mCameraDevice.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                mFrameProcessor.handleFrame(data, SystemClock.uptimeMillis());
            }
        });

        super.startPreview();
        View modeSwitchAnimatedView = findViewById(R.id.video_mode_switch_view);
        // The mode switch animation plays only when the capabilities allow it, the start flag is
        // set and the view exists; otherwise an existing view is hidden.
        if(mFragmentCapabilitiesProvider.showModeSwitchAnimation() && mPlayAnimationOnStart && modeSwitchAnimatedView != null){
            registerModeSwitchAnimationOnSurfaceShown(R.id.video_mode_switch_view);
        }
        else if(modeSwitchAnimatedView != null){
            modeSwitchAnimatedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLenticularSaved() {
        // After a save the processor is reset so its frames are not reused.
        clearLenticular();
    }

    @Override
    public void onChangeToSecureMode() {
        clearLenticular();
    }

    protected void clearLenticular() {
        mFrameProcessor.reset();
    }

    @Override
    public void onPause() {
        // The processor is reset before the superclass pauses.
        clearLenticular();
        super.onPause();
    }

    @Override
    protected void onShutterButtonClick() {
        // Shutter presses are ignored while paused or when the camera state does not allow video
        // shutter.
        if (mPaused || !mCameraStateManager.doesCurrentCameraStateAllowVideoShutter()){
            return;
        }

        // The same button both starts and stops, chosen by mIsRecording.
        if (!mIsRecording) {
            //show the user we are recording again
            mShutterButton.setImageResource(getShutterButtonRecordingResourceId());
            mShutterButton.setContentDescription(getResources().getString(R.string.accessibility_video_stop));

            mIsRecording = true;

            mVideoRecordingTimer.setOrientation(mOrientationModel.getOrientation(), false);
            mVideoRecordingTimer.show();

            mRecordingStartTime = SystemClock.uptimeMillis();
            // readVideoPreferences sets mMaxVideoDurationInMs to 15000 before updateRecordingTime
            // first compares elapsed time against it.
            readVideoPreferences();
            updateRecordingTime();

            toggleCameraControls(false);
            hideControls();
            mMediaCaptureActivityMetric.flagMediaCaptureAttempt();
            // The processor gets the start time and the media rotation for the current camera, so
            // frame times and orientation are relative to this recording.
            mFrameProcessor.start(mRecordingStartTime, mOrientationModel.getMediaRotation(mCameraId));
        } else {
            mShutterButton.setImageResource(getShutterButtonResourceId());
            mShutterButton.setContentDescription(getResources().getString(R.string.accessibility_video_start));

            mIsRecording = false;
            // For example, a start at 100000 ms uptime and a stop at 106500 ms gives 6500 ms.
            mVideoDuration = SystemClock.uptimeMillis() - mRecordingStartTime;
            // The processor is stopped and the processing view shown; the view stays until the
            // listener's onComplete hides it.
            mFrameProcessor.stop();
            showProcessingView();
            mMetrics.onVideoLenticularProcessingStart(mVideoDuration);
        }
    }

    @Override
    protected void onStopVideoRecording() {
        // don't need to do anything here, the video start/stop are handled in onShutterButtonClick
    }

    /**
     * Uses the camera device's default video quality
     * @return desired video quality
     */
    @Override
    protected int getVideoQuality(){
        return mCameraDevice.getDefaultVideoQuality();
    }

    @Override
    public boolean isInRecordingState() {
        return this.mIsRecording;
    }

    @Override
    protected void updateRecordingTime(){
        super.updateRecordingTime();

        if(mIsRecording){
            // Once elapsed time reaches the cap, onShutterButtonClick takes its stop branch
            // because mIsRecording is still true; started at 50000 ms, recording stops at the
            // first check at or after 65000 ms.
            if(SystemClock.uptimeMillis() - mRecordingStartTime >= mMaxVideoDurationInMs){
                onShutterButtonClick();
            }
        }
    }

    @Override
    protected void readVideoPreferences(){
        super.readVideoPreferences();

        setDesiredPreviewSize();
        // Overrides whatever cap the superclass read, so lenticular recording is always limited to
        // 15000 ms.
        mMaxVideoDurationInMs = DEFAULT_TIME_SECS * 1000;
    }

    @Override
    protected boolean getDefaultShouldTimerCountDown()
    {
        return false;
    }

    private boolean isLenticularCaptureIntent(){
        String action = getIntent().getAction();
        // A null action gives false, since equals on the resource string returns false for null.
        return getResources().getString(R.string.lock_screen_lenticular_intent).equals(action);
    }

    @Override
    protected Metrics.MetricsSession getMetricsSessionType() {
        return Metrics.MetricsSession.VIDEO_LENTICULAR_MODE_SESSION;
    }
}
