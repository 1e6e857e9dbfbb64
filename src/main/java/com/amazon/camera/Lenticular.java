/*
 * Captures up to eleven still frames for a lenticular image and lets the user review them before
 * handing them to a separate preview fragment. A tap, or a repeating burst while the shutter is
 * held, goes through onShutterClick, which is guarded by a synchronized capture flag and calls
 * takePicture. imageCallback then stores the frame at slot mNextThumb in four parallel stores
 * (mPics, mData, mRawData, mPreviewFrames), updates the overlay and advances the carousel
 * selection. doOnStart wires the views and must run before doOnResume, which configures picture
 * and preview sizes, starts the preview and may restore saved frames. When the last slot fills in
 * a new session, control passes to LenticularPreview.
 */
package com.amazon.camera;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.common.R;
import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.lenticular.LenticularFirstRunDelegate;
import com.amazon.camera.lenticular.LenticularPreview;
import com.amazon.camera.lenticular.LenticularPreviewFrame;
import com.amazon.camera.lenticular.LenticularPreviewFrameAdapter;
import com.amazon.camera.lenticular.LenticularStateLoader;
import com.amazon.camera.lenticular.LenticularStateSaver;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.CameraStateManager;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.LenticularModel;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.ui.AnimatedShutterView;
import com.amazon.camera.ui.FlashIndicatorControlView;
import com.amazon.camera.ui.LenticularCarouselHorizontalListView;
import com.amazon.camera.ui.ModeToggleInterface;
import com.amazon.camera.ui.PopupManager;
import com.amazon.camera.ui.Rotatable;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;
import com.ixtator.identifies.ServiceRegistry;
import com.ixtator.identifies.data.LocationDataManager;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Lenticular extends FragmentBase<LenticularModel> implements LenticularModel.ImageCallback,
        LenticularPreview.LenCallback, FaceRecognizer.Provider,
        LenticularPreviewFrame.LenticularPreviewSelectedCallback,
        AbsHListView.OnScrollListener, LenticularCarouselHorizontalListView.OnOverscrollListener,
        SeekBar.OnSeekBarChangeListener,
        LenticularFirstRunDelegate.LenticularFirstRunBumperCallback,
        LenticularStateLoader.LenticularStateLoaderCallback {
    /**
     * Fixes the length of mPics and mData and caps the carousel, so valid slot indexes run from 0
     * to 10.
     */
    protected static final int MAX_NUM_FRAMES = 11;
    /**
     * updatePreviewButton shows the preview button only when at least this many slots in mPics
     * hold a bitmap.
     */
    private static final int MIN_LENTICULAR_FRAMES = 2;
    /**
     * Starting gap between runs of mTakePictures during a held-shutter burst; an eng build can
     * change it through the seek bar.
     */
    private static final int DEFAULT_BURST_DELAY_MILLIS = 150;
    /**
     * The seek bar range is scaled into this many milliseconds by onProgressChanged, using integer
     * division first.
     */
    private static final int MAX_BURST_DELAY = 1000;
    private static final String TAG = Lenticular.class.getSimpleName();
    /**
     * Set once in onCreate if still null, then passed to the preview fragment.
     */
    protected Mode mDefaultCamMode;
    /**
     * Read and written through the synchronized setCaptureStarted and setCaptureStopped. It is set
     * just before takePicture and cleared by imageCallback, or by stopPreview if the preview stops
     * first.
     */
    protected boolean mCaptureStarted = false;

    /**
     * Slot i holds the thumbnail bitmap of frame i, and null marks an empty slot. clearLenticular
     * replaces the array instead of emptying it.
     */
    protected Bitmap[] mPics = new Bitmap[MAX_NUM_FRAMES];
    /**
     * JPEG wrappers parallel to mPics, indexed by the same slot number.
     */
    protected AmazonJPEG[] mData = new AmazonJPEG[MAX_NUM_FRAMES];

    /**
     * Backs the carousel adapter. updateNextThumb only appends to it, so it grows one entry at a
     * time and never beyond MAX_NUM_FRAMES.
     */
    private ArrayList<LenticularPreviewFrame> mPreviewFrames;
    /**
     * Raw capture bytes parallel to mPreviewFrames. updateNextThumb appends a null for each new
     * frame so that setImages can call set() at that index.
     */
    protected ArrayList<byte[]> mRawData;
    private LenticularPreviewFrameAdapter mPreviewAdapter;
    private Context mContext;
    /**
     * Index of the selected carousel slot, which is also where the next capture is written.
     */
    private int mNextThumb = 0;
    /**
     * While true, filling the last slot opens the preview automatically. launchLentPreview clears
     * it and clearLenticular sets it again.
     */
    protected boolean mNewSession = true;
    /**
     * Set when the user flings or drags the carousel; the next idle scroll state snaps to the
     * centered frame and clears it.
     */
    private boolean mAutoAdjust = false;
    /**
     * When true, the next actual change of selection jumps straight to the frame instead of smooth
     * scrolling.
     */
    private boolean mFromOnStart = true;

    /**
     * True during a held-shutter burst. It keeps the flash control disabled, forces flash off in
     * setCameraParameters and picks the burst shutter animation.
     */
    private boolean mBurstActive = false;

    /**
     * Set when a burst starts, so that releasing the shutter plays one click sound; cancelBurst
     * resets it.
     */
    private boolean mBurstReleased = false;

    private int mBurstDelayMillis = DEFAULT_BURST_DELAY_MILLIS;

    /**
     * True once the preview fragment is shown, which stops doOnPause from saving state; doOnStart
     * resets it.
     */
    private boolean mPreviewShowing = false;
    /**
     * Carousel scroll durations read from resources: mScrollSpeed for ordinary selections,
     * mSnapSpeed for the snap after a fling.
     */
    private final int mScrollSpeed;
    private final int mSnapSpeed;

    /**
     * Registered only while the focus mode is continuous-picture (see setCameraParameters). It
     * does nothing once paused and otherwise forwards the event on the UI thread.
     */
    protected final Camera.AutoFocusMoveCallback mAutoFocusMoveCallback =
            new Camera.AutoFocusMoveCallback() {
        @Override
        public void onAutoFocusMoving(
                final boolean moving, android.hardware.Camera camera) {
            if (!mPaused) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // launchLentPreview sets mFocusManager to null, so it is checked again
                        // when the posted runnable runs.
                        if (mFocusManager != null) {
                            mFocusManager.onAutoFocusMoving(moving, true);
                        }
                    }
                });
            }
        }
    };

    private LenticularCarouselHorizontalListView mHListView;
    private ImageView mOverlay;
    private Metrics mPhotoMetrics;
    private AnimatedShutterView mAnimatedShutterView;

    private String mPreviousFlashMode;

    private LenticularFirstRunDelegate mLenticularFirstRunDelegate;
    /**
     * One burst step. It attempts a capture and posts itself again after mBurstDelayMillis;
     * cancelBurst removes it from the handler.
     */
    private Runnable mTakePictures = new Runnable() {

        @Override
        public void run() {
            boolean clickSucceed = true;
            try {
                onShutterClick();
            } catch (CaptureInProgressException e) {
                clickSucceed = false;
            }

            // If the click fails, we still want to keep trying to click as long as we do not have
            // the expected number of frames
            if ((clickSucceed ? 1 : 0) + mNextThumb < MAX_NUM_FRAMES) {
                mHandler.postDelayed(mTakePictures, mBurstDelayMillis);
            }
        }
    };

    private View mClearImagesButton;
    private View mPreviewButton;
    private View mExitButton;


    /**
     * Thrown by onShutterClick when the capture flag cannot be taken; the burst runnable and the
     * shutter listener catch it.
     */
    private static class CaptureInProgressException extends IllegalStateException {
    };

    public Lenticular(FragmentEventListener fragmentEventListener,
            LocationDataManager locationDataProvider, SecureSession session,
            ICameraModelProvider<LenticularModel> cameraDeviceProvider,
            CameraOverride cameraOverride, Context applicationContext,
            boolean playModeChangeOnLaunch, Mode previousMode,
            OrientationModel orientationModel) {
        super(fragmentEventListener, locationDataProvider, session, cameraDeviceProvider,
                cameraOverride, applicationContext, playModeChangeOnLaunch, previousMode,
                orientationModel);
        // Creates the handler that mTakePictures and the switch-button re-enable are posted to.
        mHandler = new MainHandler();
        mPhotoMetrics = new Metrics(Metrics.MetricsSession.LENTICULAR_PHOTO_SESSION,
                mCameraOverride.getMetricName(), applicationContext,
                CameraHolder.instance().getFrontCameraId(),
                CameraHolder.instance().getBackCameraId());
        mPreviewFrames = new ArrayList<LenticularPreviewFrame>();
        mRawData = new ArrayList<byte[]>();
        mContext = applicationContext;
        // Read once here; the rest of this class uses only these two final speed fields.
        mScrollSpeed = mContext.getResources().getInteger(R.integer.lenticular_scroll_speed);
        mSnapSpeed = mContext.getResources().getInteger(R.integer.lenticular_snap_speed);
    }


    @Override
    protected BroadcastReceiver getMediaActionBroadcastReceiver() {
        // Returns a receiver that ignores every broadcast it gets.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intentionally empty.
            }
        };
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The key handler lets the first-run bumper swallow key events before normal photo-mode
        // handling.
        mKeyHandler = new LenticularModeKeyHandler();
        if (mDefaultCamMode == null) {
            mDefaultCamMode = getCameraActivity().getDefaultMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMyView = inflateLayoutRoot(inflater, container, getFragmentLayoutId());
        // Flippable layouts get their carousel containers rotated before the base class sets up
        // the view.
        adjustRotatablesForFlippableLayoutIfNeeded();
        super.onCreateView(inflater, container, savedInstanceState);

        SeekBar seekBar = (SeekBar) findViewById(R.id.burst_seekbar);

        // The burst-delay seek bar is shown only on eng builds.
        if (Build.TYPE.equals("eng") && seekBar != null) {
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setOnSeekBarChangeListener(this);
            // Calling this once seeds mBurstDelayMillis from the bar's starting position rather
            // than keeping the default.
            onProgressChanged(seekBar, seekBar.getProgress(), false);
        }

        return mMyView;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.lenticular_capture;
    }

    /**
     * Initialize the thumbnail shuffle view.
     */
    public void initializeShutterThumb() {
        // The adapter is built over mPreviewFrames. The code below changes that list and then
        // calls notifyDataSetChanged on this adapter.
        mPreviewAdapter = new LenticularPreviewFrameAdapter(mContext,
                R.layout.lenticular_preview_frame, mPreviewFrames);
        mPreviewAdapter.setLenticularCallback(this);
        mHListView = (LenticularCarouselHorizontalListView)findViewById(R.id.thumbnail_layout);
        mHListView.setAdapter(mPreviewAdapter);
        mHListView.setOnScrollListener(this);
        mHListView.setOnOverscrollListener(this);
        mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        // The shutter listener sends taps to single captures and holds to the burst loop.
        mShutterButton.setOnShutterButtonListener(new LenticularShutterListener());
        mShutterButton.requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view wiring in doOnStart runs only after the base class has started.
        doOnStart();
    }

    protected void loadCameraPreferences() {
        // Builds the preference group for the current camera device. LenticularFlashChangeListener
        // looks up the flash preference in it, so this must run before any flash change is
        // handled.
        CameraSettings settings = new CameraSettings(this, mCameraDevice);
        mPreferenceGroup = settings
                .getPreferenceGroup(R.xml.camera_preferences);
    }

    private void initializeCameraSwitchControl() {
        // Does nothing while paused.
        if (!mPaused) {
            updateCameraFacingAccessibility(mCameraId);
            // Trigger camera switch event if user presses on the entire camera
            // control lateral
            // layout. This makes sure the hit target size is generously large
            // enough.
            View.OnClickListener switchCameraListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCamera();
                    // Disables the button during the synchronous switch and re-enables it on a
                    // later handler turn, which ignores taps queued in the meantime.
                    mSwitchCameraButton.setEnabled(false);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwitchCameraButton.setEnabled(true);
                        }
                    });
                }
            };
            mSwitchCameraButton.setOnClickListener(switchCameraListener);
            View cameraControl = findViewById(R.id.switch_camera_control);
            if (cameraControl != null) {
                cameraControl.setOnClickListener(switchCameraListener);
            }
            // This only ever makes the button visible; it never hides it.
            if (CameraHolder.instance().deviceHasFrontAndRearCameras()) {
                mSwitchCameraButton.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void initializeFlashControl() {
        // Does nothing while paused or when the layout has no flash control. Otherwise it syncs
        // the indicator to the flash mode currently set in the camera parameters.
        if (!mPaused && mFlashIndicatorControlView != null) {
            mFlashIndicatorControlView.initialize(FlashIndicatorControlView.MODE_CAMERA);
            mFlashIndicatorControlView.addListener(new LenticularFlashChangeListener());
            String flashMode = getCameraParameters().getFlashMode();
            if (flashMode != null) {
                mFlashIndicatorControlView.setFlashControl(flashMode);
            }
            mFlashIndicatorControlView.onCameraChanged(mCameraDevice);
        }
    }

    public void doOnStart() {
        // Must run first, because the code below and later in the lifecycle uses mHListView,
        // mPreviewAdapter and mShutterButton.
        initializeShutterThumb();

        if (mMediaCaptureActivityMetric == null) {
            mMediaCaptureActivityMetric =
                    ServiceRegistry.getService(CameraServiceRegistryKeys.CAPTURE_ACTIVITY_METRIC);
        }
        mAnimatedShutterView = (AnimatedShutterView)findViewById(R.id.shutter_view);
        mPreviewFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame);
        setSingleTapUpListener(mPreviewFrameLayout);

        mExitButton = findViewById(R.id.exit_button);
        mClearImagesButton = findViewById(R.id.clear_all_lenticular_images_icon);
        // The clear-all button is shown only on eng builds.
        if (Build.TYPE.equals("eng") && mClearImagesButton != null) {
            mClearImagesButton.setVisibility(View.VISIBLE);
        }
        mOverlay = (ImageView) findViewById(R.id.overlay_view);

        View.OnClickListener exitButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitClick();
            }
        };
        mExitButton.setOnClickListener(exitButtonClickListener);
        if (mClearImagesButton != null) {
            mClearImagesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearLenticular();
                    // After the clear, the list is empty and mNextThumb is 0, so this appends one
                    // empty frame at slot 0. mFromOnStart makes the next selection jump rather
                    // than scroll.
                    updateNextThumb(mNextThumb);
                    mFromOnStart = true;
                    setOverlayBitmap(null);
                }
            });
        }

        // In secure mode, a session that has not yet reached the preview starts with no frames.
        if (getSecureSession().inSecureMode() && mNewSession) {
            clearLenticular();
        }

        View exitIcon = findViewById(R.id.exit_button_icon);
        if (exitIcon != null) {
            findViewById(R.id.exit_button_icon).setOnClickListener(exitButtonClickListener);
        }

        final View.OnClickListener modeTogglerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If video is unavailable, an alert is shown and the mode does not change.
                if (mFragmentCapabilitiesProvider.isVideoAvailable()) {
                    ((ModeToggleInterface)mModeToggler).animateToggleToVideo();
                    modeToggle();
                } else {
                    Log.w(TAG, "Video recording disabled.");
                    mDialogController.showAlertDialog(
                            getResources().getString(R.string.alert_dialog_title),
                            getResources().getString(R.string.video_disabled_alert_message),
                            getResources().getString(R.string.dialog_ok), null, null, null);
                }
            }
        };

        mModeToggler = (ImageView) findViewById(R.id.mode_toggle);
        if (mModeToggler != null){
            // Outside eng builds the toggler is hidden, but it still gets its description and
            // listener.
            if (!Build.TYPE.equals("eng")) {
                mModeToggler.setVisibility(View.GONE);
            }
            mModeToggler.setContentDescription(getResources().getString(
                            R.string.accessibility_toggle_to_video_lenticular));
            mModeToggler.setImageResource(R.drawable.btn_photo_mode);
            mModeToggler.setOnClickListener(modeTogglerClickListener);
        }

        mPreviewButton = findViewById(R.id.lent_preview_btn);
        View.OnClickListener previewButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLentPreview();
            }
        };
        mPreviewButton.setOnClickListener(previewButtonClickListener);
        View previewIcon = findViewById(R.id.lent_preview_btn_icon);
        if (previewIcon != null) {
            previewIcon.setOnClickListener(previewButtonClickListener);
        }

        updatePreviewButton();

        // Each later match overwrites the overlay, so it ends up showing the highest-index stored
        // bitmap.
        for (Bitmap pic : mPics) {
            if (pic != null) {
                setOverlayBitmap(pic);
            }
        }

        mSwitchCameraButton = findViewById(R.id.switch_camera_control_icon);
        mFlashIndicatorControlView = (FlashIndicatorControlView) findViewById(R.id.flash_control);

        mFromOnStart = true;
        // Makes sure a frame exists at the current index; on first start, size 0 and mNextThumb 0
        // add frame 0.
        updateNextThumb(mNextThumb);
        // The index equals mNextThumb here, so this returns at once and mFromOnStart stays true.
        // The next real selection change will therefore jump, not scroll.
        previewFrameSelected(mNextThumb);

        mLenticularFirstRunDelegate =
                ServiceRegistry.getService(
                        CameraServiceRegistryKeys.LENTICULAR_FIRST_RUN_DELEGATE_FACTORY)
                        .getDelegate(
                                mMyView,
                                mPreferences,
                                getActivity());
        // Receives bumperSetToInvisible, which turns thumbnail announcements back on.
        mLenticularFirstRunDelegate.setBumperCallback(this);

        mPreviewShowing = false;
        mMetrics.onLenEnter();
    }



    /**
     * Notifies the listener and makes the accessibility announcement even when the activity is
     * finishing. It returns false only when there is no activity or it is finishing. Setting
     * mPaused afterwards makes the mPaused-guarded callbacks in this class do nothing.
     */
    public boolean modeToggle() {
        boolean toggled = true;
        tlog.l(tlog.getTraceId("E2EModeTransition"), 1, 0, 0, 0);

        mFragmentEventListener.onModeToggled(Mode.VIDEO_LENTICULAR);

        mModeToggler.announceForAccessibility(getResources().getString(
                R.string.accessibility_video_mode));

        if (getActivity() != null && !getActivity().isFinishing()) {
            tlog.l(tlog.getTraceId("ModeSwitchActivated"));
            toggleCameraControlAndZoom(false, false);

            switchToMode(Mode.VIDEO_LENTICULAR);

            mPaused = true;

        } else {
            Log.i(TAG, "Finishing - ignore mode toggle!");
            toggled = false;
        }

        return toggled;
    }

    @Override
    protected void setToggleableControls() {
        // Builds a read-only list of the five controls that the base class toggles together.
        List<View> toggleable = new ArrayList<View>();
        toggleable.clear();
        toggleable.add(mFlashIndicatorControlView);
        toggleable.add(mSettingsControl);
        toggleable.add(mModeToggler);
        toggleable.add(mThumbnailView);
        toggleable.add(mSwitchCameraButton);
        mToggleableControls = Collections.unmodifiableList(toggleable);
    }

    @Override
    public void setOrientationIndicator(int orientation, boolean animation) {
        // Orientation changes are ignored while paused.
        if (!mPaused) {
            mFragmentLayout.setOrientation(orientation, animation);
            int firstVisible = mHListView.getFirstVisiblePosition();
            int lastVisible= mHListView.getLastVisiblePosition();

            int previewOrientationCompensation = getAdjustedPreviewFrameOrientation(orientation);
            // Every frame gets the compensated orientation. The second argument is true only for
            // frames whose index lies within the carousel's visible range.
            for (int frame = 0; frame < mPreviewFrames.size(); frame++) {
                mPreviewFrames.get(frame).setOrientation(previewOrientationCompensation,
                        frame >= firstVisible && frame <= lastVisible);
            }

            mPreviewAdapter.notifyDataSetChanged();

            mLenticularFirstRunDelegate.setOrientation(orientation, animation);

            if (mFlipCompensationLayout != null) {
                // The flip layout uses just two states: 180 for orientations of 180 or more, and 0
                // otherwise.
                mFlipCompensationLayout.setOrientation(
                        orientation >= 180 ? 180 : 0, false);
            }
        }
    }

    private int getAdjustedPreviewFrameOrientation(int orientation) {
        // For flippable fragments the result is orientation + 90, plus another 180 below 180. So 0
        // gives 270, 90 gives 360, 180 gives 270 and 270 gives 360, without wrapping. Other
        // fragments get the orientation unchanged.
        int newOrientation;
        if (mFragmentCapabilitiesProvider.isFragmentFlippable()) {
            newOrientation = orientation + 90;
            if (orientation < 180) {
                newOrientation += 180;
            }
        } else {
            newOrientation = orientation;
        }
        return newOrientation;
    }

    /**
     * For flippable layouts the carousel rotate / flip compensation layouts are rotated and
     * flipped manually here.
     */
    private void adjustRotatablesForFlippableLayoutIfNeeded() {
        if (mFragmentCapabilitiesProvider.isFragmentFlippable()) {
            Rotatable carouselRotateContainer = (Rotatable)findViewById(R.id.carousel_rotate);
            Rotatable carouselFlipContainer = (Rotatable)findViewById(R.id.carousel_flip);

            // Applied once, without animation, when the view is created.
            carouselRotateContainer.setOrientation(270, false);
            carouselFlipContainer.setOrientation(180, false);
        }
    }

    private void onExitClick() {
        // The camera is closed before leaving for the activity's default mode.
        mPhotoMetrics.onPause();
        closeCamera();

        switchToMode(getCameraActivity().getDefaultMode());
        mPreviewFrameLayout.announceForAccessibility(
                getResources().getString(R.string.accessibility_camera_mode));

    }


    /**
     * Atomic check-and-set. It succeeds only with an open device that is previewing and has no
     * capture pending.
     */
    private synchronized boolean setCaptureStarted() {
        boolean started;
        if (mCameraDevice != null && !mCaptureStarted && isPreviewing()) {
            mCaptureStarted = true;
            started = true;
        } else{
            started = false;
        }

        return started;
    }

    /**
     * Returns whether a capture was pending. imageCallback uses this to spot an unexpected state,
     * and stopPreview uses it to log a cancelled capture.
     */
    private synchronized boolean setCaptureStopped() {
        boolean stopped = false;

        if (mCaptureStarted) {
            mCaptureStarted = false;
            stopped = true;
        }

        return stopped;
    }

    public void onShutterClick() throws CaptureInProgressException {
        // A failed check throws instead of returning, so the burst loop can count the attempt as
        // failed.
        if (!setCaptureStarted()) {
            Log.v(TAG, "Another capture in progress. Aborting shutterclick ");
            throw new CaptureInProgressException();
        }
        mMediaCaptureActivityMetric.flagMediaCaptureAttempt();

        // The controls stay disabled until imageCallback re-enables them.
        setControlsEnabled(false);

        // Reports the overlay alpha on a 0 to 100 scale.
        mMetrics.onLenShutterButtonClicked(mOverlay.getAlpha() * 100);
        mCameraDevice.setCaptureRotation(mOrientationModel.getMediaRotation(mCameraId));
        mCameraDevice.takePicture();

        // Counts as AUTO only in continuous-picture mode; every other focus mode is reported as
        // tap-to-focus.
        Metrics.FocusType type = "continuous-picture".equals(mFocusManager
                .getFocusMode()) ? Metrics.FocusType.AUTO : Metrics.FocusType.TAP_TO_FOCUS;
        mMetrics.onLenticularFrameCaptured(mCameraId, type);

        Log.v(TAG, "Completed shutterclick ");
    }

    private void setControlsEnabled(boolean enabled) {
        // During a burst the flash control is left alone, so the disable from
        // storeCurrentFlashState survives the re-enable after each frame.
        if (!mBurstActive && mFlashIndicatorControlView != null) {
            mFlashIndicatorControlView.setEnabled(enabled);
        }
        mSwitchCameraButton.setEnabled(enabled);
        mExitButton.setEnabled(enabled);
        mPreviewButton.setEnabled(enabled);
        if (mClearImagesButton != null) {
            mClearImagesButton.setEnabled(enabled);
        }
    }

    @Override
    public void imageCallback(Bitmap bitmap, byte[] data) {
        // Without a device, only the controls are re-enabled and the frame is dropped.
        if (mCameraDevice == null) {
            Log.e(TAG, "Camera device was null.");
            setControlsEnabled(true);
            return;
        }

        // Unless focus or exposure is locked, touch focus is reset so the next frame starts from
        // normal focusing.
        if (!mFocusManager.isFocusOrExposureLocked()) {
            mFocusManager.setTouchAutoFocus(false);
            mFocusManager.resetTouchFocus();
            cancelAutoFocus();
        }
        startFaceDetection(true);

        // Empty data clears the capture flag and re-enables the controls, but stores nothing and
        // keeps the current slot.
        if (isImageDataEmpty(bitmap, data)) {
            Log.e(TAG, "Image data was empty.");
            setCaptureStopped();
            setControlsEnabled(true);
            return;
        }


        if (!setCaptureStopped()) {
            Log.e(TAG, "Unexpected state when setting captureStarted to false - checking threading");
        }
        // Stores the frame at mNextThumb before findNextThumb moves the selection on.
        setImages(bitmap, data, true);
        setOverlayBitmap(bitmap);
        updatePreviewButton();
        findNextThumb();

        // The first-run delegate is told how many carousel frames exist now.
        mLenticularFirstRunDelegate.displayNextDisclosureWindow(mPreviewFrames.size());

        setControlsEnabled(true);
    }

    private boolean isImageDataEmpty(Bitmap bitmap, byte[] data) {
        // A zero-length array counts as empty, just as null does.
        return bitmap == null || data == null || data.length <= 0;
    }

    private void setImages(Bitmap bitmap, byte[] data, boolean shouldAnimate) {
        // Requires an entry at mNextThumb in both mPreviewFrames and mRawData, which
        // updateNextThumb creates; otherwise get and set throw IndexOutOfBoundsException.
        setThumbBitmap(mNextThumb, bitmap, shouldAnimate);
        mMetrics.onLenShowThumbnail();
        mPics[mNextThumb] = bitmap;
        AmazonJPEG jpeg = AmazonJPEG.build(data);
        // Capture metadata is tagged with lenticular mode and the current camera's facing, so
        // mCameraDevice must be open.
        jpeg.appendAmazonMetadata(AmazonImageCaptureData.Photo.CaptureMode.LENTICULAR,
                mCameraDevice.getFacingEnum());
        mData[mNextThumb] = jpeg;
        mRawData.set(mNextThumb, data);
    }

    public void setThumbBitmap(int pos, Bitmap bitmap, boolean shouldAnimate) {
        // Changes the frame in place and then refreshes the adapter so the carousel redraws it.
        mPreviewFrames.get(pos).mThumbnail = bitmap;
        mPreviewFrames.get(pos).mShouldAnimate = shouldAnimate;

        mPreviewAdapter.notifyDataSetChanged();
    }

    /**
     * Go to existing frame if it exists. If next thumb is full
     * then switch the view to the preview.
     */
    public void findNextThumb() {
        // With mNextThumb 10, 10+1 equals MAX_NUM_FRAMES, so the preview opens only in a new
        // session; otherwise the selection stays on 10 and a new capture overwrites it. With
        // mNextThumb 3, frame 4 is appended if missing and selected without announcement.
        if (mNextThumb + 1 == MAX_NUM_FRAMES) {
            if (mNewSession) {
                launchLentPreview();
            }
        } else {
            updateNextThumb(mNextThumb + 1);
            previewFrameSelected(mNextThumb + 1, false);
        }
    }

    /**
     * Updates the lenticular preview list
     *
     * @param nextPos
     */
    public void updateNextThumb(int nextPos) {
        // Appends only when nextPos equals the current size, so frames are added strictly in
        // order. With size 3, nextPos 3 adds frame 3, while nextPos 2 does nothing.
        if (mPreviewFrames.size() == nextPos && mPreviewFrames.size() < MAX_NUM_FRAMES) {
            int adjustedOrientation = getAdjustedPreviewFrameOrientation(
                    mOrientationModel.getOrientationCompensation());
            LenticularPreviewFrame lentPrevFrame = new LenticularPreviewFrame(null,
                    mPreviewFrames.size(), adjustedOrientation);
            mPreviewFrames.add(lentPrevFrame);
            mRawData.add(null);
        }
    }

    public void updatePreviewButton() {
        // Counts filled slots in mPics, not carousel entries.
        if (getNumFrames() < MIN_LENTICULAR_FRAMES) {
            mPreviewButton.setEnabled(false);
            mPreviewButton.setVisibility(View.GONE);
        } else {
            mPreviewButton.setEnabled(true);
            mPreviewButton.setVisibility(View.VISIBLE);
        }
    }

    protected FragmentManager getFragMan() {
        // Protected hook that supplies the fragment manager for launchLentPreview.
        return getFragmentManager();
    }

    protected void launchLentPreview() {
        Log.i(TAG, "Show Lenticular preview");
        mMetrics.onLenToPreview();
        mPhotoMetrics.onLenPhotoPreview();

        // The camera is released before the preview fragment takes over the container.
        closeCamera();

        FragmentManager fragMan = getFragMan();
        FragmentTransaction fragTran = fragMan.beginTransaction();
        fragTran.setCustomAnimations(R.anim.lent_fade_in, R.anim.no_op,
                R.anim.lent_fade_in, R.anim.no_op);

        // The preview receives the mPics and mData arrays as they are now.
        LenticularPreview previewFragment = new LenticularPreview(mPics, mData,
                getSecureSession(), this, mMetrics, mPhotoMetrics,
                mOrientationModel, mDefaultCamMode, false,
                R.layout.lenticular_preview, mMissionControlInterface);
        // Nulling the focus manager makes startPreview create a fresh one when capture resumes.
        mFocusManager = null;
        // After returning from the preview, filling the last slot no longer reopens it
        // automatically.
        mNewSession = false;

        mPreviewShowing = true;

        fragTran.replace(R.id.top_container, previewFragment);
        // Added to the back stack, so Back returns from the preview to this fragment.
        fragTran.addToBackStack(null);
        fragTran.commit();
    }

    @Override
    public void switchCamera() {
        // Refused while paused, without a device, or while a capture is pending.
        if (mPaused || mCameraDevice == null) {
            return;
        }
        if (mCaptureStarted) {
            Log.w(TAG, "save in progress. abort switch.");
            return;
        }

        Log.v(TAG, "Switching camera");

        mMetrics.onCameraSwitchStart();

        // Picks the opposite camera. The announcement is chosen from the old facing, so leaving
        // the rear camera announces the front one.
        mCameraId = mCameraDevice.isRearFacing() ? CameraHolder.instance().getFrontCameraId()
                :CameraHolder.instance().getBackCameraId();
        mMyView.announceForAccessibility(getResources().getString(mCameraDevice.isRearFacing() ?
                R.string.accessibility_ffc_selected : R.string.accessibility_rfc_selected));
        updateCameraFacingAccessibility(mCameraId);

        // The order matters: close the old device, switch the provider, open the new one, then
        // rerun doOnResume to reconfigure and start the preview.
        closeCamera();

        mCameraDeviceProvider.switchToCamera(mCameraId);

        collapseCameraControls();

        // Remember the new selected camera.
        mPreferences.setLocalId(getActivity(), mCameraId);

        if (mFaceView != null) {
            mFaceView.clear();
        }
        if (mFocusManager != null) {
            mFocusManager.removeMessages();
        }
        // Open the new camera device.
        openCamera();

        // Re-start camera preview and resume the application.
        doOnResume();
        // The front camera needs mirrored focus coordinates.
        boolean mirror = mCameraDevice.isFrontFacing();
        mFocusManager.setMirror(mirror);
        mFocusManager.setParameters(getCameraParameters());
        mMetrics.onCameraSwitchStop();
    }

    protected void setPreviewFrameLayoutAspectRatio(int width, int height) {
        // For example, 1920 by 1080 gives a ratio of about 1.778. Casting before dividing keeps
        // the fraction.
        setPreviewFrameLayoutAspectRatio((double) width / height);
    }

    @Override
    public void onLenticularSaved() {
        // A saved lenticular starts a fresh session.
        clearLenticular();
    }

    @Override
    public void onChangeToSecureMode() {
        clearLenticular();
    }

    public void clearLenticular() {
        // Fresh arrays are used for the bitmaps and JPEGs. mPreviewFrames is cleared in place
        // because the adapter holds that list, and mRawData is replaced with a new list.
        mPics = new Bitmap[MAX_NUM_FRAMES];
        mData = new AmazonJPEG[MAX_NUM_FRAMES];
        mPreviewFrames.clear();
        mRawData = new ArrayList<byte[]>();
        mPreviewAdapter.notifyDataSetChanged();
        mNextThumb = 0;
        // Callers that need a usable slot afterwards must call updateNextThumb(0), because the
        // carousel is now empty.
        mNewSession = true;

        if (mOverlay != null) {
            mOverlay.setImageBitmap(null);
        }
    }

    @Override
    protected void doOnResume() {
        // mPaused is cleared even when the early return below skips the rest of the setup.
        mPaused = false;
        if (mOpenCameraFail || mCameraDisabled) {
            return;
        }
        initializeZoom(getCameraParameters());
        resetZoom();

        /*
         * Picks the largest picture and preview sizes matching the camera
         * aspect ratio.
         */
        Camera.Parameters parameters = getCameraParameters();

        Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
        // Set the picture rotation.
        parameters.setRotation(info.orientation);

        CameraSettings.Ratio camRatio = mCameraDevice.getCameraRatio();
        int optimalWidth = 1;
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

        // Keeps the widest supported size that matches the camera ratio. For a 4:3 ratio with
        // 3264x2448 and 4000x3000 listed, 4000x3000 wins, because the setter runs on each
        // improvement and the last call stays.
        for (Camera.Size size : sizes) {
            if (camRatio.isRatio(size.width, size.height) && size.width > optimalWidth) {
                optimalWidth = size.width;
                parameters.setPictureSize(optimalWidth, size.height);
            }
        }

        // If no preview size matches, the width and height stay 1, so the layout ratio becomes 1.0
        // and the display size becomes 1x1.
        optimalWidth = 1;
        int optimalHeight = 1;
        sizes = parameters.getSupportedPreviewSizes();

        for (Camera.Size size : sizes) {
            if (camRatio.isRatio(size.width, size.height) && size.width > optimalWidth) {
                optimalWidth = size.width;
                optimalHeight = size.height;
                parameters.setPreviewSize(optimalWidth, optimalHeight);
            }

        }

        // The chosen sizes must be applied before the preview starts.
        setCameraParameters(parameters);
        initializeAndStartPreview();
        startFaceDetection();
        setPreviewFrameLayoutAspectRatio(optimalWidth, optimalHeight);

        keepScreenOnAwhile();

        checkStorage();
        PopupManager.getInstance(getActivity()).notifyShowPopup(null);

        mFragmentEventListener.onCameraReady(mCameraId);

        mPlayAnimationOnStart = false;

        // From here on, captures are delivered to imageCallback.
        mCameraDevice.setImageCallback(this);
        mCameraDevice.setDisplaySize(new Point(optimalWidth, optimalHeight));

        loadCameraPreferences();

        initializeFlashControl();
        initializeCameraSwitchControl();

        // Initialize orientation/rotation-related elements (rotate / flip
        // compensation and accessibility strings), using the current
        // rotation / flip.
        setOrientationIndicator(mOrientationModel.getOrientationCompensation(), false);
        updateUxDisplayOrientation();

        setControlsEnabled(true);

        mPreviewFrameLayout.announceForAccessibility(getResources().getString(
                R.string.accessibility_lenticular_mode));

        // While the first-run bumper is visible, thumbnail announcements are held back until
        // bumperSetToInvisible.
        if (mLenticularFirstRunDelegate.firstRunBumperVisible()) {
            // Disable the async accessibility announcements for thumbnail
            // selection until bumper goes away
            mFocusManager.disableAsyncAccessibilityAnnoucements();
        } else {
            mHListView.announceForAccessibility(getResources().getString(
                    R.string.accessibility_lenticular_thumbnail_selected, mNextThumb + 1));
        }
        mUtilitiesProvider.fixBackgroundTileRepeat(getActivity(), R.id.top_chrome_container,
                R.id.control_panel);
        mMetrics.onLenCaptureResume();

        // The first-run delegate receives the current carousel frame count.
        mLenticularFirstRunDelegate.displayNextDisclosureWindow(mPreviewFrames.size());

        // This load should be the last thing we do.
        if (!getSecureSession().inSecureMode()) {
            // Skipped in secure mode. The loader is given this fragment as its callback, which
            // provides restoreFrame and restoreScrollPosition.
            LenticularStateLoader lenticularStateLoader = new LenticularStateLoader(mContext,
                    mMyView, this);
            lenticularStateLoader.launchLenticularLoadScreen();
        }
    }

    @Override
    protected void updateUxDisplayOrientation() {
        super.updateUxDisplayOrientation();

        if (mFaceView != null) {
            mFaceView.setDisplayOrientation(mDisplayOrientation);
        }
    }

    public void initializeAndStartPreview() {
        // The preview texture must exist before startPreview sets it on the device.
        initializePreviewTexture();
        startPreview();
    }

    /**
     * Starts the preview through {@link #mCameraDevice}.
     */
    @Override
    public void startPreview() {
        if (mCameraDevice == null) {
            return;
        }

        // The first start creates the focus manager; later starts reset touch focus and reapply
        // the parameters.
        if (mFocusManager == null) {
            initializeFocusManager();
        } else {
            mFocusManager.resetTouchFocus();
            mFocusManager.setParameters(getCameraParameters());
            cancelAutoFocus();
        }

        mCameraDevice.setErrorCallback(new CameraCallbacks.ErrorCallbackWrapper(this));

        setCameraParameters(PhotoModel.UPDATE_PARAM_ALL);

        try {
            setPreviewTexture(mSurfaceTexture);
            mCameraDevice.startPreviewAsync();
        } catch (Throwable ex) {
            closeCamera();
            // On failure the camera is closed and the error is rethrown unchecked, so the preview
            // state below is never set.
            throw new RuntimeException("startPreview or setPreviewSurfaceTexture failed", ex);
        }
        mCameraOverride.onPostStartPreview(mCameraDevice, getCameraParameters());
        // The camera is marked idle and previewing only after a successful start, and isIdle and
        // face detection depend on that.
        setCameraState(CameraStateManager.CameraState.IDLE);
        setPreviewing(true);

        mFocusManager.onPreviewStarted();
    }

    protected void stopPreview() {
        // Clearing a pending capture here stops it from blocking shutter clicks after a restart.
        if (setCaptureStopped()) {
            Log.w(TAG, "Capture in progress has been canceled.");
        }
        // Also runs when paused, even if not previewing. closeCamera, the only caller shown, calls
        // it only with a non-null device.
        if (mPaused || isPreviewing()) {
            Log.v(TAG, "Stop Preview");
            mCameraOverride.onPreStopPreview(mCameraDevice);
            mCameraDevice.cancelAutoFocus();
            stopFaceDetection();
            mCameraDevice.stopPreview();
            setPreviewing(false);
            if (mFocusManager != null) {
                mFocusManager.onPreviewStopped();
            }
            mCameraOverride.onPostStopPreview();
        }
    }


    @Override
    public void onPause() {
        // Set before the base pause so that callbacks arriving meanwhile see the fragment as
        // paused.
        mPaused = true;
        super.onPause();

        doOnPause();
    }

    protected void doOnPause() {
        closeCamera();

        resetScreenOn();

        // State is saved only on eng builds, outside secure mode and while capturing rather than
        // previewing; the saver receives mPics and mRawData.
        if (Build.TYPE.equals("eng") && !getSecureSession().inSecureMode()
                && !mPreviewShowing) {
            LenticularStateSaver lenticularStateSaver = new LenticularStateSaver(mContext,
                    mPics, mRawData);
            lenticularStateSaver.saveState();
        }

        mLenticularFirstRunDelegate.cancelFirstRunBumper();

        if (mFocusManager != null) {
            mFocusManager.removeMessages();
        }
    }

   @Override
   protected void closeCamera() {
       // The burst is cancelled even when the device is already gone, so the burst runnable never
       // outlives the camera.
       cancelBurst();

       if (mCameraDevice == null) {
           Log.d(TAG, "already stopped.");
           return;
       }

       resetZoom();
       stopPreview();
       // The preview is stopped before the device is reset and dropped.
       mCameraDevice.reset();
       mCameraDevice = null;
       setPreviewing(false);
       if (mFocusManager != null) {
           mFocusManager.onCameraReleased();
       }
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        // A null bitmap clears the image, but the overlay stays visible.
        mOverlay.setImageBitmap(bitmap);
        mOverlay.setVisibility(View.VISIBLE);
    }

    public ImageView getOverlay() {
        // Looks the view up each time instead of returning mOverlay.
        return (ImageView)findViewById(R.id.overlay_view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void updateFocusParameters(Camera.Parameters cameraParameters) {
        // The given parameters are ignored; the device takes its focus settings from the focus
        // manager.
        mCameraDevice.updateFocusParameters(mFocusManager);
    }

    @Override
    protected String[] getDefaultFocusModes() {
        // A camera override takes precedence over the resource default list.
        String[] override = mCameraOverride.getDefaultFocusModes();
        if (override == null) {
            override = getResources().getStringArray(
                    R.array.pref_camera_focusmode_default_array);
        }
        return override;
    }

    @Override
    protected boolean shouldEnableMissionControl() {
        return false;
    }

    @Override
    public boolean wantsOnTouch(View v, MotionEvent e) {
        // Touches are taken only while previewing with no capture pending.
        return isIdle();
    }


    public void setPreviewing(boolean inPreview) {
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewing(inPreview);
        }
    }

    public boolean isPreviewing() {
        return mCameraDevice != null && mCameraDevice.isPreviewing();
    }

    public boolean isIdle() {
        return !mCaptureStarted && isPreviewing();
    }

    @Override
    protected boolean onSingleTapUp(final int x, final int y) {
        // Tap-to-focus is tried only when idle, and the metric is recorded only when it starts.
        if (isIdle() && startTapToFocus(x, y)) {
            mMetrics.onTapToFocus();
            return true;
        } else {
            return false;
        }
    }

    protected Point getDisplayDimension() {
        return Util.getActivityDisplaySize(getActivity());
    }

    protected void setCameraParameters(int updateSet) {
        // The parameter sets are pushed through the device first, then read back and adjusted by
        // the camera override.
        mCameraDevice.updateParameterSets(updateSet, mFocusManager, mZoomValue, false,
                getDisplayDimension());
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            mCameraOverride.overrideParameters(parameters);

            // Update touch af status just after parameter changes
            mTouchAfAeFlag = mCameraDevice.isTouchAfAeOn();

            // The auto-focus move callback is registered only for continuous-picture focus and
            // removed for any other mode.
            if (parameters.getFocusMode().equals(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mCameraDevice.setAutoFocusMoveCallback(mAutoFocusMoveCallback);
            }
            else {
                mCameraDevice.setAutoFocusMoveCallback(null);
            }

            // During a burst, any parameter update keeps the flash forced off, whatever mode the
            // update brought in.
            if (mBurstActive && mCameraDevice.supportsFlash()) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            setCameraParameters(parameters);
        }
    }

    @Override
    public boolean canStartFaceDetection() {
        // Needs an idle preview, unlocked focus and exposure, and hardware that detects at least
        // one face.
        return isIdle() && !mFocusManager.isFocusOrExposureLocked()
                && getCameraParameters().getMaxNumDetectedFaces() > 0;
    }

    /**
     * Conform lenticular UI to a new previewframe being selected, animate
     * the list view
     */
    @Override
    public void previewFrameSelected(int preview) {
        // Announces the change and uses the normal scroll speed.
        previewFrameSelected(preview, true, mScrollSpeed);
    }

    /**
     * Conform lenticular UI to a new previewframe being selected, choose scroll
     * speed
     * @param preview
     * @param scrollSpeed
     */
    public void previewFrameSelected(int preview, int scrollSpeed) {
        previewFrameSelected(preview, true, scrollSpeed);
    }

    /**
     * Conform lenticular UI to a new previewframe being selected, choose
     * whether to announce the selection
     *
     * @param preview
     * @param announce
     *            true if the selection should be announced
     */
    public void previewFrameSelected(int preview, boolean announce) {
        previewFrameSelected(preview, announce, mScrollSpeed);
    }


    /**
     * Conform lenticular UI to a new previewframe being selected
     *
     * @param preview
     *            the frame to select
     * @param announce
     *            true if the selection should be announced
     */
    public void previewFrameSelected(int preview, boolean announce, int scrollSpeed) {
        // Selecting the current index does nothing at all, including the scroll and the
        // announcement.
        if (preview != mNextThumb) {
            mNextThumb = preview;
            mPreviewAdapter.notifyDataSetChanged();

            if (mFromOnStart) {
                // Jumps without animation. If the list has not been measured yet (width 0), its
                // left padding is used as the offset.
                mHListView.setSelectionFromLeft(mNextThumb,
                        mHListView.getMeasuredWidth() == 0 ? mHListView.getPaddingLeft() : 0);
                mFromOnStart = false;
            } else {
                mHListView.smoothScrollToPositionFromLeft(mNextThumb, 0, scrollSpeed);

                if (announce) {
                    // The announced number is one-based, so slot 0 is read out as 1.
                    mHListView.announceForAccessibility(getResources().getString(
                            R.string.accessibility_lenticular_thumbnail_selected, preview + 1));
                }
            }
        }
    }

    /**
     * Set the overlay image to the shotIndex inputed
     *
     * @param shotIndex
     *            that corresponds to the mPic index and should be displayed
     *            for accessibility purposes
     */
    @Override
    public void setOverlayFrame(int shotIndex) {
        // shotIndex must lie between 0 and 10; an empty slot clears the overlay image.
        setOverlayBitmap(mPics[shotIndex]);
        mOverlay.announceForAccessibility(
                getResources().getString(R.string.accessibility_lenticular_overlay_change,
                        shotIndex + 1));
    }

    @Override
    public void onScrollStateChanged(AbsHListView view, int scrollState) {
        switch (scrollState) {
            case AbsHListView.OnScrollListener.SCROLL_STATE_FLING:
            // Only user-driven scrolling arms the snap, so the smooth scrolls started here do not
            // trigger it again.
            case AbsHListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mAutoAdjust = true;
                break;
            case AbsHListView.OnScrollListener.SCROLL_STATE_IDLE:
                final int currentFirstVisibleItem = view.getFirstVisiblePosition();
                if (mAutoAdjust) {
                    int centeredCandidate = 0;
                    // Starting at the view width means any child nearer than that can win. With
                    // width 1000 and 200-wide children, the centered left edge is 400, so children
                    // at 300 and 520 score 100 and 120 and the first is chosen.
                    int centeredDistance = view.getWidth();
                    for (int idx = 0; idx < view.getChildCount(); idx++) {
                        int curDistance = distanceToCenter(view, view.getChildAt(idx));
                        if (curDistance < centeredDistance) {
                            centeredDistance = curDistance;
                            centeredCandidate = idx;
                        }
                    }

                    // Child indexes are relative to the first visible item and become adapter
                    // indexes here. The touch blocker from onOverscroll is then removed.
                    previewFrameSelected(currentFirstVisibleItem + centeredCandidate, mSnapSpeed);
                    mHListView.setOnTouchListener(null);
                    mAutoAdjust = false;
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Intentionally empty.
    }

    @Override
    public void onOverscroll() {
        // Consumes each ACTION_DOWN so no new gesture starts until the next snap removes this
        // listener.
        mHListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_DOWN) ? true : false;
            }
        });
    }


    private int distanceToCenter(View parent, View child) {
        // Distance between the child's left edge and the left edge it would have if centered in
        // the parent.
        return Math.abs(child.getLeft() -
                (parent.getWidth() / 2 - child.getWidth() / 2));
    }

    private void cancelBurst() {
        // Restores the flash first, then lets the next shutter sound play, clears the burst flags
        // and removes any pending burst step.
        restorePreviousFlashState();

        if (mCameraDevice != null) {
            mCameraDevice.playNextShutterSound();
        }
        mBurstActive = false;
        mBurstReleased = false;
        mHandler.removeCallbacks(mTakePictures);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Dividing first truncates. With max 100, 1000/100=10, so progress 15 gives 150 ms; with
        // max 300, 1000/300=3, so the full bar gives 900 ms.
        mBurstDelayMillis = MAX_BURST_DELAY / seekBar.getMax() * progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Intentionally empty.
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Shows the chosen delay in milliseconds once the user lets go of the bar.
        Toast toast = Toast.makeText(mContext, String.format("%d", mBurstDelayMillis), Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void animateShutter() {
        if (mAnimatedShutterView != null) {
            // During a burst each frame plays the shorter burst animation.
            if (mBurstActive) {
                mAnimatedShutterView.animateBurstFrame();
            } else {
                mAnimatedShutterView.animateShutter();
            }
        }
    }

    private void storeCurrentFlashState() {
        // Only with flash hardware: it remembers the indicator's current state, disables the
        // indicator and forces the flash off.
        if (mCameraDevice != null && mCameraDevice.supportsFlash()) {
            mPreviousFlashMode = mFlashIndicatorControlView.getCurrentFlashState();
            mFlashIndicatorControlView.setEnabled(false);
            Camera.Parameters parameters = getCameraParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            setCameraParameters(parameters);
        }
    }

    private void restorePreviousFlashState() {
        // Only acts when a mode was stored; clearing it lets the next burst store the state again.
        if (mCameraDevice != null && mCameraDevice.supportsFlash() && mPreviousFlashMode != null) {
            mFlashIndicatorControlView.setEnabled(true);
            Camera.Parameters parameters = getCameraParameters();
            parameters.setFlashMode(mPreviousFlashMode);
            setCameraParameters(parameters);
            mPreviousFlashMode = null;
        }
    }

    @Override
    public void bumperSetToInvisible() {
        // Enable the accessibility back
        mFocusManager.enableAsyncAccessibilityAnnoucements();
        mHListView.announceForAccessibility(
                getResources().getString(R.string.accessibility_lenticular_thumbnail_selected,
                        mNextThumb + 1));
    }

    private int getNumFrames() {
        int count = 0;

        // Counts non-null slots even when they are not contiguous; slots 0, 1 and 3 filled give 3.
        for (int i = 0; i < mPics.length; i++) {
            if (mPics[i] != null) {
                count++;
            }
        }

        return count;
    }

    @Override
    public void restoreFrame(Bitmap thumbnail, byte[] fullFrame) {
        // Writes at the current slot, then advances and appends the next frame. Starting from
        // frame 0, two restores fill slots 0 and 1 and leave mNextThumb at 2 with frame 2 added.
        setImages(thumbnail, fullFrame, false);
        mNextThumb++;
        updateNextThumb(mNextThumb);
    }

    @Override
    public void restoreScrollPosition() {
        if (getNumFrames() > 0) {
            // restoreFrame has already moved mNextThumb, so the call below finds the index
            // unchanged and only leaves mFromOnStart true for the next jump.
            mFromOnStart = true;
            previewFrameSelected(mNextThumb);
            // Restored frames are contiguous from slot 0, so this shows the last restored bitmap;
            // three frames give index 2.
            setOverlayBitmap(mPics[getNumFrames() - 1]);
            updatePreviewButton();
        }
    }

    @Override
    protected Metrics.MetricsSession getMetricsSessionType() {
        return Metrics.MetricsSession.LENTICULAR_MODE_SESSION;
    }

    private class MainHandler extends MainFragmentHandler {
        @Override
        public void handleMessage(Message msg) {
            // Handles no messages of its own and passes every message to the base handler.
            switch (msg.what) {
               // Intentionally empty.
            }
            super.handleMessage(msg);
        }
    }

    private class LenticularShutterListener implements ShutterButton.OnShutterButtonListener {
        @Override
        public void onShutterButtonPressed() {
            // Intentionally empty.
        }

        @Override
        public void onShutterButtonClick(boolean hwButton) {
            // When storage is low, an alert replaces the capture.
            if (isStorageLow()) {
                showLowStorageAlert();
            } else {
                try {
                    // A tap during a pending capture is silently dropped.
                    onShutterClick();
                } catch (CaptureInProgressException e){
                    // Ignored: another capture is already running.
                }
            }
        }

        @Override
        public void onShutterButtonHeld() {
            // A hold during an active burst is ignored.
            if(!mBurstActive){
                if (isStorageLow()) {
                    showLowStorageAlert();

                } else {
                    mBurstActive = true;
                    mBurstReleased = true;

                    // The flash state is saved only if no earlier burst state is still waiting to
                    // be restored.
                    if (mPreviousFlashMode == null) {
                        storeCurrentFlashState();
                    }
                    if (mCameraDevice != null) {
                        // Mutes the next shutter sound; the release handler plays a single click
                        // instead.
                        mCameraDevice.muteNextShutterSound();
                    }
                    mHandler.post(mTakePictures);
                }
            }
        }

        @Override
        public void onShutterButtonReleased() {
            // A plain tap never sets mBurstReleased, so only a burst produces this click on
            // release.
            if (mBurstReleased) {
                playSound(R.raw.camera_click);
            }

            // Runs after every release, so a tap also restores the flash and removes any pending
            // burst step.
            cancelBurst();
        }
    }

    private class LenticularFlashChangeListener implements OnFlashPreferenceChangedListener {
        @Override
        public void onFlashPreferenceChanged(String newFlashMode) {
            Camera.Parameters parameters = getCameraParameters();
            List<String> supportedFlash = parameters.getSupportedFlashModes();
            // Unsupported modes leave both the preference and the camera unchanged.
            if (isSupported(newFlashMode, supportedFlash)) {
                ListPreference flashPreference = mPreferenceGroup.findPreference("pref_camera_flashmode_key");
                flashPreference.setValue(newFlashMode);
                parameters.setFlashMode(newFlashMode);
                setCameraParameters(parameters);
                setMetricsFlashMode();
            }
        }
    }

    private class LenticularModeKeyHandler extends PhotoModeKeyHandler {

        @Override
        public boolean handleKeyUp(int keyCode, KeyEvent event) {
            boolean handled = false;

            // While the bumper is visible, key-up moves to the next disclosure window and is
            // reported as handled.
            if (mLenticularFirstRunDelegate.firstRunBumperVisible()) {
                mLenticularFirstRunDelegate.displayNextDisclosureWindow(0);
                handled = true;
            } else {
                handled = super.handleKeyUp(keyCode, event);
            }

            return handled;
        }

        @Override
        public boolean handleKeyDown(int keyCode, KeyEvent event) {
            boolean handled = false;

            // Key-down events are swallowed while the bumper shows, so keys do not reach
            // photo-mode handling.
            if (mLenticularFirstRunDelegate.firstRunBumperVisible()) {
                handled = true;
            } else {
                handled = super.handleKeyDown(keyCode, event);
            }

            return handled;
        }
    }
}
