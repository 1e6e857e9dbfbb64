/*
 * Runs a camera preview screen around a private state machine that decides when preview start,
 * stop, focus and parameter changes may proceed. A first preview start runs on a background
 * AsyncTask under mPausedLock, then finishes on the main thread by moving to IDLE and notifying
 * registered preview listeners. A later resume of an already started preview runs on the calling
 * thread. Tap, long-press and continuous-autofocus events change focus only while the state is
 * FOCUSING or IDLE. Preference changes are applied once the camera is idle, otherwise they are
 * retried through a delayed handler message, and onPause cancels pending work and closes the
 * camera under the same pause lock.
 */
package com.amazon.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Face;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.camera.CameraPreference.OnPreferenceChangedListener;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.common.R;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.ui.PopupManager;
import com.ixtator.identifies.data.LocationDataManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Face-detection callbacks are empty here; preference changes arrive through
 * onSharedPreferenceChanged and feed the idle-gated parameter update.
 */
public class WindowFragment extends FragmentBase<PhotoModel> implements FaceDetectionListener,
        OnPreferenceChangedListener {

    private static final String TAG = WindowFragment.class.getSimpleName();
    /**
     * Kept with its subtype so onError can report thermal shutdown, which the base listener type
     * does not offer.
     */
    private final WindowFragmentEventListener mWindowFragmentEventListener;

    /**
     * Message what-codes handled by MainHandler; any other code is passed to the base fragment
     * handler.
     */
    private static final int INIT_PHOTO_SPECIFIC_TASK_MASK = 0x2;
    private static final int COMMIT_PREFERENCES = 0x4;

    /**
     * Starts as PREVIEW_STOPPED; after construction it is written only through setCameraState,
     * which holds the instance monitor like the state checks do.
     */
    private CameraState mCameraState;

    private boolean mFirstTimeInitialized;

    /**
     * Set by setCameraParameters when the device reports that the preview must be reset while it
     * is running; setCameraParametersWhenIdle acts on it and clears it.
     */
    private boolean mRestartPreview = false;

    /**
     * Set once the focus manager has been given the frame size, by either the start task or
     * resumePreviewInternal, so that a resume does not repeat it.
     */
    protected volatile boolean mFocusSetPreviewSizeCompleted = false;

    /**
     * Used to determine if startOrResumePreview needs to resume rather than
     * start the preview.
     */
    protected volatile boolean mStartPreviewExecuted = false;
    /**
     * True at first so the first doOnResume starts the preview; onPause clears it and onNewIntent
     * sets it again, so a resume after a plain pause does not start the preview from doOnResume.
     */
    private boolean mResumeFromNewIntent = true;

    /**
     * When false, autofocus move events clear the focus indicator instead of being forwarded to
     * the focus manager.
     */
    private volatile boolean mAutoFocusIndicatorEnabled = true;

    /**
     * Bitmask of parameter groups waiting to be applied; setCameraParametersWhenIdle ORs new bits
     * in and clears it after applying, or when no device is open.
     */
    private int mUpdateSet;
    /**
     * Set by a long press so the next autofocus completion locks focus; cleared on release, or at
     * once if the tap-to-focus request was rejected.
     */
    private volatile boolean mShouldLockFocusWhenAcquired;
    /**
     * Copied from mShouldLockFocusWhenAcquired when autofocus completes; if still true when the
     * finger lifts, exposure is locked as well, and each new press down clears it.
     */
    private volatile boolean mShouldLockExposureOnPreviewRelease;

    /**
     * A copy-on-write list lets the raise methods iterate over a snapshot, so registering a
     * listener during dispatch does not break the loop.
     */
    private List<CameraPreviewEventListener> mPreviewEventListener;

    /**
     * The in-flight start task; onPause cancels it and onPostExecute clears it.
     */
    private AsyncTask<Void, Void, Void> mStartPreviewTask = null;

    /**
     * The AutoFocusMoveCallback for focus mode continuous picture. The callback
     * will be called to notify the app whether autofocus is currently moving
     * or has stopped. Note that autofocus will run asynchronously.
     */
    private final class AutoFocusMoveCallback implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            // Events that arrive after pause are dropped before they touch gates, views or state.
            if (mPaused) return;

            // A start event replaces the gate with a fresh one-count latch after updating the
            // gates, and a stop event releases whatever waits on the current latch; a stop with no
            // latch yet only updates the UI.
            if (start) {
                updateGatesForNewFocus();
                mAutoFocusMovingGate = new CountDownLatch(1);
                mMetrics.onFocusStart(false);
            } else if (mAutoFocusMovingGate != null) {
                mAutoFocusMovingGate.countDown();
            }

            // The indicator and focus-manager updates are posted to the UI thread; focus-stop
            // metrics are recorded only on the path where the indicator is enabled.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mAutoFocusIndicatorEnabled && mFocusAreaIndicator != null) {
                        mFocusAreaIndicator.clear();
                    } else {
                        if (mFocusManager != null) {
                            mFocusManager.onAutoFocusMoving(start, false);
                        }
                        if (!start) {
                            mMetrics.onFocusStop();
                        }
                    }
                }
            });

            // While focus is allowed, track whether autofocus is moving
            if (doesCurrentCameraStateAllowFocus()) {
                // Only FOCUSING and IDLE are switched, so a move event during preview start,
                // snapshot or camera switch does not overwrite that state.
                setCameraState(start ? CameraState.FOCUSING : CameraState.IDLE);
            }
        }
    }

    /**
     * One instance is reused each time continuous-picture focus mode is applied.
     */
    private final AutoFocusMoveCallback mAutoFocusMoveCallback = new AutoFocusMoveCallback();

    /**
     * Callbacks are raised from the start task's onPostExecute or posted through mHandler.
     */
    public static interface CameraPreviewEventListener {
        void onPreviewStartedOrResumed();

        void onPreviewStopped();
    }

    /**
     * The state, handler and proxy are set here so that stopPreview and the listener list can be
     * used before the lifecycle callbacks run.
     */
    public WindowFragment(final WindowFragmentEventListener fragmentEventListener,
            final LocationDataManager locationDataManager, final SecureSession secureSession,
            final ICameraModelProvider<PhotoModel> cameraModelProvider,
            final CameraOverride cameraOverride, final Context applicationContext,
            final boolean shouldModeChangeOnLaunch, final Mode previousMode) {

        super(fragmentEventListener, locationDataManager, secureSession, cameraModelProvider, cameraOverride,
                applicationContext, shouldModeChangeOnLaunch, previousMode, null);
        mCameraState = CameraState.PREVIEW_STOPPED;
        mWindowFragmentEventListener = fragmentEventListener;
        mHandler = new MainHandler();
        mHandlerProxy = new HandlerProxy(mHandler);
        mPreviewEventListener = new CopyOnWriteArrayList<CameraPreviewEventListener>();
    }

    protected HandlerProxy mHandlerProxy;

    /**
     * Thin delegate over the main handler; both event posts are plain posts, so listener events
     * run in the handler's queue order.
     */
    public static class HandlerProxy {
        private Handler mMainHandler;

        public HandlerProxy(Handler handler) {
            mMainHandler = handler;
        }

        public void removeCallbacksAndMessages(Object token) {
            mMainHandler.removeCallbacksAndMessages(token);
        }

        public boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
            return mMainHandler.postAtTime(r, token, uptimeMillis);
        }

        void postCameraPreviewStartedResumedEvent(Runnable r) {
            mMainHandler.post(r);
        }

        void postCameraPreviewStoppedEvent(Runnable r) {
            mMainHandler.post(r);
        }
    }

    /**
     * Only sets the flag; repeated calls do nothing.
     */
    private void initializeFirstTime() {
        if (mFirstTimeInitialized) {
            return;
        }

        mFirstTimeInitialized = true;
    }

    @Override
    protected Metrics.MetricsSession getMetricsSessionType() {
        return Metrics.MetricsSession.CAMERA_SESSION;
    }

    /**
     * While the camera is switching, touches are consumed by returning true and never reach the
     * base dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isCameraInState(CameraState.SWITCHING_CAMERA)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    synchronized public void setCameraState(CameraState state) {
        mCameraState = state;
    }

    public boolean isCameraInIdleState() {
        return isCameraInState(CameraState.IDLE);
    }

    /**
     * Example: in FOCUSING state with the focus manager reporting idle and no camera switch, this
     * returns true although the state is not IDLE.
     */
    public boolean isCameraIdle() {
        return isCameraInIdleState()
                || (mFocusManager != null && mFocusManager.isFocusIdle() &&
                !isCameraInState(CameraState.SWITCHING_CAMERA));
    }

    /**
     * Matches any of the given states; called with no arguments it returns false.
     */
    synchronized private boolean isCameraInState(CameraState... states) {
        for (CameraState state : states) {
            if (mCameraState.equals(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the camera state allows focus changes.
     *
     * @return true if camera state is focusing or idle, false otherwise
     */
    synchronized private boolean doesCurrentCameraStateAllowFocus() {
        return mCameraState.equals(CameraState.FOCUSING) || mCameraState.equals(CameraState.IDLE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Log.v(TAG, "Camera view inflation beginning");

        // The layout must be inflated first because initializeMiscControls looks up the preview
        // frame inside it, and the base onCreateView runs after that lookup.
        mMyView = inflateLayoutRoot(inflater, container, getFragmentLayoutId());

        initializeMiscControls();
        super.onCreateView(inflater, container, savedInstanceState);
        return mMyView;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.window_fragment;
    }

    @Override
    public void onCreate(Bundle icicle) {
        Log.v(TAG, "in onCreate");

        mOrientationModel = new OrientationModel(getActivity());

        super.onCreate(icicle);

        Log.v(TAG, "in onCreate, mCameraId is " + mCameraId);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.v(TAG, "Camera beginning of onStart(), setting up ui references");

        Util.enterLightsOutMode(getWindow());

        Log.v(TAG, "Camera end of onStart(), camera set up successfully");
    }

    @Override
    protected void setOrientationIndicator(int degree, boolean animation) {
        // Ignored while paused; the layout is told whether a snapshot is in progress, and the
        // resizable preview rotates without animation.
        if (mPaused) {
            return;
        }
        mFragmentLayout.setOrientation(degree, animation, isCameraInState(CameraState.SNAPSHOT_IN_PROGRESS));
        if (mResizablePreview != null) {
            mResizablePreview.setOrientation(degree, false);
        }
    }

    @Override
    protected void doOnResume() {
        Log.v(TAG, "doOnResume");

        mPaused = false;

        // The focus manager must exist before the preview starts, because the start task and
        // onPostExecute call it without a null check.
        if (mFocusManager == null) {
            initializeFocusManager();
        } else {
            mFocusManager.resetTouchFocus();
        }

        // The texture is prepared before the start task hands mSurfaceTexture to the camera.
        initializePreviewTexture();

        // Only on the first resume or after onNewIntent; other resumes rely on a later
        // startOrResumePreview call.
        if (mResumeFromNewIntent) {
            initializeAndStartPreview();
        }

        keepScreenOnAwhile();
        PopupManager.getInstance(getActivity()).notifyShowPopup(null);

        mMetrics.onCameraReady();

        // Call onCameraReady method to report camera Ready
        mFragmentEventListener.onCameraReady(mCameraId);

        Log.v(TAG, "doOnResume completed");
    }

    @Override
    public void onPause() {
        // The whole teardown holds mPausedLock, which the start task's background work and
        // stopPreview also take, so a background start cannot run between setting mPaused and
        // closing the camera.
        synchronized (mPausedLock) {
            mPaused = true;

            Log.v(TAG, "on Pause");

            if (mStartPreviewTask != null) {
                // cancel(false) does not interrupt work already running; the mPaused check under
                // the lock stops it instead.
                mStartPreviewTask.cancel(false);
                mStartPreviewTask = null;
            }

            // Release any focus lock.
            if (mFocusManager != null) {
                clearFocusLock();
            }

            closeCamera();

            super.onPause();

            resetScreenOn();

            collapseCameraControls();

            mHandler.removeMessages(INIT_PHOTO_SPECIFIC_TASK_MASK);
            mHandler.removeMessages(NO_CAMERA_CALLBACK);

            mPendingSwitchCameraId = -1;
            if (mFocusManager != null) {
                mFocusManager.removeMessages();
            }

            // The camera is closed, so the next startOrResumePreview must do a full start rather
            // than a resume.
            mStartPreviewExecuted = false;
            mResumeFromNewIntent = false;
        }
    }

    @Override
    protected String[] getDefaultFocusModes() {
        // A list from the camera override wins, and the resource array is used only when the
        // override returns null.
        String[] options = mCameraOverride.getDefaultFocusModes();
        if (options == null) {
            options = getResources().getStringArray(
                    R.array.pref_camera_focusmode_default_array);
        }
        return options;
    }

    private void initializeMiscControls() {

        mPreviewFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame);

        // Taps on the preview frame are routed to onSingleTapUp.
        setSingleTapUpListener(mPreviewFrameLayout);
    }

    @Override
    public void autoFocus() {
        synchronized (this) {
            // Moves to FOCUSING only from IDLE or FOCUSING; the base request runs in either case.
            if (doesCurrentCameraStateAllowFocus()) {
                setCameraState(CameraState.FOCUSING);
            }
        }

        super.autoFocus();
    }

    @Override
    public void onAutoFocus(boolean focused) {
        // The long-press flag is read once and copied into the exposure flag, so that
        // handlePreviewReleased can lock exposure after this focus result.
        boolean lockFocus = mShouldLockFocusWhenAcquired;
        mShouldLockExposureOnPreviewRelease = lockFocus;
        mFocusManager.onAutoFocus(focused, lockFocus);
        synchronized (this) {
            if (doesCurrentCameraStateAllowFocus()) {
                setCameraState(CameraState.IDLE);
            }
        }
    }

    @Override
    public synchronized void cancelAutoFocus() {
        // Outside FOCUSING and IDLE the cancel is ignored, so a preview start or snapshot is not
        // disturbed.
        if (doesCurrentCameraStateAllowFocus()) {
            super.cancelAutoFocus();
            setCameraState(CameraState.IDLE);
        }
    }

    @Override
    public boolean wantsOnTouch(View view, MotionEvent event) {
        // Touches are wanted only in states where focus may change.
        if (doesCurrentCameraStateAllowFocus()) {
            return true;
        }
        return false;
    }

    /**
     * Initiates a tap to focus.
     *
     * @param xSurface
     *            The x component of the focus location.
     * @param ySurface
     *            The y component of the focus location.
     * @return True if the focus action was accepted, false if not.
     */
    @Override
    protected boolean onSingleTapUp(int xSurface, int ySurface) {
        // Outside FOCUSING and IDLE this returns false without touching the focus manager; an
        // existing lock is released first so the tap replaces held focus, and metrics count only
        // accepted taps.
        boolean focusHandled = false;
        if (doesCurrentCameraStateAllowFocus()) {
            if (mFocusManager.isFocusOrExposureLocked()) {
                clearFocusLock();
            }
            focusHandled= startTapToFocus(xSurface, ySurface);

            if (focusHandled) {
                mMetrics.onTapToFocus();
            }
        }
        return focusHandled;
    }

    private void clearFocusLock() {
        mFocusManager.releaseFocusLock();
    }

    @Override
    protected void handlePreviewLongPress(int xSurface, int ySurface) {
        // Sequence: long press sets the lock flag, autofocus completion copies it into the
        // exposure flag, and release then locks AE, shows the held indicator and reapplies focus
        // parameters.
        clearFocusLock();
        mShouldLockFocusWhenAcquired = true;
        if (!startTapToFocus(xSurface, ySurface)) {
            mShouldLockFocusWhenAcquired = false;
        }
    }

    @Override
    protected boolean handlePreviewReleased() {
        // Returns true whether or not a lock was applied.
        mShouldLockFocusWhenAcquired = false;
        if (mShouldLockExposureOnPreviewRelease) {
            mFocusManager.lockAeIfNeeded();
            mFocusAreaIndicator.showHeld();
            mMetrics.onAeAfLock();
            setFocusParameters();
        }
        return true;
    }

    @Override
    protected boolean handlePreviewOnDown() {
        // Clears the exposure flag so that a plain press and release after an earlier lock does
        // not lock again; returns false.
        mShouldLockExposureOnPreviewRelease = false;
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the camera is busy, back presses are swallowed.
        if (isCameraIdle()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are not handled here.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void closeCamera() {
        Log.v(TAG, "in closeCamera");
        // Does nothing when no device is open. The preview is stopped while mCameraDevice is still
        // set, because stopPreview skips the device calls once it is null; the state is then
        // forced to PREVIEW_STOPPED.
        if (mCameraDevice != null) {
            resetZoom();
            stopPreview();
            mCameraDevice.reset();
            setCameraState(CameraState.PREVIEW_STOPPED);
            mCameraDevice = null;

            if (mFocusManager != null) {
                mFocusManager.onCameraReleased();
            }
        }
    }

    @Override
    protected void updateUxDisplayOrientation() {
        super.updateUxDisplayOrientation();
        // The face view gets the same display orientation as the rest of the UI.
        if (mFaceView != null) {
            mFaceView.setDisplayOrientation(mDisplayOrientation);
        }
    }

    protected void initializeAndStartPreview() {
        startPreviewInternal();
    }

    private void setErrorCallback() {
        mCameraDevice.setErrorCallback(new CameraCallbacks.ErrorCallbackWrapper(this));
    }

    protected void startPreviewInternal() {
        // Runs only from PREVIEW_STOPPED; moving to PREVIEW_STARTING before the task is created
        // makes a second call return early.
        if (mPaused || getActivity().isFinishing()
                || !isCameraInState(CameraState.PREVIEW_STOPPED)) {
            return;
        }
        Log.v(TAG, "Start preview internal");

        setCameraState(CameraState.PREVIEW_STARTING);
        // Execute start preview asynchronously.
        mStartPreviewTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.v(TAG, "AsyncTask startPreview");

                synchronized (mPausedLock) {
                    // Rechecked under the pause lock because pause or a stop may have happened
                    // between scheduling and running.
                    if (mPaused || mCameraDevice == null
                            || !isCameraInState(CameraState.PREVIEW_STARTING)) {
                        return null;
                    }
                    Log.v(TAG, "AsyncTask startPreview in camera thread");

                    // Mark startPreview as executed so later calls to
                    // startOrResumePreview resume instead of starting again.
                    mStartPreviewExecuted = true;

                    setErrorCallback();
                    setPreviewTexture(mSurfaceTexture);
                    updateUxDisplayOrientation();
                    mCameraDevice.setDisplayOrientation(mDisplayOrientation);
                    // The AE lock is restored from the focus manager's current lock state before
                    // parameters are applied.
                    mFocusManager.setAeLock(mFocusManager.isFocusOrExposureLocked());
                    // UPDATE_PARAM_ALL has every bit set, so every bit of the update set matches
                    // and all parameters are applied on the first start.
                    setCameraParameters(PhotoModel.UPDATE_PARAM_ALL);

                    // start_preview_time covers startPreviewAsync, the focus manager notification
                    // and the wait for the device to become idle.
                    long before = mClock.uptimeMillis();
                    mCameraDevice.startPreviewAsync();
                    mFocusManager.onPreviewStarted();
                    mCameraDevice.waitForIdle();
                    mMetrics.getAveragingMetricEvent().addTimer(
                            "start_preview_time",
                            mClock.uptimeMillis() - before);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mStartPreviewTask = null;
                Log.v(TAG, "AsyncTask startPreview onPostExecute");

                // Runs on the main thread; a pause, close or state change since the background
                // work makes it skip finishing, so the state is not forced to IDLE over a later
                // one.
                if (mPaused || mCameraDevice == null
                        || !isCameraInState(CameraState.PREVIEW_STARTING)) {
                    return;
                }
                mFocusManager.setFocusAreaSize(mCameraOverride.getFrameWidth(), mCameraOverride.getFrameHeight());
                mFocusSetPreviewSizeCompleted = true;
                setCameraState(CameraState.IDLE);
                mCameraOverride.onPostStartPreview(mCameraDevice, getCameraParameters());

                // Raised directly rather than posted because onPostExecute already runs on the
                // main thread.
                raiseCameraPreviewStartedOrResumedEvent();

                Log.v(TAG, "AsyncTask startPreview onPostExecute completed");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void restartPreview() {
        // stopPreview always leaves the state PREVIEW_STOPPED, which resumePreviewInternal
        // requires.
        stopPreview();
        resumePreviewInternal();
    }

    public void startOrResumePreview() {
        if (mCameraDevice == null) {
            // If camera device has not been opened yet, we need to open the
            // camera first, simply return for now
            Log.v(TAG, "Cannot initialize camera device before starting/resuming preview");
        } else {
            // A preview already started since the last pause is resumed; otherwise a full start
            // runs.
            if (!mStartPreviewExecuted) {
                Log.v(TAG, "start preview internal");
                startPreviewInternal();
            } else {
                Log.v(TAG, "resume preview internal");
                resumePreviewInternal();
            }
        }
    }

    protected void resumePreviewInternal() {

        Log.v(TAG, " current camera state:" + mCameraState.toString());
        // Runs on the calling thread and, unlike the full start, does not reapply parameters or
        // the preview texture, relying on the earlier start.
        if (mPaused || getActivity().isFinishing()
                || !isCameraInState(CameraState.PREVIEW_STOPPED)) {
            return;
        }

        setCameraState(CameraState.PREVIEW_STARTING);
        Log.v(TAG, "Resume preview");

        mFocusManager.resetTouchFocus();
        super.cancelAutoFocus();
        Log.v(TAG, "Cancel auto focus in resume preview");

        // Keeping ae lock status to as prior to interruption or pause/resume
        mFocusManager.setAeLock(mFocusManager.isFocusOrExposureLocked());

        // The move callback is set according to the current focus mode before the preview
        // restarts.
        setAutoFocusMovingCallback(mFocusManager.getFocusMode());
        mCameraDevice.startPreviewAsync();

        if (!mFocusSetPreviewSizeCompleted) {
            Log.v(TAG, "set preview size for focus manager in resume preview");
            mFocusManager.setFocusAreaSize(mCameraOverride.getFrameWidth(),
                    mCameraOverride.getFrameHeight());
            mFocusSetPreviewSizeCompleted = true;
        }
        mFocusManager.onPreviewStarted();

        mCameraOverride.onPostStartPreview(mCameraDevice, getCameraParameters());

        setCameraState(CameraState.IDLE);
        // The listener event is posted rather than raised directly.
        mHandlerProxy.postCameraPreviewStartedResumedEvent(new Runnable() {

            @Override
            public void run() {
                raiseCameraPreviewStartedOrResumedEvent();
            }
        });
    }

    public void stopPreview() {
        synchronized (mPausedLock) {
            // Device calls and the stopped event happen only when a device is open and the preview
            // is not already stopped, but the state and the focus manager are updated in every
            // case.
            if (mCameraDevice != null && !isCameraInState(CameraState.PREVIEW_STOPPED)) {
                mCameraOverride.onPreStopPreview(mCameraDevice);
                Log.v(TAG, "stopPreview");
                mCameraDevice.cancelAutoFocus();
                mCameraDevice.stopPreview();
                mCameraOverride.onPostStopPreview();
                mHandlerProxy.postCameraPreviewStoppedEvent(new Runnable() {

                    @Override
                    public void run() {
                        raiseCameraPreviewStoppedEvent();
                    }
                });
            }
            setCameraState(CameraState.PREVIEW_STOPPED);
            if (mFocusManager != null) {
                mFocusManager.onPreviewStopped();
            }
        }
    }

    @Override
    protected void updateFocusParameters(Parameters parameters) {
        // Focus settings come from the focus manager through the device wrapper, not from the
        // given parameters.
        mCameraDevice.updateFocusParameters(mFocusManager);
    }

    private void setAutoFocusMovingCallback(String focusMode) {
        // The move callback is installed only in continuous-picture mode and cleared in every
        // other mode.
        if (focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // Receive autofocus move events while in continuous-picture
            // focus mode.
            mCameraDevice.setAutoFocusMoveCallback(mAutoFocusMoveCallback);
        } else {
            mCameraDevice.setAutoFocusMoveCallback(null);
        }
    }

    protected void setCameraParameters(int updateSet) {
        Point activityDisplaySize = Util.getActivityDisplaySize(getActivity());
        // The device wrapper applies the groups in updateSet and reports whether the preview must
        // be reset; that request is recorded only while the preview is running.
        boolean shouldResetPreview = mCameraDevice.updateParameterSets(updateSet, mFocusManager,
                                                                       mZoomValue, mCameraOverride.requestsZSLDisabled(), activityDisplaySize);
        if (shouldResetPreview && !isCameraInState(CameraState.PREVIEW_STOPPED)) {
            mRestartPreview = shouldResetPreview;
        }

        Camera.Parameters parameters = getCameraParameters();
        // The camera override may adjust the parameters before they are applied; when they are
        // null, the move callback and apply step are skipped.
        mCameraOverride.overrideParameters(parameters);

        mTouchAfAeFlag = mCameraDevice.isTouchAfAeOn();

        if (parameters != null) {
            setAutoFocusMovingCallback(parameters.getFocusMode());
            setCameraParameters(parameters);
        }
    }

    private void setCameraParametersWhenIdle(int additionalUpdateSet) {
        // Example: a preference change while focusing ORs UPDATE_PARAM_PREFERENCE into mUpdateSet
        // and schedules one COMMIT_PREFERENCES after 1000 ms; the handler calls back with 0, which
        // keeps the stored bits, and reschedules if still busy.
        mUpdateSet |= additionalUpdateSet;
        if (mCameraDevice == null) {
            // We will update all the parameters when we open the device, so
            // we can skip the request here.
            mUpdateSet = 0;
            return;
        } else if (isCameraIdle()) {
            setCameraParameters(mUpdateSet);
            if (mRestartPreview && !isCameraInState(CameraState.PREVIEW_STOPPED)) {
                Log.v(TAG, "Restarting Preview...");
                // After a required restart the state is forced to IDLE.
                restartPreview();
                setCameraState(CameraState.IDLE);
            }
            mRestartPreview = false;
            mUpdateSet = 0;
        } else {
            // The hasMessages check keeps at most one retry pending.
            if (!mHandler.hasMessages(COMMIT_PREFERENCES)) {
                mHandler.sendEmptyMessageDelayed(COMMIT_PREFERENCES, 1000);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(ListPreference preference, boolean restartNeeded) {
        // Changes made while paused are dropped; parameters are fully applied on the next start.
        if (mPaused) {
            return;
        }
        setCameraParametersWhenIdle(PhotoModel.UPDATE_PARAM_PREFERENCE);
    }

    @Override
    public void onCameraChanged(final int cameraId) {
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each user interaction extends the keep-screen-on period.
        keepScreenOnUnlessFinishing();
    }

    void setPreviewFrameLayoutAspectRatio() {
        // Set the preview frame aspect ratio according to the picture size.
        if (mPaused) {
            return;
        }
        // Example: a 4000x3000 picture size gives an aspect ratio of 4000/3000 = 1.333.
        Size size = getCameraParameters().getPictureSize();
        setPreviewFrameLayoutAspectRatio((double) size.width / size.height);
    }

    public void onNewIntent() {
        mResumeFromNewIntent = true;
    }

    @Override
    public void onError(int error, Camera camera) {
        Log.e(TAG, "Got camera error callback. error=" + error);

        // Error code CAMERA_ERROR_THERMAL_SHUTDOWN is reported as a thermal error.
        if (error == CAMERA_ERROR_THERMAL_SHUTDOWN) {
            mWindowFragmentEventListener.onThermalError();
        }
        super.onError(error, camera);
    }

    private class MainHandler extends FragmentBase<PhotoModel>.MainFragmentHandler {
        @Override
        public void handleMessage(Message msg) {
            // All messages, including those meant for the base handler, are dropped while paused
            // or detached.
            if (mPaused || !isAdded()) {
                return;
            }
            switch (msg.what) {

            case INIT_PHOTO_SPECIFIC_TASK_MASK:
                initializeFirstTime();
                break;
            case COMMIT_PREFERENCES:
                // Passing 0 adds no bits and retries the update with whatever is already pending.
                setCameraParametersWhenIdle(0);
                break;
            default:
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCameraModeChange(Mode newMode) {
    }

    @Override
    public void startFaceDetection() {
    }

    @Override
    public void stopFaceDetection() {
    }

    @Override
    BroadcastReceiver getMediaActionBroadcastReceiver() {
        return null;
    }

    @Override
    public void onFaceDetection(Face[] faces, Camera camera) {
    }

    @Override
    public void onOverriddenPreferencesClicked() {
    }

    /**
     * In this code the preview moves from PREVIEW_STOPPED to PREVIEW_STARTING to IDLE, and then
     * between IDLE and FOCUSING; stopping returns it to PREVIEW_STOPPED.
     */
    private enum CameraState {
        PREVIEW_STARTING,
        PREVIEW_STOPPED,
        IDLE,
        FOCUSING,
        SNAPSHOT_IN_PROGRESS,
        SWITCHING_CAMERA
    }

    public void setAutoFocusIndicatorEnabled(boolean enable) {
        // Read by the autofocus move callback on each event.
        mAutoFocusIndicatorEnabled = enable;
    }

    public HandlerProxy getHandlerProxy() {
        return mHandlerProxy;
    }

    public void registerPreviewEventListener(CameraPreviewEventListener listener) {
        // Listeners are never removed, and adding the same listener twice delivers each event to
        // it twice.
        mPreviewEventListener.add(listener);
    }

    private void raiseCameraPreviewStartedOrResumedEvent() {
        for (CameraPreviewEventListener listener : mPreviewEventListener) {
            listener.onPreviewStartedOrResumed();
        }
    }

    private void raiseCameraPreviewStoppedEvent() {
        for (CameraPreviewEventListener listener : mPreviewEventListener) {
            listener.onPreviewStopped();
        }
    }

    /**
     * Adds thermal-shutdown reporting to the base fragment events.
     */
    public interface WindowFragmentEventListener extends FragmentBase.FragmentEventListener {
        public void onThermalError();
    }

}
