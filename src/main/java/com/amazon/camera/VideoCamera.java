/*
 * Runs the video recording screen. On resume it sets up the preview, settings and controls. It
 * starts and stops recording through the camera device's asynchronous recorder calls, and it saves
 * each finished clip either into the media store or to the caller's output Uri. It can also take
 * still snapshots while recording. Recording state is kept in the shared camera state manager: a
 * start sets RECORDING_VIDEO, stopVideoRecording sets STOPPING_VIDEO_RECORDING, and the stop
 * callback sets IDLE and releases mStopRecordingLatch, which onPause waits on before closing the
 * camera. Under a video capture intent, a finished clip leads to a screen with done, retake, play
 * and cancel buttons, and the result Uri goes back to the caller; headset and Bluetooth audio
 * broadcasts switch spoken accessibility feedback off and on while recording.
 */
package com.amazon.camera;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.callback.OnImageSavedListener;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.ImageSavedListener;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.capture.VideoSavedListener;
import com.amazon.camera.common.R;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.CameraStateManager;
import com.amazon.camera.model.CameraStateManager.CameraState;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.VideoModel;
import com.amazon.camera.model.settings.SettingsModelImpl;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.storage.StorageConstants;
import com.amazon.camera.storage.VideoNamer;
import com.amazon.camera.ui.ModeToggleInterface;
import com.amazon.camera.ui.PopupManager;
import com.amazon.camera.ui.ResizablePreview;
import com.amazon.camera.ui.Rotatable;
import com.amazon.camera.ui.RotateImageView;
import com.amazon.camera.ui.RotateTextToast;
import com.amazon.camera.ui.SettingsControl;
import com.amazon.camera.ui.TwoStateImageView;
import com.amazon.camera.utils.Exif;
import com.amazon.camera.utils.FragmentUiThreadRunnable;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;
import com.ixtator.identifies.data.LocationDataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The fragment is itself the settings model listener, the MediaRecorder error listener and the
 * click listener for its buttons. The MediaRecorder info listener is a separate inner object,
 * chosen again for each recording in initializeRecorder.
 */
public class VideoCamera extends RecordingFragment implements
        CameraPreference.OnPreferenceChangedListener,
        MediaRecorder.OnErrorListener,
        View.OnClickListener {
    private static final String TAG = VideoCamera.class.getSimpleName();

    // events
    private static final int SHOW_VIDEOSNAP_CAPPING_MSG = 10;
    /**
     * VideoCameraHandler handles this code and SHOW_VIDEOSNAP_CAPPING_MSG itself, showing a
     * rotated toast for each through showUserMsg; it passes every other message code to the
     * recording handler base.
     */
    private static final int SHOW_LOWPOWER_MODE = 11;
    /**
     * Duration cap in milliseconds (30 s) set by readVideoPreferences for a capture intent that
     * asks for low quality. That branch is checked first, so this cap wins over any
     * EXTRA_DURATION_LIMIT the same intent carries.
     */
    private static final int LOW_QUALITY_TIME_LIMIT = 30000;

    // mCurrentVideoUri is the Uri for the newest video file except
    // the video is opened in Review or Play mode. In that case,
    // it is the Uri of the video on which the user is working.
    private Uri mCurrentVideoUri;
    /**
     * Media store columns for the current clip. generateVideoFilename builds them,
     * addVideoToMediaStore completes them, and the stop success callback clears them. They are not
     * built when the recorder writes to a caller-supplied file descriptor.
     */
    private ContentValues mCurrentVideoValues;
    /**
     * Path of the last finished clip. stopVideoRecording copies it from mVideoFilename, it is
     * replaced by the final path after the temp file is renamed, and it is cleared when the clip
     * is deleted or its media store insert fails.
     */
    protected String mCurrentVideoFilename;

    /**
     * True when the launching intent's action is ACTION_VIDEO_CAPTURE. It is set in onCreate, so
     * only code that runs after onCreate, such as onCreateView and onStart, sees the right value.
     */
    protected boolean mIsVideoCaptureIntent;
    /**
     * Set for each recording by initializeRecorder. It is false when the EXTRA_OUTPUT Uri is
     * app-private or cannot be opened, and a capture intent with this flag false gets no media
     * store insert.
     */
    private boolean mVideoCaptureIntentIsValid;
    /**
     * True once a capture intent has shown its finished clip for approval. While it is set,
     * doOnResume does not restart the preview; each new recording start clears it.
     */
    private boolean mVideoIntentCaptureComplete;

    /**
     * Encoders for the next recording. readVideoPreferences takes them from the profile when the
     * intent names a quality, and from the preferences otherwise. initializeRecorder copies the
     * video encoder into the profile and checks it against the H263 resolution rule.
     */
    private int mVideoEncoder;
    private int mAudioEncoder;

    /**
     * initializeControlByIntent looks up the done, retake, cancel and play buttons, but only for
     * capture intents, so they stay null in normal sessions. initializeMiscControls finds the
     * review image views. Much of the class checks whether mReviewImageContainer is visible to
     * tell whether a clip is awaiting approval.
     */
    private View mReviewDoneButton;
    private View mReviewRetakeButton;
    private View mReviewCancelButton;
    private RotateImageView mReviewPlayButton;
    private ImageView mReviewImage;
    private View mReviewImageBox;
    private RelativeLayout mReviewImageContainer;

    /**
     * updateOnScreenIndicators shows this indicator whenever video HDR is enabled. Tapping it goes
     * through onClick, which turns HDR off.
     */
    private View mVideoHdrAdorner;

    /**
     * Records whether mission control was active when recording began. stopVideoRecording then
     * reopens it, or asks for it to be shown on resume if the fragment is paused by then.
     */
    private boolean mResumeMissionControlAfterRecording = false;
   
    /**
     * Writable descriptor opened on the caller's EXTRA_OUTPUT Uri. While it is open, the recorder
     * writes there, no temp file name is generated and the media store insert is skipped. It is
     * closed before each new recording and in onPause.
     */
    private ParcelFileDescriptor mVideoFileDescriptor;

    /**
     * A fresh latch with a count of one is created each time a stop begins. Both the success and
     * the failure stop callbacks count it down, so onPause can await it when it finds the state
     * still STOPPING_VIDEO_RECORDING.
     */
    private CountDownLatch mStopRecordingLatch;

    // Forwards continuous-video focus movement to the focus manager
    private final AutoFocusMoveCallback mAutoFocusMoveCallback = new AutoFocusMoveCallback();

    // The video file that the hardware camera is about to record into
    // (or is recording into.)
    private String mVideoFilename;

    // Current size of the video file being recorded.
    private long mVideoFileLength;

    /**
     * Forces onSharedPreferenceChanged into its full stop, resize and start preview branch even
     * when the preview size has not changed. Only the snapshot-size branch clears it.
     */
    private boolean mRestartPreview = false;

    /**
     * Media rotation sampled when the recorder is set up. It is passed to the recorder as its
     * orientation hint. When it is not a multiple of 180, the stored width and height are swapped,
     * both in the metadata and in the mission control notice.
     */
    private int mMediaRotationAtRecordStart;
    /**
     * UI orientation compensation sampled at the same moment. showPostRecordAlert uses it to
     * rotate the thumbnail shown for approval, so the image matches how the clip was held.
     */
    private int mOrientationCompensationAtRecordStart;

    /**
     * Guards stopVideoRecording, so that two callers (for example the shutter and a recorder info
     * callback) cannot both see the recording state and start two stops.
     */
    protected final Object mVideoRecordingStopLock = new Object();
    
    /**
     * Read from EXTRA_QUICK_CAPTURE in onStart. When it is set, a capture intent returns its
     * result as soon as the clip is saved, without showing the done and retake buttons.
     */
    private boolean mQuickCapture;

    /**
     * Cleared on every initializeRecorder call and set when H263 is requested at 1280x720 or
     * larger. In that case onStartVideoRecording releases audio focus and never starts the
     * recorder.
     */
    private boolean mUnsupportedResolution = false;
    /**
     * When set, onSharedPreferenceChanged restarts the preview and switches back into video mode,
     * then clears both this flag and mRestartPreview.
     */
    private boolean mVideoSnapSizeChanged = false;

    // mAccessibilityHeadphonesHandler is a broadcast receiver that updates whether headphones are
    // connected.  Whether headphones are connected is used to determine whether we should speak
    // information during video capture.
    private BroadcastReceiver mAccessibilityHeadphonesHandler = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A headset plug reports its state as an int extra, where 1 means connected. Plugging
            // in always restores spoken feedback. Unplugging silences it only while a recording is
            // in progress, the only time it is normally kept quiet.
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                mIsHeadsetConnected = (1 == intent.getIntExtra("state", 0));
                if (mIsHeadsetConnected) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableAccessibilityVoiceFeedback();
                        }
                    });
                } else if (isInRecordingState()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disableAccessibilityVoiceFeedback();
                        }
                    });
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())
                    && isInRecordingState()) {
                // A Bluetooth link that drops during recording counts as losing the headset only
                // when the device class advertises the audio service. Other device types leave
                // mIsHeadsetConnected unchanged.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothClass deviceClass = device.getBluetoothClass();
                if (deviceClass.hasService(BluetoothClass.Service.AUDIO)) {
                    mIsHeadsetConnected = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disableAccessibilityVoiceFeedback();
                        }
                    });
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                // A newly connected Bluetooth device with the audio service marks a headset as
                // present and restores spoken feedback, whether or not a recording is under way.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothClass deviceClass = device.getBluetoothClass();
                if (deviceClass.hasService(BluetoothClass.Service.AUDIO)) {
                    mIsHeadsetConnected = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableAccessibilityVoiceFeedback();
                        }
                    });
                }
            }
        }
    };
    /**
     * Tracks whether doOnResume registered the receiver above, so onPause unregisters it only
     * once. Registration happens only when touch exploration is enabled.
     */
    private volatile boolean mAccessibilityHeadphonesHandlerRegistered = false;

    /**
     * Starts out as a thread that was never started, so the first isAlive check in
     * updateRecordingTime is false. It is replaced by a new file-length thread whenever the
     * previous one has finished.
     */
    private Thread mCheckVideoSpaceThread = new Thread();

    /**
     * onCreate installs this handler only when the capabilities provider reports key zoom as
     * unavailable. While a capture intent's finished clip is on screen, it consumes hardware key
     * presses; otherwise it defers to the non-photo key handler.
     */
    private class VideoKeyHandler extends FragmentBase<VideoModel>.NonPhotoModeKeyHandler {

        @Override
        public boolean handleKeyDown(int keyCode, KeyEvent event) {
            // Disable default actions for show/hide mission control upon volume pressed
            if (mIsVideoCaptureIntent && mReviewImageContainer.getVisibility() == View.VISIBLE
                    && isHardwareKeyEvent(keyCode)) {
                return true;
            }
            return super.handleKeyDown(keyCode, event);
        }

        @Override
        public boolean handleKeyUp(int keyCode, KeyEvent event) {
            // Disable default actions for show/hide mission control upon volume pressed
            if (mIsVideoCaptureIntent && mReviewImageContainer.getVisibility() == View.VISIBLE
                    && isHardwareKeyEvent(keyCode)) {
                return true;
            }
            return super.handleKeyUp(keyCode, event);
        }

    }

    /**
     * setCameraParameters registers this callback only when the focus mode is
     * FOCUS_MODE_CONTINUOUS_VIDEO. Focus moves are ignored while paused, while recording and while
     * a clip awaits approval. Otherwise a move start is logged to metrics at once, and the focus
     * UI update and the stop metric are posted to the UI thread.
     */
    private final class AutoFocusMoveCallback implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(final boolean moving, Camera camera) {
            if (mPaused || isInRecordingState() ||
                    (mReviewImageContainer != null && mReviewImageContainer.getVisibility() == View.VISIBLE)) {
                return;
            }
            if (moving) {
                mMetrics.onFocusStart(false);
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFocusManager != null) {
                        // The focus manager is asked to announce the move only when no settings
                        // popup is open and shouldAnnounceForAccessibility agrees at the moment
                        // the runnable executes.
                        mFocusManager.onAutoFocusMoving(moving,
                                (mSettingsControl == null || mSettingsControl.isPopupHidden()) && shouldAnnounceForAccessibility());
                    }

                    if (!moving) {
                        mMetrics.onFocusStop();
                    }
                }
            });
        }
    }

    /**
     * Formats the capture time with the pattern from the video_file_name_format string resource.
     * The result becomes the media store title; with an extension added, it also gives the display
     * name and the generated file path.
     */
    private String createName(long dateTaken) {
        Date date = new Date(dateTaken);
        SimpleDateFormat formatter = new SimpleDateFormat(
                getString(R.string.video_file_name_format));

        return formatter.format(date);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "VideoCamera onAttach, successfully attached to activity:" + activity.getLocalClassName());
    }
    
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        Log.v(TAG, "VideoCamera onActivityCreated() callback");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "VideoCamera onCreateView() callback");
        mMyView = inflateLayoutRoot(inflater, container, getFragmentLayoutId());

        // The capture-intent controls are inflated into control_panel here. This is before the
        // click listeners are registered below, so btn_done, btn_retake, btn_cancel and btn_play
        // exist by the time setOnClickListeners runs.
        if (mIsVideoCaptureIntent) {
            ViewGroup shutterArea =
                    (ViewGroup) findViewById(R.id.control_panel);
            View.inflate(getActivity(),
                    R.layout.video_review_control,
                    shutterArea);
        }

        // The thumbnail, the review buttons and the HDR adorner all route to onClick in this
        // fragment; the mode toggle is wired separately in initializeControlByIntent.
        setOnClickListeners(this, R.id.thumbnail, R.id.btn_done, R.id.btn_retake,
                R.id.btn_cancel, R.id.btn_play, R.id.video_hdr_adorner);

        initializeModeToggler();

        // The base class runs only after this fragment's own views are inflated and wired. Its
        // return value is ignored and mMyView is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        return mMyView;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.video_camera;
    }
    
    @Override
    public synchronized void updateTouchAreas(Rect onscreenPreviewRect) {
        super.updateTouchAreas(onscreenPreviewRect);

        // Applies only to low-quality capture intents. The adorner container is fitted inside the
        // centred preview: each side margin is half of the display space the preview leaves
        // unused, plus a fixed inset.
        if (mIsVideoCaptureIntent && getVideoQualityFromIntent() == CamcorderProfile.QUALITY_LOW) {
            View adornerContainer = findViewById(R.id.adorner_container);
            if (adornerContainer != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adornerContainer
                        .getLayoutParams();

                int adornerContainerMargin = getResources().getDimensionPixelSize(
                            R.dimen.adorner_container_side_margin);
                // Example: a 1280x800 display, a 1067x800 preview and an inset of 10 give marginX
                // 106+10=116 and marginY 0+10=10. The container is then 1067-20=1047 wide and
                // 800-20=780 tall.
                int marginX = (mDisplaySize.x - onscreenPreviewRect.width()) / 2 + adornerContainerMargin;
                int marginY = (mDisplaySize.y - onscreenPreviewRect.height()) / 2 + adornerContainerMargin;

                params.setMargins(marginX, marginY, marginX, marginY);
                params.width = onscreenPreviewRect.width() - 2 * adornerContainerMargin;
                params.height = onscreenPreviewRect.height() - 2 * adornerContainerMargin;

                adornerContainer.setLayoutParams(params);
                adornerContainer.invalidate();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Every click first closes any mission control popups. The view id then selects the
        // action. The HDR adorner acts only when HDR is available and the settings control exists;
        // it closes any open setting popup and turns HDR off.
        if (mMissionControlInterface != null) {
            mMissionControlInterface.onHidePopUps();
        }

        final int id = v.getId();
        if (id == R.id.thumbnail) {
            onThumbnailClicked();
        } else if (id == R.id.btn_done) {
            onReviewDoneClicked();
        } else if (id == R.id.btn_retake) {
            onReviewRetakeClicked(v);
        } else if (id == R.id.btn_cancel) {
            onReviewCancelClicked();
        } else if (id == R.id.btn_play) {
            onReviewPlayClicked();
        } else if (id == R.id.mode_toggle) {
            ((ModeToggleInterface) mModeToggler).animateToggleToCamera();
            modeToggle();
        } else if (id == R.id.switch_camera_control_icon) {
            swapCameras();
        } else if (id == R.id.video_hdr_adorner && mSettingsModel.isVideoHdrAvailable() && mSettingsControl != null) {
            mSettingsControl.dismissSettingPopup();
            mSettingsModel.setVideoHdrEnabled(false);
        }
    }

    private Animation mVidsnapExitAnimation;

    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    /**
     * Constructor of VideoCamera.
     * 
     * @param fragmentEventListener the callback to be called from the fragment
     *            once it is ready
     * @param locationDataProvider the location data provider
     * @param cameraSession the secure session
     * @param cameraDeviceProvider the camera device provider
     * @param cameraOverride the CameraOverride instance
     * @param preferences preferences to override this fragment's own preferences,
     *            or null
     */
    public VideoCamera(FragmentEventListener fragmentEventListener,
            LocationDataManager locationDataProvider, SecureSession cameraSession,
            ICameraModelProvider<VideoModel> cameraDeviceProvider, CameraOverride cameraOverride,
            ComboPreferences preferences, Context context,
            boolean changeModeOnLaunch, com.amazon.camera.activity.Mode previousMode, OrientationModel orientationModel) {
        // All shared dependencies go to the recording base class. Preferences passed in replace
        // the fragment's own only when they are not null.
        super(fragmentEventListener, locationDataProvider, cameraSession, cameraDeviceProvider, cameraOverride, context, changeModeOnLaunch, previousMode,orientationModel);

        // The video handler is installed at construction, so the snapshot and low-power message
        // codes are handled from the start.
        mHandler = new VideoCameraHandler();

        if (preferences != null) {
            mPreferences = preferences;
        }

    }

    public VideoCamera(FragmentEventListener fragmentEventListener,
            LocationDataManager locationDataProvider, SecureSession cameraSession,
            ICameraModelProvider<VideoModel> cameraDeviceProvider, CameraOverride cameraOverride,
            Context context, boolean changeModeOnLaunch, com.amazon.camera.activity.Mode previousMode, OrientationModel orientationModel) {
        // Convenience form that keeps the fragment's own preferences by passing null for them.
        this(fragmentEventListener, locationDataProvider, cameraSession, cameraDeviceProvider,
                cameraOverride, null, context, changeModeOnLaunch, previousMode, orientationModel);
    }

    /**
     * Storage broadcasts. Ejecting media re-checks storage and stops any recording with no saved
     * callback; the clip is still saved, but no thumbnail load or approval screen follows.
     * Mounting refreshes the thumbnail, a scan start shows a wait toast, and a scan end re-checks
     * storage.
     */
    @Override
    protected BroadcastReceiver getMediaActionBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    checkStorage();
                    stopVideoRecording(null);
                } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    checkStorage();
                    refreshThumbnail();
                } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.wait), Toast.LENGTH_LONG).show();
                } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                    checkStorage();
                }
            }
        };
    }

    @Override
    protected String[] getMediaActions() {
        return new String[] {Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_UNMOUNTED,
                Intent.ACTION_MEDIA_SCANNER_STARTED, Intent.ACTION_MEDIA_SCANNER_FINISHED,
                Intent.ACTION_MEDIA_EJECT};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The video key handler replaces the default only when key zoom is unavailable. Otherwise
        // the inherited handler stays in place.
        if (!mFragmentCapabilitiesProvider.isKeyZoomAvailable()) {
            mKeyHandler = new VideoKeyHandler();
        }

        // Cached here for the rest of the fragment's life. Layout inflation, settings and the
        // recording paths all branch on this field.
        mIsVideoCaptureIntent = isVideoCaptureIntent();
    }

    /**
     * Drops every message while the fragment is paused or detached. It handles the two
     * user-message codes itself and passes all other codes to RecordingHandler.
     */
    protected class VideoCameraHandler extends RecordingHandler {

        protected VideoCameraHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            if (mPaused || !isAdded()) {
                return;
            }
            
            switch (msg.what) {

                case SHOW_VIDEOSNAP_CAPPING_MSG:
                case SHOW_LOWPOWER_MODE: {
                    showUserMsg(msg.what);
                    break;
                }
               

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Decides between the capture-intent controls and the normal thumbnail and mode toggle,
        // and sets mModeTogglerContainer, which the recording animations use later.
        initializeControlByIntent();

        mQuickCapture = getIntent().getBooleanExtra(EXTRA_QUICK_CAPTURE, false);

        mVidsnapButton = (ImageView) findViewById(R.id.vidsnap_button);
        mVidsnapButtonContainer = findViewById(R.id.vidsnap_button_container);
        
        mSoftKeyBar =  findViewById(R.id.system_control_panel);
        // The soft key bar shift applies only to capture intents. This class's override of
        // shiftViewsForSoftKeyBar also hides the letterbox.
        if(deviceHasSoftKeybar() && mIsVideoCaptureIntent){
            shiftViewsForSoftKeyBar();
        }
        
        if(mVidsnapButton != null){
            mVidsnapButton.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
    
                    // The snapshot button does nothing while paused, while a snapshot is already
                    // in progress, or when no recording is running.
                    if (mPaused || isCameraInState(CameraStateManager.CameraState.VIDSNAP_IN_PROGRESS) || !isInRecordingState()) {
                        return;
                    }
    
                    // The shutter animation is swapped in only when the drawable has at least one
                    // frame, and takeVideoSnapshot runs either way.
                    AnimationDrawable shutterAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.anim_shutter_photo_capture);
                    if (shutterAnimation != null && shutterAnimation.getNumberOfFrames() > 0) {
                        mVidsnapButton.setImageDrawable(shutterAnimation);
                        shutterAnimation.start();
                    }

                    takeVideoSnapshot();
                }
    
            });
            // Hidden until a recording starts. onStartVideoRecording shows it for normal sessions,
            // and the stop path hides it again.
            mVidsnapButton.setVisibility(View.GONE);
        }

        mVideoHdrAdorner = findViewById(R.id.video_hdr_adorner);

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The listener gives focus back only on a permanent loss; transient losses are ignored.
        // stopVideoRecording and a refused start give up focus themselves.
        mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    mAudioManager.abandonAudioFocus(this);
                }
            }
        };

        mVidsnapEnterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.vidsnap_enter);
        mVidsnapExitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.vidsnap_exit);
        // When recording animations are enabled, the stop path hides the snapshot button by
        // playing this exit animation, and the animation's end callback is what sets the button to
        // GONE.
        mVidsnapExitAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mVidsnapButton != null) {
                    mVidsnapButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    
    /**
     * Besides the base shift, the letterbox bars are hidden so they do not overlap the moved
     * views.
     */
    protected void shiftViewsForSoftKeyBar() {
        super.shiftViewsForSoftKeyBar();
        setLetterboxVisibility(View.GONE);
    }

    /**
     * Builds the preference group from video_preferences for the current camera device.
     * initializeSettingsControl calls it before creating the settings model, so the model reads
     * the fresh group.
     */
    private void loadCameraPreferences() {
        CameraSettings settings = new CameraSettings(this, mCameraDevice);
        mPreferenceGroup = settings.getPreferenceGroup(R.xml.video_preferences);
    }

    @Override
    protected void setToggleableControls() {
        // Rebuilt on every call and exposed as an unmodifiable list. Callers can read which
        // controls toggle, but cannot change the set.
        List<View> toggleable = new ArrayList<View>();
        toggleable.clear();
        toggleable.add(mSettingsControl);
        toggleable.add(mModeToggler);
        toggleable.add(mThumbnailView);
        toggleable.add(mSwitchCameraButton);

        mToggleableControls = Collections.unmodifiableList(toggleable);
    }

    /**
     * Order matters: first the preferences, then the model built from them, then the control
     * initialised with that model. It runs on every resume and after each camera switch, so the
     * settings follow the current camera.
     */
    private void initializeSettingsControl() {
        loadCameraPreferences();

        setUpSettingsModel();

        mSettingsControl = (SettingsControl) findViewById(R.id.settings_control);
        if (mSettingsControl != null) {
            mSettingsControl.initialize(mSettingsModel, mIsVideoCaptureIntent);
        }
    }

    protected void setUpSettingsModel() {
        // devices without a rear-facing camera should not have a camera switch option
        boolean disableCameraSwitch = mCameraOverride.overridesPreview() || mIsVideoCaptureIntent
                || CameraHolder.instance().getBackCameraId() == -1;
        // Besides the missing back camera (id -1), camera switching is also disabled for capture
        // intents and whenever the override supplies its own preview. A new model is created on
        // each call, with this fragment as its listener.
        mSettingsModel = new SettingsModelImpl();
        mSettingsModel.initialize(getActivity(), mPreferenceGroup, true,
                disableCameraSwitch, mIsVideoCaptureIntent, mFragmentCapabilitiesProvider,
                mCameraDevice);
        mSettingsModel.setListener(this);
    }
    
    @Override
    protected boolean shouldDisplayFlashIcon() {
        // While a finished clip's image is visible, the flash icon stays hidden whatever the base
        // rule says.
        return (mReviewImageContainer == null ||
                mReviewImageContainer.getVisibility() != View.VISIBLE) && super.shouldDisplayFlashIcon();
    }

    @Override
    protected void initializeAndDisableCameraSwitchControl() {
        // Skipped entirely while paused. The switch button is made visible only when no clip is
        // awaiting approval, and then the base class applies its own enabled state.
        if (!mPaused) {
            if (mReviewImageContainer == null || mReviewImageContainer.getVisibility() != View.VISIBLE) {
                mSwitchCameraButton.setVisibility(View.VISIBLE);
            }
            super.initializeAndDisableCameraSwitchControl();
        }
    }

    @Override
    public void onShowMissionControl(boolean animate) {
        if (getActivity() == null) {
            return;
        }

        // Uses the mission control capture animation and hides the letterbox before the base class
        // runs. A pending listener from onHideMissionControl would otherwise show the letterbox
        // again when a resize completes, so it is cleared first.
        mCaptureAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.capture_animation_mc_video);
        setLetterboxVisibility(View.GONE);

        super.onShowMissionControl(animate);

        // Make sure the resize animation listener is null
        mResizablePreview.setResizeAnimationCompleteListener(null);

        // now resize to accommodate Mission Control
        resizeToMissionControl(animate);
    }

    /**
     * Resizes the preview frame to accommodate MissionControl.
     *
     * @param animate Should the resize be animated?
     */
    private void resizeToMissionControl(boolean animate) {
        // Keeps the preview's aspect ratio inside the height left between the two offsets and
        // splits the spare width evenly; the margins are passed as top, left, bottom, right.
        // Example: a 1920x1200 display with offsets 100 and 200 leaves height 900; at ratio 1.5
        // the width is 1350, so 570 is removed, 285 on each side.
        int top = mMissionControlInterface.getPreviewViewfinderTopOffset();
        int bottom = mMissionControlInterface.getPreviewViewfinderBottomOffset();
        int windowHeight = mDisplaySize.y - bottom - top;
        int horizontalReductions = (int) (mDisplaySize.x - Math.round(windowHeight * mAspectRatio));
        int left = horizontalReductions / 2;
        int right = left;
        if (animate) {
        	mVidsnapButton.setEnabled(false);
            mResizablePreview.setResizeAnimationCompleteListener(new ResizablePreview.OnResizeAnimationCompleteListener() {
                @Override
                public void onResizeAnimationComplete() {
                	// Enable shutter, once animation is completed.
                	mVidsnapButton.setEnabled(true);
    	        }
            });
            mResizablePreview.animateToMargins(getActivity().getResources().getInteger(R.integer.mc_animation_duration),
                    top, left, bottom, right);
        } else {
            mResizablePreview.setMargins(top, left, bottom, right);
        }
    }

    @Override
    public void onHideMissionControl(boolean animate) {
        // Restores a full-width preview with bars of letterbox height above and below. When
        // animated, the letterbox, the capture animation view size and the snapshot button come
        // back only after the resize finishes, and not at all if the fragment was detached in the
        // meantime.
        if (getActivity() == null) {
            return;
        }
        mCaptureAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.capture_animation);

        super.onHideMissionControl(animate);
        
        int top = (int) getResources().getDimension(R.dimen.letterbox_height);
        int bottom = top;

        if (animate) {
        	mVidsnapButton.setEnabled(false);
            mResizablePreview.setResizeAnimationCompleteListener(new ResizablePreview.OnResizeAnimationCompleteListener() {

                @Override
                public void onResizeAnimationComplete() {
                    if (!isAdded()) {
			        	return;
					}

                    setLetterboxVisibility(View.VISIBLE);
                    
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCaptureAnimationImageView
                            .getLayoutParams();
					layoutParams.setMargins(
							getResources().getDimensionPixelOffset(
									R.dimen.indicator_bar_width), 0,
							getResources().getDimensionPixelOffset(
									R.dimen.indicator_bar_width), 0);

                    layoutParams.width = getResources().getDimensionPixelOffset(
                                R.dimen.photo_preview_width);
                    layoutParams.height = getResources().getDimensionPixelOffset(
                                R.dimen.photo_preview_height);
                    mCaptureAnimationImageView.setLayoutParams(layoutParams);

                    // Enable shutter, once animation is completed.
                    mVidsnapButton.setEnabled(true);
                }

            });
            mResizablePreview.animateToMargins(
                    getActivity().getResources().getInteger(R.integer.mc_animation_duration),
                    top, 0, bottom, 0);
        } else {
            mResizablePreview.setMargins(top, 0, bottom, 0);

            setLetterboxVisibility(View.VISIBLE);
        }
    }

    /**
     * Either letterbox view may be missing from the inflated layout. Each one is changed only if
     * found.
     */
    private void setLetterboxVisibility(int visibility) {
        View letterBoxTop = findViewById(R.id.video_letterbox_top);
        View letterBoxBottom = findViewById(R.id.video_letterbox_bottom);
        
        if (letterBoxTop != null) {
            letterBoxTop.setVisibility(visibility);
        }
        
        if (letterBoxBottom != null) {
            letterBoxBottom.setVisibility(visibility);
        }
    }
    
    @Override
    protected void setOrientationIndicator(int orientation, boolean animation) {
        if (!mPaused) {
            super.setOrientationIndicator(orientation, animation);
            if (mIsVideoCaptureIntent) {
            	// With a flip compensation layout, the review buttons get the angle reduced mod
            	// 180 (270 becomes 90, 180 becomes 0). Without one, they get the full angle. The
            	// snapshot container always gets the full angle.
            	int rotation = (mFlipCompensationLayout ==  null) ? orientation : orientation % 180;
            	mFragmentLayout.rotateView((Rotatable) mReviewDoneButton, rotation, animation);
                mFragmentLayout.rotateView((Rotatable) mReviewRetakeButton, rotation, animation);
                mFragmentLayout.rotateView((Rotatable) mReviewCancelButton, rotation, animation);
            }

            if (mVidsnapButtonContainer != null) {
                mFragmentLayout.rotateView((Rotatable) mVidsnapButtonContainer, orientation, animation);
            }

            // Let the resizable preview respond to the orientation change
            if (mResizablePreview != null) {
                mResizablePreview.setOrientation(orientation, false);
            }
        }
    }

    /**
     * Opens mCurrentVideoUri in any app that handles ACTION_VIEW, using the MIME type derived from
     * the profile's file format. If no such app exists, the failure is only logged.
     */
    private void startPlayVideoActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(mCurrentVideoUri, convertOutputFormatToMimeType(mProfile.fileFormat));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Couldn't view video " + mCurrentVideoUri, ex);
        }
    }

    @OnClickAttr
    public void onThumbnailClicked() {
        // Ignored while recording and during a camera switch, so the gallery cannot open
        // mid-capture.
        if(!isInRecordingState() && !isCameraInState(CameraState.SWITCHING_CAMERA)){
            handleThumbnailClicked();
        }
    }

    @OnClickAttr
    public void onReviewRetakeClicked(View v) {
        // Deletes the finished file and its media row, hides the approval screen, and then
        // restarts the preview and reapplies the preview layout.
        deleteCurrentVideo();
        hidePostRecordAlert();
        startPreview();
        resizeForPreviewAspectRatio();
    }

    @OnClickAttr
    public void onReviewPlayClicked() {
        startPlayVideoActivity();
    }

    @OnClickAttr
    public void onReviewDoneClicked() {
        // Returns RESULT_OK carrying mCurrentVideoUri, which is either the caller's EXTRA_OUTPUT
        // Uri or the new media store row.
        doReturnToCaller(true);
    }

    @OnClickAttr
    public void onReviewCancelClicked() {
        // Any recording in progress is stopped with no saved callback before the caller receives
        // RESULT_CANCELED. When nothing is recording, the stop call only releases the recorder.
        stopVideoRecording(null);
        doReturnToCaller(false);
    }

    @Override
    protected void onStopVideoRecording()
    {
        // User and size-limit stops come through here and pass false for wasLimitReached. Only the
        // duration limit passes true.
        onStopVideoRecording(false);
    }

    /**
     * Builds the saved callback that decides what follows a saved clip. Quick capture returns
     * straight to the caller. Other capture intents turn the torch and flash off and show the done
     * and retake screen. Normal sessions load a new thumbnail.
     */
    private void onStopVideoRecording(boolean wasLimitReached) {
        // Spoken feedback was silenced at start only without a headset and with touch exploration
        // on; the same test decides whether to restore it now.
        if(!mIsHeadsetConnected && mTouchToExploreInfoProvider.isTouchToExploreEnabled()){
            enableAccessibilityVoiceFeedback();
        }

        VideoSavedListener listener = new VideoSavedListener() {

            @Override
            public void onVideoSaved() {

                if (mIsVideoCaptureIntent) {
                    if (mQuickCapture) {
                        doReturnToCaller(true);
                    } else {
                        // turn off torch and set the flash mode back to off
                        immediatelyDisableTorch();
                        mFlashIndicatorControlView.setFlashControl("off");
                        if (mSettingsModel != null) {
                            mSettingsModel.setFlashMode("off");
                        }
                        showPostRecordAlert();
                    }
                } else {
                    getThumbnail();
                }
            }
        };

        // The chrome restores below run right after the stop is requested, without waiting for the
        // recorder to finish. They undo what setTopBar hid at start.
        stopVideoRecording(listener, wasLimitReached);

        if (mFragmentCapabilitiesProvider.shouldHideSetting()) {
            if (mSettingsModel != null && mSettingsModel.hasSettingsMenuItems()) {
                if (mSettingsControl != null) {
                    mSettingsControl.setVisibility(View.VISIBLE);
                }
                if (mFragmentCapabilitiesProvider.showVideoRecordingAnimation() && mSettingsControl != null) {
                    mSettingsControl.startAnimation(mTopChromeIconEnterAnimation);
                }
            }
        }

        if (!mIsVideoCaptureIntent && mFragmentCapabilitiesProvider.shouldHideBackDuringRecording() &&
            mBackButton != null) {
            mBackButton.setVisibility(View.VISIBLE);
        }

        if(mFragmentCapabilitiesProvider.shouldHideImageWellDuringRecording() && mThumbnailView != null){
            mThumbnailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onShutterButtonClick() {

        // The shutter toggles. When recording, it logs stop metrics (plus an HDR metric when HDR
        // is on) and stops; otherwise it starts. Both need the fragment not to be paused and the
        // state manager to allow the video shutter.
        if( !mPaused && mCameraStateManager.doesCurrentCameraStateAllowVideoShutter() ) {
            collapseCameraControls();

            boolean stop = isInRecordingState();
            boolean isHwButtonPress = mShutterButton.getHwButtonPress();
            if (stop) {
                tlog.l(tlog.getTraceId("E2EVideoStop"), 1, 0, 0, 0);
                mMetrics.onShutterButtonClickedForStopRecording(mCameraId, isHwButtonPress);
                mMetrics.onStopRecording(mCameraId);
                if (isVideoHdrEnabled()) {
                    mMetrics.onRecordHdrVideo();
                }
                onStopVideoRecording();
            } else {
                tlog.l(tlog.getTraceId("E2EVideoStart"), 1, 0, 0, 0);
                mMetrics.onShutterButtonClicked(mCameraId, isHwButtonPress);
                onStartVideoRecording();
            }
        }
    }
    
    private void qcomReadVideoPreferences() {
        // Touch AF/AE is switched on in the device whenever it is supported. mTouchAfAeFlag stays
        // false, however, while a finished clip's image is shown, so touches there do not focus.
        if (mCameraDevice.supportsTouchAfAe()) {
            // Enable TOUCH_AE mode by default 
            mCameraDevice.enableTouchAfAe();
            // Touch AF/AE stays off while the review image is shown
            if (mReviewImageContainer != null &&
                    mReviewImageContainer.getVisibility() == View.VISIBLE) {
                mTouchAfAeFlag = false;
            } else {
                mTouchAfAeFlag = true;
            }
        } else {
            // Not using TOUCH_AE
             mTouchAfAeFlag = false;
        }
    }

    /**
     * Adds the HDR adorner to the base indicators and ties its visibility to isVideoHdrEnabled.
     */
    protected void updateOnScreenIndicators() {
        super.updateOnScreenIndicators();

        if (mVideoHdrAdorner != null) {
            if (isVideoHdrEnabled()) {
                mVideoHdrAdorner.setVisibility(View.VISIBLE);
            } else {
                mVideoHdrAdorner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns Integer.MIN_VALUE when the intent has no EXTRA_VIDEO_QUALITY. When the extra is
     * present, 0 selects QUALITY_LOW and every other value selects QUALITY_HIGH.
     */
    private int getVideoQualityFromIntent() {
        int qualityValue = Integer.MIN_VALUE;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
            int extraVideoQuality = intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            if (extraVideoQuality == 0) {
                qualityValue = CamcorderProfile.QUALITY_LOW;
            } else {
                qualityValue = CamcorderProfile.QUALITY_HIGH;
            }
        }
        return qualityValue;
    }

    @Override
    protected int getVideoQuality() {
        // A quality from the intent replaces the device default whenever the extra is present.
        int videoQuality = mCameraDevice.getDefaultVideoQuality();

        int qualityFromImageCaptureIntent = getVideoQualityFromIntent();
        if (Integer.MIN_VALUE != qualityFromImageCaptureIntent) {
            videoQuality = qualityFromImageCaptureIntent;
        }
        
        return videoQuality;
    }
    
    /**
     * HDR never applies to capture intents, and it needs an open camera device before the
     * preferences are consulted.
     */
    private boolean isVideoHdrEnabled() {
        return !mIsVideoCaptureIntent && mCameraDevice != null && mCameraDevice.isVideoHdrEnabled(mPreferences);
    }

    @Override
    protected void readVideoPreferences() {
        super.readVideoPreferences();

        // A video quality requested by the intent uses the profile's codecs;
        // otherwise the encoders come from the preferences.
        Intent intent = getIntent();
        if (intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
            mVideoEncoder = mProfile.videoCodec;
            mAudioEncoder = mProfile.audioCodec;
        } else {
            mVideoEncoder = mCameraDevice.getVideoEncoder(mPreferences);
            mAudioEncoder = mCameraDevice.getAudioEncoder(mPreferences);
        }

        // A low-quality capture intent gets the 30 s cap and a countdown even if it also names a
        // duration limit. Otherwise EXTRA_DURATION_LIMIT, given in seconds, is turned into
        // milliseconds, so 15 gives 15000. With neither, this method leaves the cap as it was.
        if (mVideoQuality == CamcorderProfile.QUALITY_LOW && mIsVideoCaptureIntent) {
            mMetrics.onLowQualityVideoIntent();
            mMaxVideoDurationInMs = LOW_QUALITY_TIME_LIMIT;

            mShouldCountDown = true;
        } else if (intent.hasExtra(MediaStore.EXTRA_DURATION_LIMIT)) {
            mMetrics.onVideoDurationIntent();

            // A missing value reads as 0 seconds and so yields 0 ms.
            int seconds = intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0);

            mMaxVideoDurationInMs = seconds * 1000;
            mShouldCountDown = true;
        }
        // The preview size and the touch AF/AE flag are recomputed after the encoders and limits
        // on every preference read, including those triggered by settings changes.
        setDesiredPreviewSize();
        qcomReadVideoPreferences();
    }

    @Override
    protected boolean getDefaultShouldTimerCountDown() {
        // Countdown is off by default. readVideoPreferences turns it on only for capture intents
        // that limit the clip's length.
        return false;
    }

    private void resizeForPreviewAspectRatio() {
        // Capture intents centre the preview; with a soft key bar they use no gravity instead, and
        // low-quality intents also drop the letterbox. Normal sessions centre it only
        // horizontally. The ratio comes from the profile frame, so 1920x1080 gives about 1.78.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPreviewFrameLayout.getLayoutParams();
        if (mIsVideoCaptureIntent) {
            if (mVideoQuality == CamcorderProfile.QUALITY_LOW) {
                setLetterboxVisibility(View.GONE);
            }
            // Support persistent softkey bar
            if(deviceHasSoftKeybar() && mIsVideoCaptureIntent){
                layoutParams.gravity = Gravity.NO_GRAVITY;
            } else {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            }
            layoutParams.topMargin = 0;
        } else {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        mPreviewFrameLayout.setLayoutParams(layoutParams);
        setPreviewFrameLayoutAspectRatio((double) mProfile.videoFrameWidth / mProfile.videoFrameHeight);
    }

    @Override
    protected void setPreviewFrameLayoutAspectRatio(double ratio) {
        super.setPreviewFrameLayoutAspectRatio(ratio);
	// A new ResizablePreview is built on every ratio change. This also drops any resize completion
	// listener set on the previous instance.
	mResizablePreview = new ResizablePreview(mPreviewFrameLayout, mDisplaySize, getActivity().getBaseContext());
    }

    @Override
    protected void doOnResume() {
        super.doOnResume();

        // Nothing is set up if opening the camera failed or the camera is disabled.
        if (mOpenCameraFail || mCameraDisabled)
          return;

        // For a capture intent with video unavailable, this shows a dialog whose OK cancels and
        // finishes the activity.
        checkVideoRecordingAvailability();

        resizeReviewImageForAspectRatio();

        // The recording timer switches to its low-res or hi-res intent layout according to the
        // quality resolved for this session.
        if (mIsVideoCaptureIntent) {
            if (mVideoQuality == CamcorderProfile.QUALITY_LOW) {
                mVideoRecordingTimer.enableLowResIntentMode();
            } else {
                mVideoRecordingTimer.enableHiResIntentMode();
            }
        }

        // Settings are rebuilt on every resume from the current camera device. The preview is then
        // started unless a capture intent already has a finished clip on screen.
        initializeSettingsControl();

        // Start the preview if it is not started.
        if (!mIsVideoCaptureIntent || !mVideoIntentCaptureComplete) {
            startPreview();
        }

        resizeForPreviewAspectRatio();

        mMetrics.onCameraReady();
        mFragmentEventListener.onCameraReady(mCameraId);

        tlog.l(tlog.getTraceId("E2EModeTransition"), 0,1,0,0);

        // Init UI
        showVideoSnapshotUI(false);

        if(!mIsVideoCaptureIntent) {
            refreshThumbnail(false);
        }

        // Close dialogs only after camera becomes usable
        PopupManager.getInstance(getActivity()).notifyShowPopup(null);

        // A new namer is created on every resume. onPause finishes and clears it, and
        // addVideoToMediaStore uses it to reserve each clip's Uri.
        mVideoNamer = new VideoNamer();

        // The same receiver is registered three times, each with a single-action filter. The
        // single unregisterReceiver call in onPause removes all three registrations.
        if (!mAccessibilityHeadphonesHandlerRegistered && mTouchToExploreInfoProvider.isTouchToExploreEnabled()) {
            getActivity().registerReceiver(mAccessibilityHeadphonesHandler, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            getActivity().registerReceiver(mAccessibilityHeadphonesHandler, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
            getActivity().registerReceiver(mAccessibilityHeadphonesHandler, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
            mAccessibilityHeadphonesHandlerRegistered = true;      
        }

        if(!mIsHeadsetConnected){
            // Without a headset, asynchronous announcements pause for 7000 ms and come back only
            // if shouldAnnounceForAccessibility still holds then. The video behaviour announcement
            // is posted one second later, and onPause cancels it.
            mAccessibilityManager.disableAsyncAnnouncementsTemporarily(7000, new AccessibilityAsyncAnnouncementManager.ShouldReenableTest(){
                public boolean shouldReenableAfterDelay(){
                    return shouldAnnounceForAccessibility();
                }
            });

            mHandler.postDelayed(mVideoAnnounceRunnable, 1000);
        }
        
        // Flash controls are initialised after the preview and settings exist, and the UI
        // orientation is applied last.
        initializeAllFlashControls();
        // Set the UX to the correct orientation.
        updateUxDisplayOrientation();
    }

    @Override
    protected void startPreview() {
        Log.v(TAG, "startPreview");

        super.startPreview();
        View modeSwitchAnimatedView = findViewById(R.id.video_mode_switch_view);
        // The mode-switch animation is registered only when the provider enables it, this start
        // asked for it, and the view exists. Otherwise an existing view is hidden.
        if(mFragmentCapabilitiesProvider.showModeSwitchAnimation() && mPlayAnimationOnStart &&
           modeSwitchAnimatedView != null) {
            registerModeSwitchAnimationOnSurfaceShown(R.id.video_mode_switch_view);
        } else if(modeSwitchAnimatedView != null){
            modeSwitchAnimatedView.setVisibility(View.GONE);
        }

        tlog.l(tlog.getTraceId("VideoStarted"));
    }
    
    @Override
    public void cancelAutoFocus() {
        // Autofocus is not cancelled while the preview is stopped or starting, or during recording
        // or a snapshot.
        if (!isCameraInState(CameraState.PREVIEW_STOPPED,
                CameraState.PREVIEW_STARTING, CameraState.RECORDING_VIDEO,
                CameraState.VIDSNAP_IN_PROGRESS)) {

            super.cancelAutoFocus();
        }
    }

    protected void closeCamera() {
        Log.v(TAG, "closeCamera");
        super.closeCamera();
    }

    @Override
    public void onPause() {
        // All of onPause runs under mPausedLock. The snapshot thread and the picture callback take
        // the same lock, so they see mPaused before the camera closes. A running recording is
        // stopped, and because mPaused is already set, stopVideoRecording waits for the device and
        // closes the camera itself. A stop already in flight is awaited on the latch before
        // closing.
        synchronized (mPausedLock) {
            mPaused = true;
            Log.v(TAG, "Video onPause, stopping recording and closing camera");

            if (isInRecordingState()) {
                immediatelyDisableTorch();
                onStopVideoRecording();
            } else if (isCameraInState(CameraState.STOPPING_VIDEO_RECORDING)) {
                try {
                    // Blocks until a stop callback counts down. If interrupted, it restores the
                    // interrupt flag and goes on to close the camera.
                    mStopRecordingLatch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                // Don't call this until after the stop recording thread has
                // completed.
                closeCamera();
            } else {
                closeCamera();
            }

            // Cleanup after the camera: the caller's descriptor, the namer, the media receiver and
            // the keep-screen-on state.
            closeVideoFileDescriptor();
            clearVideoNamer();

            unregisterMediaActionReceiver();
            resetScreenOn();

            if (mSettingsControl != null) {
                mSettingsControl.dismissSettingPopup();
            }
            
            // Resets the pending camera switch id to -1 while paused.
            mPendingSwitchCameraId = -1;
            
            if (mAccessibilityHeadphonesHandlerRegistered) {
                getActivity().unregisterReceiver(mAccessibilityHeadphonesHandler);
                mAccessibilityHeadphonesHandlerRegistered = false;
            }
            mHandler.removeCallbacks(mVideoAnnounceRunnable);

            super.onPause();
            
            // Focus messages are cleared after the base pause has run.
            if (mFocusManager != null) {
                mFocusManager.removeMessages();
            }
        }
    }

    private boolean isVideoCaptureIntent() {
        String action = getIntent().getAction();
        return MediaStore.ACTION_VIDEO_CAPTURE.equals(action);
    }

    /**
     * On success the result carries mCurrentVideoUri; on cancel an empty intent goes back. The
     * activity finishes either way.
     */
    private void doReturnToCaller(boolean valid) {
        Intent resultIntent = new Intent();
        int resultCode;
        if (valid) {
            resultCode = Activity.RESULT_OK;
            resultIntent.setData(mCurrentVideoUri);
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        setResultEx(resultCode, resultIntent);
        getActivity().finish();
    }
    
    /**
     * Prepares the device recorder for one recording. It decides the output (the caller's
     * descriptor or a generated temp file), the size cap, and the info listener that reacts to
     * limits. It does nothing if there is no camera device.
     */
    private void initializeRecorder() {
        Log.v(TAG, "initializeRecorder");
        
        if (mCameraDevice == null) {
            return;
        }

        Intent intent = getIntent();
        Bundle myExtras = intent.getExtras();

        int width = mProfile.videoFrameWidth;
        int height = mProfile.videoFrameHeight;

        mUnsupportedResolution = false;

        // The H263 encoder is not used for 720p and larger resolutions
        if (mVideoEncoder == MediaRecorder.VideoEncoder.H263
                && width >= 1280 && height >= 720) {
            // The user sees a toast. onStartVideoRecording reads mUnsupportedResolution and skips
            // starting the recorder.
            mUnsupportedResolution = true;
            Toast.makeText(getActivity(), R.string.error_app_unsupported,
                    Toast.LENGTH_LONG).show();
        } else {

            long requestedSizeLimit = 0;
            // Any descriptor left from a previous recording is closed before a new one may be
            // opened.
            closeVideoFileDescriptor();
            if (mIsVideoCaptureIntent && myExtras != null) {
                Uri saveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);

                // An app-private EXTRA_OUTPUT is refused and no descriptor is opened. The clip is
                // then recorded to a generated temp file, but addVideoToMediaStore skips it, and
                // the saved callback never runs.
                if (saveUri != null && Util.isAppPrivateUri(getActivity(), saveUri)) {
                    mVideoCaptureIntentIsValid = false;
                } else if (saveUri != null) {
                    try {
                        mVideoFileDescriptor = mContentResolver.openFileDescriptor(saveUri, "rw");
                        mCurrentVideoUri = saveUri;
                        mVideoCaptureIntentIsValid = true;
                    } catch (FileNotFoundException ex) {
                        Log.e(TAG, ex.toString());
                        mVideoCaptureIntentIsValid = false;
                    }
                } else {
                    // With no EXTRA_OUTPUT, a capture intent's clip goes through the media store
                    // like a normal recording.
                    mVideoCaptureIntentIsValid = true;
                }
                // getLong returns 0 when the extra is absent, and the size check below treats 0 as
                // no request.
                requestedSizeLimit = myExtras.getLong(MediaStore.EXTRA_SIZE_LIMIT);
            } else {
                mVideoCaptureIntentIsValid = true;
            }

            // The profile carries the chosen codec and the duration cap into
            // initializeMediaRecorder.
            mProfile.videoCodec = mVideoEncoder;
            mProfile.duration = mMaxVideoDurationInMs;
            Log.v(TAG, "Audio Encoder type" + mAudioEncoder);
            Log.v(TAG, "Video Encoder type" + mVideoEncoder);

            Location loc = mLocationDataManager.getCurrentLocation();
            // Rotation and UI compensation are sampled now, so the metadata and the approval image
            // match the start of the clip even if the device turns during recording.
            mMediaRotationAtRecordStart = mOrientationModel.getMediaRotation(mCameraId);
            mOrientationCompensationAtRecordStart = getOrientationCompensation();
            
			checkStorage();
            // The file size cap keeps LOW_STORAGE_THRESHOLD bytes (20 MiB) of storage free. For
            // example, with 500 MiB available the recorder may write at most 480 MiB.
            long maxFileSize = mStorageProvider.getAvailableSpace() -
                    StorageConstants.LOW_STORAGE_THRESHOLD;

            // the MediaRecorder should stop automatically if the file
            // size hits a threshold.
            //
            // if we are running in a video capture intent, or the user
            // has specifically requested a restriction on the size of the
            // output video, set the maximum file size appropriately.
            boolean appRequestedMaxFileSize = false;
            // A caller's size limit is used only when it is positive and below the storage cap.
            // Example: with a 480 MiB cap, a 50 MiB request gives 50 MiB and the no-restart
            // listener, while a 600 MiB request is ignored.
            if ((requestedSizeLimit > 0) && (requestedSizeLimit < maxFileSize)) {
                maxFileSize = requestedSizeLimit;
                appRequestedMaxFileSize = true;
            }
            
            MediaRecorder.OnInfoListener infoListener;
            if (mIsVideoCaptureIntent || appRequestedMaxFileSize) {
                // for video capture intent, the code finishes the activity if max size has been
                // reached, and this class should use NoRestartInfoListener
                infoListener = new VideoCamera.NoRestartInfoListener();
            } else {
                // If we're not capturing an intent, and MAX_FILE_SIZE hasn't been met, we
                // should use the listener that restarts recording if we run to file size limit.
                infoListener = new VideoCamera.RestartRecordingInfoListener();
            }
            
            // A temp file name is generated only when there is no caller descriptor. Otherwise
            // mVideoFilename keeps its current value, which releaseMediaRecorder clears after
            // every stop.
            if (mVideoFileDescriptor == null) {
                generateVideoFilename(mProfile.fileFormat);
            } 
            
            mCameraDevice.initializeMediaRecorder(mProfile,
            									  loc,
            									  mMediaRotationAtRecordStart,
            									  mVideoFileDescriptor,
            									  mVideoFilename,
            									  maxFileSize);

            Log.i(TAG, "Media Recorder set Orientation Hint: " + mMediaRotationAtRecordStart);

            mCameraDevice.setOnErrorListener(this);
            mCameraDevice.setOnInfoListener(infoListener);

            // Reset so that the background size check starts from zero for this recording.
            mVideoFileLength = 0;
        }
    }
    
    /**
     * Hands the file name to the device release and then forgets it. Callers that still need the
     * name copy it first, as both stop paths do.
     */
    private void releaseMediaRecorder() {
        if (mCameraDevice != null) {
            mCameraDevice.releaseMediaRecorder(mVideoFilename);
        }
        mVideoFilename = null;
    }
    
    private void generateVideoFilename(int outputFileFormat) {
        // Values are rebuilt for every recording, sized for seven columns. The recorder writes to
        // the intended final path with .tmp appended.
        String mime = convertOutputFormatToMimeType(outputFileFormat);

        mCurrentVideoValues = new ContentValues(7);
        updateTimeDependentContentValues();

        // Note that mCurrentVideoValues may have a different file extension
        // than mVideoFilename (.tmp) until the video has been finalized.
        String tmpPath = mCurrentVideoValues.get(Video.Media.DATA) + ".tmp";

        mCurrentVideoValues.put(Video.Media.MIME_TYPE, mime);

        // For 90 and 270 degree rotations, width and height are swapped. A 1920x1080 profile held
        // at 90 is therefore stored as 1080 wide, 1920 high, resolution 1080x1920.
        if (mMediaRotationAtRecordStart % 180 != 0) {
            mCurrentVideoValues.put(Video.Media.WIDTH, mProfile.videoFrameHeight);
            mCurrentVideoValues.put(Video.Media.HEIGHT, mProfile.videoFrameWidth);
            mCurrentVideoValues.put(Video.Media.RESOLUTION,
                    Integer.toString(mProfile.videoFrameHeight) + "x" +
                    Integer.toString(mProfile.videoFrameWidth));
        } else {
            mCurrentVideoValues.put(Video.Media.WIDTH, mProfile.videoFrameWidth);
            mCurrentVideoValues.put(Video.Media.HEIGHT, mProfile.videoFrameHeight);
            mCurrentVideoValues.put(Video.Media.RESOLUTION,
                    Integer.toString(mProfile.videoFrameWidth) + "x" +
                    Integer.toString(mProfile.videoFrameHeight));
        }

        Location loc = mLocationDataManager.getCurrentLocation();

        // Latitude and longitude are added only when a location fix exists.
        if (loc != null) {
            mCurrentVideoValues.put(Video.Media.LATITUDE, loc.getLatitude());
            mCurrentVideoValues.put(Video.Media.LONGITUDE, loc.getLongitude());
        }

        mVideoFilename = tmpPath;

    }

    private void updateTimeDependentContentValues() {
        // Called when the temp name is made and again at save time, so the title, date taken and
        // final path reflect the save time. The final file name can therefore differ from the temp
        // file's base name.
        long current = System.currentTimeMillis();
        String title = createName(current);
        String ext = convertOutputFormatToFileExt(mProfile.fileFormat);
        String displayName = title + ext;
        String path = mStorageProvider.generateVideoFilePath(title, ext);

        mCurrentVideoValues.put(Video.Media.TITLE, title);
        mCurrentVideoValues.put(Video.Media.DISPLAY_NAME, displayName);
        mCurrentVideoValues.put(Video.Media.DATE_TAKEN, current);
        mCurrentVideoValues.put(MediaStore.MediaColumns.DATA, path);
    }

    protected boolean addVideoToMediaStore() {
        // Add video to the media store unless we are in video capture intent
        // and we don't have a valid video capture intent Uri.
        boolean addSuccess = false;
        // Capture intents whose output Uri was refused are skipped, and false is returned, which
        // suppresses the saved callback.
        if (!mIsVideoCaptureIntent || mVideoCaptureIntentIsValid) {
            mCurrentVideoValues.put(MediaStore.Video.Media.SIZE, new
                    File(mCurrentVideoFilename).length());
            updateTimeDependentContentValues();

            // The namer reserves the row before the duration is read. Any exception below clears
            // the Uri and file name and returns false.
            mVideoNamer.prepareUri(mContentResolver, mCurrentVideoValues);
            try {
                 long duration = getDuration(mCurrentVideoFilename);
                 if (duration > 0) {
                     mCurrentVideoValues.put(Video.Media.DURATION, duration);
                 } else {
                     Log.w(TAG, "Video duration <= 0 : " + duration);
                 }

                 mCurrentVideoUri = mVideoNamer.getUri();

                 String finalPath = mCurrentVideoValues.getAsString(MediaStore.Video.Media.DATA);
                 // The temp file is renamed to the DATA path. A null result means the rename
                 // failed, and mCurrentVideoFilename then stays at the temp path.
                 finalPath = mStorageProvider.renameTempVideoToFinalFilePath(
                         mCurrentVideoFilename, finalPath);
                 if (finalPath != null) {
                     mCurrentVideoFilename = finalPath;
                 } else {
                     Log.e(TAG, "Failed to rename video while trying to add it to the mediastore");
                 }

                 // The completed values are written into the reserved row, and then the secure
                 // session, a NEW_VIDEO broadcast and mission control are told about the clip.
                 mContentResolver.update(mCurrentVideoUri, mCurrentVideoValues, null, null);
                 getSecureSession().onNewContent(mCurrentVideoUri);
                 getActivity().sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", mCurrentVideoUri));
                 notifyMissionControlOfNewVideo(duration);
                 addSuccess = true;
             } catch (Exception e) {
                 Log.e(TAG, "failed to add video to media store", e);
                 mCurrentVideoUri = null;
                 mCurrentVideoFilename = null;
             } finally {
                 if (mCurrentVideoUri != null)
                     Log.v(TAG, "Current video URI: " + mCurrentVideoUri);
             }
        }

        return addSuccess;
    }

    private void notifyMissionControlOfNewVideo(long duration) {
        // Width and height follow the same 180-degree swap rule as the stored metadata. The date
        // comes from DATE_TAKEN, set by the last time refresh.
        if (mMissionControlInterface != null) {
            final int width = mMediaRotationAtRecordStart % 180 == 0 ? mProfile.videoFrameWidth
                    : mProfile.videoFrameHeight;
            final int height = mMediaRotationAtRecordStart % 180 == 0 ? mProfile.videoFrameHeight
                    : mProfile.videoFrameWidth;
            mMissionControlInterface.onVideoTaken(new File(mCurrentVideoFilename), duration,
                    width, height, new Date(mCurrentVideoValues.getAsLong(Video.Media.DATE_TAKEN)),
                    mOrientationModel.getOrientation(), mCurrentVideoUri);
        }
    }

    private void deleteCurrentVideo() {
        // The media row is deleted only when a file name is known. Storage is re-checked in every
        // case.
        if (mCurrentVideoFilename != null) {
            deleteVideoFile(mCurrentVideoFilename);
            mCurrentVideoFilename = null;
            if (mCurrentVideoUri != null) {
                mContentResolver.delete(mCurrentVideoUri, null, null);
                mCurrentVideoUri = null;
            }
        }
        checkStorage();
    }

    private void deleteVideoFile(String fileName) {
        Log.v(TAG, "Deleting video " + fileName);
        File f = new File(fileName);
        if (!f.delete()) {
            Log.v(TAG, "Could not delete " + fileName);
        }
    }

    private void getAudioFocus() throws AudioFocusException {
        // Asks for transient focus on the music stream. Anything other than a grant throws, and
        // onStartVideoRecording turns that into a dialog and an abandoned start.
        final int result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "Video camera couldn't get audio focus, other app's sound may still be playing");
            throw new AudioFocusException();
        }
    }

    private static class AudioFocusException extends Exception {
    }
    

    /**
     * Used for capture intents or when the caller capped the size. Reaching the size limit only
     * ends the recording.
     */
    private class NoRestartInfoListener extends AbstractInfoListener { 
        @Override
        protected void handleMaxFileSizeReached() { 
            // nothing to do; onInfo has already stopped the recording
        }
    }

    /**
     * Used for ordinary sessions. After a size-limit stop, once the device is idle, a new
     * recording starts in a fresh file.
     */
    private class RestartRecordingInfoListener extends AbstractInfoListener { 
        @Override
        protected void handleMaxFileSizeReached() {
            mCameraDevice.waitForIdle();
            onStartVideoRecording();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.e(TAG, "MediaRecorder error. what=" + what + ". extra=" + extra);
        // Only MEDIA_RECORDER_ERROR_UNKNOWN stops the recording and re-checks storage; other codes
        // are only logged.
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            stopVideoRecording(null);
            checkStorage();
        }
    }

    private abstract class AbstractInfoListener implements MediaRecorder.OnInfoListener { 
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            Log.w(TAG, "MediaRecorder info. what = " + what + " and extra = " + extra);
            // Only the duration and file size limits stop the recording. Only MAX_DURATION_REACHED
            // is reported as a reached limit, which passes true through to the idle UI.
            if (isInRecordingState()) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    mMetrics.onLimitReachedStopRecording(mCameraId);
                    onStopVideoRecording(true);
                } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    onStopVideoRecording();
                }
            }

            // The low storage alert takes priority. When storage is low, handleMaxFileSizeReached
            // is not called, so no new recording starts.
            if (isStorageLow()) {
                showLowStorageAlert();
            } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {

                handleMaxFileSizeReached();
            }

        }
        

        // implemented by RestartRecordingInfoListener and NoRestartInfoListener
        protected abstract void handleMaxFileSizeReached(); 
    }

    private void setTopBar() {
        // Hides chrome while recording, each piece only as the capabilities provider allows:
        // settings (animated out when recording animations are on), the thumbnail and the back
        // button. The stop path restores them.
        if (mFragmentCapabilitiesProvider.shouldHideSetting()) {
            if (mFragmentCapabilitiesProvider.showVideoRecordingAnimation()) {
                mTopChromeIconExitAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mSettingsControl != null) {
                            mSettingsControl.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                if (mSettingsControl != null) {
                    mSettingsControl.startAnimation(mTopChromeIconExitAnimation);
                }
            } else {
                if (mSettingsControl != null) {
                    mSettingsControl.setVisibility(View.GONE);
                }
            }
        }

        if(mFragmentCapabilitiesProvider.shouldHideImageWellDuringRecording() && mThumbnailView != null){
            mThumbnailView.setVisibility(View.GONE);
        }

        if (mFragmentCapabilitiesProvider.shouldHideBackDuringRecording() &&
           mBackButton != null) {
           mBackButton.setVisibility(View.GONE);
        }
    }
    
    private void disableAccessibilityVoiceFeedback(){
        // Replaces content descriptions with a non-breaking space and marks the timer as
        // unimportant, so a screen reader says nothing while recording without a headset.
        // enableAccessibilityVoiceFeedback restores the same set of views.
        mFlashIndicatorControlView.setSilenceAccessibility(true);
        mShutterButton.setContentDescription("\u00A0");
        if(mVidsnapButton != null){
            mVidsnapButton.setContentDescription("\u00A0");            
        }
        
        if(mHomeButton != null) {
            mHomeButton.setContentDescription("\u00A0");
        }
        
        if(mReviewCancelButton != null){
            mReviewCancelButton.setContentDescription("\u00A0");
        }
        
        mVideoRecordingTimer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mCameraRenderingSurface.setContentDescription("\u00A0");
        mAccessibilityManager.disableAsyncAnnouncements();
    }
    
    private void enableAccessibilityVoiceFeedback(){
        mFlashIndicatorControlView.setSilenceAccessibility(false);
        mShutterButton.setContentDescription(getResources().getString(R.string.accessibility_video_start));
        if(mVidsnapButton != null){
            mVidsnapButton.setContentDescription(getResources().getString(R.string.accessibility_vidsnap));
        }
        
        if(mHomeButton != null) {
            mHomeButton.setContentDescription(getResources().getString(R.string.accessibility_home));
        }
        
        if(mReviewCancelButton != null){
            mReviewCancelButton.setContentDescription(getString(R.string.accessibility_cancel));
        }
        
        mVideoRecordingTimer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        mCameraRenderingSurface.setContentDescription(getResources().getString(R.string.accessibility_viewfinder));
        mAccessibilityManager.enableAsyncAnnouncements();
    }

    /**
     * It gives up on low storage or when audio focus is refused. Otherwise it hides chrome, clears
     * the Uri, reapplies override parameters, prepares the recorder, starts it asynchronously, and
     * switches the UI and state to RECORDING_VIDEO. The state changes before the recorder
     * confirms; a failed start is set back to IDLE by the callback.
     */
    protected void onStartVideoRecording() {
        Log.i(TAG, "startVideoRecording");

        if(mIsHeadsetConnected){
            mShutterButton.announceForAccessibility(getResources().getString(R.string.accessibility_video_start_announce));
        }
        
        // The capture attempt is flagged before any early return, so refused starts are counted
        // too.
        mMediaCaptureActivityMetric.flagMediaCaptureAttempt();
        mVideoIntentCaptureComplete = false;

        if (isStorageLow()) {
            showLowStorageAlert();
            Log.v(TAG, "Storage issue, ignore the start request");
        } else {
            if (isInRecordingState()) {
                Log.e(TAG, "Camera is currently recording.");
            }
            
            try {
                getAudioFocus();
            } catch (AudioFocusException e) {
                showAudioFocusFailureDialog();
                return;
            }

            setBottomBarTransparent();
            setTopBar();

            mFocusManager.updateFocusUI();
            mFocusManager.disableTTFTimeout();

            // Cleared so that a Uri from an earlier clip is not returned or thumbnailed if this
            // recording never saves.
            mCurrentVideoUri = null;
            
            if (!mIsVideoCaptureIntent) {
                mCameraOverride.onCaptureStarted();
                // When the override supplies camera parameters, they are applied and the preview
                // is restarted through the raw camera before recording.
                if (mCameraOverride.requestsToOverrideCameraParameters()) {
                    setCameraParameters();
                    mCameraDevice.stopPreview();
                    // Start the preview again
                    mCameraDevice.getCamera().startPreview();
                }
            }

            // initializeRecorder may set mUnsupportedResolution, which the next check reads.
            initializeRecorder();

            if (mUnsupportedResolution == true) {
                Log.e(TAG, "Unsupported Resolution according to target");
                // The focus acquired above is given back, because no recording will start.
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            } else {
                startMediaRecorder();

                updateMissionControlStatusForRecord();
                
                // Camera switching and zoom controls are hidden for the duration of the recording.
                setCameraSwitchChromeVisibility(View.GONE);
                toggleCameraControlAndZoom(false, true);
                if(!mIsVideoCaptureIntent) {
                    if (mVidsnapButton != null) {
                        mVidsnapButton.setVisibility(View.VISIBLE);
                    }

                    if (mFragmentCapabilitiesProvider.showVideoRecordingAnimation()) {
                        if (mVidsnapButtonContainer != null) {
                            mVidsnapButtonContainer.startAnimation(mVidsnapEnterAnimation);
                        }

                        mBottomChromeIconExitAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mModeTogglerContainer.setVisibility(View.GONE);
                                if (mThumbnailView != null) {
                                    mThumbnailView.setVisibility(View.GONE);
                                }
                            }
                        });

                        mModeTogglerContainer.startAnimation(mBottomChromeIconExitAnimation);
                        if (mThumbnailView != null) {
                            mThumbnailView.startAnimation(mBottomChromeIconExitAnimation);
                        }
                        if (mVidsnapButtonContainer != null) {
                            mVidsnapButtonContainer.startAnimation(mVidsnapEnterAnimation);
                        }
                        mModeTogglerContainer.startAnimation(mBottomChromeIconExitAnimation);
                    } else {
                        mModeToggler.setVisibility(View.GONE);
                    }
                }else{
                    // Capture intents keep the flash control enabled and focusable while
                    // recording.
                    mFlashIndicatorControlView.setEnabled(true);
                    mFlashIndicatorControlView.setFocusable(true);
                }
                setCameraState(CameraState.RECORDING_VIDEO);

                // Start time for the recording timer. uptimeMillis does not count time spent in
                // deep sleep.
                mRecordingStartTime = SystemClock.uptimeMillis();
                hideZoomIndicator();
                updateZoomAndRecordingIndicatorLayoutLeftMargin(
                        R.dimen.adorner_bar_vertical_margin);

                showRecordingUi();

                // Spoken feedback is silenced only when there is no headset and touch exploration
                // is on; onStopVideoRecording restores it on the same condition.
                if(!mIsHeadsetConnected && mTouchToExploreInfoProvider.isTouchToExploreEnabled()) {
                    disableAccessibilityVoiceFeedback();
                }
                mMetrics.onCaptureFeedback(mCameraId);

                // Starts the timer ticks; each tick may also spawn the background file-size read.
                updateRecordingTime();
                keepScreenOn();
            }
        }
    }
    
    private void startMediaRecorder() {

        // The shutter stays disabled until the device reports the start result, and both the
        // success and failure paths re-enable it.
        mShutterButton.setEnabled(false);

        CameraCallbacks.MediaRecorderCallback startRecordingCallback = new CameraCallbacks.MediaRecorderCallback() {
            @Override
            public void onRecorderSuccess() {
                mMetrics.onStartRecording();
                tlog.l(tlog.getTraceId("E2EVideoStart"));
                mShutterButton.setEnabled(true);
                Log.d(TAG ,"Recorder start complete");
            }

            @Override
            public void onRecorderFailure(Throwable t) {
                Log.e(TAG, "Could not start media recorder. ", t);
                releaseMediaRecorder();
                // On failure the recorder is released, the camera lock is taken again and the
                // state returns to IDLE.
                mCameraDevice.lock();
                mShutterButton.setEnabled(true);
                setCameraState(CameraState.IDLE);
            }
        };

        mCameraDevice.startRecordingAsync(startRecordingCallback);
    }

    private void updateMissionControlStatusForRecord() {
        // Remembers whether mission control was active, and if it was, closes its popups and hides
        // it for the recording.
        if(mMissionControlInterface != null){
            if(mMissionControlInterface.isMissionControlActive()){
                mResumeMissionControlAfterRecording = true;
                mMissionControlInterface.onHidePopUps();
                mMissionControlInterface.onHideMissionControl();
            } else {
                mResumeMissionControlAfterRecording = false;
            }
        } 
    }

    /**
     * The OK action only dismisses the dialog, because the start has already been abandoned.
     */
    private void showAudioFocusFailureDialog() {
        Log.e(TAG,"Unable to acquire audio focus.");
        Runnable quitRunnable = new Runnable(){

            @Override
            public void run() {
                mDialogController.dismissOpenDialog();
            }
            
        };
        
        final String title = getResources().getString(R.string.audio_focus_error_title);
        final String message = getResources().getString(R.string.audio_focus_error_message);
        String buttonText = getResources().getString(R.string.dialog_ok);
        mDialogController.showAlertDialog(title, message, buttonText, quitRunnable, null, null);
    }

    @Override
    protected void showVideoCameraIdleUi(boolean wasLimitReached) {
        super.showVideoCameraIdleUi(wasLimitReached);
        if(mThumbnailView != null){
            mThumbnailView.setEnabled(true);
        }
        // The thumbnail is re-enabled. Mission control visibility comes back only when
        // shouldEnableMissionControl allows it and this is not a capture intent.
        if(mMissionControlLayout != null && shouldEnableMissionControl() && !isVideoCaptureIntent()){
            mMissionControlLayout.setShouldBeVisible(true);
        }
    }

    /**
     * The thumbnail is disabled during recording. Capture intents rotate the timer to the known
     * orientation, and the snapshot button gets its recording image.
     */
    @Override
    protected void showRecordingUi() {
        super.showRecordingUi();
        if (mThumbnailView != null) {
            mThumbnailView.setEnabled(false);
        }
        
        if (mIsVideoCaptureIntent && mOrientationModel.getOrientation() != OrientationEventListener.ORIENTATION_UNKNOWN) {
            mVideoRecordingTimer.setOrientation(mOrientationModel.getOrientation(), false);
        }
        if(mVidsnapButton != null){
            mVidsnapButton.setImageResource(R.drawable.btn_shutter_vidsnap);
        }
    }
    
    /**
     * Skipped when there is no Uri, no thumbnail view, or the view has no width yet. The frame is
     * decoded off the UI thread at the thumbnail's width.
     */
    private void getThumbnail() {
        final Uri videoUri = mCurrentVideoUri;
        if (videoUri == null || mThumbnailView == null) {
            return ;
        }

        int width = mThumbnailView.getWidth();
        if (width <= 0) {
           return ;
        }

        AsyncTask<Integer, Void, Bitmap> videoFrameTask = new AsyncTask<Integer, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Integer... arg0) {
                // mCurrentVideoFilename is read when the background task runs, not when it was
                // created.
                return Thumbnail.createVideoThumbnailBitmap(mCurrentVideoFilename, arg0[0]);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if(result != null){
                    onVideoThumbnailLoaded(mCurrentVideoUri, result);
                }
            }

        };
        videoFrameTask.execute(width);
    }

    /**
     * The image comes from the caller's descriptor when there is one, and from the saved file
     * otherwise, sized to the preview width and rotated by the compensation sampled at record
     * start.
     */
    private void showPostRecordAlert() {
        Bitmap bitmap = null;

        if (mVideoFileDescriptor != null) {
            bitmap = Thumbnail.createVideoThumbnailBitmap(mVideoFileDescriptor.getFileDescriptor(),
                    mPreviewFrameLayout.getWidth());
        } else if (mCurrentVideoFilename != null) {
            bitmap = Thumbnail.createVideoThumbnailBitmap(mCurrentVideoFilename,
                    mPreviewFrameLayout.getWidth());
        }
        // Without a bitmap the image container stays hidden, but the buttons are still swapped
        // below.
        if (bitmap != null) {
			bitmap = Util.rotate(bitmap,
                    getNeededRotation(mOrientationCompensationAtRecordStart,
                            mFragmentCapabilitiesProvider.isFragmentFlippable()));
            mReviewImage.setImageBitmap(bitmap);
            mReviewImageContainer.setVisibility(View.VISIBLE);
        }

        // Hide buttons
        Util.fadeOut(mShutterButton);
        
        if (mSettingsControl != null) {
            Util.fadeOut(mSettingsControl);
        }
        
        Util.fadeOut(mFlashIndicatorControlView);

        if (mSwitchCameraButton != null) {
            Util.fadeOut(mSwitchCameraButton);
        }

        // Show buttons
        Util.fadeIn(mReviewPlayButton);
        Util.fadeIn(mReviewRetakeButton);
        Util.fadeIn(mReviewDoneButton);
        // Marks the capture as finished so doOnResume keeps the preview stopped, and disables
        // touch AF/AE while the image is shown.
        mVideoIntentCaptureComplete = true;
        mTouchAfAeFlag = false;
    }

    /**
     * Undoes showPostRecordAlert. The settings control returns only if it has menu items.
     */
    private void hidePostRecordAlert() {
        mReviewImageContainer.setVisibility(View.GONE);
        mShutterButton.setEnabled(true);

        toggleCameraControlAndZoom(true, true);

        Util.fadeOut(mReviewDoneButton);
        Util.fadeOut(mReviewRetakeButton);
        Util.fadeOut(mReviewPlayButton);
        mShutterButton.setImageResourceForIntentMode(com.amazon.camera.activity.Mode.VIDEO);
        Util.fadeIn(mShutterButton);
        
        if (mSettingsModel != null && mSettingsModel.hasSettingsMenuItems()) {
            Util.fadeIn(mSettingsControl);
        }
        // Flash returns only for a rear camera with flash, and the switch button only when
        // isFfcOnlyDevice is false.
        if (mFlashIndicatorControlView != null && mCameraDevice.isRearFacing()
                && mCameraDevice.supportsFlash()) {
            Util.fadeIn(mFlashIndicatorControlView);
        }
        if (mSwitchCameraButton != null &&  !mUtilitiesProvider.isFfcOnlyDevice()) {
            Util.fadeIn(mSwitchCameraButton);
        }

        // Touch AF/AE goes back to whatever the device currently reports.
        mTouchAfAeFlag = mCameraDevice.isTouchAfAeOn();
    }

    private void stopVideoRecording(VideoSavedListener listener) {
        stopVideoRecording(listener, false);
    }

    /**
     * When not recording, it only releases the recorder and restores focus timeouts. When
     * recording, it switches to STOPPING_VIDEO_RECORDING, detaches the recorder listeners so limit
     * callbacks cannot re-enter, records the file, requests the asynchronous stop, gives up audio
     * focus and rebuilds the idle UI without waiting for the result.
     */
    private void stopVideoRecording(VideoSavedListener listener, boolean wasLimitReached) {

        Log.i(TAG, "stopVideoRecording");
        // This is needed to guarantee the stopVideoRecording process is done
        // atomically
        synchronized (mVideoRecordingStopLock) {
            if (isInRecordingState()) {
                // A new latch is created for every stop, before the stop request, so a concurrent
                // onPause always has one to await.
                mStopRecordingLatch = new CountDownLatch(1);
                // Do not perform UI updates until the video stops recording
                setCameraState(CameraState.STOPPING_VIDEO_RECORDING);

                // Reset the recording complete callbacks so we don't display
                // any UI while we're unbinding
                mCameraDevice.setOnErrorListener(null);
                mCameraDevice.setOnInfoListener(null);

                // Copied before the stop callback's releaseMediaRecorder clears mVideoFilename.
                // The save step and the frame task below use this copy.
                mCurrentVideoFilename = mVideoFilename;

                stopMediaRecorder(listener);

                if (mAudioManager.abandonAudioFocus(mAudioFocusChangeListener) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Log.w(TAG, "Video camera could not abandon audio focus");
                }

                // When called from onPause, this stops the recording and then, after the device is
                // idle, closes the camera; onPause does not close it again in that branch.
                if (mPaused) {
                    mCameraDevice.waitForIdle();
                    closeCamera();
                }

                // Normal sessions decode a frame in the background for the capture animation. If
                // no frame comes back, mission control is told that the animation is complete.
                if (!mIsVideoCaptureIntent) {
                    AsyncTask<String, Void, Bitmap> videoFrameTask = new AsyncTask<String, Void, Bitmap>()
                    {

                        @Override
                        protected Bitmap doInBackground(String... arg0)
                        {
                            return Thumbnail.createVideoBitmap(arg0[0]);
                        }

                        @Override
                        protected void onPostExecute(Bitmap result)
                        {
                            if (result != null)
                            {
                                playCaptureAnimation(result, getOrientationCompensation(), true);
                            }else if(mMissionControlInterface != null) {
                                mMissionControlInterface.onCaptureAnimationComplete();
                            }
                        }

                    };
                    videoFrameTask.execute(mCurrentVideoFilename);
                }


                // The idle UI is shown before the stop result arrives. wasLimitReached tells it
                // whether the duration limit ended the clip.
                showVideoCameraIdleUi(wasLimitReached);
                if (!mIsVideoCaptureIntent) {
                    mCameraOverride.onCaptureStopped();
                    // Override parameters are reapplied after recording, the preview is restarted,
                    // and the override is set again as the buffered preview callback.
                    if (mCameraOverride.requestsToOverrideCameraParameters()) {
                        if (mCameraDevice != null) {
                            setCameraParameters();
                            mCameraDevice.stopPreview();
                            // Start the preview again
                            mCameraDevice.getCamera().startPreview();
                            mCameraDevice.setPreviewCallbackWithBuffer(mCameraOverride);
                        }
                    }

                    toggleCameraControlAndZoom(true, true);

                    // With recording animations, the mode toggle and thumbnail animate back in and
                    // the snapshot button animates out; without them, the toggle and button change
                    // visibility directly.
                    if(mFragmentCapabilitiesProvider.showVideoRecordingAnimation()){
                        mModeTogglerContainer.setVisibility(View.VISIBLE);

                        mModeTogglerContainer.startAnimation(mBottomChromeIconEnterAnimation);
                        if (mVidsnapButtonContainer != null) {
                            mVidsnapButtonContainer.startAnimation(mVidsnapExitAnimation);
                        }

                        mBottomChromeIconEnterAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                mModeTogglerContainer.setVisibility(View.VISIBLE);
                                if (mThumbnailView != null)
                                {
                                    mThumbnailView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });

                        mModeTogglerContainer.startAnimation(mBottomChromeIconEnterAnimation);
                        if(mThumbnailView != null){
                            mThumbnailView.startAnimation(mBottomChromeIconEnterAnimation);
                        }
                    } else {
                        mModeToggler.setVisibility(View.VISIBLE);
                        if (mVidsnapButton != null) {
                            mVidsnapButton.setVisibility(View.GONE);
                        }
                    }
                }

                setBottomBarSemiTransparent();

                setOrientationIndicator(getOrientationCompensation(), true);

                keepScreenOnUnlessFinishing();
                
                // While paused, reopening mission control is deferred to resume; otherwise it is
                // shown now and the flag is cleared.
                if(mMissionControlInterface != null && mResumeMissionControlAfterRecording){
                    if(mPaused){
                        mMissionControlInterface.showMissionControlOnResume();
                    } else {
                        mResumeMissionControlAfterRecording = false;
                        mMissionControlInterface.onShowMissionControl();
                    }
                }

                setCameraSwitchChromeVisibility(View.VISIBLE);
            } else {
                // This branch also covers a recorder released before any capture began; focus
                // timeouts are restored here too.
                Log.i(TAG, "Stop recording called when no longer recording");
                // Handle the case of the media recorder having been released
                // before users have a chance to capture a video
                releaseMediaRecorder();
                mFocusManager.enableTTFTimeout();
                mFocusManager.cancelAutoFocus();
            }
            // The timer updates stop on both branches.
            mHandler.removeMessages(UPDATE_RECORD_TIME);

            mShutterButton.announceForAccessibility(getResources().getString(R.string.accessibility_video_stop_announce));
        }
    }
    
    /**
     * Control views stay disabled until the device reports the stop. Success saves the clip (a
     * caller descriptor counts as saved), releases the recorder and runs the saved callback on the
     * UI thread. Failure deletes the partial file. Both set IDLE and release the latch.
     */
    private void stopMediaRecorder(final VideoSavedListener listener) {
        disableControlViews();

        CameraCallbacks.MediaRecorderCallback stopRecordingCallback = new CameraCallbacks.MediaRecorderCallback() {

            @Override
            public void onRecorderSuccess() {
                mMetrics.onStopRecordingFeedback();
                tlog.l(tlog.getTraceId("E2EVideoStop"));

                // Move the temp video to its final location unless
                // EXTRA_OUTPUT supplied a file descriptor.
                boolean wasSaved;
                if (mVideoFileDescriptor == null) {
                    wasSaved = addVideoToMediaStore();
                } else {
                    wasSaved = true;
                }

                // Cleared so the next recording builds its own values.
                mCurrentVideoValues = null;

                releaseMediaRecorder();

                mFocusManager.enableTTFTimeout();

                // Copied to a final local so the UI runnable can read it.
                final boolean saved = wasSaved;

                runOnUiThreadIfAdded(new FragmentUiThreadRunnable(new Runnable() {
                    public void run() {
                        if (saved && listener != null) {
                            listener.onVideoSaved();
                        }
                        mFocusManager.cancelAutoFocus();
                        enableControlViews();
                        mMetrics.onReadyForVideo(mCameraId); 
                    }
                }, VideoCamera.this));

                // The state becomes IDLE and the latch is released only after saving and releasing
                // the recorder, so a waiting onPause closes the camera with the recorder already
                // freed.
                setCameraState(CameraState.IDLE);
                mStopRecordingLatch.countDown();

               Log.d(TAG ,"Stop succeeded");
            }

            @Override
            public void onRecorderFailure(Throwable t) {
                Log.e(TAG, "Recording stop failed", t);

                setCameraState(CameraState.IDLE);

                // We just want to clean up, not save if we had a failure
                final String failedVideoFilename = mVideoFilename;
                // The failed file's name was captured just above, before releaseMediaRecorder
                // clears mVideoFilename, so the partial file can still be deleted.
                releaseMediaRecorder();
                mFocusManager.enableTTFTimeout();
                if (failedVideoFilename != null) {
                    deleteVideoFile(failedVideoFilename);
                }

                runOnUiThreadIfAdded(new FragmentUiThreadRunnable(new Runnable() {
                    public void run() {
                        mFocusManager.cancelAutoFocus();
                        enableControlViews();
                    }
                }, VideoCamera.this));

                mStopRecordingLatch.countDown();
            }

            // UI work is dropped when the fragment is no longer added, because getActivity would
            // then return null.
            private void runOnUiThreadIfAdded(Runnable action) {
                if (isAdded()) {
                    getActivity().runOnUiThread(action);
                }
            }

        };

        mCameraDevice.stopRecordingAsync(stopRecordingCallback);
    }

    @Override
    protected void updateRecordingTime() {
        // Runs only while recording. At most one background thread reads the file length at a
        // time, so slow storage cannot pile up threads across ticks.
        if (!isInRecordingState()) {
            return;
        }
        super.updateRecordingTime();

        // Refresh the length of the recorded file off the UI thread.
        if (!mCheckVideoSpaceThread.isAlive()) {
            mCheckVideoSpaceThread = new Thread() {
                @Override
                public void run() {
                    if (mVideoFilename != null) {
                        final File videoFile = new File(mVideoFilename);
                        mVideoFileLength = videoFile.length();
                        Log.v(TAG, "Updated mVideoFileLength to " + mVideoFileLength);
                    }
                }
            };

            mCheckVideoSpaceThread.start();
        }
    }

    @Override
    protected void setCameraParameters() {
        super.setCameraParameters();
        // The focus-move callback is attached only in continuous video focus mode and removed for
        // every other mode.
        if (Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(getCameraParameters().getFocusMode())) {
            mCameraDevice.setAutoFocusMoveCallback(mAutoFocusMoveCallback);
        } else {
            mCameraDevice.setAutoFocusMoveCallback(null);
        }
    }

    @Override
    protected View getModeSwitchView() {
        return findViewById(R.id.video_mode_switch_view);
    }
    
    /**
     * Stops a recording in progress with no saved callback; the clip is still saved, without a
     * thumbnail or approval step.
     */
    @Override
    protected void shutDownSavingInProgress() {
        if (isInRecordingState()) {
            stopVideoRecording(null);
        }
    }

    @Override
    public com.amazon.camera.activity.Mode getModeToChange() {
        return com.amazon.camera.activity.Mode.CAMERA;
    }

    @Override
    public int getAccessibilityModeStringResourceId()
    {
        return R.string.accessibility_camera_mode;
    }

    /**
     * False only while recording without a headset, which matches when spoken feedback is
     * silenced.
     */
    private boolean shouldAnnounceForAccessibility() {
        return mIsHeadsetConnected || !isInRecordingState();
    }

    @Override
    protected void announceRotationForAccessibility(int degrees) {
        if (shouldAnnounceForAccessibility()) {
            super.announceRotationForAccessibility(degrees);
        }
    }

    /**
     * Posted one second after resume when there is no headset. onPause cancels it, and it checks
     * mPaused itself as well.
     */
    private final Runnable mVideoAnnounceRunnable = new Runnable() {
      @Override
      public void run() {
        if (!mPaused) {
            mShutterButton.announceForAccessibility(
                    getResources().getString(R.string.accessibility_video_behavior_announce));
        }
      }
    };

    private Animation mVidsnapEnterAnimation;
    private View mVidsnapButtonContainer;

    /**
     * Capture intents show cancel, hide the thumbnail, mode toggle, home and back buttons, and
     * keep mission control hidden. Normal sessions show the thumbnail and the mode toggle, with
     * this fragment handling toggle clicks.
     */
    private void initializeControlByIntent() {
        mModeTogglerContainer = findViewById(R.id.mode_toggle_container);
        if (mIsVideoCaptureIntent) {
            mReviewDoneButton = findViewById(R.id.btn_done);
            mReviewPlayButton = (RotateImageView) findViewById(R.id.btn_play);
            mReviewRetakeButton = findViewById(R.id.btn_retake);
            mReviewCancelButton = findViewById(R.id.btn_cancel);
            
            mReviewCancelButton.setVisibility(View.VISIBLE);            
            
            setViewsToGone(findViewById(R.id.thumbnail), mModeToggler, mHomeButton, mBackButton);
            
            if (mMissionControlLayout != null) {
                mMissionControlLayout.setShouldBeVisible(false);
            }

            if(mReviewDoneButton instanceof TwoStateImageView){
                ((TwoStateImageView)mReviewDoneButton).enableFilter(false);
            }
        } else {
            mThumbnailView = (RotateImageView) findViewById(R.id.thumbnail);
            if (mThumbnailView != null) {
                mThumbnailView.enableFilter(false);
                mThumbnailView.setVisibility(View.VISIBLE);
                if(mFragmentCapabilitiesProvider.shouldChangeThumbnailTransparencyOnFocus()) {
            	mThumbnailView.setOnFocusChangeListener(mThumbnailFocusedTransparencyListener);
                }
            }
            mModeToggler.setVisibility(View.VISIBLE);
            mModeToggler.setOnClickListener(this);
        }

        setBottomBarSemiTransparent();
    }


    @Override
    protected void initializeMiscControls() {
        super.initializeMiscControls();

        // The stub is passed to setReviewImageInFlippableComponent before it is inflated, and the
        // image views are looked up from the activity.
        ViewStub reviewImageContainerStub = (ViewStub) getCameraActivity().findViewById(R.id.review_image_stub);

        setReviewImageInFlippableComponent(reviewImageContainerStub);

        mReviewImage = (ImageView) getCameraActivity().findViewById(R.id.review_image);
        mReviewImageContainer = (RelativeLayout) getCameraActivity().findViewById(R.id.review_image_container);
        mReviewImageBox = getCameraActivity().findViewById(R.id.review_image_box);

        if (reviewImageContainerStub != null) {
            reviewImageContainerStub.inflate();
        }

        // Capture intents get the video shutter image and a focusable background.
        if (mIsVideoCaptureIntent) {
            mShutterButton.setImageResourceForIntentMode(com.amazon.camera.activity.Mode.VIDEO);
            mShutterButton.setBackground(getResources().getDrawable(R.drawable.bg_focusable));
        }
    }

    /**
     * The size of the box for a finished clip depends on quality. Low quality uses its own width
     * and height; other qualities pick the width by camera facing. With a soft key bar, capture
     * intents also move the box by facing.
     */
    private void resizeReviewImageForAspectRatio() {
        if (mReviewImageBox != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mReviewImageBox.getLayoutParams();

            if (mVideoQuality == CamcorderProfile.QUALITY_LOW) {
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.review_image_width_lowres_video);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.review_image_height_lowres_video);
            } else {
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.review_image_height_video);

                if(mCameraDevice.isRearFacing()){
                    layoutParams.width = getResources().getDimensionPixelSize(R.dimen.rear_review_image_width_video);
                } else {
                    layoutParams.width = getResources().getDimensionPixelSize(R.dimen.front_review_image_width_video);                    
                }
                
            }
            
            if(deviceHasSoftKeybar() && mIsVideoCaptureIntent){
                changeReviewBoxLocation(mCameraDevice.isRearFacing());
            }
            
            mReviewImageBox.setLayoutParams(layoutParams);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onOverriddenPreferencesClicked() {
    }

    @Override
    public void onSharedPreferenceChanged(ListPreference preference, boolean playSound) {
        // Ignored while paused or when there is no camera device. Preferences are read again under
        // their own lock.
        if (mPaused) {
            return;
        }

        synchronized (mPreferences) {
            // ignore this preference change because the surface is being
            // destroyed
            if (mCameraDevice == null) {
                return;
            }
            readVideoPreferences();
            // We need to restart the preview if preview size is changed.
            Size size = getCameraParameters().getPreviewSize();
            // When not recording: a changed preview size (unless the override controls parameters)
            // or mRestartPreview triggers a full restart. A snapshot size change restarts the
            // preview and switches back into video mode. Anything else only reapplies parameters.
            // During recording, only parameters are reapplied.
            if (!isInRecordingState()) {
                if (!mCameraOverride.requestsToOverrideCameraParameters() &&
                        (size.width != mDesiredPreviewWidth || size.height != mDesiredPreviewHeight) || mRestartPreview) {
                    stopPreview();
                    resizeForPreviewAspectRatio();
                    startPreview();
                } else if (mVideoSnapSizeChanged) {
                    mCameraDevice.stopPreview();
                    startPreview();
                    mVideoSnapSizeChanged = false;
                    mRestartPreview = false;
                    switchToMode(com.amazon.camera.activity.Mode.VIDEO);
                } else {
                    setCameraParameters();
                }
            } else {
                setCameraParameters();
            }
        }
        updateOnScreenIndicators();
    }

    @Override
    protected void switchCamera() {
        // Any recording is stopped first. After the base switch, the preview layout, the mission
        // control margins, the settings and the approval image box are rebuilt for the new camera.
        if (mPaused) return;
                
        if (isInRecordingState()) {
            stopVideoRecording(null);
        }

        mMetrics.onCameraSwitchStart();
        
        super.switchCamera();
        Log.d(TAG, "Start to switch camera.");
        resizeForPreviewAspectRatio();
        
        if(mMissionControlInterface != null && mMissionControlInterface.isMissionControlVisible()){
            resizeToMissionControl(false);
        }

        initializeSettingsControl();
        resizeReviewImageForAspectRatio();
        mMetrics.onCameraSwitchStop();

        onCameraSwapComplete();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        // Swallow touches while the camera is switching
    	if (isCameraInState(CameraState.SWITCHING_CAMERA)) {
    		return true;
        }
    	
        // A touch down outside both the open popup and the settings control closes the popup; the
        // event still continues to the base class.
        if (m.getAction() == MotionEvent.ACTION_DOWN) {
            float dispatchX = m.getX();
            float dispatchY = m.getY();

            if (mSettingsControl != null) {
                View popup = mSettingsControl.getActiveSettingPopup();
                if (popup != null
                        && !Util.pointInView(dispatchX, dispatchY, popup)
                        && !Util.pointInView(dispatchX, dispatchY, mSettingsControl)) {
                    mSettingsControl.dismissSettingPopup();
                }
            }
        }

        return super.dispatchTouchEvent(m);
    }
   
    /**
     * Applies only when the camera supports snapshots and this is not a capture intent. Passing
     * true disables the shutter while a snapshot is being taken.
     */
    void showVideoSnapshotUI(boolean enabled) {
        // Disable the shutter button if in video snap mode
        if (getCameraParameters().isVideoSnapshotSupported() &&
                !mIsVideoCaptureIntent) {
            mShutterButton.setEnabled(!enabled);
        }
    }

    /**
     * Touch focus is refused while the image of a finished clip is shown.
     */
    @Override
    public boolean wantsOnTouch(View v, MotionEvent e) {
        return doesCurrentCameraStateAllowTouchToFocus() && !mReviewImageContainer.isShown();
    }

    /**
     * Returns at once when a snapshot is already in progress or no recording is running.
     */
    private void takeVideoSnapshot() {
        if (isCameraInState(CameraStateManager.CameraState.SNAPSHOT_IN_PROGRESS) || !isInRecordingState()) { // Already in snapshot state
            return;
        }  
        
        Parameters parameters = getCameraParameters();
        // The JPEG rotation follows the current media rotation, and GPS comes from the latest
        // location, both written before the picture is requested.
        int videoSnapshotProp = mOrientationModel.getMediaRotation(mCameraId);
        Log.i(TAG, "Take snap photo when recording. Set Snap photo rotation: " + videoSnapshotProp);

        parameters.setRotation(videoSnapshotProp);
        // Set GPS parameters
        Location loc = mLocationDataManager.getCurrentLocation();
        Util.setGpsParameters(parameters, loc);

        setCameraParameters(parameters);
        
        Log.v(TAG, "Video snapshot start");
        // The picture is taken on a new thread under mPausedLock and the state manager's lock, so
        // it cannot race a pause or the end of recording. The UI and the VIDSNAP_IN_PROGRESS state
        // are set right after the thread starts.
        final PictureCallback jpegCallback = new VidsnapPictureCallback(loc);

        (new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mPausedLock) {
                    if (mPaused)
                        return;

                    synchronized (mCameraStateManager) {
                        if (!isInRecordingState()) {
                            showVideoSnapshotUI(false);
                            return;
                        } else {
                            Log.i(TAG, "Taking Vidsnap...");
                            mCameraDevice.takePicture(null, null, null,
                                    jpegCallback);
                        }
                    }
                }
            }
        })).start();
        
        if(mFragmentCapabilitiesProvider.animateVidsnapShutter()){
            mAnimatedShutterView.animateShutter();
        }

        showVideoSnapshotUI(true);
        setCameraState(CameraStateManager.CameraState.VIDSNAP_IN_PROGRESS);
    }

    /**
     * Holds the location sampled when the snapshot was requested, and the saved image is tagged
     * with it.
     */
    private final class VidsnapPictureCallback implements PictureCallback {
        Location mLocation;

        public VidsnapPictureCallback(Location loc) {
            mLocation = loc;
        }

        @Override
        public void onPictureTaken(byte[] jpegData, Camera camera) {
            Log.v(TAG, "onPictureTaken");
            // Without data, the state goes back from VIDSNAP_IN_PROGRESS to RECORDING_VIDEO and
            // nothing is saved.
            if (jpegData == null) {
                verifyAndSetCameraState(CameraState.VIDSNAP_IN_PROGRESS, CameraState.RECORDING_VIDEO);
                return;
            }

            final Bitmap imgFrame;
            synchronized (mPausedLock) {
                if (mPaused || mCameraDevice == null || getActivity() == null) {
                    return;
                }
                Context context = getActivity();
                AmazonImageCaptureData.Photo.CameraFacing facing = mCameraDevice.getFacingEnum();
                // The frame for the capture animation is decoded before saving; if decoding fails,
                // nothing is stored.
                imgFrame = getAnimationFrame(jpegData, getOrientation());
                if (imgFrame == null) {
                    verifyAndSetCameraState(CameraState.VIDSNAP_IN_PROGRESS, CameraState.RECORDING_VIDEO);
                    return;
                }
                storeImage(jpegData, mLocation, facing, context);
                mMetrics.onVidSnapTaken(mCameraId);
                if (isVideoHdrEnabled()) {
                    mMetrics.onVideoHdrSnap();
                }
                verifyAndSetCameraState(CameraState.VIDSNAP_IN_PROGRESS, CameraState.RECORDING_VIDEO);
            }

            // Runs on the UI thread, re-checks the pause under the lock, re-enables the shutter,
            // and plays the animation with the decoded frame.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mPausedLock) {
                        if (mPaused || mCameraDevice == null) {
                            return;
                        }
                    }
                    showVideoSnapshotUI(false);
                    playCaptureAnimation(imgFrame, getOrientationCompensation(), false);
                }
            });
        }
    }

    // Saves the video snapshot.
    private void storeImage(final byte[] data, Location l, AmazonImageCaptureData.Photo.CameraFacing facing, final Context context) {

        // The JPEG is tagged with the snapshot capture mode and the camera facing. Its size and
        // EXIF orientation describe it for the saver.
        AmazonJPEG amazonJpeg = AmazonJPEG.build(data);
        amazonJpeg.appendAmazonMetadata(AmazonImageCaptureData.Photo.CaptureMode.VIDSNAP, facing);
    	ImageDescriptor vidsnapDescriptor = new ImageDescriptor(l, amazonJpeg.getWidth(), amazonJpeg.getHeight(), Exif.getOrientation(data));
        vidsnapDescriptor.setImageType(ImageType.SIMPLE);

        // When the asynchronous save finishes, the secure session, a new-picture broadcast and
        // mission control are told about the new image.
        ImageSavedListener listener = new OnImageSavedListener() {
            @Override
            public void onImageSaved(final ImageDescriptor vidsnapImage, final Uri uri, String title) {
                getSecureSession().onNewContent(vidsnapImage.getUri());                
                Util.broadcastNewPicture(context, vidsnapImage.getUri());

                if(mMissionControlInterface != null){
                    mMissionControlInterface.onPictureTaken(vidsnapImage, vidsnapImage.getUri(), vidsnapImage.getTitle(), false);
                }
            }
        };

        mPhotoSaver.save(amazonJpeg, vidsnapDescriptor, listener);
    }

    /**
     * Mission control is refused for capture intents and while recording, whatever the base class
     * says.
     */
    @Override
    protected boolean shouldEnableMissionControl() {
        return super.shouldEnableMissionControl() && !isVideoCaptureIntent() && !isInRecordingState();
    }

    /**
     * Called when a thumbnail load completes.
     * 
     * @param uri uri of the video
     * @param bitmap the thumbnail
     */
    protected void onVideoThumbnailLoaded(Uri uri, Bitmap bitmap) {
        // Thumbnails that finish loading after a new recording has started are dropped.
        if (!isInRecordingState()) {
            super.onThumbnailLoaded(uri, bitmap, true);
        }
    }

    /**
     * Any format other than MPEG_4 is treated as 3GPP; the extension helper below follows the same
     * rule.
     */
    private String convertOutputFormatToMimeType(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return "video/mp4";
        }
        return "video/3gpp";
    }

    private String convertOutputFormatToFileExt(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return ".mp4";
        }
        return ".3gp";
    }

    /**
     * A close failure is logged, and the field is cleared anyway.
     */
    private void closeVideoFileDescriptor() {
        if (mVideoFileDescriptor != null) {
            try {
                mVideoFileDescriptor.close();
            } catch (IOException e) {
                Log.e(TAG, "Fail to close fd", e);
            }
            mVideoFileDescriptor = null;
        }
    }
    
    /**
     * Shows nothing when the fragment has no activity. The toast is rotated to the current
     * orientation.
     */
    private void showUserMsg(int msgId){
        Activity activity = getActivity();
        if (activity != null) {
            RotateTextToast rotateTextToast; 
            if(msgId == SHOW_VIDEOSNAP_CAPPING_MSG) {
                rotateTextToast =  new RotateTextToast(activity, R.string.snapshot_lower_than_video,
                getOrientation());
                rotateTextToast.show();
            } else if (msgId == SHOW_LOWPOWER_MODE) {
                rotateTextToast =  new RotateTextToast(activity, R.string.snapshotsize_low_powermode,
                getOrientation());
                rotateTextToast.show();
            }
            
        }
    }
    
    private VideoNamer mVideoNamer;
    private ImageView mVidsnapButton;

    /**
     * Finishes the namer before dropping it; called from onPause.
     */
    private void clearVideoNamer() {
        if (mVideoNamer != null) {
            mVideoNamer.finish();
            mVideoNamer = null;
        }
    }

    /**
     * Broadcast thumbnail refreshes are ignored while recording.
     */
    @Override
    protected boolean shouldIgnoreBroadcastThumbnailRefresh() {
        return isInRecordingState();
    }

    /**
     * Only panorama and the two lenticular modes switch from here; every other mode is ignored.
     */
    @Override
    public void onCameraModeChange(com.amazon.camera.activity.Mode cameraMode) {
        if (com.amazon.camera.activity.Mode.PANORAMA.equals(cameraMode)) {
            switchToOtherMode(com.amazon.camera.activity.Mode.PANORAMA);
        } else if (com.amazon.camera.activity.Mode.VIDEO_LENTICULAR.equals(cameraMode)) {
            switchToOtherMode(com.amazon.camera.activity.Mode.VIDEO_LENTICULAR);
        } else if (com.amazon.camera.activity.Mode.LENTICULAR.equals(cameraMode)) {
            switchToOtherMode(com.amazon.camera.activity.Mode.LENTICULAR);
        }
    }

    /**
     * Makes the video chrome semi-transparent only in video capture intent mode.
     */
    private void setBottomBarSemiTransparent(){
        // The chrome is semi-transparent for capture intents and opaque otherwise.
        if(mIsVideoCaptureIntent) {
            mFragmentCapabilitiesProvider.setSemiTransparentVideoChrome(true);
        } else {
            mFragmentCapabilitiesProvider.setSemiTransparentVideoChrome(false);
        }
    }
    
    /**
     * Reads the duration metadata in milliseconds. A missing value makes Long.valueOf throw, and
     * addVideoToMediaStore treats that as a failed save. The retriever is closed in every case.
     */
    private long getDuration(String videoFilePath) {
        final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(videoFilePath);
            return Long.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            Util.closeSilently(metaRetriever);
        }
    }

    /**
     * Called when a CameraActivity receives updates about changes to the camera.
     *
     * @param error The error code.
     * @param camera The Camera instance.
     */
    @Override
    public void onError(int error, Camera camera) {
        // A device error during recording first stops the recording, so the base error handling
        // runs with the state already moving toward IDLE.
        Log.w(TAG, "ErrorCallback triggered while in video mode: " + error);
        if (isInRecordingState()) {
            // Causes CameraState to transition IDLE
            stopVideoRecording(null);
        }
        super.onError(error, camera);

    }

    /**
     * Shows an alert and finishes a video capture intent when the
     * CameraFragmentCapabilitiesProvider reports video recording as unavailable.
     */
    private void checkVideoRecordingAvailability() {
        // Applies only to capture intents; normal sessions are not interrupted here.
        if (!mFragmentCapabilitiesProvider.isVideoAvailable() && isVideoCaptureIntent()) {
            mDialogController.showAlertDialog(getResources().getString(R.string.alert_dialog_title),
                    getResources().getString(R.string.video_disabled_alert_message),
                    getResources().getString(R.string.dialog_ok),
                    new Runnable() {

                        @Override
                        public void run() {
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().finish();
                        }
                        
                    } , null, null);
        }
    }

    /**
     * Metrics from this fragment are filed under the video session.
     */
    @Override
    protected Metrics.MetricsSession getMetricsSessionType() {
        return Metrics.MetricsSession.VIDEO_SESSION;
    }
}
