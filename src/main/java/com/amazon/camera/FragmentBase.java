/*
 * Abstract base fragment for camera capture screens. It opens the camera device on a background
 * thread started in onCreate, waits for it in onResume, and then hands control to subclass hooks
 * such as doOnResume, closeCamera and switchCamera. Touch, gesture and hardware key input flow
 * through onTouch and onKeyEvent into tap-to-focus via FocusManager, pinch zoom via ZoomManager,
 * and shutter presses via the key handler classes. Thumbnails arrive from broadcasts, JPEG bytes
 * or a background load task and all end in onThumbnailLoaded, which also persists the latest
 * thumbnail URI in preferences. Fields such as mPaused, mAnimatingCapture, mZoomValue and the
 * focus latches are read from callback and worker threads, which is why several are volatile and
 * zoom updates hold mZoomValueLock. Lifecycle order matters: onAttach supplies collaborators that
 * onCreate uses, onStart creates the dialog controller and cover tutorial that onResume uses, and
 * onPause unregisters what onResume registered.
 */
package com.amazon.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.common.R;
import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.covertutorial.SlideCoverTutorialFactory;
import com.amazon.camera.covertutorial.SlideCoverTutorialInterface;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.metrics.CameraOpenMetricRecorder;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.metrics.MediaCaptureActivityMetric;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.CameraModel;
import com.amazon.camera.model.CameraStateManager;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.LoadThumbnailTask;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.ParametersDelegate;
import com.amazon.camera.model.ParametersDelegateImpl;
import com.amazon.camera.model.ParametersTransaction;
import com.amazon.camera.model.settings.SettingsModelImpl;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.storage.AsyncPhotoSaver;
import com.amazon.camera.storage.PhotoSaver;
import com.amazon.camera.storage.StorageProvider;
import com.amazon.camera.storage.StorageProviderFactory;
import com.amazon.camera.stubs.StubMissionControlInterface;
import com.amazon.camera.ui.AbstractZoomIndicator;
import com.amazon.camera.ui.AutoFocusIndicator;
import com.amazon.camera.ui.CameraSurfaceTexture;
import com.amazon.camera.ui.FaceView;
import com.amazon.camera.ui.FlashIndicatorControlView;
import com.amazon.camera.ui.ModeSwitchAnimationView;
import com.amazon.camera.ui.PopupManager;
import com.amazon.camera.ui.ResizablePreview;
import com.amazon.camera.ui.RotateImageView;
import com.amazon.camera.ui.RotateLayout;
import com.amazon.camera.ui.SettingsControl;
import com.amazon.camera.utils.ArgumentValidationUtils;
import com.amazon.camera.utils.Clock;
import com.amazon.camera.utils.Exif;
import com.amazon.camera.utils.PerfTraceView;
import com.amazon.camera.view.FragmentContainerLayout;
import com.amazon.camera.view.OrientationManagedRelativeLayout;
import com.amazon.camera.view.RotationEventListener;
import com.amazon.camera.zoom.ZoomManager;
import com.ixtator.identifies.ServiceRegistry;
import com.ixtator.identifies.data.LocationDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base class for the camera mode fragments.
 */
public abstract class FragmentBase<T extends CameraModel> extends  Fragment implements
        View.OnTouchListener, SharedPreferences.OnSharedPreferenceChangeListener,
        FocusManager.Listener, RotationEventListener.RotationChangedListener,
        FaceRecognizer.Provider, PreviewFrameLayout.OnSizeChangedListener,
        OnTouchFocusListener, ErrorCallback, OnAccessibilityPreferenceChangedListener {

    /**
     * How long {@link #onResume()} waits for the camera initialization thread to open the camera.
     * The timeout avoids a deadlock when the camera open fails or hangs.
     */
    protected static final int CAMERA_OPEN_WAIT_TIME_MS = 4000;
    private static final String TAG = "FragmentBase";
    /**
     * Gates the verbose lifecycle logging in onWindowFocusChanged, onResume and onPause; it starts
     * true and is not final.
     */
    private static boolean LOGV = true;
    protected static final String KEY_PICTURE_FORMAT = "picture-format";
    /**
     * Message codes for mHandler. The base MainFragmentHandler acts only on SHOW_ZOOM_CONTROL and
     * HIDE_ZOOM_CONTROL and just logs any other code that reaches it.
     */
    protected static final int FIRST_TIME_INIT = 2;
    protected static final int CHECK_DISPLAY_ROTATION = 5;
    protected static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 4;
    protected static final int SET_SKIN_TONE_FACTOR = 14;
    protected static final int SHOW_TAP_TO_FOCUS_TOAST = 6;
    protected static final int SHOW_ZOOM_CONTROL = 15;
    protected static final int HIDE_ZOOM_CONTROL = 16;
    public static final int NO_CAMERA_CALLBACK = 7;
    protected static final int TIME_BETWEEN_FLAGS_MS = 50;
    public static final int BOTTOM_BAR_SEMI_TRANSPARENT_ALPHA = 100;

    /**
     * Broadcast action whose receiver, set up in registerRefreshThumbnailReceiver, reloads the
     * thumbnail and refreshes the filmstrip; only senders holding PERMISSION_REFRESH_THUMBNAIL are
     * delivered.
     */
    public static final String ACTION_REFRESH_THUMBNAIL =
            "com.amazon.camera.intent.REFRESH_THUMBNAIL";

    public static final String PERMISSION_REFRESH_THUMBNAIL =
            "com.amazon.camera.intent.REFRESH_THUMBNAIL_PERMISSION";

    public static final String EXTRA_RETURN_URI_AS_RESULT =
            "android.intent.extra.returnUriAsResult";

    /**
     * 1000 * 1024 = 1,024,000 bytes.
     */
    protected static final int DEFAULT_BITMAP_SIZE_LIMIT = 1000 * 1024; // 1000Kb

    protected static final String EXTRA_QUICK_CAPTURE =
            "android.intent.extra.quickCapture";

    /**
     * Static, so a single lock object is shared by every instance of every subclass in the
     * process, not just this fragment.
     */
    protected final static Object mPausedLock = new Object();

    /**
     * Error code compared in onError; a match starts the delayed thermal shutdown in
     * onThermalError.
     */
    static final int CAMERA_ERROR_THERMAL_SHUTDOWN = 3;

    /**
     * Lower and upper clamp bounds for calculateBurstFrameIntervalOverride, in frames.
     */
    private static final int MIN_BURST_FRAME_INTERVAL = 1;

    private static final int MAX_BURST_FRAME_INTERVAL = 10;

    /**
     * Time window the burst interval should span; at 30 fps it covers 0.3 * 30 = 9 frames.
     */
    private static final double TARGET_REWIND_TIME_MS = 300.0;

    /**
     * Delay before the activity is finished after a thermal error: 60,000 ms, one minute.
     */
    private static final long THERMAL_ERROR_TIMEOUT_MILLIS = 60000L;

    /**
     * 120,000 ms, two minutes.
     */
    protected static final int DEFAULT_SCREEN_TIMEOUT_MS = 120000;

    /**
     * How long the zoom indicator stays visible after a zoom gesture ends; ZoomChangeListener uses
     * it as both the first delay and the period of its hide timer.
     */
    protected static final int ZOOM_CONTROL_VISIBLE_MSECS = 2000;

    protected static final int CALLBACK_DELAY = 15 * 1000; // in millisecond

    protected final LocationDataManager mLocationDataManager;

    protected final ParametersDelegate mParametersDelegate;

    /**
     * Supplies camera models by id; openCamera asks it for the device at mCameraId. The
     * constructor passes it to validateNullArg before storing it.
     */
    protected final ICameraModelProvider<T> mCameraDeviceProvider;

    private SecureSession mSecureSession;

    /**
     * Views that CameraControlToggler enables or disables together; onResume calls
     * setToggleableControls, the subclass hook that fills it.
     */
    protected List<View> mToggleableControls;

    /**
     * True when the review image stub sits directly inside frame_layout;
     * getCorrectReviewImageOrientation then uses the flippable-component orientation instead of
     * the plain compensation.
     */
    protected boolean mReviewInFlippableComponent = false;

    /**
     * shiftViewsForSoftKeyBar rearranges the layout only when this is non-null.
     */
    protected View mSoftKeyBar;

    /* UI Variables */
    protected T mCameraDevice;

    protected ContentResolver mContentResolver;

    /**
     * Preview TextureView; hideRenderingSurface keeps it at alpha 0 until handleFrameAvailable
     * shows it on the second preview frame.
     */
    protected TextureView mCameraRenderingSurface;

    protected SettingsControl mSettingsControl;

    protected SettingsModelImpl mSettingsModel;

    protected ShutterButton mShutterButton;

    protected RotateImageView mBackButton;

    protected RotateImageView mHomeButton;

    /**
     * Rotated to 180 or 0 in onCreateView depending on whether the current orientation flips the
     * fragment container.
     */
    protected RotateLayout mFlipCompensationLayout;

    /**
     * Its activated state follows onShowMissionControl and onHideMissionControl; its visibility
     * follows updateMissionControlVisibility.
     */
    protected OrientationManagedRelativeLayout mMissionControlLayout;

    protected ImageView mModeToggler;

    protected View mModeTogglerContainer;

    protected RotateImageView mSearchButton;

    /**
     * Set in onAttach only when the activity implements the interface and null otherwise, so every
     * use in this class checks it first.
     */
    protected StubMissionControlInterface mMissionControlInterface;

    protected FaceView mFaceView;

    /**
     * Target of onKeyDown and onKeyUp. onCreate installs NonPhotoModeKeyHandler when key zoom is
     * unavailable, and initializeZoom may install the zoom manager instead; while null, key events
     * are reported as unhandled.
     */
    protected HardwareKeyHandler mKeyHandler;

    /**
     * Root view of the fragment. findViewById searches under it, so it has to be assigned before
     * this class's onCreateView body runs, which looks up views right away.
     */
    protected View mMyView;

    /**
     * Set when onResume defers doOnResume until the window gains focus; onWindowFocusChanged runs
     * the deferred call and clears it, and onPause clears it too.
     */
    private boolean mOnResumePending;

    /* Parameter Caching Variables */
    protected PreferenceGroup mPreferenceGroup;

    /**
     * Combined global and per-camera preferences; the local part is re-pointed to the current
     * camera id in onCreate and again in every onResume.
     */
    protected ComboPreferences mPreferences = null;

    /**
     * Created lazily by the first preference change and reused afterwards.
     */
    protected BackupManager mBackupManager = null;

    protected FlashIndicatorControlView mFlashIndicatorControlView;

    /**
     * Re-read from CameraHolder in every onStart.
     */
    protected int mNumberOfCameras;

    /**
     * Index into CameraHolder's CameraInfo array, re-read through getPreferredCameraId in onCreate
     * and onResume; swapCameras treats -1 as no camera.
     */
    protected int mCameraId;

    /**
     * Orientation computed in openCamera from mDisplayRotation and mCameraId by the utilities
     * provider; it is applied to the device and later to the focus manager.
     */
    protected int mDisplayOrientation;

    protected int mDisplayRotation;

    /**
     * Null unless setSingleTapUpListener received a view; onTouch skips tap detection while it is
     * null or while zooming.
     */
    protected GestureDetector mTapUpGestureDetector;

    protected FragmentEventListener mFragmentEventListener = null;

    /**
     * Created by initializeFocusManager. onAutoFocus, startTapToFocus, cancelAutoFocus and
     * updateUxDisplayOrientation use it without a null check, so that method must run before them.
     */
    protected FocusManager mFocusManager;

    protected OrientationModel mOrientationModel;

    /**
     * Focus indicator supplied by the camera override, or the layout's own indicator when the
     * override returns none.
     */
    protected AutoFocusIndicator mFocusAreaIndicator;

    /* Pause and Resume Variables */
    protected volatile boolean mPaused;

    /**
     * True while the capture animation plays; every thumbnail refresh path returns early during it
     * so the animation's own thumbnail update is not overwritten. onResume, onPause and the
     * animation end reset it.
     */
    protected volatile boolean mAnimatingCapture;

    /**
     * startTapToFocus ignores every tap while this is false, and it starts false.
     */
    protected boolean mTouchAfAeFlag = false;

    /**
     * Focus modes handed to the FocusManager constructor in initializeFocusManager.
     */
    protected abstract String[] getDefaultFocusModes();

    /**
     * Copy of the last result code given to setResultEx, read back through getResultCode.
     */
    private int mResultCodeForTesting;

    private Intent mResultDataForTesting;

    /*
     * Utility functions and listeners
     */
    protected DialogControllerInterface mDialogController;

    /**
     * Dismissed and cleared in onPause.
     */
    protected AlertDialog mAlertDialog;

    /**
     * Wait task created by finishSlideCoverTutorialAsync; onPause cancels it, and AsyncTask does
     * not call onPostExecute on a cancelled task, so the tutorial is not resumed after a pause.
     */
    private AsyncTask<Void, Void, Void> mCoverTutorialResumeTask = null;

    /**
     * onCreate installs DefaultUtilitiesProvider only when setUtilitiesProvider has not set one
     * beforehand.
     */
    protected UtilitiesProvider mUtilitiesProvider;

    /**
     * Obtained from the activity in onAttach. onCreate dereferences it, so the host activity has
     * to implement FragmentCapabilitiesProviderInterface.
     */
    protected DeviceFragmentCapabilitiesProviderInterface mFragmentCapabilitiesProvider;

    protected AbstractZoomIndicator mZoomIndicator;

    /**
     * Created once by initializeZoom and reused; later calls only update its index range and
     * current value.
     */
    protected ZoomManager mZoomManager;

    /**
     * Fed every touch by onTouch unless the camera override disables zoom.
     */
    protected ScaleGestureDetector mScaleGestureDetector;

    /**
     * True between onZoomStart and onZoomEnd; while set, tap-to-focus and single-tap detection are
     * skipped so a pinch is not read as a tap.
     */
    protected boolean mZooming;

    /**
     * Index into mZoomRatios, written under mZoomValueLock; resetZoom returns it to 0.
     */
    protected volatile int mZoomValue;

    /**
     * Makes updateTouchAreas hand the zoom area bounds to the zoom manager only once, using the
     * first non-empty preview size.
     */
    protected boolean mIsZoomInitialized = false;

    /**
     * Sampled from the utilities provider on each successful resume.
     */
    protected volatile boolean mIsHeadsetConnected = false;

    /**
     * Zoom ratios from the camera parameters, indexed by zoom index; set in initializeZoom and
     * read whenever the indicator shows a ratio.
     */
    private List<Integer> mZoomRatios;

    /**
     * Started in onCreate. onResume joins it once and then nulls it, so every later resume opens
     * the camera synchronously.
     */
    protected Thread mCameraInitializationThread;

    /* Thumbnail Download Variables */
    protected Thumbnail mThumbnail;

    protected RotateImageView mThumbnailView;

    /**
     * Swaps the thumbnail container's background between the focused and transparent drawables;
     * focus changes of any other view are ignored.
     */
    protected View.OnFocusChangeListener mThumbnailFocusedTransparencyListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == mThumbnailView && hasFocus) {
                ((View)mThumbnailView.getParent()).setBackgroundResource(R.drawable.bg_focused);
            } else if (v == mThumbnailView) {
                ((View)mThumbnailView.getParent()).setBackgroundResource(R.drawable.bg_transparent);
            }
        }
    };

    /**
     * Guards the duplicate check and assignment of mThumbnail in onThumbnailLoaded so two loads
     * finishing together cannot both install a thumbnail.
     */
    protected Object mThumbnailLock = new Object();

    /**
     * -1 means no switch is in progress; onCameraChanged rejects new requests while it holds any
     * other id.
     */
    protected int mPendingSwitchCameraId = -1;

    /* Camera Parameter Variables */
    protected final Object mZoomValueLock = new Object();

    /**
     * SystemClock by default; setClock replaces it.
     */
    protected Clock mClock;

    /**
     * A single callback instance passed to every autoFocus call.
     */
    protected final FragmentBase<T>.AutoFocusCallback mAutoFocusCallback;

    protected AccessibilityAsyncAnnouncementManager mAccessibilityManager;

    /**
     * Counted down when a new focus starts or the gates are reset; waitingForFocus is true while
     * it or the tap gate still has a count.
     */
    protected CountDownLatch mAutoFocusMovingGate;

    /**
     * Replaced by a fresh latch of count 1 on each autoFocus call and counted down by
     * AutoFocusCallback when the result arrives.
     */
    protected CountDownLatch mAutoFocusTapGate;

    /**
     * When non-null, finishSlideCoverTutorialAsync waits on it for up to 3 seconds before resuming
     * the tutorial.
     */
    protected CountDownLatch mStartPreviewLatch;

    /* Screen state variables */
    protected int mScreenDelayMs;

    /**
     * Created in onResume and unregistered and nulled in onPause.
     */
    private BroadcastReceiver mRefreshThumbnailReceiver;

    private BroadcastReceiver mNewPictureReceiver;

    /**
     * Created once by the subclass factory on first registration and reused afterwards.
     */
    protected BroadcastReceiver mMediaActionReceiver;

    /**
     * Registration guard: registerMediaActionReceiver and unregisterMediaActionReceiver check it
     * so the receiver is never added or removed twice in a row.
     */
    protected volatile boolean mMediaActionReceiverRegistered = false;

    /**
     * Outcome flags set by openCamera; onResume picks the disabled, failed or success path from
     * them, checking the disabled flag first.
     */
    protected boolean mCameraDisabled;

    protected boolean mOpenCameraFail;

    protected StorageProvider mStorageProvider;

    /**
     * Texture from the activity manager bound to the TextureView; cleanupSurfaceTexture clears it.
     */
    protected volatile SurfaceTexture mSurfaceTexture;

    /**
     * Replaced through setImageNamer, which finishes the previous namer first.
     */
    protected volatile ImageNamer mImageNamer;

    /**
     * Created in onCreate, resumed in each onStart and suspended in each onStop.
     */
    protected PhotoSaver mPhotoSaver;

    protected MediaCaptureActivityMetric mMediaCaptureActivityMetric;

    /**
     * Used by the zoom listener, the thermal shutdown and camera switching without a null check,
     * so it has to be assigned before any of those run.
     */
    protected Handler mHandler;

    protected TouchToExploreInfoProvider mTouchToExploreInfoProvider;

    protected final CameraOverride mCameraOverride;

    /**
     * Set in onPause so the next initializePreviewTexture discards the old texture; onDestroyView
     * clears it after cleaning up the texture.
     */
    private volatile boolean mInvalidTexture = false;

    /**
     * Null while the frame rate is unknown, in which case calculateBurstFrameIntervalOverride
     * returns null.
     */
    protected Float mCurrentFpsValue = null;

    /**
     * Fetched on each resume; shows the open error on failure and is reset on success.
     */
    private OpenErrorHandler mOpenErrorHandler;

    protected final Metrics mMetrics;

    protected View mSwitchCameraButton;

    /**
     * Tracks camera states; setCameraState also locks orientation during a snapshot.
     */
    protected final CameraStateManager mCameraStateManager;

    /**
     * Cleared the first time showRenderingSurface runs.
     */
    protected boolean mPlayAnimationOnStart;

    protected Mode mTransitionFromMode;

    protected final ITraceLogger tlog;

    /**
     * Copy-on-write so the accessibility toggles can iterate while onResume,
     * initializeFocusManager or onPause change it; onPause clears it and onResume adds the zoom
     * indicator again.
     */
    protected List<OnAccessibilityPreferenceChangedListener> mAccessibilityViews;

    protected ImageView mCaptureAnimationImageView;

    protected Animation mCaptureAnimation;

    /* Animation Variables */
    protected Animation mTopChromeIconEnterAnimation;

    protected Animation mTopChromeIconExitAnimation;

    protected Animation mBottomChromeIconEnterAnimation;

    protected Animation mBottomChromeIconExitAnimation;

    /**
     * Rebuilt by startPreview and setPreviewFrameLayoutAspectRatio, so each holds a fresh
     * instance.
     */
    protected ResizablePreview mResizablePreview;

    /**
     * Full display size in pixels, read in onCreate; it caps the touch area and sets the minimum
     * side for decoding animation frames.
     */
    protected Point mDisplaySize;

    protected PreviewFrameLayout mPreviewFrameLayout;

    protected FragmentContainerLayout mFragmentLayout;

    /**
     * Width divided by height; taken from the override's frame size when the override supplies its
     * own preview.
     */
    protected double mAspectRatio;

    /* Slide Cover Tutorial */
    protected SlideCoverTutorialInterface mSlideCoverTutorial;

    /**
     * Inner {@link android.os.Handler} class that handles UI messages sent to the fragment.
     * Child classes extend it with their own messages.
     */
    protected abstract class MainFragmentHandler extends Handler {

        /**
         * Messages that arrive after a pause or after the fragment is removed are dropped, since
         * the views they touch may no longer be shown.
         */
        @Override
        public void handleMessage(final Message msg) {
            if (mPaused || !isAdded()) {
                return;
            }
            switch (msg.what) {
                case SHOW_ZOOM_CONTROL:
                    mZoomIndicator.setVisibility(View.VISIBLE);
                    break;

                case HIDE_ZOOM_CONTROL:
                    mZoomIndicator.setVisibility(View.GONE);
                    break;

                default:
                    // Codes other than the two zoom messages are only logged here.
                    Log.v(TAG, "Unhandled message: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Requires CameraHolder to be usable, since the front and back camera ids are read for the
     * metrics, and a non-null camera override, whose metric name is read here.
     */
    public FragmentBase(final FragmentEventListener listener,
            final LocationDataManager locationDataManager, final SecureSession session,
            final ICameraModelProvider<T> cameraDeviceProvider,
            final CameraOverride currentCameraOverride, final Context applicationContext,
            final boolean playAnimationOnStart, final Mode previousMode,
            final OrientationModel orientationModel) {
        ArgumentValidationUtils.validateNullArg(cameraDeviceProvider, "cameraDeviceProvider",
                FragmentBase.class);
        mAutoFocusCallback = new AutoFocusCallback();
        mToggleableControls = new ArrayList<View>();
        mFragmentEventListener = listener;
        mLocationDataManager = locationDataManager;
        mSecureSession = session;
        mCameraDeviceProvider = cameraDeviceProvider;
        mCameraOverride = currentCameraOverride;
        // The metrics session type comes from the subclass through getMetricsSessionType, which
        // runs before the subclass constructor body.
        mMetrics = new Metrics(getMetricsSessionType(), mCameraOverride.getMetricName(),
                applicationContext, CameraHolder.instance().getFrontCameraId(),
                CameraHolder.instance().getBackCameraId());
        mClock = new SystemClock();
        mPlayAnimationOnStart = playAnimationOnStart;
        mTransitionFromMode = previousMode;
        mParametersDelegate = new ParametersDelegateImpl();
        tlog = Util.getTraceLogger();
        mCameraStateManager = new CameraStateManager();
        mOrientationModel = orientationModel;
        /*
         * Calling getTraceId here to ensure that the traceId will always be listed
         * under overlay view, the default perf ui.
         */
        tlog.getTraceId("E2ECameraTransition");
        // Copy-on-write list; see the field for why.
        mAccessibilityViews = new CopyOnWriteArrayList<OnAccessibilityPreferenceChangedListener>();
    }

    /**
     * Picks optional collaborators off the activity by interface checks; each interface the
     * activity lacks leaves its field null.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof StubMissionControlInterface) {
            mMissionControlInterface = (StubMissionControlInterface) activity;
        }

        if (activity instanceof FragmentCapabilitiesProviderInterface) {
            mFragmentCapabilitiesProvider = ((FragmentCapabilitiesProviderInterface)activity).
                    getDeviceFragmentCapabilitiesProvider();
        }

        if (activity instanceof AccessibilityManagerProvider) {
            mAccessibilityManager = ((AccessibilityManagerProvider)activity).getAccessibilityManager();
            // Added here and removed in onDetach, so accessibility preference changes reach this
            // fragment only while it is attached.
            mAccessibilityManager.addFragmentListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the same interface check as onAttach so only a listener that was added gets
        // removed.
        if (getActivity() instanceof AccessibilityManagerProvider) {
            mAccessibilityManager.removeFragmentListener(this);
        }
    }

    /**
     * Forwards the focus result to the focus manager with false as its second argument;
     * AutoFocusCallback calls this on the UI thread.
     */
    protected void onAutoFocus(boolean focused) {
        mFocusManager.onAutoFocus(focused, false);
    }

    @Override
    public void onAEMeteringSet() {
        mFocusAreaIndicator.showMetering();
    }

    /**
     * Host callbacks about camera and mode changes; onCameraChanged is sent before the switch
     * starts, carrying the old and new ids.
     */
    public interface FragmentEventListener {

        public void onCameraChanged(int oldCameraId, int newCameraId);

        public void onCameraReady(int cameraId);

        public void onModeToggled(Mode mode);
    }

    protected void setShutterButton(ShutterButton button) {
        mShutterButton = button;
    }

    public void setClock(Clock clock) {
        mClock = clock;
    }

    /**
     * Finishes the current namer before replacing it, so at most one namer is active.
     */
    public void setImageNamer(ImageNamer imageNamer) {
        if (mImageNamer != null) {
            mImageNamer.finish();
        }
        mImageNamer = imageNamer;
    }

    /**
     * Runs either on CameraInitializationThread or, on later resumes, on the calling thread. On
     * success both failure flags are cleared and the display orientation is applied; each
     * exception sets only its own flag and leaves mCameraDevice as it was.
     */
    public void openCamera() {
        try {
            mCameraDevice = mCameraDeviceProvider.getCameraModel(mCameraId);
            mCameraDisabled = false;
            mOpenCameraFail = false;
            // Needs mDisplayRotation and mCameraId, which onCreate sets before starting the thread
            // that calls this.
            mDisplayOrientation = mUtilitiesProvider.getDisplayOrientation(
                    mDisplayRotation, mCameraId);
            mCameraDevice.setDisplayOrientation(mDisplayOrientation);
        } catch (CameraHardwareException e) {
            Log.w(TAG, "Open Camera failed due to a Camera Hardware Exception", e);
            mOpenCameraFail = true;
        } catch (CameraDisabledException e) {
            Log.w(TAG, "Open Camera Failed due to a Camera Disabled Exception", e);
            mCameraDisabled = true;
        }
    }

    /**
     * Marks the launch metric as failed before the error handler shows the dialog that receives
     * the same metric.
     */
    protected final void handleCameraOpenFailed() {
        CameraOpenMetricRecorder cameraLaunchMetric =
                mMetrics.getCameraLaunchMetric();
        cameraLaunchMetric.onCameraOpenFailed();
        mOpenErrorHandler.showOpenCameraError(cameraLaunchMetric);
    }

    /**
     * Order matters: the utilities provider must exist before AsyncPhotoSaver, the local
     * preference id before local preferences are upgraded, and mCameraId and mDisplayRotation
     * before the open thread starts, since openCamera reads both.
     */
    @Override
    public void onCreate(final Bundle icicle) {

        // Metrics start the cold-boot timing before any other setup work.
        mMetrics.onColdBootStart(getSecureSession().inSecureOrLockedMode());

        // Both the storage provider factory and the capture metric come from the service registry
        // by key.
        StorageProviderFactory storageProviderFactory = ServiceRegistry.getService(
                        CameraServiceRegistryKeys.STORAGE_PROVIDER_FACTORY);
        mStorageProvider = storageProviderFactory.createStorageProvider(getActivity());
        mMediaCaptureActivityMetric = ServiceRegistry
                .getService(CameraServiceRegistryKeys.CAPTURE_ACTIVITY_METRIC);
        if (mUtilitiesProvider == null) {
            mUtilitiesProvider = new UtilitiesProvider.DefaultUtilitiesProvider();
        }

        // Start it as early as possible
        mPhotoSaver = new AsyncPhotoSaver(storageProviderFactory, mUtilitiesProvider);

        // Runs after the storage and photo saver setup rather than first.
        super.onCreate(icicle);

        // Hardware volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mPreferences = new ComboPreferences(getActivity());
        // Global preferences are upgraded before the camera id is read from them.
        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());
        // Uses the fragment's own camera id when it overrides one, otherwise the activity's
        // current camera.
        mCameraId = getPreferredCameraId();
        mDisplayRotation = mOrientationModel.getDisplayRotation();

        mPreferences.setLocalId(getActivity(), mCameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        // CameraInfo is indexed by camera id, so an id outside the array throws here.
        CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
        // The override sees the camera's info and then its id.
        mCameraOverride.onCameraStart(info);
        mCameraOverride.updateCameraId(mCameraId);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        mDisplaySize = new Point();

        // getRealSize includes the system decoration areas, so this is the full display rather
        // than the app window.
        display.getRealSize(mDisplaySize);

        mContentResolver = getContentResolver();

        // Opens the camera in parallel with view creation; onResume joins it.
        mCameraInitializationThread = new CameraInitializationThread();
        mCameraInitializationThread.start();

        // Without key zoom the non-photo handler turns hardware keys into shutter clicks; with key
        // zoom, initializeZoom may install the zoom manager as the handler.
        if (!mFragmentCapabilitiesProvider.isKeyZoomAvailable()) {
            mKeyHandler = new NonPhotoModeKeyHandler();
        }

        mTouchToExploreInfoProvider = new TouchToExploreInfoProviderImpl(getActivity());
    }

    private class CameraInitializationThread extends Thread {

        @Override
        public void run() {
            openCamera();
        }
    }

    /**
     * Inflates without attaching, then measures the view with AT_MOST specs taken from the
     * container so measured sizes exist before the first layout pass. Trace begin and end events
     * bracket the work, and the container must be non-null.
     */
    protected View inflateLayoutRoot(LayoutInflater inflater, ViewGroup container, int resourceId) {
        tlog.l(tlog.getTraceId("FragmentLayoutInflation"), 1, 0, 0, 0);
        View view = inflater.inflate(resourceId, container, false);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(),
                View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(),
                View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        tlog.l(tlog.getTraceId("FragmentLayoutInflation"), 0, 0, 0, 0);
        return view;
    }

    abstract protected int getFragmentLayoutId();

    /**
     * mMyView must already be set by the subclass when this runs, because findViewById searches
     * under it; the super call's result is discarded and mMyView is returned after buttons,
     * orientation and the preview surface are wired up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mZoomIndicator = (AbstractZoomIndicator) findViewById(R.id.zoom_indicator);
        mFlipCompensationLayout = (RotateLayout) findViewById(
                R.id.flipCompensator);

        // Sets up the TextureView and starts binding the preview texture before the buttons are
        // wired.
        createPreviewRenderView();

        mBackButton = (RotateImageView) findViewById(R.id.btn_back);
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only records a metric; the back press itself always proceeds.
                    if (mSlideCoverTutorial.isVisible()) {
                        mMetrics.onBackClickedWhileCoverTutorialVisible();
                    }
                    getActivity().onBackPressed();
                }
            });
        }

        mHomeButton = (RotateImageView) findViewById(R.id.btn_home);
        if (mHomeButton != null) {
            mHomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSlideCoverTutorial.isVisible()) {
                        mMetrics.onHomeClickedWhileCoverTutorialVisible();
                    }
                    // Sends the user to the home screen with a HOME category intent in a new task
                    // rather than finishing this activity.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                }
            });
        }

        mMissionControlLayout = (OrientationManagedRelativeLayout) findViewById(
                R.id.mission_control_rotate_layout);
        // Visibility is decided once the layout is found; see updateMissionControlVisibility for
        // the orientation rule.
        updateMissionControlVisibility();

        mFragmentLayout = ((FragmentContainerLayout)findViewById(R.id.app_root));

        // With an unknown orientation the container is left unrotated, without animation.
        if (mOrientationModel.getOrientation() != OrientationEventListener.ORIENTATION_UNKNOWN) {
            mFragmentLayout.setOrientation(mOrientationModel.getOrientationCompensation(), false);

            if (mFlipCompensationLayout != null) {
                // Flips the compensator 180 degrees when the current orientation flips the
                // fragment container, otherwise leaves it at 0.
                mFlipCompensationLayout.setOrientation(
                        mOrientationModel.doesOrientationTriggerFragmentContainerFlip() ? 180 : 0,
                        false);
            }
        } else {
            mFragmentLayout.setOrientation(0, false);
        }

        // Returns false so the touch still reaches child views after popups are hidden.
        mMyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mMissionControlInterface != null) {
                    mMissionControlInterface.onHidePopUps();
                }
                return false;
            }
        });

        return mMyView;
    }

    /**
     * The fragment is the preview surface's touch listener, so taps and pinches on it reach
     * onTouch.
     */
    protected void createPreviewRenderView() {
        mCameraRenderingSurface = (TextureView) findViewById(R.id.camera_rendering_surface);
        mCameraRenderingSurface.setOnTouchListener(this);

        initializePreviewTexture();

        mPreviewFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame);
        if (mPreviewFrameLayout != null) {
            mPreviewFrameLayout.setOnSizeChangedListener(this);
        }
    }

    /**
     * Warm-boot timing starts before the framework's onStart.
     */
    @Override
    public void onStart() {
        mMetrics.onWarmBootStart(getSecureSession().inSecureOrLockedMode());

        super.onStart();

        // Balanced by suspend in onStop.
        mPhotoSaver.resume(getActivity());

        mNumberOfCameras = CameraHolder.instance().getNumberOfCameras();

        initializeCaptureAnimation();

        mTopChromeIconEnterAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.top_chrome_icon_enter);
        mTopChromeIconExitAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.top_chrome_icon_exit);
        mBottomChromeIconEnterAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.bottom_chrome_icon_enter);
        mBottomChromeIconExitAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.bottom_chrome_icon_exit);

        // The dialog controller is needed here by the cover tutorial and in onResume by the open
        // error handler.
        mDialogController = getCameraActivity().getDialogController();

        SlideCoverTutorialFactory tutorialFactory = ServiceRegistry
                .getService(CameraServiceRegistryKeys.SLIDE_COVER_TUTORIAL_FACTORY);
        // The tutorial is rebuilt on every start with the current preferences, metrics and dialog
        // controller.
        mSlideCoverTutorial = tutorialFactory.createSlideCoverTutorial(getActivity(),
                mPreferences, mMetrics, mDialogController);
    }

    @Override
    public void onStop() {
        super.onStop();

        mPhotoSaver.suspend();
    }

    /**
     * Subclass resume work; onResume runs it directly, or onWindowFocusChanged runs it once focus
     * arrives.
     */
    abstract protected void doOnResume();

    /**
     * Subclass teardown; switchToMode and the failure path of setPreviewTexture call it.
     */
    abstract protected void closeCamera();

    /**
     * Fragments receive no window focus callback from the framework, so the host has to forward it
     * here. A deferred doOnResume runs once focus arrives and then the pending flag clears.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (LOGV) {
            Log.v(TAG, "onWindowFocusChanged.hasFocus=" + hasFocus + ".mOnResumePending="
                    + mOnResumePending);
        }
        if (hasFocus && mOnResumePending) {
            doOnResume();
            mOnResumePending = false;
        }
    }

    /**
     * Ignored once the fragment is detached. Otherwise it announces the new orientation,
     * recomputes the touch areas from the preview frame's current size and animates the
     * orientation indicator.
     */
    @Override
    public void onRotationChanged(int rotation) {
        if (getActivity() != null) {
            // re-position the focus area
            announceRotationForAccessibility(mOrientationModel.getOrientation());
            if (mPreviewFrameLayout != null) {
                updateTouchAreas(calculateTouchAreaSize(new Rect(0, 0,
                        mPreviewFrameLayout.getWidth(), mPreviewFrameLayout.getHeight())));
            }

            setOrientationIndicator(mOrientationModel.getOrientationCompensation(), true);
        }
    }

    /**
     * With no key handler installed every key is reported unhandled.
     */
    protected boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return (mKeyHandler != null) ? mKeyHandler.handleKeyUp(keyCode, keyEvent) : false;
    }

    protected boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return (mKeyHandler != null) ? mKeyHandler.handleKeyDown(keyCode, keyEvent) : false;
    }

    /**
     * Redirects the key events dispatched by CameraActivity to this fragment.
     *
     * @param event the key event
     * @return whether the event was handled
     */
    public boolean onKeyEvent(KeyEvent event) {
        // A paused fragment, and any action other than down or up, returns false so the activity
        // handles the key itself.
        boolean result = false;
        if (!mPaused) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    result = this.onKeyDown(event.getKeyCode(), event);
                    break;

                case KeyEvent.ACTION_UP:
                    result = this.onKeyUp(event.getKeyCode(), event);
                    break;

                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Touch focus requests take the same path as a single tap on the preview.
     */
    @Override
    public boolean onTouchFocus(int x, int y) {
        return onSingleTapUp(x, y);
    }

    protected void collapseCameraControls() {
        if (mSettingsControl != null) {
            mSettingsControl.dismissSettingPopup();
        }
    }

    /**
     * Null entries are skipped, so optional views can be passed directly.
     */
    protected void setViewsToGone(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Subclasses can override this to change single-tap behaviour; the base version starts
     * tap-to-focus.
     */
    protected boolean onSingleTapUp(final int x, final int y) {
        return startTapToFocus(x, y);
    }

    /**
     * Returns true only when the tap actually started focus. Settings popups are collapsed first
     * even when the tap is then rejected for a cleared AF/AE flag, an active zoom, a camera with
     * neither metering nor focus areas, or a point outside the preview.
     */
    protected boolean startTapToFocus(final int x, final int y) {
        boolean tapHandled = false;
        if (mPaused || mCameraDevice == null) {
            return tapHandled;
        }

        collapseCameraControls();

        if (!mTouchAfAeFlag
                || mZooming
                || (!mCameraDevice.supportsMeteringAreas() && !mCameraDevice.supportsFocusAreas())) {
            return tapHandled;
        }

        // Coordinates are in the preview view's space; the focus manager checks them against its
        // preview rectangle.
        if (mFocusManager.isPointInPreviewBounds(x, y)) {
            tlog.l(tlog.getTraceId("E2ETapToFocus"), 1, 0, 0, 0);
            mMetrics.onFocusRequested();
            // Set focus to be auto for tap focus
            mFocusManager.setTouchAutoFocus(true);
            // Start tap focus
            mFocusManager.setAAAAtCoordinate(x, y);
            tapHandled = true;
        }
        return tapHandled;
    }

    /**
     * Returns true to keep receiving the gesture. With zoom enabled the result is whether the
     * scale or tap detector consumed the event; with zoom disabled every ACTION_DOWN is claimed so
     * the rest of the gesture is still delivered. ACTION_UP also reaches handlePreviewReleased.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        boolean retVal = false;
        if (!mPaused && mCameraDevice != null && wantsOnTouch(v, e)) {
            // collapseControls should be called regardless whether subclass
            // wants
            // onTouchEvent or not because if settings were expanded then we
            // want to
            // collapse them.
            collapseCameraControls();

            boolean gestureResult = false;
            if (mTapUpGestureDetector != null) {
                // The tap detector is skipped during a pinch so the fingers lifting are not read
                // as a tap.
                if (!mZooming) {
                    gestureResult = mTapUpGestureDetector.onTouchEvent(e);
                }
            }

            if (e.getAction() == MotionEvent.ACTION_UP) {
                // Subclasses learn when the finger lifts regardless of detector results.
                retVal |= handlePreviewReleased();
            }

            // The scale detector is fed first, and its result is combined with the earlier tap
            // result so either one claims the event.
            if (!mCameraOverride.requestsZoomDisabled() && mScaleGestureDetector != null) {
                if (mScaleGestureDetector.onTouchEvent(e) || gestureResult) {
                    retVal = true;
                }
            } else {
                // Claiming ACTION_DOWN makes the view deliver the later move and up events of the
                // gesture to this listener.
                if ((e.getAction() == MotionEvent.ACTION_DOWN) || gestureResult) {
                    retVal = true;
                }
            }
        }

        return retVal;
    }

    protected abstract boolean wantsOnTouch(View v, MotionEvent e);

    /**
     * orientation % 180 == 0 selects the portrait string, so 0 and 180 read as portrait while 90
     * and 270 read as landscape. The _mc strings are used when mission control is available and
     * not reported inactive.
     */
    protected void announceRotationForAccessibility(int orientation) {
        if (isMissionControlUnavailableOrInactive()) {
            mMyView.announceForAccessibility(getResources().getString(orientation % 180 == 0 ?
                    R.string.accessibility_orientation_portrait : R.string.accessibility_orientation_landscape));
        } else {
            mMyView.announceForAccessibility(getResources().getString(orientation % 180 == 0 ?
                    R.string.accessibility_orientation_portrait_mc : R.string.accessibility_orientation_landscape_mc));
        }
    }

    /**
     * True when the device lacks mission control, or the interface exists and reports it inactive;
     * an available feature with a null interface counts as active.
     */
    private boolean isMissionControlUnavailableOrInactive() {
        return (!mFragmentCapabilitiesProvider.isMissionControlAvailable() ||
                ((mMissionControlInterface != null) && !mMissionControlInterface.isMissionControlActive()));

    }

    /**
     * Default ignores the release; subclasses return true to claim the touch.
     */
    protected boolean handlePreviewReleased() {
        return false;
    }

    protected abstract void setOrientationIndicator(final int orientation, final boolean animation);

    /**
     * Re-reads the camera id and preferences because the camera or mode may have changed while
     * paused, then waits for or performs the camera open. Listeners, receivers and mission control
     * state are set up only on a successful open.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Subclasses fill mToggleableControls before any toggling can happen.
        setToggleableControls();
        mAnimatingCapture = false;

        mCameraId = getPreferredCameraId();
        mPreferences.setLocalId(getActivity(), mCameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
        mCameraOverride.onCameraStart(info);

        mDisplayRotation = mOrientationModel.getDisplayRotation();

        mCameraOverride.updateCameraId(mCameraId);

        // Fetched again on each resume so it uses the current activity and dialog controller.
        mOpenErrorHandler = ServiceRegistry.getService(
                CameraServiceRegistryKeys.OPEN_ERROR_HANDLER_FACTORY).getOpenErrorHandler(
                getCameraActivity(), mDialogController);

        // First resume after onCreate: wait at most CAMERA_OPEN_WAIT_TIME_MS for the background
        // open.
        if (mCameraInitializationThread != null) {
            long start = android.os.SystemClock.uptimeMillis();
            try {
                mCameraInitializationThread.join(CAMERA_OPEN_WAIT_TIME_MS);
            } catch (InterruptedException e) {
                Log.w(TAG, "Camera initilization interrupted");
            } finally {
                // Evaluated whether the join finished, timed out or was interrupted: a device
                // still null counts as a failure, so an open needing 5000 ms is reported failed
                // after about 4000 ms. mCameraDisabled is checked first below, so a disabled
                // camera still takes its own path.
                mOpenCameraFail = mCameraDevice == null;
                if (mOpenCameraFail) {
                    Log.e(TAG,
                            String.format("camera open failed after %s ms",
                                    android.os.SystemClock.uptimeMillis() - start));
                }
            }

            // Dropped so later resumes open the camera synchronously in the branch below.
            mCameraInitializationThread = null;

        } else {
            // Opens on the calling thread and blocks until the provider returns.
            openCamera();
        }

        if (mCameraDisabled) {
            Log.w(TAG, "Camera is Disabled");
            // The capabilities provider shows the disabled message; nothing else in this resume
            // runs.
            mFragmentCapabilitiesProvider.handleCameraDisabled(R.string.camera_disabled);
        } else if (mOpenCameraFail) {
            handleCameraOpenFailed();
        } else {

            // Resets the open error handler before the rest of the resume.
            onSuccessfulCameraOpen();

            // Without window focus, wait for onWindowFocusChanged() before
            // calling doOnResume().
            boolean hasWindowFocus = getActivity().hasWindowFocus();
            if (LOGV) {
                Log.v(TAG, "onResume. hasWindowFocus()=" + hasWindowFocus);
            }
            // doOnResume is deferred only when the window lacks focus, the secure session policy
            // does not match the lock status, and no device is present; in every other case it
            // runs now.
            if (!hasWindowFocus
                    && !getSecureSession().policyMatchesLockStatus() && mCameraDevice == null) {
                if (LOGV) {
                    Log.v(TAG, "onResume. mOnResumePending=true");
                }
                mOnResumePending = true;
            } else {
                if (LOGV) {
                    Log.v(TAG, "onResume. mOnResumePending=false");
                }
                doOnResume();
                mOnResumePending = false;
            }

            // Headset state is re-read because it may have changed while paused.
            mIsHeadsetConnected = mUtilitiesProvider.isHeadsetConnected(getActivity());

            if (mPreferences != null) {
                // Undone in onPause.
                mPreferences.registerOnSharedPreferenceChangeListener(this);
            }

            // Both receivers are created fresh on each resume and unregistered in onPause.
            registerNewPictureReceiver();
            registerRefreshThumbnailReceiver();

            if (mMissionControlInterface != null) {
                if(mMissionControlInterface.isMissionControlVisible()) {
                    // The mission control orientation is rounded before being applied to the
                    // resizable preview, which startPreview created earlier.
                    int orientation = Util.roundOrientation(
                        mMissionControlInterface.getOrientation(),
                        OrientationEventListener.ORIENTATION_UNKNOWN);
                    mResizablePreview.setOrientation(orientation,false);
                    // Restores mission control state without animation, matching what the
                    // interface reports.
                    onShowMissionControl(false);
                    if (mMissionControlLayout != null) {
                        mMissionControlLayout.setContentDescription(
                                getResources().getString(R.string.accessibility_mission_control_toggle_off));
                    }
                } else {
                    if(mMissionControlInterface.isMissionControlActive()) {
                        onHideMissionControl(false);
                    }
                    if (mMissionControlLayout != null) {
                        mMissionControlLayout.setContentDescription(
                                getResources().getString(R.string.accessibility_mission_control_toggle_on));
                    }
                }
            }

            // Keep the render surface hidden until a preview frame is available
            hideRenderingSurface();

            // Keyboard-style focus on the preview is allowed only while touch-to-explore is on.
            if (mCameraRenderingSurface != null) {
                mCameraRenderingSurface.setFocusableInTouchMode(mTouchToExploreInfoProvider
                        .isTouchToExploreEnabled());
            }

            // Added on every resume; onPause clears the list, so the indicator is not listed
            // twice.
            mAccessibilityViews.add(mZoomIndicator);

            // Runs after the success path so the tutorial waits for the preview.
            finishSlideCoverTutorialAsync();
            // Applied without animation because this is the resume state, not a rotation.
            setOrientationIndicator(mOrientationModel.getOrientationCompensation(), false);
        }
    }

    /**
     * Waits off the UI thread, for at most 3000 ms, on mStartPreviewLatch, then resumes the
     * tutorial on the UI thread unless paused; a timeout or interrupt ends the wait with the same
     * outcome. The thread pool executor keeps it from queueing behind other AsyncTasks on the
     * default serial executor.
     */
    private void finishSlideCoverTutorialAsync() {

        mCoverTutorialResumeTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (mStartPreviewLatch != null) {
                    try {
                        mStartPreviewLatch.await(3000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {

                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!mPaused) {
                    mSlideCoverTutorial.onResume();
                }
            }
        };

        mCoverTutorialResumeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called only after a successful open; clears error state left from an earlier failure.
     */
    protected final void onSuccessfulCameraOpen() {
        mOpenErrorHandler.reset();
    };

    /**
     * Discards a texture left from before a pause, then fetches a fresh one and starts preview
     * when there is no texture or the TextureView has none bound. For example, after onPause sets
     * mInvalidTexture, a leftover CameraSurfaceTexture is cleaned up and replaced.
     */
    protected void initializePreviewTexture() {
        if (mSurfaceTexture != null && mInvalidTexture) {
            cleanupSurfaceTexture();
        }

        if (mSurfaceTexture == null || mCameraRenderingSurface.getSurfaceTexture() == null) {
            mSurfaceTexture = getActivityManager().getCameraSurfaceTexture();
            startPreview(mSurfaceTexture);
        }
    }

    /**
     * Builds a new ResizablePreview on each call. Unless the override supplies its own preview, a
     * first-frame-ignoring listener is attached and the texture is bound to the TextureView.
     */
    protected void startPreview(SurfaceTexture tex) {
        mResizablePreview = new ResizablePreview(mPreviewFrameLayout, mDisplaySize,
                getActivity().getBaseContext(), findViewById(R.id.capture_animi_view));

        if (!mCameraOverride.overridesPreview()) {
            if (tex instanceof CameraSurfaceTexture) {
                CameraSurfaceTexture cameraSurfaceTexture = (CameraSurfaceTexture)tex;
                cameraSurfaceTexture.setExtraListener(getIgnoreFirstFrameListener());
            }
            mCameraRenderingSurface.setSurfaceTexture(tex);
        }

        // The visibility reset is posted to the UI thread, where view visibility has to change.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCameraRenderingSurface != null) {
                    mCameraRenderingSurface.setVisibility(View.GONE);
                    mCameraRenderingSurface.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Each listener keeps its own first-frame flag; frames that arrive while paused are dropped
     * without using up that flag.
     */
    protected SurfaceTexture.OnFrameAvailableListener getIgnoreFirstFrameListener() {
        return new SurfaceTexture.OnFrameAvailableListener() {
            private boolean mIsFirstFrame = true;

            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (!mPaused) {
                    boolean isFirstFrame = mIsFirstFrame;
                    mIsFirstFrame = false;
                    handleFrameAvailable(isFirstFrame);
                }
            }
        };
    }

    /**
     * Skips the first frame. From the second on, the UI thread shows a surface still below full
     * alpha, which also fires the shown listener and notifies the perf view; later frames find
     * alpha 1 and do nothing.
     */
    protected void handleFrameAvailable(final boolean isFirstFrame) {
        // On-screen UI will flicker unless the first frame is ignored by the UI thread first.
        if (!isFirstFrame) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCameraRenderingSurface.getAlpha() < 1f) {
                        showRenderingSurface();

                        // Notify the perf trace view that the first frame is being drawn.
                        PerfTraceView perfView = (PerfTraceView) findViewById(R.id.perf_trace_view);
                        if (perfView != null) {
                            perfView.onFirstFrameDrawing();
                        }

                        mCameraRenderingSurface.invalidate();
                    }
                }
            });
        }
    }

    protected boolean shouldMirror(CameraInfo info) {
        return info.facing == CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Sets a mock {@link UtilitiesProvider}. This is used for
     * testing and will replace the existing utility class.
     */
    public void setUtilitiesProvider(UtilitiesProvider newUtils) {
        mUtilitiesProvider = newUtils;
    }

    /**
     * Undoes onResume's registrations, stops deferred work and marks the texture invalid; the
     * preference listener and receivers are removed before the framework's onPause.
     */
    @Override
    public void onPause() {
        mMetrics.onPause();

        if (LOGV) {
            Log.v(TAG, "onPause");
        }

        if (mPreferences != null) {
            mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        // A deferred doOnResume must not run after a pause.
        mOnResumePending = false;

        if (mCaptureAnimationImageView != null) {
            mCaptureAnimationImageView.clearAnimation();
        }

        // Null-checked because onResume registers the receivers only after a successful open.
        if (mNewPictureReceiver != null) {
            getActivity().unregisterReceiver(mNewPictureReceiver);
            mNewPictureReceiver = null;
        }

        if (mRefreshThumbnailReceiver != null) {
            getActivity().unregisterReceiver(mRefreshThumbnailReceiver);
            mRefreshThumbnailReceiver = null;
        }

        if (mThumbnailView != null) {
            // Dropping the drawable lets the bitmap be released while paused; the thumbnail
            // reloads on resume.
            mThumbnailView.setImageDrawable(null);
        }

        if (mCoverTutorialResumeTask != null) {
            // cancel(false) lets the wait finish but stops onPostExecute from resuming the
            // tutorial.
            mCoverTutorialResumeTask.cancel(false);
            mCoverTutorialResumeTask = null;
        }
        super.onPause();

        hideRenderingSurface();

        // Forces initializePreviewTexture to replace this texture the next time the view is set
        // up.
        mInvalidTexture = true;

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        if (mSlideCoverTutorial != null) {
            mSlideCoverTutorial.onPause();
        }

        if (mZoomIndicator != null) {
            mZoomIndicator.setVisibility(View.GONE);
        }

        mThumbnail = null;

        mAccessibilityViews.clear();

        mAnimatingCapture = false;

        // Requires onStart to have set the dialog controller.
        mDialogController.dismissOpenDialog();
    }

    /**
     * Closes the camera before asking the activity to switch; a null mode throws, but only after
     * the camera is already closed.
     */
    public void switchToMode(Mode mode) {
        CameraActivityManager activityManager = getActivityManager();

        closeCamera();

        if (mode != null) {
            activityManager.switchToModeFromToggler(mode);
        } else {
            Log.e(TAG, "Invalid null mode requested");
            throw new IllegalArgumentException("Invalid null mode requested");
        }
    }

    /**
     * Creates the receiver once through the subclass factory and registers it for getMediaActions
     * on file URIs, delivered only from senders holding permission.ALLOW_BROADCAST, with onReceive
     * running on mHandler's thread. The flag prevents double registration.
     */
    protected void registerMediaActionReceiver() {
        if (!mMediaActionReceiverRegistered) {
            if (mMediaActionReceiver == null) {
                mMediaActionReceiver = getMediaActionBroadcastReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();

            for (String action : getMediaActions()) {
                intentFilter.addAction(action);
            }
            intentFilter.addDataScheme("file");
            getActivity().registerReceiver(mMediaActionReceiver, intentFilter,
                    "permission.ALLOW_BROADCAST", mHandler);
            mMediaActionReceiverRegistered = true;
        }
    }

    protected void unregisterMediaActionReceiver() {
        if (mMediaActionReceiverRegistered) {
            getActivity().unregisterReceiver(mMediaActionReceiver);
            mMediaActionReceiverRegistered = false;
        }
    }

    /**
     * Mount, unmount, scanner-finished and checking events for external media.
     */
    protected String[] getMediaActions() {
        return new String[] {
                Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_UNMOUNTED,
                Intent.ACTION_MEDIA_SCANNER_FINISHED, Intent.ACTION_MEDIA_CHECKING
        };
    }

    abstract BroadcastReceiver getMediaActionBroadcastReceiver();

    /**
     * Listens for the platform's new-picture broadcast on content URIs of type image/jpeg, only
     * from senders holding the CAMERA permission, and reloads the thumbnail from the intent's URI
     * unless the subclass opts out.
     */
    private void registerNewPictureReceiver() {
        mNewPictureReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (!shouldIgnoreBroadcastThumbnailRefresh()) {
                    refreshThumbnail(intent.getData());
                }
            }
        };

        final IntentFilter newPictureFilter = new IntentFilter("android.hardware.action.NEW_PICTURE");
        newPictureFilter.addDataScheme("content");
        try {
            // The fixed MIME type is well formed, so the catch only logs if the platform rejects
            // it.
            newPictureFilter.addDataType("image/jpeg");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Log.e(TAG, "Malformed datatype: " + e);
        }

        getActivity().registerReceiver(mNewPictureReceiver,
                newPictureFilter,
                "android.permission.CAMERA",
                null);
    }

    private void registerRefreshThumbnailReceiver() {
        mRefreshThumbnailReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // false refreshes the thumbnail without animation.
                refreshThumbnail(false);

                if (mMissionControlInterface != null) {
                    mMissionControlInterface.refreshFilmstrip();
                }
            }
        };

        final IntentFilter refreshThumbnail = new IntentFilter(ACTION_REFRESH_THUMBNAIL);
        getActivity().registerReceiver(mRefreshThumbnailReceiver,
                refreshThumbnail,
                PERMISSION_REFRESH_THUMBNAIL,
                null);
    }

    /**
     * Records the result for getResultCode before setting it on the activity.
     */
    protected void setResultEx(int resultCode) {
        mResultCodeForTesting = resultCode;
        getActivity().setResult(resultCode);
    }

    /**
     * Records both code and data for getResultCode and getResultData.
     */
    protected void setResultEx(int resultCode, Intent intent) {
        mResultCodeForTesting = resultCode;
        mResultDataForTesting = intent;
        getActivity().setResult(resultCode, intent);
    }

    public int getResultCode() {
        return mResultCodeForTesting;
    }

    public Intent getResultData() {
        return mResultDataForTesting;
    }

    /**
     * Single taps go to onSingleTapUp and long presses and down events to overridable hooks; a
     * null view removes the detector.
     */
    protected void setSingleTapUpListener(View preview) {
        if (preview != null) {
            mTapUpGestureDetector = new GestureDetector(getActivity().getBaseContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent ev) {
                            // Event coordinates are truncated to whole pixels.
                            return FragmentBase.this.onSingleTapUp((int) ev.getX(), (int) ev.getY());
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            FragmentBase.this.handlePreviewLongPress((int) e.getX(), (int) e.getY());
                        }

                        @Override
                        public boolean onDown(MotionEvent e) {
                            // onDown's return value decides whether the detector keeps tracking
                            // the gesture; the base hook returns false.
                            return FragmentBase.this.handlePreviewOnDown();
                        }
                    });
        } else {
            mTapUpGestureDetector = null;
        }
    }

    protected void handlePreviewLongPress(int x, int y) {
        // Do nothing by default
    }

    protected boolean handlePreviewOnDown() {
        return false;
    }

    /**
     * With no thumbnail it launches the gallery package named in resources; otherwise it records
     * click metrics and opens the thumbnail's URI with the secure session.
     */
    protected void handleThumbnailClicked() {
        mMediaCaptureActivityMetric.flagThumbnailExit();

        if (mThumbnail == null) {
            startActivity(getActivity().getPackageManager().getLaunchIntentForPackage(
                    getResources().getString(R.string.gallery_package_name)));
        } else {
            recordThumbnailClickedMetrics();
            Util.viewUri(mThumbnail.getUri(), getActivity(), getSecureSession());
        }
    }

    private void recordThumbnailClickedMetrics() {
        mMetrics.onThumbnailClicked();

        // Extra metrics when mission control is visible or the cover tutorial is showing.
        if((mMissionControlInterface != null) && (mMissionControlInterface.isMissionControlVisible())) {
            mMetrics.onThumbnailClickedWithMissionControlOpen();
        }
        if (mSlideCoverTutorial.isVisible()) {
            mMetrics.onThumbnailClickedWhileCoverTutorialVisible();
        }
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "Fragment Base onDestroy called");
        PopupManager.getInstance(getActivity()).removeFragmentViews(this);
        super.onDestroy();
    }

    /**
     * Clears the texture's frame listeners before the view goes away; the invalid flag is reset
     * because that texture has already been discarded.
     */
    @Override
    public void onDestroyView() {
        cleanupSurfaceTexture();
        mInvalidTexture = false;
        super.onDestroyView();
    }

    protected SecureSession getSecureSession() {
        return mSecureSession;
    }

    public void onUserInteraction() {

    }

    public void onBackPressed() {
        collapseCameraControls();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent m) {
        return false;
    }

    protected boolean shouldIgnoreBroadcastThumbnailRefresh() {
        return false;
    }

    /**
     * True while recording video or taking a video snapshot.
     */
    public boolean isInRecordingState() {
        return isCameraInState(CameraStateManager.CameraState.RECORDING_VIDEO,
                CameraStateManager.CameraState.VIDSNAP_IN_PROGRESS);
    }

    protected int getActivityOrientation() {
        return getActivity().getRequestedOrientation();
    }

    protected ContentResolver getContentResolver() {
        return getActivity().getContentResolver();
    }

    protected Intent getIntent() {
        return getActivity().getIntent();
    }

    /**
     * Searches under mMyView, so calls made before the subclass assigns it throw
     * NullPointerException.
     */
    protected View findViewById(int id) {
        return mMyView.findViewById(id);
    }

    /**
     * Reads from the current device, so it needs mCameraDevice to be non-null.
     */
    @Override
    public Parameters getCameraParameters() {
        return mCameraDevice.getParameters();
    }

    public Window getWindow() {
        return getActivity().getWindow();
    }

    public Metrics getMetrics() {
        return mMetrics;
    }

    protected abstract void updateFocusParameters(Parameters parameters);

    /**
     * Under mZoomValueLock, sets index 0 on the camera synchronously, then syncs the zoom manager
     * and, when the indicator is ready, shows ratio 0 and hides it. It needs a camera device, and
     * a zoom manager implies mZoomRatios was set with it.
     */
    protected void resetZoom() {
        synchronized (mZoomValueLock) {
            mZoomValue = 0;
            Parameters parameters = getCameraParameters();
            parameters.setZoom(mZoomValue);
            setCameraParameters(parameters);
            if (mZoomManager != null) {
                mZoomManager.setZoom(mZoomValue);
                if (mZoomIndicator != null && mZoomIndicator.isInitialized()) {
                    mZoomIndicator.setZoomRatio(mZoomRatios.get(mZoomValue));
                    mZoomIndicator.invalidate();
                    mZoomIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing when zoom is unsupported. Otherwise enables zoom and caches the ratios; the
     * first call creates the zoom manager, may install it as the key handler and builds the scale
     * detector over it. Every call resets the range to 0..max and syncs the current value.
     */
    protected void initializeZoom(Parameters parameters) {
        if (!parameters.isZoomSupported()) {
            return;
        }
        toggleZoom(true);

        mZoomRatios = parameters.getZoomRatios();

        int maxZoom = mCameraDevice.getMaxZoomIndex();

        if (mZoomManager == null) {
            int minZoomAreaSize =
                    getResources().getDimensionPixelSize(R.dimen.zoom_ring_min);

            mZoomManager = mFragmentCapabilitiesProvider.getZoomManager(minZoomAreaSize);
            // The zoom manager becomes the key handler only on key-zoom devices and only when it
            // implements HardwareKeyHandler.
            if(mFragmentCapabilitiesProvider.isKeyZoomAvailable() && mZoomManager instanceof HardwareKeyHandler) {
                mKeyHandler = (HardwareKeyHandler) mZoomManager;
            }
            mZoomManager.setOnZoomChangeListener(new ZoomChangeListener());

            mScaleGestureDetector = new ScaleGestureDetector(
                    getActivity().getBaseContext(), mZoomManager);
        }
        // For example, with a max index of 30 the manager accepts indexes 0 through 30.
        mZoomManager.setZoomIndexRange(0, maxZoom);
        mZoomManager.setZoom(parameters.getZoom());
    }

    /**
     * Dropped silently while no device is open.
     */
    protected void setCameraParameters(Parameters parameters) {
        if (mCameraDevice != null) {
            mCameraDevice.setParameters(parameters);
        }
    }

    protected void setCameraParametersAsync(Parameters parameters) {
        if (mCameraDevice != null) {
            mCameraDevice.setParametersAsync(parameters);
        }
    }

    protected void checkStorage() {
        mStorageProvider.refreshAvailableSpace();
    }

    protected boolean isStorageLow() {
        return mStorageProvider.isStorageLow();
    }

    /**
     * apply writes asynchronously; getLatestThumbnailPref reads the same key back.
     */
    protected void setLatestThumbnailUri(Uri uri) {
        SharedPreferences.Editor prefs = mPreferences.edit();
        prefs.putString("pref_latest_thumbnail_uri", uri.toString());
        prefs.apply();
    }

    private Uri getLatestThumbnailPref() {
        String uriStr = mPreferences.getString("pref_latest_thumbnail_uri", null);
        // A missing key yields null, which getDefaultUri treats as invalid.
        return uriStr != null ? Uri.parse(uriStr) : null;
    }

    protected void refreshThumbnail() {
        refreshThumbnail(true);
    }

    /**
     * Shows the last thumbnail kept by {@link ThumbnailHolder}; if there is none, loads the
     * thumbnail of the latest persisted image.
     *
     * @param animated
     *            - whether the thumbnail change is animated
     */
    protected void refreshThumbnail(boolean animated) {
        // Prefers the thumbnail kept in ThumbnailHolder across mode switches; without one it loads
        // with a null URI, which falls back to the stored latest URI.
        if (!mAnimatingCapture && getActivity() != null && !mPaused) {
            Thumbnail thumb = ThumbnailHolder.getLastThumbnail(getContentResolver());
            if (thumb != null) {
                onThumbnailLoaded(thumb.getUri(), thumb.getBitmap(), animated);
            } else {
                refreshThumbnail((Uri)null, animated);
            }
        }
    }

    /**
     * True when this URI is already shown with a drawable, in which case only the view is made
     * visible again on the UI thread. A null URI never matches.
     */
    private boolean handleThumbnailAlreadyExists(Uri uri) {
        if (mThumbnail != null && mThumbnail.getUri().equals(uri)
                && mThumbnailView.getDrawable() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mThumbnailView.setVisibility(View.VISIBLE);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Loads the thumbnail for the given uri, falling back to the latest persisted thumbnail uri.
     */
    protected void refreshThumbnail(final Uri uri) {
        // Animated variant of the load-by-URI path.
        refreshThumbnail(uri, true);
    }

    /**
     * Returns during the capture animation or without a thumbnail view. A null or invalid URI
     * falls back to the stored latest URI; when that is invalid too, the view is cleared and the
     * load task is still created with a null URI.
     */
    protected void refreshThumbnail(final Uri uri, final boolean animated) {
        if (mAnimatingCapture || mThumbnailView == null) {
            return;
        }

        if (handleThumbnailAlreadyExists(uri)) {
            return;
        }
        Uri finalUri = getDefaultUri(uri);
        if (finalUri == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mThumbnailView.setImageDrawable(null);
                }
            });
        }

        final LoadThumbnailTask loadThumbTask = new LoadThumbnailTask(
                mContentResolver, getSecureSession(),
                mCameraOverride, finalUri, 0L, mThumbnailView.getWidth(),
                mStorageProvider.getBucketId());
        loadThumbTask.setOnLoadedListener(new LoadThumbnailTask.OnLoadedListener() {
            @Override
            public void onThumbnailLoaded(Uri uri, Bitmap thumb) {
                // The loaded result goes through the same path as every other thumbnail source.
                FragmentBase.this.onThumbnailLoaded(uri, thumb, animated);
            }
        });
        loadThumbTask.execute();
    }

    /**
     * Returns the given URI when valid, else the stored latest URI when valid, else null.
     */
    private Uri getDefaultUri(Uri uri) {
        if (!Util.isUriValid(uri, mContentResolver)) {
            Uri latestUri = getLatestThumbnailPref();
            uri = Util.isUriValid(latestUri, mContentResolver) ? latestUri
                    : null;
        }
        return uri;
    }

    /**
     * Uses the EXIF thumbnail embedded in the JPEG when present, which needs no media query;
     * otherwise falls back to loading by URI.
     */
    protected void refreshThumbnail(final Uri uri, final byte[] jpeg) {
        if (mAnimatingCapture) {
            return;
        }

        Bitmap bitmap = Exif.getThumbnailBitmap(jpeg);
        if (bitmap != null) {
            onThumbnailLoaded(uri, bitmap, true);
        } else {
            refreshThumbnail(uri);
        }
    }

    /**
     * Persists the URI even when there is no view. Under mThumbnailLock it skips a URI already
     * shown or records the new thumbnail, then updates the view on the UI thread and counts the
     * shown-thumbnail metric.
     */
    protected void onThumbnailLoaded(final Uri uri, final Bitmap bitmap, final boolean animated) {
        if (mAnimatingCapture || mPaused || uri == null || bitmap == null) {
            return;
        }
        setLatestThumbnailUri(uri);
        if (mThumbnailView != null) {
            synchronized (mThumbnailLock) {
                if (handleThumbnailAlreadyExists(uri)) {
                    return;
                }
                mThumbnail = Thumbnail.createThumbnail(uri, bitmap, 0);
            }
            final int visibility = bitmap == null ? View.GONE : View.VISIBLE;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        mThumbnailView.setBitmap(bitmap, animated);
                    } else {
                        mThumbnailView.setImageDrawable(null);
                    }
                    mThumbnailView.setVisibility(visibility);

                    if (visibility == View.VISIBLE) {
                        updateThumbnailMetrics();
                    }
                }
            });
        }
    }

    protected void updateThumbnailMetrics() {
        mMetrics.onShowThumbnail();
        tlog.l(tlog.getTraceId("E2EShutterToThumb"));
    }

    /**
     * Sets the preview texture of the camera and shows the rendering surface.
     */
    protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
        // Any failure closes the camera and is rethrown wrapped in a RuntimeException.
        try {
            mCameraDevice.setPreviewTextureAsync(surfaceTexture);
            mCameraRenderingSurface.setVisibility(View.VISIBLE);
        } catch (Throwable ex) {
            closeCamera();
            throw new RuntimeException("setPreviewTexture failed", ex);
        }
    }

    public void setFirstShutterClickBehaviorTriggered() {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("pref_is_first_snapshot_behavior_triggered", true);
            // commit writes synchronously, unlike the apply used for the thumbnail URI.
            editor.commit();
        }
    }

    public void persistMissionControlStatus(boolean shouldDisplayOnLaunch) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("pref_display_mission_control_on_launch", shouldDisplayOnLaunch);
            editor.commit();
        }
    }
    protected boolean deviceHasSoftKeybar() {
        return getResources().getBoolean(R.bool.has_soft_key_bar);
    }

    /**
     * Hides the soft key bar, resets the bottom control panel's margins to zero and sets its width
     * to the intent-mode bar width.
     */
    protected void shiftViewsForSoftKeyBar() {
        if (mSoftKeyBar != null) {
            setViewsToGone(mSoftKeyBar);

            RelativeLayout bottomChromeArea = (RelativeLayout) findViewById(R.id.control_panel);

            FrameLayout.LayoutParams layParams = (FrameLayout.LayoutParams) bottomChromeArea
                    .getLayoutParams();

            // reset the layout
            layParams.setMargins(0, 0, 0, 0);
            // Width comes from resources, so it can differ per device configuration.
            layParams.width = getResources().getDimensionPixelSize(
                    R.dimen.bottom_control_bar_width_for_intent);
            bottomChromeArea.setLayoutParams(layParams);
            bottomChromeArea.requestLayout();

            FrameLayout.LayoutParams previewFrameLayoutParams =
                    (FrameLayout.LayoutParams) mPreviewFrameLayout
                    .getLayoutParams();
            // NO_GRAVITY drops any gravity on the preview frame, which then sits at the default
            // top-left.
            previewFrameLayoutParams.gravity = Gravity.NO_GRAVITY;
            mPreviewFrameLayout.setLayoutParams(previewFrameLayoutParams);
        }
    }

    /**
     * Moves the review box from centred to left-aligned, with a different left margin for the rear
     * and front cameras.
     */
    protected void changeReviewBoxLocation(boolean isBackCamera) {
        View reviewImageBox = getCameraActivity().findViewById(
                R.id.review_image_box);
        RelativeLayout.LayoutParams reviewBoxParams = (RelativeLayout.LayoutParams) reviewImageBox
                .getLayoutParams();
        // Align the layout to the left of the screen in the absence of a SKB
        reviewBoxParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        reviewBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        if (isBackCamera) {
            reviewBoxParams.leftMargin = getResources().getDimensionPixelSize(
                    R.dimen.rear_review_image_box_left_margin);
        } else {
            reviewBoxParams.leftMargin = getResources().getDimensionPixelSize(
                    R.dimen.front_review_image_box_left_margin);
        }

        reviewImageBox.setLayoutParams(reviewBoxParams);
    }

    protected void setReviewImageInFlippableComponent(ViewStub reviewImageContainerStub) {
        if (reviewImageContainerStub != null) {
            // The parent check uses equals, so it compares against the frame_layout view in this
            // fragment's tree.
            mReviewInFlippableComponent = reviewImageContainerStub.getParent()
                    .equals(findViewById(R.id.frame_layout));
        }
    }

    /**
     * Decides whether the preview frame's width is the longer side. Example: portrait
     * configuration, display rotation 0 (natural) and camera orientation 90 (rotated) gives
     * natural != rotated = false; the same in landscape gives natural == rotated = true.
     */
    void setPreviewFrameLayoutOrientation() {
        CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];

        // Updates the focus manager's display orientation first, so initializeFocusManager must
        // have run.
        updateUxDisplayOrientation();

        // Display rotation here is in degrees
        boolean isNaturalRotation = mDisplayRotation == 0 || mDisplayRotation == 180;
        boolean isCameraRotated = info.orientation % 180 != 0;
        boolean widthLonger = (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT)
                ? (isNaturalRotation != isCameraRotated)
                : (isNaturalRotation == isCameraRotated);

        if (mPreviewFrameLayout != null) {
            mPreviewFrameLayout.setCameraOrientation(widthLonger);
        }
    }

    public void onShowMissionControl(boolean isCameraVisible) {
        if (mMissionControlLayout != null) {
            mMissionControlLayout.setActivated(true);
        }
    }

    public void onHideMissionControl(boolean isCameraVisible) {
        if (mMissionControlLayout != null) {
            mMissionControlLayout.setActivated(false);
        }
    }

    /**
     * Every preference change marks data for backup; the backup manager is created on first use.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Backup when any of the shared preferences are changed.
        if (mBackupManager == null) {
            mBackupManager = new BackupManager(getActivity().getApplicationContext());
        }
        mBackupManager.dataChanged();

    }

    protected void setMetricsFlashMode() {
        if (mCameraDevice != null) {
            mMetrics.setFlashMode(mCameraDevice.getFlashModeEnum());
        }
    }

    protected void updateUxDisplayOrientation() {
        mFocusManager.setDisplayOrientation(mDisplayOrientation);
    }

    /**
     * Orients the preview frame first, then sets the aspect ratio; with an override preview the
     * ratio comes from its frame, for example 1920 / 1080 = 1.777. The ResizablePreview is rebuilt
     * with the capture animation view.
     */
    protected void setPreviewFrameLayoutAspectRatio(double aspectRatio) {
        setPreviewFrameLayoutOrientation();
        if (mCameraOverride.overridesPreview()) {
            mAspectRatio = mCameraOverride.getFrameWidth() / (double) mCameraOverride.getFrameHeight();
        } else {
            mAspectRatio = aspectRatio;
        }
        if (mPreviewFrameLayout != null) {
            mPreviewFrameLayout.setAspectRatio(mAspectRatio);
        }
        mResizablePreview = new ResizablePreview(
                mPreviewFrameLayout,
                mDisplaySize,
                getActivity().getBaseContext(),
                mCaptureAnimationImageView);

        // With an override preview the focus area uses the override's frame size instead of the
        // view size.
        if(mCameraOverride.overridesPreview() && mFocusManager != null) {
            mFocusManager.setFocusAreaSize(mCameraOverride.getFrameWidth(),
                    mCameraOverride.getFrameHeight());
        }
    }

    /**
     * Cancels any running focus and releases waiters of the previous focus, then arms a fresh tap
     * gate before starting, so waitingForTapFocus stays true until AutoFocusCallback counts it
     * down.
     */
    @Override
    public void autoFocus() {
        Log.v(TAG, "Starting auto focus.");

        mCameraDevice.cancelAutoFocus();
        updateGatesForNewFocus();
        mAutoFocusTapGate = new CountDownLatch(1);
        mMetrics.onFocusStart(true);

        mCameraDevice.autoFocus(mAutoFocusCallback);
    }

    /**
     * Resets focus metrics and the trace, cancels focus on the device when one exists, turns off
     * touch focus and writes the subclass's focus parameters back.
     */
    @Override
    public void cancelAutoFocus() {
        Log.v(TAG, "Cancelling auto focus.");

        mMetrics.onFocusReset();

        tlog.l(tlog.getTraceId("E2ETapToFocus"), 0, 0, 0, 0);

        if (mCameraDevice != null) {
            mCameraDevice.cancelAutoFocus();
        }
        mFocusManager.setTouchAutoFocus(false);

        setFocusParameters();
    }

    /**
     * Releases anything still waiting on a previous focus before a new one starts.
     */
    protected void updateGatesForNewFocus() {
        if (mAutoFocusTapGate != null) {
            mAutoFocusTapGate.countDown();
        }

        if (mAutoFocusMovingGate != null) {
            mAutoFocusMovingGate.countDown();
        }
    }

    protected boolean waitingForTapFocus() {
        return (mAutoFocusTapGate != null && mAutoFocusTapGate.getCount() != 0);
    }

    private boolean waitingForMoveFocus() {
        return (mAutoFocusMovingGate != null && mAutoFocusMovingGate.getCount() != 0);
    }

    protected boolean waitingForFocus() {
        return (waitingForMoveFocus() || waitingForTapFocus());
    }

    /**
     * Only a CameraSurfaceTexture has its frame listeners cleared and the field nulled.
     */
    private void cleanupSurfaceTexture() {
        if (mSurfaceTexture instanceof CameraSurfaceTexture) {
            ((CameraSurfaceTexture)mSurfaceTexture).clearOnFrameAvailableListeners();
            mSurfaceTexture = null;
        }
    }

    /**
     * Alpha 0 keeps the view laid out while hiding stale content until a new frame arrives.
     */
    protected void hideRenderingSurface() {
        if (mCameraRenderingSurface != null) {
            mCameraRenderingSurface.setAlpha(0);
        }
    }

    /**
     * One-shot listener; registerModeSwitchAnimationOnSurfaceShown sets it and it nulls itself on
     * first use.
     */
    private RenderSurfaceShownListener mRenderSurfaceShownListener;

    /**
     * Fires the one-shot listener before the surface becomes opaque.
     */
    protected void showRenderingSurface() {
        if (mRenderSurfaceShownListener != null) {
            mRenderSurfaceShownListener.onRenderSurfaceShown();
        }

        mPlayAnimationOnStart = false;
        if (mCameraRenderingSurface != null) {
            mCameraRenderingSurface.setAlpha(1);
        }
    }

    private interface RenderSurfaceShownListener {

        public abstract void onRenderSurfaceShown();

    }

    /**
     * Read-modify-write: the subclass edits the current parameters and they are written back
     * synchronously.
     */
    @Override
    public void setFocusParameters() {
        if (mCameraDevice != null) {
            Parameters parameters = getCameraParameters();
            updateFocusParameters(parameters);
            setCameraParameters(parameters);
        }
    }

    @Override
    public void playSound(int soundId) {
        AmazonMediaManager.instance().playSoundEffect(soundId);
    }

    /**
     * Preview size changes recompute the touch areas with the same rule as rotation.
     */
    @Override
    public void onSizeChanged(Rect previewRect) {
        updateTouchAreas(calculateTouchAreaSize(previewRect));
    }

    /**
     * Clips the preview to the display and, when the container flips, shifts it to the visible
     * end. Example: a 1280x720 preview on a 1200x720 display gives width 1200, height 720, and
     * with a flip startX = 1280 - 1200 = 80, so the rect is (80, 0, 1280, 720).
     */
    private Rect calculateTouchAreaSize(Rect previewRect) {
        // Take the rectangle that represents the screen's dimensions as opposed to
        // the preview's dimensions. The rectangle for the screen will always be smaller
        // or equal to the preview's dimensions.
        int onscreenWidth = Math.min(previewRect.right - previewRect.left, mDisplaySize.x);
        int onscreenHeight = Math.min(previewRect.bottom - previewRect.top, mDisplaySize.y);

        int startX = 0;

        // If the fragment container flips, offset the x-coordinate of the preview rectangle
        if (mOrientationModel.doesOrientationTriggerFragmentContainerFlip()) {
            startX = Math.max(0, previewRect.right - previewRect.left - mDisplaySize.x);
        }

        return new Rect(startX, 0, startX + onscreenWidth, onscreenHeight);
    }

    /**
     * Synchronized on the fragment so the one-time zoom bounds check and set cannot run twice for
     * concurrent callers.
     */
    protected synchronized void updateTouchAreas(Rect onscreenPreviewRect) {
        // Empty sizes are ignored; a zero-width rect would give the zoom and focus managers no
        // area.
        if (onscreenPreviewRect.width() == 0 || onscreenPreviewRect.height() == 0) {
            // Ignore empty sizes, e.g. before the fragment has been laid out.
            return;
        }

        if (mZoomManager != null && !mIsZoomInitialized) {
            Log.i(TAG, "Initialize zoom bounds:" + onscreenPreviewRect.width() + ","
                    + onscreenPreviewRect.height());
            mZoomManager.setZoomAreaBounds(onscreenPreviewRect.width(), onscreenPreviewRect.height());
            mIsZoomInitialized = true;
        }

        // With an override preview the focus rectangle comes from setPreviewFrameLayoutAspectRatio
        // instead.
        if (!mCameraOverride.overridesPreview()) {
            Log.v(TAG, "onSizeChanged, setting the preview size, " + onscreenPreviewRect.width()
                    + " x " + onscreenPreviewRect.height());
            if (mFocusManager != null) {
                mFocusManager.setPreviewRect(onscreenPreviewRect);
            }
        }
    }

    /**
     * Builds the focus manager from the current camera parameters, so the camera must be open.
     * Front cameras get mirrored focus coordinates; the initial preview rect uses the frame's
     * measured size.
     */
    protected void initializeFocusManager() {
        mFocusAreaIndicator = (AutoFocusIndicator) mCameraOverride.getFocusIndicatorLayout();
        if (mFocusAreaIndicator == null) {
            mFocusAreaIndicator = (AutoFocusIndicator) findViewById(R.id.focus_indicator_rotate_layout);
        }

        mFaceView = (FaceView) findViewById(R.id.face_view);

        CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
        boolean mirror = (info.facing == CameraInfo.CAMERA_FACING_FRONT);

        Integer focusAreaOverride = mFragmentCapabilitiesProvider.getFocusAreaOverride();
        mFocusManager = new FocusManager(mPreferences, getDefaultFocusModes(),
                mFocusAreaIndicator, getCameraParameters(), this, mirror,
                getActivity().getMainLooper(), mCameraOverride, focusAreaOverride, getActivity());

        if (mPreviewFrameLayout != null) {
            mFocusManager.setPreviewRect(calculateTouchAreaSize(new Rect(0, 0, mPreviewFrameLayout
                    .getMeasuredWidth(), mPreviewFrameLayout.getMeasuredHeight())));
        }
        // The focus manager and face view join the accessibility list and are cleared from it in
        // onPause.
        mAccessibilityViews.add(mFocusManager);
        mAccessibilityViews.add(mFaceView);
    }

    /**
     * Throws IllegalStateException when detached or hosted by an activity that is not a
     * CameraActivityManager.
     */
    protected CameraActivityManager getActivityManager() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment not hosted by an Activity is trying to do something it shouldn't");
        }

        if (!(activity instanceof CameraActivityManager)) {
            throw new IllegalStateException("Activity hosting this Fragment is not an CameraActivityManager");
        }

        return (CameraActivityManager)activity;
    }

    protected void resetScreenOn() {
        getActivityManager().resetScreenOn();
    }

    protected void keepScreenOn() {
        getActivityManager().keepScreenOn();
    }

    protected void keepScreenOnAwhile() {
        getActivityManager().keepScreenOnAwhile();
    }

    /**
     * Skips the screen-on request while the activity is finishing.
     */
    protected void keepScreenOnUnlessFinishing() {
        if (getActivity() != null && getActivity().isFinishing() == false) {
            getActivityManager().keepScreenOnAwhile();
        }
    }

    protected void showLowStorageAlert() {
        getCameraActivity().showLowStorageAlert();
    }

    /*
     * Snapshot functions
     */
    protected void initializeCaptureAnimation() {
        // Looked up after the view exists; onStart calls it.
        mCaptureAnimationImageView = (ImageView) findViewById(R.id.capture_animi_view);
        mCaptureAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.capture_animation);
    }

    /**
     * Decodes the animation frame from JPEG bytes off the UI thread, then plays the capture
     * animation on the UI thread.
     */
    private class CaptureAnimationTask extends AsyncTask<byte[], Void, Bitmap> {

        final int mUiOrientationCompensation;

        public CaptureAnimationTask(int uiOrientationCompensation) {
            mUiOrientationCompensation = uiOrientationCompensation;
        }

        @Override
        protected Bitmap doInBackground(byte[]... params) {
            // Exactly one byte array is expected; anything else throws.
            checkParams(params);
            byte[] jpegData = params[0];
            // The EXIF orientation is read and passed along to getAnimationFrame.
            int frameOrientation = Exif.getOrientation(jpegData);
            return getAnimationFrame(jpegData, frameOrientation);
        }

        private void checkParams(byte[]... params) {
            if (params == null) {
                throw new IllegalArgumentException("Parameters cannot be null for CaptureAnimationTask");
            }

            if (params.length != 1) {
                throw new IllegalArgumentException(
                        "Parameters for CaptureAnimationTask must be of length 1. Actual Length "
                                + params.length);
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null frame, from missing data, plays no animation.
            if (result != null) {
                playCaptureAnimation(result, mUiOrientationCompensation, true);
            }
        }
    };

    /**
     * Uses the thread pool so decoding is not queued behind other AsyncTasks.
     */
    protected void startCaptureAnimation(byte[] jpegData, int uiOrientationCompensation) {
        new CaptureAnimationTask(uiOrientationCompensation)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jpegData);
    }

    /**
     * Animates the captured image; a rotated (and, for the front camera, mirrored) copy of
     * the bitmap is used as the animation frame.
     *
     * @param bitmap the captured frame
     * @param orientation
     *            - UI orientation compensation or rotation
     * @param isFinalAnimationForThisCapture whether this is the last animation of the capture
     */
    protected void playCaptureAnimation(Bitmap bitmap, int orientation,
            boolean isFinalAnimationForThisCapture) {
        // Does nothing while paused.
        if (!mPaused) {
            // Works on a copy so the original bitmap can be passed on unchanged as the thumbnail.
            Bitmap bitmapCopy = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            Bitmap animationBitmap = rotateBitmapAndMirrorIfFfc(
                    bitmapCopy, orientation);
            playCaptureAnimation(animationBitmap, bitmap, isFinalAnimationForThisCapture);
        }
    }

    /**
     * Sets mAnimatingCapture, which blocks thumbnail refreshes until the end handler sets the
     * thumbnail without animation, hides the overlay, refreshes the thumbnail and, for the final
     * animation of a capture, tells mission control.
     */
    protected void playCaptureAnimation(final Bitmap animationBitmap,
            final Bitmap thumbnailBitmap, final boolean isFinalAnimationForThisCapture) {
        if (mCaptureAnimationImageView != null) {
            mAnimatingCapture = true;
            mCaptureAnimationImageView.bringToFront();
            mCaptureAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAnimatingCapture = false;
                    mThumbnailView.setBitmap(thumbnailBitmap, false);
                    mCaptureAnimationImageView.setVisibility(View.INVISIBLE);

                    refreshThumbnail();
                    if (isFinalAnimationForThisCapture && mMissionControlInterface != null) {
                        mMissionControlInterface.onCaptureAnimationComplete();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    mCaptureAnimationImageView.setImageBitmap(animationBitmap);
                    mCaptureAnimationImageView.setVisibility(View.VISIBLE);
                }
            });

            // Posted to the view so the animation is restarted on the UI thread, clearing any
            // animation still running.
            mCaptureAnimationImageView.post(new Runnable() {
                @Override
                public void run() {
                    mCaptureAnimationImageView.clearAnimation();
                    mCaptureAnimationImageView.startAnimation(mCaptureAnimation);
                }
            });
        }
    }

    protected Bitmap rotateBitmapAndMirrorIfFfc(Bitmap bitmap, int uiOrientation) {
        return rotateBitmapAndMirrorIfFfc(bitmap, uiOrientation, false);
    }

    /**
     * Rotates the given {@link android.graphics.Bitmap} by the specified amount and mirrors it
     * if it is FFC.
     *
     * @param bitmap the {@link android.graphics.Bitmap} to be rotated and mirrored
     * @param uiOrientation the orientation for the UI (i.e. the compensation)
     * @param retainOriginal whether or not to keep the original bitmap
     * @return the (possibly) rotated and mirrored {@link android.graphics.Bitmap}
     */
    protected Bitmap rotateBitmapAndMirrorIfFfc(Bitmap bitmap, int uiOrientation, boolean retainOriginal) {
        // Front-facing cameras are mirrored as well as rotated.
        boolean isFrontCamera = false;
        CameraInfo[] info = CameraHolder.instance().getCameraInfo();
        isFrontCamera = (info[mCameraId].facing == CameraInfo.CAMERA_FACING_FRONT);

        // Rotation depends on whether the fragment flips for some orientations.
        final boolean inFlippableComponent = mFragmentCapabilitiesProvider.isFragmentFlippable();
        return Util.rotateAndMirror(bitmap, getNeededRotation(uiOrientation, inFlippableComponent), isFrontCamera, retainOriginal);
    }

    /**
     * Calculates the necessary rotation that has to be done to have the proper allowance for the flippability of
     * the fragment.
     * @param uiOrientation the UI compensation: used to know how much the fragment has been rotated
     * @param inFlippableComponent whether or not the component using the uiOrientation flips 180 degrees
     *                             for certain orientations
     * @return the amount of degrees needed to accommodate the flip of the fragment, if it flips
     */
    protected int getNeededRotation(final int uiOrientation, final boolean inFlippableComponent) {
        // Examples: non-flippable 270 gives -270; flippable 90 gives -90; flippable 180 gives 0;
        // flippable 270 stays 270; any value other than 0, 90, 180 or 270 in a flippable component
        // throws IllegalArgumentException.
        final int rotation;
        if (!inFlippableComponent || uiOrientation == 0 || uiOrientation == 90) {
            // Inverts the rotation amount to keep unflippable and portrait orientations
            rotation = -uiOrientation;
        } else if (uiOrientation == 180) {
            // Since the fragment is flipped a 0 degree rotation is required
            rotation = 0;
        } else if (uiOrientation == 270) {
            // The flipped fragment keeps the compensation as it is
            rotation = uiOrientation;
        } else {
            throw new IllegalArgumentException("Invalid orientationCompensation: " + uiOrientation);
        }

        return rotation;
    }

    /**
     * Rotates the given {@link android.graphics.Bitmap} by the specified amount, treating the
     * target as a component that never flips.
     *
     * @param bitmap the {@link android.graphics.Bitmap} to be rotated
     * @param uiOrientation the orientation for the UI (compensation)
     */
    protected Bitmap rotateBitmapOutsideFragment(Bitmap bitmap, int uiOrientation) {

        // Always treated as non-flippable, so the rotation is simply the negated compensation.
        return Util.rotate(bitmap, getNeededRotation(uiOrientation, false));
    }

    /**
     * Extracts a bitmap from the given JPEG bytes
     *
     * @param data
     *            the JPEG bytes
     * @param orientation
     *            Exif orientation tag
     * @return the decoded {@link android.graphics.Bitmap}, or {@code null} if there is no data
     */
    protected Bitmap getAnimationFrame(byte[] data, int orientation) {
        // Decodes only the bounds first, then decodes with a sample size chosen from the display
        // height as minimum side and a cap of 1,920,000 pixels, so large captures are downsampled
        // before animating.
        if (data == null) {
            return null;
        }

        // Try to find out the size of the image.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);

        int minSideLength = mDisplaySize.y;
        int maxNumOfPixels = 1920000;
        int inSampleSize = Util.computeSampleSize(opts, minSideLength, maxNumOfPixels);

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = inSampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    protected abstract Metrics.MetricsSession getMetricsSessionType();

    /**
     * Runnable run on the UI thread; it keeps a reference to the list it was given, not a copy, so
     * changes made before it runs are seen.
     */
    protected static final class CameraControlToggler implements Runnable {

        private final boolean mEnable;

        private final List<View> mViews;

        public CameraControlToggler(boolean enable, List<View> views) {
            mEnable = enable;
            mViews = views;
        }

        @Override
        public void run() {
            toggleControls(mViews, mEnable);
        }

        private void toggleControls(List<View> views, boolean enable) {
            for (View v : views) {
                if (v != null) {
                    v.setEnabled(enable);
                    // Focusability follows the enabled state so disabled controls are skipped by
                    // key navigation.
                    v.setFocusable(enable);
                }
            }
        }
    }

    /**
     * Requires the fragment to be added, the enable_mc resource, and mission control availability
     * on the activity.
     */
    protected boolean shouldEnableMissionControl() {
        return isAdded() && getResources().getBoolean(R.bool.enable_mc)
                && getCameraActivity().isMissionControlAvailable();
    }

    protected void updateMissionControlVisibility() {
        if (mMissionControlLayout != null) {
            // orientation % 180 != 90 hides it at 90 and 270 and shows it at 0 and 180; in the
            // hidden case setShouldBeVisible still records whether it is enabled at all.
            if (shouldEnableMissionControl() &&
                    mOrientationModel.getOrientation() % 180 != 90) {
                mMissionControlLayout.setVisibility(View.VISIBLE);
                mMissionControlLayout.setShouldBeVisible(true);
            } else {
                mMissionControlLayout.setVisibility(View.GONE);
                mMissionControlLayout.setShouldBeVisible(shouldEnableMissionControl());
            }
        }
    }

    /**
     * Uses accessibility_ffc when the id is the back camera's id and accessibility_rfc otherwise.
     */
    protected void updateCameraFacingAccessibility(int id) {
        if (mSwitchCameraButton != null) {
            mSwitchCameraButton.setContentDescription(
                    getResources().getString(id == CameraHolder.instance().getBackCameraId() ?
                            R.string.accessibility_ffc : R.string.accessibility_rfc));
        }
    }

    protected void onCameraSwapComplete() {
        mSlideCoverTutorial.onCameraChanged();
    }

    /**
     * Server death is rethrown as a RuntimeException on the callback thread; the thermal code
     * starts the delayed shutdown; any other code is only logged.
     */
    @Override
    public void onError(int error, android.hardware.Camera camera) {
        Log.e(TAG, "Got camera error callback. error=" + error);
        if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
            throw new RuntimeException("Media server died.");
        }
        if (error == CAMERA_ERROR_THERMAL_SHUTDOWN) {
            onThermalError();
        }
    }

    protected void onThermalError() {
        mMetrics.onThermalError();
        Log.e(TAG, "Thermal Error. Closing Camera");
        finishActivityWithDelayAndMessage(THERMAL_ERROR_TIMEOUT_MILLIS, R.string.thermal_error_string);
    }

    /**
     * Shows the alert immediately and finishes the activity after the delay, if it is still
     * attached by then.
     */
    private void finishActivityWithDelayAndMessage(long delay, int messageId) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }, delay);
        getCameraActivity().showAlertDialogAndFinish(mDialogController, messageId);
    }

    public SettingsModelImpl getSettingsModel() {
        return mSettingsModel;
    }

    protected boolean doesFragmentOverrideCameraId() {
        return false;
    }

    /**
     * A subclass returning true from doesFragmentOverrideCameraId must override this too, or
     * getPreferredCameraId throws.
     */
    protected int getFragmentOverridenCameraId() {
        throw new UnsupportedOperationException("This fragment does not override camera id");
    }

    private int getPreferredCameraId() {
        return doesFragmentOverrideCameraId() ? getFragmentOverridenCameraId()
                : getCameraActivity().getCurrentCameraId();
    }

    /**
     * Shows the zoom indicator while zooming and hides it ZOOM_CONTROL_VISIBLE_MSECS after the
     * gesture ends, announcing the level; each value change updates the indicator and queues the
     * new zoom on the camera.
     */
    protected class ZoomChangeListener implements ZoomManager.OnZoomChangedListener {

        /**
         * Pending hide timer, guarded by this listener's monitor.
         */
        volatile Timer mTimer = null;

        @Override
        public void onZoomStart(boolean shouldAnnounce) {
            // Cancels a pending hide so the indicator stays up for the new gesture.
            synchronized (this) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mZooming = true;
                // Removes a queued hide before queueing a show so the show is not immediately
                // undone.
                mHandler.removeMessages(HIDE_ZOOM_CONTROL);
                mHandler.sendEmptyMessage(SHOW_ZOOM_CONTROL);
                if (shouldAnnounce && mZoomIndicator != null) {
                    mZoomIndicator.announceForAccessibility(
                            getResources().getString(R.string.accessibility_zoom_start));
                }
            }
        }

        @Override
        public void onZoomEnd() {
            mZooming = false;
            // A new timer per gesture end; the task recognises a stale timer by comparing it with
            // mTimer.
            final Timer timer = new Timer();
            synchronized (this) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = timer;
            }
            // Scheduled with a 2000 ms delay and 2000 ms period, but the task cancels its timer on
            // the first run, so the hide happens once.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    synchronized (ZoomChangeListener.this) {
                        // The task cancels its timer and returns without work if the fragment was
                        // paused or the timer was replaced or nulled after scheduling.
                        if (mTimer != timer || mPaused) {
                            timer.cancel();
                            if (mTimer == timer) {
                                mTimer = null;
                            }
                            return;
                        }
                        if (mZoomIndicator != null) {
                            mZoomIndicator
                                    .announceForAccessibility(getResources().getString(
                                            R.string.accessibility_zoom_level,
                                            Util.getZoomStr(mZoomRatios.get(mZoomValue))));
                        }
                        // Drops a queued show before hiding.
                        mHandler.removeMessages(SHOW_ZOOM_CONTROL);
                        mHandler.sendEmptyMessage(HIDE_ZOOM_CONTROL);
                        mTimer.cancel();
                        mTimer = null;
                    }
                }
            }, ZOOM_CONTROL_VISIBLE_MSECS,
                    ZOOM_CONTROL_VISIBLE_MSECS);
        }

        @Override
        public void onZoomValueChanged(int index) {
            synchronized (mZoomValueLock) {
                if (!mPaused
                        && !isCameraInState(CameraStateManager.CameraState.PREVIEW_STOPPED)) {
                    // Not useful to change zoom value when the activity is
                    // paused or in state when preview is stopped.
                    mZoomValue = index;

                    if (mZoomIndicator != null) {
                        mZoomIndicator.setZoomRatio(mZoomRatios.get(mZoomValue));
                        mZoomIndicator.invalidate();
                    }

                    // Set zoom parameters asynchronously
                    ParametersTransaction transaction =
                            mCameraDevice.getParametersTransaction();

                    // Only the zoom field is edited on the transaction's parameters before
                    // submitting.
                    transaction.getParameters().setZoom(index);

                    transaction.submit();
                }
            }
        }
    }

    /**
     * Releases anything waiting on either focus gate.
     */
    protected void resetFocusGates() {
        if (mAutoFocusTapGate != null && mAutoFocusTapGate.getCount() != 0) {
            mAutoFocusTapGate.countDown();
        }

        if (mAutoFocusMovingGate != null && mAutoFocusMovingGate.getCount() != 0) {
            mAutoFocusMovingGate.countDown();
        }
    }

    /**
     * Receives focus results from the camera on a non-UI thread and moves the follow-up work to
     * the UI thread.
     */
    final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(final boolean focused, android.hardware.Camera camera) {

            mMetrics.onFocusCallback();
            // Counted down immediately on the callback thread, before any UI work, so waiters are
            // released even if the fragment is paused.
            if (mAutoFocusTapGate != null) {
                mAutoFocusTapGate.countDown();
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Focus results that arrive after a pause are not applied.
                    if (!mPaused) {
                        FragmentBase.this.onAutoFocus(focused);

                        mMetrics.onFocusStop(focused);

                        tlog.l(tlog.getTraceId("E2ETapToFocus"), 0, 0, 0, 0);
                    }
                }
            });
        }
    }

    /**
     * Focus, info and both volume keys count as hardware camera keys.
     */
    protected boolean isHardwareKeyEvent(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_FOCUS
        // for legacy Amazon CameraKey events
                || keyCode == KeyEvent.KEYCODE_INFO
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
    }

    protected View getModeSwitchView() {
        return null;
    }

    /**
     * Stops preview on a new thread while the switch animation runs. The returned latch opens just
     * before stopPreview is called, or at once when paused or without a camera; when the animation
     * ends the listener joins the thread and switches mode if still added.
     */
    protected CountDownLatch stopPreviewAndAnimateModeSwitch(View modeSwitch,
            final Mode endingMode) {
        final CountDownLatch stopPreviewExecutedLatch = new CountDownLatch(1);
        final Thread stopPreview = new Thread() {
            @Override
            public void run() {
                // Reads the device once so a concurrent change cannot swap it between the check
                // and the stop.
                final T camera = mCameraDevice;
                if (mPaused || camera == null) {
                    stopPreviewExecutedLatch.countDown();
                    return;
                }
                // Counted down before stopPreview, so the caller waits only for the stop to begin,
                // not to finish.
                stopPreviewExecutedLatch.countDown();
                camera.stopPreview();
            }
        };

        ModeSwitchAnimationView modeSwitchAnimation = (ModeSwitchAnimationView)modeSwitch;
        modeSwitchAnimation.setSnapToClose(true);

        Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Waits for stopPreview to return before switching modes.
                    stopPreview.join();
                    //Prevent multiple execution of switchToMode Method
                    if(isAdded()) {
                        switchToMode(endingMode);
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "Mode switch animation end failed: ", e);
                    Thread.currentThread().interrupt();
                }

            }
        };
        modeSwitchAnimation.setAnimationListener(animatorListener);

        stopPreview.start();
        modeSwitchAnimation.runModeSwitchAnimation();

        return stopPreviewExecutedLatch;
    }

    /**
     * Shows the animation view now and plays the closing animation once the preview surface is
     * first shown, hiding the view when it ends.
     */
    protected void registerModeSwitchAnimationOnSurfaceShown(int modeSwitchAnimationResourceId) {
        final ModeSwitchAnimationView modeSwitchAnimation =
                (ModeSwitchAnimationView)findViewById(modeSwitchAnimationResourceId);

        mRenderSurfaceShownListener = new RenderSurfaceShownListener() {

            @Override
            public void onRenderSurfaceShown() {
                // ensure that this method doesn't get called again
                mRenderSurfaceShownListener = null;

                modeSwitchAnimation.setSnapToClose(false);

                Animator.AnimatorListener endListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hide the animation view once the animation has completed
                        ((View)modeSwitchAnimation).setVisibility(View.GONE);
                        modeSwitchAnimation.clearAnimation();
                    }
                };

                modeSwitchAnimation.setAnimationListener(endListener);
                modeSwitchAnimation.runModeSwitchAnimation();
            }

        };
        ((View)modeSwitchAnimation).setVisibility(View.VISIBLE);
    }

    /**
     * Ids whose views are missing are skipped.
     */
    protected void setOnClickListeners(View.OnClickListener listener, int... res_ids) {
        for (int res_id : res_ids) {
            View iv = findViewById(res_id);
            if (iv != null) iv.setOnClickListener(listener);
        }
    }

    /**
     * Helper getter for fragments to acquire the hosting activity as a CameraActivity.
     *
     * @return Activity, casted to type of CameraActivity; otherwise
     *         IllegalStateException, if that activity is of another type.
     */
    protected final CameraActivity getCameraActivity() {
        // Throws IllegalStateException when detached or hosted by an activity that is not a
        // CameraActivity.
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException(
                    "Fragment not hosted by an Activity is trying to do something it shouldn't");
        }

        if (!(activity instanceof CameraActivity)) {
            throw new IllegalStateException("Activity hosting this Fragment is not a "
                    + "CameraActivity");
        }

        return (CameraActivity)activity;
    }

    /**
     * Forwards the accessibility toggle to every registered view.
     */
    @Override
    public void enableAsyncAccessibilityAnnoucements() {
        for (OnAccessibilityPreferenceChangedListener accessibilityView : mAccessibilityViews) {
            accessibilityView.enableAsyncAccessibilityAnnoucements();
        }
    }

    @Override
    public void disableAsyncAccessibilityAnnoucements() {
        for (OnAccessibilityPreferenceChangedListener accessibilityView : mAccessibilityViews) {
            accessibilityView.disableAsyncAccessibilityAnnoucements();
        }
    }

    protected void setToggleableControls() {
        // Override in children
    }

    /**
     * Hides popups, then applies a supported flash mode to the settings model, the camera and the
     * metrics; unsupported modes or no device leave everything unchanged.
     */
    protected class FlashChangeListener implements OnFlashPreferenceChangedListener {

        @Override
        public void onFlashPreferenceChanged(String newFlashMode) {
            if (mMissionControlInterface != null) {
                mMissionControlInterface.onHidePopUps();
            }

            if (mCameraDevice != null) {
                // Waits for pending camera work so the parameters read next are current.
                mCameraDevice.waitForIdle();
                Parameters parameters = getCameraParameters();

                List<String> supportedFlash = parameters.getSupportedFlashModes();
                if (FragmentBase.isSupported(newFlashMode, supportedFlash)) {
                    mSettingsModel.setFlashMode(newFlashMode);
                    parameters.setFlashMode(newFlashMode);
                    setCameraParameters(parameters);
                    setMetricsFlashMode();
                }
            }
        }
    }


    protected static boolean isSupported(String value, List<String> supported) {
        return Util.isObjectInList(value, supported);
    }

    protected void verifyAndSetCameraState(CameraStateManager.CameraState expectedState,
            CameraStateManager.CameraState targetState) {
        mCameraStateManager.verifyAndSetCameraState(expectedState, targetState);
    }

    /**
     * Orientation is locked only during a snapshot; every other state unlocks it.
     */
    protected void setCameraState(CameraStateManager.CameraState targetState) {
        mOrientationModel.setLockOrientation(
                targetState == CameraStateManager.CameraState.SNAPSHOT_IN_PROGRESS);

        mCameraStateManager.setCameraState(targetState);
    }

    public boolean isCameraInState(CameraStateManager.CameraState... queriedStates) {
        return mCameraStateManager.isCameraInState(queriedStates);
    }

    protected boolean doesCurrentCameraStateAllowCapture() {
        return mCameraStateManager.doesCurrentCameraStateAllowPhotoCapture();
    }

    protected boolean doesCurrentCameraStateAllowTouchToFocus() {
        return mCameraStateManager.doesCurrentCameraStateAllowTouchToFocus();
    }

    /**
     * Created during field initialization with this fragment as provider.
     */
    private FaceRecognizer mFaceRecognizer = new FaceRecognizer(this);

    @Override
    public void startFaceDetection() {
        startFaceDetection(false);
    }

    /**
     * The base canStartFaceDetection returns false, so detection starts only in subclasses that
     * override it.
     */
    public void startFaceDetection(boolean forceRestart) {
        if (canStartFaceDetection()) {
            mFaceRecognizer.startFaceDetection(forceRestart);
        }
    }

    @Override
    public void stopFaceDetection() {
        mFaceRecognizer.stopFaceDetection();
    }

    @Override
    public FaceView getFaceView() {
        return mFaceView;
    }

    @Override
    public CameraModel getCameraDevice() {
        return mCameraDevice;
    }

    @Override
    public int getDispOrientation() {
        return mDisplayOrientation;
    }

    @Override
    public void setFocusFaceView(FaceView faceView) {
        mFocusManager.setFaceView(faceView);
    }

    /**
     * Indexed by the current mCameraId.
     */
    @Override
    public CameraInfo getCurrentCameraInfo() {
        return CameraHolder.instance().getCameraInfo()[mCameraId];
    }

    @Override
    public void keepScreenOn(boolean awhile) {
        if (awhile) {
            keepScreenOnAwhile();
        } else {
            keepScreenOn();
        }
    }

    @Override
    public boolean canStartFaceDetection() {
        return false;
    }

    /**
     * Falls back to ORIENTATION_UNKNOWN when there is no orientation model.
     */
    protected int getOrientation() {
        return mOrientationModel != null ? mOrientationModel.getOrientation() :
            OrientationEventListener.ORIENTATION_UNKNOWN;
    }

    protected int getOrientationCompensation() {
        return mOrientationModel != null ? mOrientationModel.getOrientationCompensation() : 0;
    }

    public interface HardwareKeyHandler {
        public abstract boolean handleKeyDown(int keyCode, KeyEvent keyEvent);

        public abstract boolean handleKeyUp(int keyCode, KeyEvent keyEvent);
    }

    /**
     * Camera and volume keys click the shutter on key down, once per press; their key ups are
     * consumed without action. The info key clicks on key up, and escape closes an open settings
     * popup, otherwise passing through.
     */
    protected class NonPhotoModeKeyHandler implements HardwareKeyHandler {
        @Override
        public boolean handleKeyUp(int keyCode, KeyEvent e) {
            boolean handled = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    break;
                }

                // Amazon camera key
                case KeyEvent.KEYCODE_INFO: {
                    // A repeat count of 0 fires only on the first event of a press, not on
                    // auto-repeat.
                    if (e.getRepeatCount() == 0) {
                        mShutterButton.setHwButtonPress(true);
                        mShutterButton.performClick();
                    }
                    break;
                }

                case KeyEvent.KEYCODE_ESCAPE: {
                    if (!mSettingsControl.isPopupHidden()) {
                        mSettingsControl.dismissSettingPopup();
                        break;
                    }
                    handled = false;
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }

            return handled;
        }

        @Override
        public boolean handleKeyDown(int keyCode, KeyEvent e) {
            boolean handled = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    if (e.getRepeatCount() == 0) {
                        mShutterButton.setHwButtonPress(true);
                        mShutterButton.performClick();
                    }
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }
            return handled;
        }

    }

    /**
     * Volume keys press the shutter on key down and release it on key up, so holding the key holds
     * the shutter. The info key presses and releases on key up, and the camera key is not handled
     * here.
     */
    protected class PhotoModeKeyHandler implements HardwareKeyHandler {
        @Override
        public boolean handleKeyUp(int keyCode, KeyEvent e) {
            boolean handled = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    // Releases only if this press came from a hardware key.
                    if (mShutterButton.getHwButtonPress() == true) {
                        mShutterButton.release();
                    }
                    break;
                }

                // Amazon camera key
                case KeyEvent.KEYCODE_INFO:
                    if (e.getRepeatCount() == 0) {

                        // KEYCODE_INFO fires a full press and release on key up, once per press.
                        mMetrics.onCameraButtonShutterClicked();

                        mShutterButton.setHwButtonPress(true);
                        mShutterButton.press();
                        mShutterButton.release();
                    }
                    break;

                case KeyEvent.KEYCODE_ESCAPE:
                    if (!mSettingsControl.isPopupHidden()) {
                        mSettingsControl.dismissSettingPopup();
                        break;
                    }
                    handled = false;
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public boolean handleKeyDown(int keyCode, KeyEvent e) {
            boolean handled = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    // Metrics tell volume down from volume up; the shutter behaviour is the same
                    // for both.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        mMetrics.onVolumeDownShutterClicked();
                    } else {
                        mMetrics.onVolumeUpShutterClicked();
                    }

                    if (e.getRepeatCount() == 0) {
                        mShutterButton.setHwButtonPress(true);
                        mShutterButton.press();
                    }
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }

            return handled;
        }

    }

    /**
     * Targets the other facing camera and switches only when that id differs from the open
     * device's id.
     */
    protected void swapCameras() {
        if (mCameraId == -1) {
            return;
        }

        int swappedCameraId;

        if (mCameraDevice.isFrontFacing()) {
            swappedCameraId = CameraHolder.instance().getBackCameraId();
        } else {
            swappedCameraId = CameraHolder.instance().getFrontCameraId();
        }
        updateCameraFacingAccessibility(swappedCameraId);

        if (swappedCameraId != mCameraDevice.getCameraId()) {
            onCameraChanged(swappedCameraId);
        }
    }

    /**
     * Ignored while paused, while another switch is pending, or when the camera is neither idle
     * nor focusing. It informs the listener, records the pending id, switches, and disables
     * controls and zoom until a posted runnable re-enables them.
     */
    public void onCameraChanged(int cameraId) {
        if (mPaused || mPendingSwitchCameraId != -1 || !mCameraStateManager.isIdleOrFocusing()) {
            return;
        }

        tlog.l(tlog.getTraceId("E2ECameraTransition"), 1, cameraId, 0, 0);

        mFragmentEventListener.onCameraChanged(mCameraId, cameraId);
        mPendingSwitchCameraId = cameraId;

        setCameraState(CameraStateManager.CameraState.SWITCHING_CAMERA);
        switchCamera();

        toggleCameraControlAndZoom(false, false);

        // Posted so the controls come back after work already queued on the handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                toggleCameraControlAndZoom(true, true);
            }
        });
    }

    /**
     * Subclasses supporting camera swap must override this; onCameraChanged calls it.
     */
    protected void switchCamera() {
        throw new UnsupportedOperationException("Camera swapping must be implemented by child class");
    }

    /**
     * Returns false while the activity is missing or finishing. Otherwise keeps the thumbnail for
     * the next mode, disables controls, stops saving, switches with or without animation, and
     * marks this fragment paused.
     */
    protected boolean switchToOtherMode(final Mode newMode) {
        if (getActivity() == null || getActivity().isFinishing()) {
            Log.i(TAG, "Finishing - ignore!");
            return false;
        }

        tlog.l(tlog.getTraceId("ModeSwitchActivated"));

        if (Mode.PANORAMA.equals(newMode)) {
            mFragmentEventListener.onModeToggled(Mode.PANORAMA);
        }

        if (mThumbnail != null) {
            // The next mode's fragment can show the same thumbnail at once.
            ThumbnailHolder.keep(mThumbnail);
        }

        toggleCameraControlAndZoom(false, false);
        shutDownSavingInProgress();

        View modeSwitch = getModeSwitchView();
        if (mFragmentCapabilitiesProvider.showModeSwitchAnimation() && modeSwitch != null) {
            CountDownLatch stopPreviewLatch = stopPreviewAndAnimateModeSwitch(modeSwitch, newMode);
            mShutterButton.animateModeExit(newMode);

            try {
                // Waits at most 100 ms for the stop thread to begin stopping preview.
                stopPreviewLatch.await(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            }
        } else {
            switchToMode(newMode);
        }
        // Marked paused on both paths so late callbacks to this fragment are ignored.
        mPaused = true;
        return true;
    }

    protected void toggleCameraControlAndZoom(final boolean enableControls,
            final boolean enableZoom) {
        toggleCameraControls(enableControls);
        toggleZoom(enableZoom);
    }

    protected void toggleCameraControls(boolean enable) {
        // Runs on the UI thread, and only while the fragment is added.
        if (isAdded()) {
            getActivity().runOnUiThread(new CameraControlToggler(enable, mToggleableControls));
        }
    }

    protected void shutDownSavingInProgress() {
        // Default implementation does absolutely nothing
    }

    protected void toggleZoom(boolean enable) {
        // No effect until initializeZoom has created the zoom manager.
        if (isAdded() && mZoomManager != null) {
            mZoomManager.toggleZoom(enable);
        }
    }

    protected int getFlippableComponentOrientation(int uiOrientation) {
        // Falls back to 0 without an orientation model.
        return mOrientationModel != null ? mOrientationModel.getFlippableComponentOrientation(uiOrientation) :
            0;
    }

    protected int getCorrectReviewImageOrientation(int uiOrientation) {
        // The review image uses the flippable orientation only when it sits in the flippable
        // container.
        return mReviewInFlippableComponent ? getFlippableComponentOrientation(uiOrientation)
                : getOrientationCompensation();
    }

    /**
     * Computes the proper fragment dependent burst frame interval given the current frame rate.
     *
     * @return the calculated burst frame interval, or null if the frame rate is unknown
     */
    protected Integer calculateBurstFrameIntervalOverride() {
        // Frames in the target window, rounded and clamped to 1..10. At 30 fps: 0.3 * 30 = 9; at
        // 60 fps: 18, clamped to 10; at 2 fps: 0.6 rounds to 1.
        return (mCurrentFpsValue != null) ? Util.clamp(
                (int)Math.round(TARGET_REWIND_TIME_MS / 1000d * mCurrentFpsValue),
                MIN_BURST_FRAME_INTERVAL, MAX_BURST_FRAME_INTERVAL) : null;
    }

    /**
     * Implemented by the host activity; onAttach reads the device capabilities provider through
     * it.
     */
    public interface FragmentCapabilitiesProviderInterface {
        DeviceFragmentCapabilitiesProviderInterface getDeviceFragmentCapabilitiesProvider();
    }

}
