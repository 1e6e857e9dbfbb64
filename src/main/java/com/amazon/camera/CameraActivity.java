/*
 * Hosts one camera fragment at a time for the active capture mode and ties it to the activity
 * lifecycle, launch intents, screen-on timing and session metrics. onCreate fetches its services
 * from ServiceRegistry, waiting on each one first, then picks the requested mode from the saved
 * bundle, then from the intent, then a default, and selects the camera. onResume swaps in the
 * fragment for that mode through switchToMode and clears the pending request. The fragment reports
 * back through onCameraReady, onPictureTaken and onModeToggled, which stop transition timers,
 * record cold or warm launch times and release the latch that waitUntilReady blocks on. onPause
 * releases the camera, location updates and metrics, and onStop records per-mode metrics and sends
 * the task back when a short session ended with the screen off. A Handler toggles the
 * keep-screen-on window flag on timed messages, so the screen stays lit past a system timeout that
 * is shorter than a minimum.
 */
package com.amazon.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.callback.SingleJpegPictureCallback;
import com.amazon.camera.common.R;
import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.metrics.CameraFluidityMetric;
import com.amazon.camera.metrics.CameraTransitionMetric;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.metrics.MediaCaptureActivityMetric;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.CameraModel;
import com.amazon.camera.model.CameraModelProviderFactory;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.securesession.ISecureSessionFactory;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.storage.StorageProviderFactory;
import com.amazon.camera.ui.CameraSurfaceTexture;
import com.amazon.camera.ui.GestureInterceptor;
import com.amazon.camera.ui.LowStorageDialogFactory;
import com.amazon.camera.ui.PopupManager;
import com.amazon.camera.utils.CameraApplicationThermalInfo;
import com.amazon.camera.view.RotationEventListener;
import com.dp.framework.session.Session;
import com.ixtator.identifies.ServiceRegistry;
import com.ixtator.identifies.data.LocationDataManager;
import com.ixtator.identifies.metrics.MetricsManager;
import com.ixtator.identifies.metrics.MetricsSession;

import java.util.concurrent.CountDownLatch;

/**
 * Base activity for the camera application. Hosts the mode fragments and
 * reports launch metrics.
 */
public class CameraActivity extends Activity implements CameraActivityManager, FragmentBase.FragmentEventListener, ComponentCallbacks2,
                                                            AccessibilityManagerProvider, FragmentBase.FragmentCapabilitiesProviderInterface, RotationEventListener.RotationChangedListener, SingleJpegPictureCallback.SnapshotMetricsListener {
    private static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * Key for the requested mode, in the saved state bundle and in launch intents.
     */
    public static final String REQUESTED_MODE = "requested_mode";
    /**
     * Boolean intent extra; when it is true, parseIntent blocks in Debug.waitForDebugger until a
     * debugger attaches.
     */
    protected static final String DEBUG_EXTRA = "debug";
    /**
     * Message codes for mHandler: ADD_SCREEN_DELAY sets FLAG_KEEP_SCREEN_ON again, and
     * CLEAR_SCREEN_DELAY clears it and counts the clear.
     */
    protected static final int ADD_SCREEN_DELAY = 1;
    protected static final int CLEAR_SCREEN_DELAY = 2;
    protected static final int SERVICE_INIT_WAIT_TIME_MS = 5000;
    /**
     * Gap used by keepScreenOn: the flag is cleared after 50 ms and added back after 100 ms.
     */
    protected final static int TIME_BETWEEN_FLAGS_MS = 50;
    public static final int DEFAULT_INACTIVE_TIME_FOR_SESSION_MS = 30000;

    /**
     * Disable launch of camera when cover is closed.
     */
    protected static boolean sDisableLaunchFromCover = false;

    /**
     * Time when the activity launch began, used to measure the launch until
     * the camera is ready.
     */
    protected long mActivityBootStartTime = -1;

    /**
     * True from onCreate until the camera first becomes ready.
     */
    private boolean mColdBoot = false;

    /**
     * True until the first picture is taken after resuming.
     */
    private boolean mFirstPhoto = true;
    /**
     * Set once onCameraReady has handled a launch, so a second camera-ready before onPause counts
     * as ActivityLaunchMetricError instead of a second launch time. onPause resets it and, if it
     * was set, also resets mActivityBootStartTime to -1.
     */
    private boolean mLaunchRecorded = false;

    /**
     * First device orientation reported after launch
     */
    private int mLaunchOrientation = -1;

    /**
     * In handleUnintendedLaunch, a stop with the screen off less than 2000 ms after onResume is
     * counted as an unintended hardware-button launch.
     */
    private static final int MINIMUM_VALID_SESSION_TIME = 2000;

    /**
     * Extra holding the timestamp of a hardware button launch.
     */
    public static final String INTENT_TIMESTAMP_EXTRA = "intent_timestamp";

    /**
     * Whether the screen was on.
     */
    public static final String INTENT_SCREEN_ON_EXTRA = "intent_screen_on";

    /**
     * Whether the keyguard was showing.
     */
    public static final String INTENT_KEYGUARD_SHOWING_EXTRA = "intent_keyguard_showing";
    /**
     * Start timestamp in wall-clock milliseconds (System.currentTimeMillis);
     * logGalleryToCamTransitionMetric uses it only when the elapsed-realtime extra is absent.
     */
    private static final String GALLERY_TO_CAMERA_EXTRA = "GalleryToCamera";
    /**
     * Start timestamp in SystemClock.elapsedRealtime units; it is preferred and is compared
     * against the same clock when the transition is logged.
     */
    private static final String GALLERY_CAMERA_ELAPSED_REALTIME_EXTRA = "GalleryToCameraElapsedRealtime";
    /**
     * Request code sent by editImageInGallery; onActivityResult acts on returned data only for
     * this code.
     */
    private static final int EDIT_IN_GALLERY_REQUEST_CODE = 17;
    /**
     * Screen-off timeout that onResume uses in place of the system setting while the secure
     * session is in secure mode.
     */
    private static final int DEFAULT_LOCK_SCREEN_TIMEOUT_MS = 10000;
    /**
     * Minimum screen-off timeout returned by getMinimumScreenOffTimeout; when the system timeout
     * is shorter, the difference becomes mScreenDelayMs.
     */
    private static final int DEFAULT_SCREEN_TIMEOUT_MS = 120000;

    protected LocationDataManager mLocationDataManager;

    /**
     * Fragment of the active mode, replaced on each switchToMode. It stays null until the first
     * switch in onResume, which is why several callbacks null-check it.
     */
    protected volatile FragmentBase<? extends CameraModel> mBaseCameraFragment = null;
    /**
     * Mode whose fragment is installed; switchToMode sets it before building the fragment, and it
     * is null until the first switch.
     */
    protected Mode mActiveMode = null;
    /**
     * Pending mode taken from the saved state or an intent; onResume applies it and then sets it
     * back to null.
     */
    protected Mode mRequestedMode = null;
    /**
     * Camera id handed to the model provider factory; the factory's camera-switched callback
     * updates it, and each new intent resets it to the default id.
     */
    protected int mCameraId;
    /**
     * True if fragments for all modes are combined.
     */
    protected boolean mUsesCombinedFragment = false;
    protected DialogControllerInterface mDialogController;
    /**
     * Starts true, becomes false at the end of onResume and true again in onStop, so
     * isCameraActivityResumed still reports true between onPause and onStop.
     */
    protected boolean mIsStopped = true;
    protected CameraTransitionMetric mTransitionMetric;
    protected CameraFluidityMetric mFluidityMetric;
    protected MediaCaptureActivityMetric mMediaCaptureActivityMetric;
    protected AbstractFragmentFactory mFragmentFactory;
    protected RotationEventListener mRotationEventListener;
    protected MetricsManager mMetricsManager;
    /**
     * Assigned at the end of setRegistryValues, so nothing in onCreate may trace before that call.
     */
    protected ITraceLogger tlog;
    /**
     * Built once by showLowStorageAlert and reused on later calls.
     */
    private AlertDialog mLowStorageDialog;

    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that creates the activity. Only the screen-on methods below post to it, and any other
     * message code is just logged.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case ADD_SCREEN_DELAY:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case CLEAR_SCREEN_DELAY:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Counts each timed clear of the flag in the session metrics.
                mMetricsManager.getSessionMetricEvent().addCounter("ClearScreenDelayCount", 1.0);
                break;
            default:
                Log.v(TAG, "Unhandled message: " + msg.what);
                break;
            }
        }
    };
    /**
     * Time the activity most recently resumed in onResume.
     */
    protected long mResumedTimeMillis;
    /**
     * Extra time to keep the screen on beyond the system screen off timeout
     */
    public int mScreenDelayMs;

    /**
     * Set in onCreate only when the gesture_interceptor view is a GestureInterceptor; when it is
     * null, onResume skips its init and onBackPressed always handles back itself.
     */
    private GestureInterceptor mGestureInterceptor;
    /**
     * Registered in onCreate and unregistered and set to null in onDestroy.
     */
    private BroadcastReceiver mScreenOffReceiver;
    private PowerManager mPowerManager;
    private SurfaceTexture mCameraSurfaceTexture;
    private ISecureSessionFactory mSecureSessionFactory;
    protected SecureSession mSecureSession;
    private AmazonMediaManager mAmazonMediaManager;
    private CameraApplicationThermalInfo mThermalInfo;
    protected StorageProviderFactory mStorageProviderFactory;
    private AccessibilityAsyncAnnouncementManager mAccessibilityAnnounceManager;
    private LowStorageDialogFactory mLowStorageDialogFactory;
    protected Session<MetricsSession> mMetricsSession;

    /**
     * Start timestamp of the last logged gallery transition; an intent delivered again with the
     * same or an older timestamp is not logged twice.
     */
    private long mPreviousGalleryTime = -1;

    /** Uptime in milliseconds after which the device is considered stabilized */
    private static final int DEVICE_STABILIZATION_PERIOD = 600000;

    /**
     * Used to allow classes outside activity to check if activity has fully
     * started.
     */
    private CountDownLatch mFragmentReadyLatch;
    /**
     * setRegistryValues assigns this from the registry during onCreate, and onCreate throws
     * IllegalStateException if the result is null.
     */
    private CameraActivityComponentProviderInterface mCameraActivityComponentProvider;
    protected CameraModelProviderFactory mModelProviderFactory;

    protected OrientationModel mOrientationModel;

    public SecureSession getSecureSession() {
        return mSecureSession;
    }

    /**
     * Builds an explicit launch intent that stores the mode's enum name under REQUESTED_MODE;
     * parseIntent turns the name back with Mode.valueOf, ahead of any choice based on the action.
     */
    public static Intent getIntent(Context context, Mode mode) {
        return new Intent(context, CameraActivity.class).putExtra(REQUESTED_MODE, mode.name());
    }

    @Override
    protected void onCreate(Bundle icicle) {
        Log.v(TAG, "onCreate");
        // Launch time is measured from here in uptime milliseconds; onCameraReady subtracts this
        // start from its own time.
        long onCreateStartTime = SystemClock.uptimeMillis();

        mActivityBootStartTime = onCreateStartTime;
        // Marks a cold boot until onCameraReady; while it is set, onResume keeps this onCreate
        // start time instead of taking its own.
        mColdBoot = true;
        super.onCreate(icicle);

        // When photo and video share one fragment, the mode chosen from the intent and the default
        // mode become UNIFIEDCAMERA.
        mUsesCombinedFragment = getResources().getBoolean(R.bool.uses_combined_photo_video);

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        this.setContentView(getAppLayout());

        // Must run before the trace calls and every metric use below, since it assigns tlog, the
        // metric objects, the secure session factory and the component provider that the rest of
        // onCreate reads.
        setRegistryValues();

        // Trace the beginning of launching the app.
        tlog.l(tlog.getTraceId("E2EColdLaunch"), 1, 0, 0, 0);
        tlog.l(tlog.getTraceId("E2EColdLaunchToFirstFrame"), 1, 0, 0, 0);
        // A saved mode comes first; an unknown name is logged and leaves mRequestedMode null, so
        // the intent and then the default mode are tried next.
        if (icicle != null && icicle.containsKey(REQUESTED_MODE)) {
            try {
                mRequestedMode = Mode.valueOf(icicle.getString(REQUESTED_MODE));
            } catch (final IllegalArgumentException e) {
                Log.e(TAG, "Invalid mode in saved state bundle: " + icicle.getString(REQUESTED_MODE));
            }
        }


        if (mCameraActivityComponentProvider == null) {
            throw new IllegalStateException("CameraActivityInterface cannot be null");
        }

        mFragmentFactory = mCameraActivityComponentProvider.getFragmentFactory();

        if (mSecureSessionFactory == null) {
            throw new IllegalStateException("SecureSessionFactory cannot be null");
        }

        // The secure session is created and started before mode parsing, because later lifecycle
        // calls and the screen-off receiver use it.
        mSecureSession = mSecureSessionFactory.getSecureSession(this);
        mSecureSession.onCreate();

        // If we were not able to extract the mode from the saved state bundle,
        // we try to parse the intent associated with creating this activity.
        if (mRequestedMode == null) {
            mRequestedMode = parseIntent();
        }

        // If we fail to establish which mode the user wants, fall back to the default mode.
        if (mRequestedMode == null) {
            mRequestedMode = getDefaultMode();
        }

        // Reports the requested mode to the fluidity metric now, before any fragment exists;
        // switchToMode reports later changes.
        mFluidityMetric.switchMode(mRequestedMode.toString());
        mLocationDataManager.requestLocationUpdates();

        // The callback keeps mCameraId in step with the camera the factory actually switched to.
        mModelProviderFactory = new CameraModelProviderFactory(this, new CameraModelProviderFactory.CameraSwitchedListener() {
            @Override
            public void onCameraSwitched(final int cameraId) {
                CameraActivity.this.mCameraId = cameraId;
            }
        });
        // Begins on the default camera; onResume points the provider at mCameraId again.
        mCameraId = CameraHolder.getDefaultCameraId();
        switchModelProvider(mCameraId);

        // Session Metrics - Track time spent creating the activity
        mMetricsManager.getSessionMetricEvent().addTimer("activity_create_time", SystemClock.uptimeMillis() - onCreateStartTime);

        recordIntentMetrics(getIntent());

        mAmazonMediaManager = AmazonMediaManager.instance();
        getWindow().getDecorView().setSystemUiVisibility(mCameraActivityComponentProvider.getSystemUiFlags());

        mRotationEventListener = new RotationEventListener(this);
        mOrientationModel = new OrientationModel(this);

        mAccessibilityAnnounceManager = new AccessibilityAsyncAnnouncementManager();

        // A layout without a GestureInterceptor leaves mGestureInterceptor null.
        View layout = findViewById(R.id.gesture_interceptor);
        if (layout != null && layout instanceof GestureInterceptor) {
            mGestureInterceptor = (GestureInterceptor) layout;
        }

        // Each screen-off broadcast asks the secure session to stay below the lock screen.
        mScreenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                mSecureSession.stayBelowLockScreen();
            }
        };
        registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Called last in onCreate, once the content view is set.
        setNfcNdefPushMessage();

    }

    private void setNfcNdefPushMessage() {
        // A device without NFC yields a null adapter and is skipped; passing a null message to
        // setNdefPushMessage turns off NDEF push for this activity.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            nfcAdapter.setNdefPushMessage(null, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data are ignored. For the gallery edit request the returned URI is
        // checked with Util.isEditedImageUriValid before it reaches
        // onEditedImageReceivedFromGallery, and any other request code is only logged.
        if (data != null) {
            if (requestCode == EDIT_IN_GALLERY_REQUEST_CODE) {
                Uri returnedUri = data.getData();
                if (Util.isEditedImageUriValid(returnedUri, this.getContentResolver())) {
                    onEditedImageReceivedFromGallery(returnedUri);
                } else {
                    Log.e(TAG, "An invalid URI was received via onActivityResult");
                }
            } else {
                Log.w(TAG, "onActivityResult invoked with unrecognized request code");
            }
        }

    }

    /**
     * Hook for subclasses that want the edited image; it does nothing here.
     */
    protected void onEditedImageReceivedFromGallery(Uri editedImageUri) {};

    /**
     * @return id of application layout
     */
    protected int getAppLayout() {
        return R.layout.app;
    }

    /**
     * This method is invoked when the CameraActivity's camera needs to be
     * switched, which means we need to change the CameraModel returned by
     * CameraModelProvider.get().
     *
     * @param cameraId the id of the camera that needs to be switched.
     */
    protected void switchModelProvider(final int cameraId) {
        // Does nothing before onCreate has built the factory.
        if (mModelProviderFactory != null) {
            mModelProviderFactory.switchToCamera(cameraId);
        }
    }

    @Override
    public SurfaceTexture getCameraSurfaceTexture() {
        // Generates one GL texture name and wraps it in a CameraSurfaceTexture, then detaches it
        // from the current GL context so a consumer can attach it to its own. Each call makes a
        // new texture and replaces the stored one whose frame listener onDestroy clears.
        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mCameraSurfaceTexture = new CameraSurfaceTexture(textures[0]);
        mCameraSurfaceTexture.detachFromGLContext();
        return mCameraSurfaceTexture;
    }

    /**
     * Register the various interface implementations the Activity should use.
     */
    protected void setRegistryValues() {

        // A metrics manager assigned before onCreate is kept; otherwise it is fetched after
        // waiting on its key like the services below.
        if (mMetricsManager == null) {
            ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.METRICS_MANAGER);
            mMetricsManager = ServiceRegistry.getService(CameraServiceRegistryKeys.METRICS_MANAGER);
        }

        ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.FLUIDITY_METRIC);
        mFluidityMetric = ServiceRegistry.getService(CameraServiceRegistryKeys.FLUIDITY_METRIC);

        ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.CAPTURE_ACTIVITY_METRIC);
        mMediaCaptureActivityMetric = ServiceRegistry.getService(CameraServiceRegistryKeys.CAPTURE_ACTIVITY_METRIC);

        ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.TRANSITION_METRIC);
        mTransitionMetric = ServiceRegistry.getService(CameraServiceRegistryKeys.TRANSITION_METRIC);

        ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.LOCATION_DATA_MANAGER);
        mLocationDataManager = ServiceRegistry.getService(CameraServiceRegistryKeys.LOCATION_DATA_MANAGER);

        ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.METRIC_SESSION);
        mMetricsSession = (Session<MetricsSession>) ServiceRegistry.getService(CameraServiceRegistryKeys.METRIC_SESSION);

        // The camera opener and trace logger are only waited on, not stored; tlog comes from Util
        // at the end once the trace logger is ready.
        ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.CAMERA_OPENER);
        ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.TRACE_LOGGER);

        ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.CAMERA_ACTIVITY_INTERFACE);
        mCameraActivityComponentProvider = ServiceRegistry.getService(CameraServiceRegistryKeys.CAMERA_ACTIVITY_INTERFACE);

        ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.SECURE_SESSION_FACTORY);
        mSecureSessionFactory = ServiceRegistry.getService(CameraServiceRegistryKeys.SECURE_SESSION_FACTORY);

        ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.LOW_STORAGE_DIALOG_FACTORY);
        mLowStorageDialogFactory = ServiceRegistry.getService(CameraServiceRegistryKeys.LOW_STORAGE_DIALOG_FACTORY);

        ServiceRegistry.waitForServiceInitialized(CameraServiceRegistryKeys.STORAGE_PROVIDER_FACTORY);
        mStorageProviderFactory = ServiceRegistry.getService(CameraServiceRegistryKeys.STORAGE_PROVIDER_FACTORY);

        // Assigned last, so every trace call has to wait until this method returns.
        tlog = Util.getTraceLogger();
    }


    private void recordIntentMetrics(final Intent intent) {
        // Adds one count under a name from the intent action and one under a launch-source name
        // from the whole intent; called for the creating intent and again for each onNewIntent.
        if (intent != null) {
            String intentMetricName = Metrics.getIntentCountMetricForLaunchAction(intent.getAction());
            String launchMetricName = Metrics.getLaunchSourceCountMetricForIntent(intent);

            mMetricsManager.getSessionMetricEvent().addCounter(intentMetricName, 1.0);
            mMetricsManager.getSessionMetricEvent().addCounter(launchMetricName, 1.0);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Log.v(TAG, "onSaveInstanceState");
        // Only the active mode is saved, and onCreate reads it back so a recreated activity
        // returns to the same mode.
        outState.putString(REQUESTED_MODE, mActiveMode.name());
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
        // Started here and stopped in onPostResume, so the timer spans start through resume.
        mMetricsManager.getSessionMetricEvent().startTimer("activity_startup_time");
        super.onStart();
        mSecureSession.onStart();
    }

    @Override
    public void onRestart() {
        Log.v(TAG, "onRestart");
        super.onRestart();
    }

    private FragmentBase<? extends CameraModel> createCameraFragment(final Mode mode, Mode previousMode, final boolean playModeChangeAnimationOnLaunch) {
        // Callers without an override get a NoOpCameraOverride.
        return createCameraFragment(mode, previousMode, new NoOpCameraOverride(), playModeChangeAnimationOnLaunch);
    }

    private FragmentBase<? extends CameraModel> createCameraFragment(final Mode mode, Mode previousMode, final CameraOverride cameraOverride, final boolean playModeChangeAnimationOnLaunch) {
        Log.v(TAG, "Creating camera fragment for mode " + mode);
        // The aspect ratio comes from the device_camera_aspect_ratio string resource.
        final CameraSettings.Ratio aspectRatio = CameraSettings.Ratio.getRatio(this.getString(R.string.device_camera_aspect_ratio), getResources());
        // A new latch for each fragment: waitUntilReady then waits for onCameraReady from this
        // fragment, so after a mode switch waiters wait for the new camera.
        mFragmentReadyLatch = new CountDownLatch(1);
        // The fragment gets this activity as its event listener and parent and shares the
        // activity's location, secure session, model provider and orientation model.
        return mFragmentFactory.getFragmentBuilderForMode(mode).setFragmentEventListener(this)
                .setLocationDataManager(mLocationDataManager)
                .setSecureSession(mSecureSession)
                .setCameraModelProviderFactory(mModelProviderFactory)
                .setCameraOverride(cameraOverride)
                .setParentActivity(this)
                .setPlayAnimationOnStart(playModeChangeAnimationOnLaunch)
                .setPreviousMode(previousMode)
                .setCameraAspectRatio(aspectRatio)
                .setOrientationModel(mOrientationModel)
                .build();
    }


    @Override
    public void onCameraChanged(final int oldCameraId, final int newCameraId) {
        // Track FFC <-> RFC transitions
        tlog.l(tlog.getTraceId("FfcRfcSwitchActivated"));
        mTransitionMetric.startTransitionTimer(Integer.toString(oldCameraId), Integer.toString(newCameraId),
                CameraTransitionMetric.TransitionType.CAMERA_ID);
    }


    @Override
    public void onModeToggled(final Mode newMode) {
        // On startup, mActiveMode is null and we don't need to record the transition time
        // since it's not an actual mode switch - it's just initial setup. We also need to
        // make sure that we do not incorrectly attempt to record an invalid transition.
        if (mActiveMode != null && mActiveMode != newMode) {
            mTransitionMetric.startTransitionTimer(mActiveMode.toString(), newMode.toString(), CameraTransitionMetric.TransitionType.MODE);
        }

    }

    @Override
    public void onCameraReady(final int cameraId) {
        // Record transition metric for switching modes, if it started before the new mode was created.
        mTransitionMetric.stopTransitionTimer(mActiveMode.toString(), CameraTransitionMetric.TransitionType.MODE, cameraId);
        mTransitionMetric.stopTransitionTimer(Integer.toString(cameraId), CameraTransitionMetric.TransitionType.CAMERA_ID);

        if (isLaunchFromGallery()) {
            logGalleryToCamTransitionMetric();
        }

        // The launch is recorded once per resume, and only with a start time that is set and
        // earlier than now. Example: a start at 10,000 ms uptime and a ready at 10,850 ms give an
        // 850 ms launch. A second ready before onPause, or a start of -1, adds an error count
        // instead.
        final long onCameraReadyTime = SystemClock.uptimeMillis();
        if (mLaunchRecorded || mActivityBootStartTime <= 0 || mActivityBootStartTime >= onCameraReadyTime) {
            mMetricsManager.getSessionMetricEvent().addCounter("ActivityLaunchMetricError", 1.0);
        } else {
            final boolean startedFromHardwareButton = testForHardwareButtonLaunch();
            recordLaunchMetrics(startedFromHardwareButton, onCameraReadyTime - mActivityBootStartTime);
        }

        // From here on, onResume treats each resume as warm and records its own start time.
        mColdBoot = false;
        mLaunchRecorded = true;
        // Wakes any thread blocked in waitUntilReady for this fragment.
        if (mFragmentReadyLatch != null) {
            mFragmentReadyLatch.countDown();
        }
    }

    /**
     * Actually adds the relevant counters and timers
     * @param startedFromHardwareButton whether the launch came from the hardware button
     * @param timeToLaunch the duration from mActivityBootStartTime to camera ready
     */
    private void recordLaunchMetrics(final boolean startedFromHardwareButton, final long timeToLaunch) {
        // Each launch adds a cold or warm time and count plus a time for the kind of launch. Every
        // timer is added again with a Stable or Unstable suffix, by whether uptime is past
        // DEVICE_STABILIZATION_PERIOD (600,000 ms). Example: a warm soft launch at 700,000 ms
        // uptime adds WarmActivityLaunchTime, WarmActivityLaunchTimeStable,
        // SoftWarmActivityLaunchTime and SoftWarmActivityLaunchTimeStable, plus a
        // WarmActivityLaunchCount counter.
        final long now = SystemClock.uptimeMillis();
        String compensatedMetric = now > DEVICE_STABILIZATION_PERIOD ? "Stable" : "Unstable";
        String launchTimeMetric = mColdBoot ? "ColdActivityLaunchTime" : "WarmActivityLaunchTime";
        String launchCountMetric = mColdBoot ? "ColdActivityLaunchCount" : "WarmActivityLaunchCount";
        String specificLaunchTimerMetric;
        // Secure or locked sessions and hardware-button launches get a timer and a counter named
        // by Metrics.getLaunchMetricName; every other launch gets only the Soft timer.
        if (mSecureSession.inSecureOrLockedMode() || startedFromHardwareButton) {
            // Add both a timer and a counter to the metrics
            specificLaunchTimerMetric = Metrics.getLaunchMetricName(true, startedFromHardwareButton, mColdBoot, mSecureSession.inSecureOrLockedMode());
            String specificLaunchCountMetric = Metrics.getLaunchMetricName(false, startedFromHardwareButton, mColdBoot, mSecureSession.inSecureOrLockedMode());
            mMetricsManager.getSessionMetricEvent().addCounter(specificLaunchCountMetric, 1.0);
        } else {
            // soft launch, only a timer metric
            specificLaunchTimerMetric = "Soft" + (mColdBoot ? "ColdActivityLaunchTime" : "WarmActivityLaunchTime");
        }
        mMetricsManager.getSessionMetricEvent().addTimer(launchTimeMetric, timeToLaunch);
        mMetricsManager.getSessionMetricEvent().addTimer(launchTimeMetric+compensatedMetric, timeToLaunch);

        mMetricsManager.getSessionMetricEvent().addCounter(launchCountMetric, 1.0);
        mMetricsManager.getSessionMetricEvent().addTimer(specificLaunchTimerMetric, timeToLaunch);
        mMetricsManager.getSessionMetricEvent().addTimer(specificLaunchTimerMetric+compensatedMetric, timeToLaunch);
    }

    private boolean testForHardwareButtonLaunch() {
        // Counts as a hardware-button launch only when all three extras are present; their values
        // are not read.
        return getIntent().hasExtra(INTENT_TIMESTAMP_EXTRA)
                && getIntent().hasExtra(INTENT_SCREEN_ON_EXTRA)
                && getIntent().hasExtra(INTENT_KEYGUARD_SHOWING_EXTRA);
    }

    public void waitUntilReady() throws InterruptedException {
        // Returns at once when no fragment was created yet or its latch is already counted down.
        if (mFragmentReadyLatch != null) {
            mFragmentReadyLatch.await();
        }
    }

    @Override
    public void onPictureTaken() {
        // Only the first picture after each resume is timed from mActivityBootStartTime and tagged
        // with the launch orientation. Example: a launch orientation of 90 adds the counter
        // ActivityLaunchOrientation_90, and with no rotation reported yet it adds
        // ActivityLaunchOrientationUnknown.
        if (mFirstPhoto) {
            final long onPictureTakenTime = SystemClock.uptimeMillis();
            if (mActivityBootStartTime > 0 && mActivityBootStartTime < onPictureTakenTime) {
                mMetricsManager.getSessionMetricEvent().addTimer("LaunchToPhoto", onPictureTakenTime - mActivityBootStartTime);
                if (mLaunchOrientation < 0) {
                    mMetricsManager.getSessionMetricEvent().addCounter("ActivityLaunchOrientationUnknown", 1.0);
                } else {
                    mMetricsManager.getSessionMetricEvent().addCounter(String.format("%s%d", "ActivityLaunchOrientation_", mLaunchOrientation), 1.0);
                }
            }
            mFirstPhoto = false;
        }
    }

    public Mode parseIntent() {
        Mode mode = null;
        Intent intent = getIntent();
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            if (intent.getBooleanExtra(DEBUG_EXTRA, false)) {
                Debug.waitForDebugger();
            }

            // If the intent contains a Mode, take its direction regardless of its action.
            // If we're given a mode we don't understand, ignore it.
            if (extras.containsKey(REQUESTED_MODE)) {
                try {
                    return Mode.valueOf(extras.getString(REQUESTED_MODE));
                } catch (final IllegalArgumentException | NullPointerException e) {
                    Log.e(TAG, "Request to start camera with invalid mode " + extras.getString(REQUESTED_MODE));
                    return mode;
                }
            }

            // Dumps every extra to the verbose log, but only on eng builds.
            if (Build.TYPE.equals("eng")) {
                final StringBuilder sb = new StringBuilder("\nExtras { ");
                for (final String key : extras.keySet()) {
                    sb.append(String.format("[%s=%s], ", key, extras.get(key)));
                }
                Log.v(TAG, sb.toString());
            }
        }

        // The action picks the mode. Example: the still-image camera action gives UNIFIEDCAMERA
        // when photo and video share one fragment and CAMERA otherwise, while ACTION_IMAGE_CAPTURE
        // always gives CAMERA. An unknown action returns null, and callers then use
        // getDefaultMode.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            mode = Mode.CAMERA;
        } else if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action)) {
            mode = mUsesCombinedFragment ? Mode.UNIFIEDCAMERA : Mode.CAMERA;
        } else if (MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action)) {
            mode = mUsesCombinedFragment ? Mode.UNIFIEDCAMERA : Mode.VIDEO;
        } else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
            mode = Mode.VIDEO;
        } else if (getResources().getString(R.string.lock_screen_lenticular_intent).equals(action)) {
            mode = Mode.VIDEO_LENTICULAR;
        }
        return mode;
    }

    protected Mode getDefaultMode() {
        return mUsesCombinedFragment ? Mode.UNIFIEDCAMERA : Mode.CAMERA;
    }

    @Override
    public void switchToMode(Mode mode) {
        switchToMode(mode, false);
    }

    protected void switchToMode(final Mode mode, boolean playModeSwitchAnimation) {
        // A null mode is rejected with IllegalStateException.
        if (mode == null) {
            throw new IllegalStateException("Mode cannot be null");
        }

        // A request for the mode already active does nothing, so no fragment is rebuilt. Otherwise
        // the top container's fragment is replaced and the commit is queued; it runs later on the
        // main thread unless executePendingTransactions forces it, as onResume does.
        if (mode != mActiveMode) {
            Log.i(TAG, "Requested to switch to mode " + mode);

            Mode previousMode = mActiveMode;
            // Set before the fragment is built, so callbacks from the new fragment see the new
            // mode.
            mActiveMode = mode;

            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            mBaseCameraFragment = createCameraFragment(mode, previousMode, playModeSwitchAnimation);
            Log.v(TAG, "replacing top container: " + mBaseCameraFragment);
            transaction.replace(R.id.top_container, mBaseCameraFragment);
            // The old fragment goes before the new one starts: the fragments look their views up
            // in the whole activity (targetSdk 26+ would otherwise reorder the two).
            transaction.setReorderingAllowed(false);
            transaction.commit();
            mFluidityMetric.switchMode(mode.toString());
        }
    }


    @Override
    public void switchToModeFromToggler(Mode mode) {
        Log.v(TAG, "Requested switch to toggler mode " + mode);
        // Switches from the toggler play the mode-switch animation; switchToMode(Mode) does not.
        switchToMode(mode, true);
    }


    @Override
    public void onNewIntent(final Intent intent) {
        Log.v(TAG, "On New Intent");
        // The secure session sees the new intent before the metrics session is reset.
        mSecureSession.onNewIntent(intent);
        // Tell the metrics to reset, if it is time to do so.
        mMetricsSession.resetSession();
        super.onNewIntent(intent);
        // Must come before recordIntentMetrics and parseIntent, because parseIntent reads
        // getIntent, as do the later hardware-button and gallery checks. The mode it picks is
        // applied on the next onResume.
        this.setIntent(intent);

        recordIntentMetrics(intent);
        mRequestedMode = parseIntent();

        if (mRequestedMode == null) {
            mRequestedMode = getDefaultMode();
        }

        // Each new intent starts again on the default camera; onResume passes this id to the
        // provider.
        mCameraId = CameraHolder.getDefaultCameraId();

        // Metrics: If the screen is off when we invoked via Intent, then it is an unintended
        // trigger from an HW button, so immediately back out.
        if (!mPowerManager.isScreenOn()) {
            mMetricsManager.getSessionMetricEvent().addCounter("UnintendedHwLaunchCount", 1.0);
            handleBackEvent();
        }
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        // Launch from the cover is allowed while paused, and onResume disables it again.
        sDisableLaunchFromCover = false;
        tlog.l(tlog.getTraceId("E2EApplicationExit"), 1, 0, 0, 0);
        // Undoes what onResume set up: media manager, location updates, thermal receiver, rotation
        // listener, the camera and metrics.
        mAmazonMediaManager.onPause();
        mLocationDataManager.stopLocationUpdates();
        if (mThermalInfo != null) {
            mThermalInfo.unregisterReceiver();
        }
        mRotationEventListener.disable();
        mModelProviderFactory.releaseCamera();
        mMetricsManager.stop();
        mSecureSession.onPause();
        mTransitionMetric.record();

        // The start time is cleared only after a launch was recorded, so an unfinished cold launch
        // keeps its onCreate time across the pause; resetting mLaunchRecorded lets the next
        // camera-ready record again.
        if (mLaunchRecorded) {
            mActivityBootStartTime = -1;
        }
        mLaunchRecorded = false;
        super.onPause();
        mAccessibilityAnnounceManager.clearListeners();
        tlog.l(tlog.getTraceId("E2EApplicationExit"));
    }

    @Override
    public void onStop() {
        Log.v(TAG, "onStop");
        mSecureSession.onStop();
        // Record metrics for this mode
        mMediaCaptureActivityMetric.record();
        // Records the fluidity metric and resets the metrics session before the activity stops.
        resetMetricsSession();
        super.onStop();
        // check for unintended launch after stop has been handled for current mode
        handleUnintendedLaunch();

        mDialogController.onStop();
        mIsStopped = true;

    }

    public boolean isCameraActivityResumed() {
        // Stays true after onPause until onStop runs.
        return !mIsStopped;
    }

    /**
     * Check for the case where we have been triggered unintentionally via the HW button and
     * we need to gracefully exit this app
     */
    protected void handleUnintendedLaunch() {
        // Example: resumed at 50,000 ms uptime and stopped at 51,200 ms with the screen off gives
        // 1,200 ms, under the 2,000 ms minimum, so it counts as unintended; the component provider
        // decides whether the task is also sent back.
        if (!mPowerManager.isScreenOn() && SystemClock.uptimeMillis() - mResumedTimeMillis < MINIMUM_VALID_SESSION_TIME) {
            mMetricsManager.getSessionMetricEvent().addCounter("UnintendedHwLaunchCount", 1.0);
            if (mCameraActivityComponentProvider.shouldSendToBackOnStop()) {
                handleBackEvent();
            }
        }
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        tlog.l(tlog.getTraceId("E2EWarmLaunch"), 1, 0, 0, 0);
        tlog.l(tlog.getTraceId("E2EWarmLaunchToFirstFrame"), 1, 0, 0, 0);
        // A warm start is measured from this resume, while a cold start keeps the onCreate time.
        mResumedTimeMillis = SystemClock.uptimeMillis();
        if (!mColdBoot) {
            // warm start
            mActivityBootStartTime = mResumedTimeMillis;
        }
        mFirstPhoto = true;
        // A new thermal info object is registered on each resume and unregistered in onPause.
        mThermalInfo = new CameraApplicationThermalInfo(this, mMetricsManager, 2000L);
        mThermalInfo.registerReceiver();
        // Blocks launch from the cover while the activity is resumed.
        sDisableLaunchFromCover = true;
        mLocationDataManager.requestLocationUpdates();
        mSecureSession.onResume();
        mRotationEventListener.enable(this);

        if (mGestureInterceptor != null) {
            mGestureInterceptor.init(this);
        }

        super.onResume();
        // Points the model provider back at mCameraId after onPause released the camera.
        switchModelProvider(mCameraId);

        // Switch to the requested mode, or to the default mode if no mode is active yet.
        if (mRequestedMode != null && mActiveMode != mRequestedMode) {
            switchToMode(mRequestedMode);
        } else if (mRequestedMode == null && mActiveMode == null) {
            Log.w(TAG, "Failed to find requested mode when active mode is null");
            switchToMode(getDefaultMode());
        }

        // Run the pending fragment transactions so the camera fragment starts right away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().executePendingTransactions();
            }
        });
        // Cleared so a later resume without a new intent keeps the active mode instead of applying
        // this request again.
        mRequestedMode = null;

        // Example: a 30,000 ms system timeout is under the 120,000 ms minimum, so mScreenDelayMs
        // becomes 90,000; in secure mode the 10,000 ms lock-screen value gives 110,000. A timeout
        // at or above the minimum gives 0, and keepScreenOnAwhile then clears the flag at once.
        int timeout;
        try {
            timeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (final Settings.SettingNotFoundException e) {
            timeout = getMinimumScreenOffTimeout();
        }
        if (mSecureSession.inSecureMode()) {
            // On the lock screen, use a short screen timeout.
            timeout = DEFAULT_LOCK_SCREEN_TIMEOUT_MS;
        }

        if (timeout < getMinimumScreenOffTimeout()) {
            mScreenDelayMs = getMinimumScreenOffTimeout() - timeout;
        } else {
            mScreenDelayMs = 0;
        }

        mAmazonMediaManager.initialize(this);

        mMetricsManager.start();

        mIsStopped = false;
        // The orientation is read again on each resume, and dialogs are rotated to match.
        mOrientationModel.refreshOrientation();
        mDialogController.setOrientation(mOrientationModel.getOrientationCompensation(), true);
    }


    private void logGalleryToCamTransitionMetric() {
        final long startTime;
        final long endTime;

        // Start and end use the same clock: elapsed realtime when that extra exists, otherwise
        // wall-clock milliseconds. Example: a start of 1,000,000 and an end of 1,000,640 log 640
        // ms under GalleryToCameraCold or GalleryToCameraWarm.
        if (getIntent().hasExtra(GALLERY_CAMERA_ELAPSED_REALTIME_EXTRA)) {
            startTime = getIntent().getLongExtra(GALLERY_CAMERA_ELAPSED_REALTIME_EXTRA, 0);
            endTime = SystemClock.elapsedRealtime();
        } else {
            startTime = getIntent().getLongExtra(GALLERY_TO_CAMERA_EXTRA, 0);
            endTime = System.currentTimeMillis();
        }

        if (isValidTransitionTime(startTime)) {
            final long transitionTime = endTime - startTime;
            // Only log the metric if we aren't repeating the same timestamp from a delayed intent
            String launchTimeMetric = mColdBoot ? "GalleryToCameraCold" : "GalleryToCameraWarm";
            mMetricsManager.getSessionMetricEvent().addTimer(launchTimeMetric, transitionTime);
            mPreviousGalleryTime = startTime;
        } else if (startTime <= 0) {
            mMetricsManager.getSessionMetricEvent().addCounter("GalleryToCameraError", 1.0);
        }
    }


    private boolean isValidTransitionTime(final long galleryTime){
        // A timestamp must be positive and newer than the last one logged.
        return galleryTime > 0 && galleryTime > mPreviousGalleryTime;
    }


    private boolean isLaunchFromGallery() {
        return getIntent().hasExtra(GALLERY_TO_CAMERA_EXTRA) || getIntent().hasExtra(GALLERY_CAMERA_ELAPSED_REALTIME_EXTRA);
    }

    @Override
    public void onPostResume() {
        Log.v(TAG, "onPostResume");
        // Ends the timer started in onStart.
        mMetricsManager.getSessionMetricEvent().stopTimer("activity_startup_time");
        super.onPostResume();
    }


    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        // Frees what onCreate set up: media manager, model factory, location updates, secure
        // session, popup manager entry and the screen-off receiver. The surface texture's frame
        // listener is cleared before the reference is dropped.
        super.onDestroy();
        mAmazonMediaManager.onDestroy();
        mModelProviderFactory.close();
        mLocationDataManager.stopLocationUpdates();
        mSecureSession.onDestroy();
        PopupManager.removeInstance(this);
        if (mScreenOffReceiver != null) {
            unregisterReceiver(mScreenOffReceiver);
            mScreenOffReceiver = null;
        }
        if (mCameraSurfaceTexture != null) {
            mCameraSurfaceTexture.setOnFrameAvailableListener(null);
            mCameraSurfaceTexture = null;
        }
    }

    @Override
    public final void onBackPressed() {
        // A gesture interceptor that overrides back handles it itself; otherwise the default back
        // handling runs.
        if (mGestureInterceptor == null || !mGestureInterceptor.overridesOnBackPressed()) {
            Log.i(TAG, "override onBackPressed = false");
            handleBackEvent();
        }
    }

    /**
     * The default implementation for back button press. Sends the activity to
     * background.
     */
    public void handleBackEvent() {
        // moveTaskToBack(true) sends the whole task to the background without finishing the
        // activity.
        moveTaskToBack(true);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // The fragment sees each key first, and only keys it does not consume go to the default
        // dispatch.
        return (!mBaseCameraFragment.onKeyEvent(event)) ? super.dispatchKeyEvent(event) : true;
    }

    @Override
    public void onWindowFocusChanged(final boolean focus) {
        super.onWindowFocusChanged(focus);
        // Window focus changes reach the fragment only after it exists.
        if (mBaseCameraFragment != null) {
            mBaseCameraFragment.onWindowFocusChanged(focus);
        }
    }

    public FragmentBase<? extends CameraModel> getBaseCameraFragment() {
        return mBaseCameraFragment;
    }

    /**
     * Returns the current active mode of the camera.
     *
     * @return an instance of {@link com.amazon.camera.activity.Mode}
     */
    public Mode getActiveMode() {
        return mActiveMode;
    }

    public void resetMetricsSession() {
        mFluidityMetric.record();
        mMetricsSession.resetSession();
    }

    @Override
    public void resetScreenOn() {
        // Pending toggles are cancelled first, so a queued add message cannot turn the flag back
        // on after the clear.
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        mHandler.removeMessages(ADD_SCREEN_DELAY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void keepScreenOn() {
        // Timeline: the flag is on at 0 ms, off at 50 ms and on again at 100 ms, and it stays on
        // until another screen-on call changes it.
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        mHandler.removeMessages(ADD_SCREEN_DELAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clear the keep-screen-on flag shortly after, then add it back again.
        mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, TIME_BETWEEN_FLAGS_MS);
        mHandler.sendEmptyMessageDelayed(ADD_SCREEN_DELAY, 2 * TIME_BETWEEN_FLAGS_MS);
    }

    @Override
    public void keepScreenOnAwhile() {
        // The flag stays on for mScreenDelayMs after the last call and is then cleared. Example:
        // with 90,000 ms it stays on for 90 seconds. A delay of 0 means the system timeout already
        // meets the minimum, so the flag is cleared at once.
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        mHandler.removeMessages(ADD_SCREEN_DELAY);
        if (mScreenDelayMs == 0) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, mScreenDelayMs);
        }
    }

    @Override
    public void onUserInteraction() {
        // User interaction is forwarded only once a fragment exists.
        if (mBaseCameraFragment != null) {
            mBaseCameraFragment.onUserInteraction();
        }
    }

    @Override
    public void onLowMemory() {
        Log.i(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(final int level) {
        Log.i(TAG, "onTrimMemory: level = " + level);
        super.onTrimMemory(level);
    }

    /**
     * Determines the current orientation.
     *
     * @return The orientation of the rotation sensor.
     */
    public int getOrientation() {
        return mOrientationModel.getOrientation();
    }

    @Override
    public DeviceFragmentCapabilitiesProviderInterface getDeviceFragmentCapabilitiesProvider() {
        // The fragment capabilities come from the component provider on each call.
        return mCameraActivityComponentProvider.getFragmentProvider(this);
    }

    public TouchToExploreInfoProvider getTouchToExploreInfoProvider() {
        // A new provider is built on every call.
        return new TouchToExploreInfoProviderImpl(this);
    }

    public void registerFragmentPopup(final View triggerView, final PopupManager.OnOtherPopupShowedListener listener) {
        // The popup is registered against the current fragment, so popups from a replaced fragment
        // are not tied to the new one.
        PopupManager.getInstance(this).setOnOtherPopupShowedListener(mBaseCameraFragment, triggerView, listener);
    }

    public static boolean canActivityLaunchFromCover() {
        // True while no instance is resumed, since onResume sets the static flag and onPause
        // clears it, unless setDisableLaunchFromCover changes it; being static, it is shared by
        // all instances.
        return !sDisableLaunchFromCover;
    }

    public static void setDisableLaunchFromCover(final boolean b) {
        sDisableLaunchFromCover = b;
    }

    /**
     * @return current camera id
     */
    public int getCurrentCameraId() {
        return mCameraId;
    }


    /**
     * @return timeout length before screen is turned off on idle
     */
    protected int getMinimumScreenOffTimeout() {
        return DEFAULT_SCREEN_TIMEOUT_MS;
    }

    /*
     * Determines if orientation has changed and updates if necessary.
     */
    @Override
    public void onRotationChanged(final int sensorOrientation) {
        // Rotation is ignored until the fragment is attached, and views and dialogs are updated
        // only when setOrientation returns true.
        if (mBaseCameraFragment != null && mBaseCameraFragment.isAdded()) {
            final int oldOrientation = mOrientationModel.getOrientation();
            if (mOrientationModel.setOrientation(sensorOrientation)) {
                updateViewOrientation(oldOrientation, sensorOrientation);
            }
        }
    }

    /**
     * Update view and record orientation change if necessary.
     */
    protected void updateViewOrientation(final int oldOrientation, final int newSensorOrientation) {
        // Only call updateViewOrientation if the base camera fragment is initialized.
        if (mBaseCameraFragment != null) {
            // Forwards the new orientation to the fragment before the dialogs are rotated.
            mBaseCameraFragment.onRotationChanged(newSensorOrientation);
        }

        // Metrics - record original orientation during launch
        if (mLaunchOrientation == -1) {
            mLaunchOrientation = newSensorOrientation;
        }
        mDialogController.setOrientation(mOrientationModel.getOrientationCompensation(), true);
    }

    public void showLowStorageAlert() {
        // The dialog is made once and cannot be dismissed by touching outside it; later calls show
        // the same instance again.
        if (mLowStorageDialog == null) {
            mLowStorageDialog = mLowStorageDialogFactory.createDialog(this);
            mLowStorageDialog.setCanceledOnTouchOutside(false);
        }
        mLowStorageDialog.show();
    }


    public void showAlertDialogAndFinish(final DialogControllerInterface dialogController, final int errorResourceId, final int errorTitleId) {
        // Choosing OK finishes the activity, so dismissing the error closes the camera.
        Runnable neutralRunnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        //Look up user visible text for errorMessage and OK button to display:
        Resources r = getResources();
        String errorTitle = r.getString(errorTitleId);
        String errorMessage = r.getString(errorResourceId);
        String okButton = r.getString(R.string.dialog_ok);
        // Display the dialog for user:
        dialogController.showAlertDialog(errorTitle, errorMessage, okButton, neutralRunnable, null, null);
    }

    public void showAlertDialogAndFinish(final DialogControllerInterface dialogController, final int errorResourceId) {
        // Uses the generic camera error title.
        showAlertDialogAndFinish(dialogController, errorResourceId, R.string.camera_error_title);
    }

    public DialogControllerInterface getDialogController() {
        //Obtain dialog controller for activity on first use:
        if (mDialogController == null) {
            final DialogControllerFactory factory =
                    ServiceRegistry.getService(CameraServiceRegistryKeys.DIALOG_CONTROLLER_FACTORY);
            mDialogController = factory.makeDialogController(this);
        }
        return mDialogController;
    }

    /**
     * Gets the accessibility manager
     *
     * @return The accessibility manager
     */
    @Override
    public AccessibilityAsyncAnnouncementManager getAccessibilityManager() {
        // Set in onCreate, so calling this before onCreate throws IllegalStateException.
        if (mAccessibilityAnnounceManager == null) {
            throw new IllegalStateException("Attempted to access Accessibility Manager before its initialization");
        }
        return mAccessibilityAnnounceManager;
    }

    public boolean isMissionControlAvailable() {
        // Always false here; subclasses may override it.
        return false;
    }

    public void editImageInGallery(Uri capturedImageUri) {
        // The edit result returns through onActivityResult under EDIT_IN_GALLERY_REQUEST_CODE.
        Intent intent = Util.getIntentToEditPhoto(capturedImageUri);
        startActivityForResult(intent, EDIT_IN_GALLERY_REQUEST_CODE);
    }

    protected void setActivityComponentProvider(final CameraActivityComponentProviderInterface activityProviderInterface)
    {
        // setRegistryValues in onCreate assigns this field from the registry again, so a value set
        // here before onCreate is replaced.
        this.mCameraActivityComponentProvider = activityProviderInterface;
    }
}
