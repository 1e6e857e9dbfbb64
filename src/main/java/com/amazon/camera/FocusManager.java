package com.amazon.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;

import com.amazon.camera.ui.FaceView;
import com.amazon.camera.ui.FocusIndicator;

import java.util.ArrayList;
import java.util.List;

/*
 * This class encapsulates the logic for photo focus and portions of the logic for camera ae metering.
 * It receives events such as onAutoFocus and onPreviewStarted, allowing it to react in an
 * application-specific way to all focus-related events. It also allows the Activity to instruct
 * the focus manager to perform certain actions, at request.
 */
public class FocusManager implements OnAccessibilityPreferenceChangedListener {

    private static final String TAG = "FocusManager";

    private ComboPreferences mPreferences;

    /** The amount of time after a touch focus before we re-enable face detection. */
    final public static int RESET_TOUCH_FOCUS_DELAY = 10000;

    /**
     * Message id handled by MainHandler on the looper given to the constructor.
     */
    private static final int RESET_TOUCH_FOCUS = 0;

    /**
     * Defines the possible states for the camera focus system.
     */
    public enum FocusState {
        /** The camera is not focusing, or no call to focus has yet been executed. */
        IDLE,
        /** The camera is currently focusing. */
        FOCUSING,
        /** The last call to focus has been successful. */
        SUCCESS,
        /** The last call to focus did not complete successfully. */
        FAIL;
    }

    // belongs to the main activity.
    Listener mListener;
    private Parameters mParameters;
    private Handler mHandler;
    private final FocusListener mFocusListener;
    private FocusState mState = FocusState.IDLE;
    private boolean mTouchAutoFocus;
    private String mFocusMode;
    private String mOverrideFocusMode;
    private boolean mFocusLocked;
    private boolean mAeLock;
    // When enabled, the focus mode is continuous-picture.
    private boolean mZslEnabled = false;

    private List<Area> mFocusArea;  // focus area in driver format
    private List<Area> mMeteringArea;  // metering area in driver format
    private String mDefaultFocusModes[];
    private boolean mFocusAreaSupported;
    private boolean mLockAeNeeded;  // Need to lock/unlock AE.
    private boolean mMirror;
    // We save the preview size and orientation to compute the transform matrix.
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mDisplayOrientation;
    private Matrix mMatrix;
    private boolean mIsMatrixInitialized;
    private int mFocusAreaWidth;
    private FocusIndicator mFocusIndicator;
    private FaceView mFaceView;
    private boolean mShouldIgnoreTTFTimeout;
    private boolean mFocusAnnouncementEnabled = true;
    private final MajorGyroEventListener mMajorGyroEventListener;
    private Rect mPreviewRect;
    private Integer mFocusAreaWidthOverride;

    public interface Listener {
        public void autoFocus();
        public void cancelAutoFocus();
        public void stopFaceDetection();
        public void startFaceDetection();
        public void setFocusParameters();
        public void playSound(int soundId);
        public void onAEMeteringSet();
    }

    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_TOUCH_FOCUS:
                    resetTapToFocus();
                    break;
            }
        }
    }

    /* Saves Camera preferences, and listeners for auto-focus, auto-exposure locks, and preferences. */
    /* For Tablets pass the custom width supported by the tablet */
    public FocusManager(ComboPreferences preferences, String[] defaultFocusModes,
                        FocusIndicator indicator, Parameters parameters,
                        Listener listener, boolean mirror, Looper looper, FocusListener focusListener, Integer tabletFAWidth, Context context) {
        // The handler must exist before setParameters and setMirror run. setMatrix builds nothing
        // here because the preview size is still zero.
        mHandler = new MainHandler(looper);
        mMatrix = new Matrix();
        mPreferences = preferences;
        mDefaultFocusModes = defaultFocusModes;
        mFocusIndicator = indicator;
        setParameters(parameters);
        mListener = listener;
        setMirror(mirror);
        mFocusListener = focusListener;
        mFocusAreaWidthOverride = tabletFAWidth;

        //create and configure a major gyro event listener
        final TypedValue gyroThreshold = new TypedValue();
        // The resolved resource value is read as a float and used as the gyro change threshold.
        context.getResources().getValue(com.amazon.camera.common.R.dimen.major_gyro_change_threshold, gyroThreshold, true);
        mMajorGyroEventListener = new MajorGyroEventListener((SensorManager) context.getSystemService(Context.SENSOR_SERVICE), gyroThreshold.getFloat());

        //this is what we will do when we see a major gyro event
        mMajorGyroEventListener.setMajorGyroEventCallback(new MajorGyroEventListener.MajorGyroEventCallback(){
            @Override
            public void onMajorGyroEvent() {
                resetTapToFocus();
            }
        });
    }

    /**
     * With no width override, the focus area width is derived from the preview area in
     * setPreviewRect.
     */
    public FocusManager(ComboPreferences preferences, String[] defaultFocusModes,
            FocusIndicator indicator, Parameters parameters,
            Listener listener, boolean mirror, Looper looper, FocusListener focusListener, Context context) {

      this(preferences, defaultFocusModes, indicator, parameters, listener, mirror, looper, focusListener, null, context);
    }

    /**
     * Performed when we've seen enough movement to require a refocus
     */
    private void resetTapToFocus(){
        //As long as override isn't enabled
        if(!mShouldIgnoreTTFTimeout){
            cancelAutoFocus();
            mListener.startFaceDetection();
        }
        //Not needed anymore, from startListening()
        mMajorGyroEventListener.stopListening();
    }

    public void setParameters(Parameters parameters) {
        mParameters = parameters;
        // Touch focus areas are used only if the driver accepts at least one area and supports
        // auto focus mode.
        mFocusAreaSupported = (mParameters.getMaxNumFocusAreas() > 0
                && isSupported(Parameters.FOCUS_MODE_AUTO,
                mParameters.getSupportedFocusModes()));
        mLockAeNeeded = mParameters.isAutoExposureLockSupported();
    }

    /**
     * Sets the preview rect to the given size, placed at the origin.
     */
    public void setFocusAreaSize(int previewWidth, int previewHeight) {
        setPreviewRect(new Rect(0, 0, previewWidth, previewHeight));
    }

    /**
     * This method has side effects -- calling it from within this class
     * must be done cautiously.
     */
    public synchronized void setPreviewRect(Rect previewRect) {

        /**
        * Nothing to do if the preview rect is unchanged.
        */
        if (mPreviewRect != null && mPreviewRect.equals(previewRect)) {
            return;
        }

        mPreviewRect = new Rect(previewRect);
        mPreviewWidth = mPreviewRect.right - mPreviewRect.left;
        mPreviewHeight = mPreviewRect.bottom - mPreviewRect.top;

        // Must run before cancelAutoFocus below, because resetTouchFocus does nothing until the
        // matrix exists.
        setMatrix();

        /**
         * Use the override width if one was given, otherwise a square covering
         * 15% of the preview area.
         */
        mFocusAreaWidth = (mFocusAreaWidthOverride != null) ? mFocusAreaWidthOverride : ((int) Math.ceil(Math.sqrt(
                                                                        mPreviewWidth * mPreviewHeight * 0.15)));
        cancelAutoFocus();

    }

    public int getFocusAreaWidth() {
        return mFocusAreaWidth;
    }
    public void setMirror(boolean mirror) {
        mMirror = mirror;
        setMatrix();
    }

    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        setMatrix();
    }

    public void setFaceView(FaceView fview) {
        mFaceView = fview;
    }

    /**
    *
    * Code to calculate screen to driver transform matrix.
    * Called whenever the camera transform changes
    * This is important for us as we must know where to draw the
    * tap to focus circle
    *
    */
    private void setMatrix() {
        // The matrix is built only once both dimensions are non-zero. Until then, taps, UI updates
        // and focus resets return early. Once set, the flag is never cleared.
        if (mPreviewWidth != 0 && mPreviewHeight != 0) {
            mMatrix= Util.getScreenToDriverTransformMatrix(mMirror,
                   mDisplayOrientation, mPreviewWidth, mPreviewHeight);
            mIsMatrixInitialized = true;
        }
    }

    /**
     * Locks AE if the camera supports this functionality and is not yet locked,
     * ZSL is off and the last focus did not fail.
     */
    public void lockAeIfNeeded() {
        // No AE lock is taken with ZSL on or after a failed focus.
        if (mLockAeNeeded && !mAeLock && !mZslEnabled && mState != FocusState.FAIL) {
            mAeLock = true;
            mListener.setFocusParameters();
        }
    }
    /**
     * Unlocks AE if the camera supports this functionality and is locked.
     */
    public void unlockAeIfNeeded() {
        if (mLockAeNeeded && mAeLock) {
            mAeLock = false;
            mListener.setFocusParameters();
        }
    }

    /**
     *  Takes a change in focus state and updates the UI as well as managing
     * focus and exposure locks
     *
     * @param success True if focusing was successful, false if otherwise.
     * @param shouldLockFocus True if the focus should be locked on success, false otherwise.
     */
    public void onAutoFocus(boolean success, boolean shouldLockFocus) {
        // Only a callback for a focus in flight is acted on. A late callback after cancelAutoFocus
        // finds IDLE and is ignored.
        if (mState == FocusState.FOCUSING) {
            if (success) {
                mState = FocusState.SUCCESS;
                // Setting the lock makes getFocusMode return auto, and setFocusParameters pushes
                // that to the camera.
                if (shouldLockFocus) {
                   mFocusLocked = true;
                   mListener.setFocusParameters();
                }
            } else {
                mState = FocusState.FAIL;
            }

            updateFocusUI();
            // For an unlocked touch focus, a reset is scheduled after 10000 ms. Gyro movement can
            // end it sooner, but only after a success. Clearing the area lets getFocusMode return
            // to the preferred mode, while the metering area stays.
            if ((mFocusArea != null) && !shouldLockFocus) {
                // Focus area is set by user. Update UI after specified time
                // and after that the camera will go back to face detection.
                mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
                //Only start listening for gyro motion if we have a successful tap to focus (otherwise we don't care)
                if(success){
                    mMajorGyroEventListener.startListening();
                }
                mFocusArea = null;
            }
            // Notify the listener.
            if (mFocusListener != null) {
                mFocusListener.onFocusFinished(success);
            }
        }
        else if (mState == FocusState.IDLE) {
            // Nothing to do.
        }
        // Otherwise ignore the callback.
    }

    /**
     * Ultimately pushes focus updates to the focus indicator
     */
    public void onAutoFocusMoving(boolean moving, boolean shouldAnnounceForAccessibility) {
        // While faces are shown, the indicator is cleared and the continuous-focus listener is not
        // called.
        if (mFaceView != null && mFaceView.faceExists()) {
            mFocusIndicator.clear();
            return;

        }
         // Update the accessibility announcement option.
        if (this.mFocusAnnouncementEnabled) {
            this.mFocusIndicator.setShouldAnnounceForAccessibility(shouldAnnounceForAccessibility);
        }

        // Only continuous autofocus while idle is handled here.
        if (mState == FocusState.IDLE) {
            if (mFocusListener != null) {
                mFocusListener.onContinuousAutoFocus(moving);
            }
            if (moving) {
                mFocusIndicator.showStart();
            } else {
                mFocusIndicator.showSuccess(true);
            }

        }
    }

    /**
     * Call this method to have focus manager begin announcing focus states via accessibility.
     */
    public void enableAccessibilityAnnouncements() {
        mFocusIndicator.setShouldAnnounceForAccessibility(true);
    }

    /**
     * Call this method to turn off accessibility announcements for focus states.
     */
    public void disableAccessibilityAnnouncements() {
        mFocusIndicator.setShouldAnnounceForAccessibility(false);
    }

    /**
     * Calculates AWB, AE, and AF locks ultimately based on touch event params
     * This should be a primary entry point after camera has started and preview is displayed
     *
     * @param x Tap to focus x coord.
     * @param y Tap to focus y coord.
     */
    public void setAAAAtCoordinate(int x, int y) {

        // Once the matrix is set, mPreviewRect is non-null, because only setPreviewRect gives the
        // preview a non-zero size.
        if (!mIsMatrixInitialized) return; // Return if matrix isn't yet set

        // Cancel a previous touch focus, if any
        if (mFocusArea != null && (mState == FocusState.FOCUSING
                || mState == FocusState.SUCCESS || mState == FocusState.FAIL)
                && needAutoFocusCall()) {
            cancelAutoFocus();
        }
        // Initialize variables
        int focusWidth = mFocusAreaWidth;
        int focusHeight = mFocusAreaWidth;
        int previewWidth = mPreviewWidth;
        int previewHeight = mPreviewHeight;

        // The area lists are created once per touch and their rects are overwritten on every later
        // tap.
        if (mFocusArea == null) {
            mFocusArea = new ArrayList<Area>();
            mFocusArea.add(new Area(new Rect(), 1));
            mMeteringArea = new ArrayList<Area>();
            mMeteringArea.add(new Area(new Rect(), 1));

        }

        // Tap position relative to the preview, and bounds of the indicator
        int adjX = x - mPreviewRect.left;
        int adjY = y - mPreviewRect.top;
        int left = mPreviewRect.left;
        int right = mPreviewRect.right - focusWidth;
        int top = mPreviewRect.top;
        int bottom = mPreviewRect.bottom - focusHeight;

        // Focus rect
        calculateTapArea(focusWidth, focusHeight, 1f, adjX, adjY, previewWidth, previewHeight,
                mFocusArea.get(0).rect);

        // Metering rect
        calculateTapArea(focusWidth, focusHeight, 1.5f, adjX, adjY, previewWidth, previewHeight,
                mMeteringArea.get(0).rect);

        // Top-left corner of the indicator, kept inside the preview
        x = Util.clamp(x - focusWidth / 2, left, right);
        y = Util.clamp(y - focusHeight / 2, top, bottom);

        // Show UI for Tap to focus / Tap to metering
        mFocusIndicator.setFocusRegion(x, y, focusWidth, focusHeight);

        // Stop face detection
        mListener.stopFaceDetection();

        // Set camera parameters
        mListener.setFocusParameters();

        // autoFocus and the metering path redraw the indicator afterwards.
        mFocusIndicator.clear();

        // Auto focus (with callback sending us back to face detection)
        if (mFocusAreaSupported && needAutoFocusCall()) {
            autoFocus(); // Show auto focus square and set state to FOCUSING
        } else {
            // Only metering applies; reset the touch focus after the delay
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
            mListener.onAEMeteringSet();
        }
    }

    public void onPreviewStarted() {
      // A locked focus keeps its state across preview restarts.
      if(!mFocusLocked) {
        mState = FocusState.IDLE;
      }
    }

    public void onPreviewStopped() {
      if(!mFocusLocked) {
        mState = FocusState.IDLE;
        resetTouchFocus();
        removeMessages();
        updateFocusUI();
      }
    }

    public void onCameraReleased() {
        onPreviewStopped();
    }

    /**
     * Focuses the camera.
     */
    private void autoFocus() {
        Log.v(TAG, "Start autofocus.");
        mListener.autoFocus();
        // Passes the focus area to the listener to notify it of the re-focus
        if (mFocusListener != null) {
          // Null is passed when there is no touch area.
          mFocusListener.onFocusStarted(getFocusAreas() != null ? getFocusAreas().get(0) : null);
        }
        mState = FocusState.FOCUSING;
        if (mFaceView != null) {
            mFaceView.pause();
        }
        updateFocusUI();
        // A pending reset is dropped; onAutoFocus schedules a new one when focusing ends.
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }


    /**
     * Cancels autofocus and resets the touch focus.
     */
    public void cancelAutoFocus() {
        Log.v(TAG, "Cancel autofocus.");

        // Reset metering area.
        resetTouchFocus();

        // Reset focus.
        mListener.cancelAutoFocus();

        // Notify the listener that the camera has been reset.
        if (mFocusListener != null) {
            // The failure is reported only if a focus was in flight, so onFocusStarted and
            // onFocusFinished stay paired.
            if (mState == FocusState.FOCUSING) {
              mFocusListener.onFocusFinished(false);
            }
            mFocusListener.onFocusReset();
        }
        if (mFaceView != null) mFaceView.resume();

        mState = FocusState.IDLE;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * @return The current focus mode.
     */
    public String getFocusMode() {
        // Priority order is: override (not checked against supported modes and not stored in
        // mFocusMode), lock, ZSL, touch area, preference, then the first supported default.
        // mFocusMode is also read by updateFocusUI.
        if (mOverrideFocusMode != null) {
          return mOverrideFocusMode;
        }

        List<String> supportedFocusModes = mParameters.getSupportedFocusModes();
        if (mFocusLocked) {
            mFocusMode = Parameters.FOCUS_MODE_AUTO;
        } else {
            if (mZslEnabled) {
                mFocusMode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (mFocusAreaSupported && mFocusArea != null) {
                mFocusMode = Parameters.FOCUS_MODE_AUTO;
            } else {
                // Use the preference, or else a supported focus mode from the default list.
                mFocusMode = mPreferences.getString(
                        "pref_camera_focusmode_key", null);
                // If no default is supported, the mode stays null and the check below falls back.
                if (mFocusMode == null) {
                    for (int i = 0; i < mDefaultFocusModes.length; i++) {
                        String mode = mDefaultFocusModes[i];
                        if (isSupported(mode, supportedFocusModes)) {
                            mFocusMode = mode;
                            break;
                        }
                    }
                }
            }
        }

        // Falls back to auto if supported, otherwise to the driver's current mode.
        if (!isSupported(mFocusMode, supportedFocusModes)) {
            // For some reasons, the driver does not support the current
            // focus mode. Fall back to auto.
            if (isSupported(Parameters.FOCUS_MODE_AUTO,
                    mParameters.getSupportedFocusModes())) {
                mFocusMode = Parameters.FOCUS_MODE_AUTO;
            } else {
                mFocusMode = mParameters.getFocusMode();
            }
        }

        return mFocusMode;
    }

    /**
     * @return The current focus areas.
     */
    public List<Area> getFocusAreas() {
        return mFocusArea;
    }

    /**
     * @return The current metering areas.
     */
    public List<Area> getMeteringAreas() {
        return mMeteringArea;
    }

    /**
     * Updates the focus indicator UI.
     */
    public void updateFocusUI() {
        if (!mIsMatrixInitialized) return;
        boolean hasFaces = false;
        if (mFaceView != null && mFaceView.faceExists()) hasFaces = true;
        if (hasFaces) {

            // The indicator should be rendered based on face detection alone
            mFocusIndicator.clear();
        }
        // The FaceView takes the indicator role while faces exist.
        FocusIndicator focusIndicator = (hasFaces) ? mFaceView : mFocusIndicator;

        if (mState == FocusState.IDLE) {
            if (mFocusArea == null) {
                focusIndicator.clear();
            } else {
                // Users touch on the preview and the indicator represents the
                // metering area. Either focus area is not supported or
                // autoFocus call is not required.
                focusIndicator.showMetering();
            }
        } else if (mState == FocusState.FOCUSING) {
            focusIndicator.showStart();
        } else if (Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusMode)) {
            focusIndicator.showSuccess(false);
        } else if (mState == FocusState.SUCCESS) {
            focusIndicator.showSuccess(false, mFocusLocked);
        } else if (mState == FocusState.FAIL) {
            focusIndicator.showFail(false);
        }
    }

    /**
     * Restore focus to the default position.
     */
    public void resetTouchFocus() {
        // Until the matrix exists, the areas are left as they are.
        if (!mIsMatrixInitialized) return;
        // Put focus indicator to the center.
        mFocusIndicator.resetFocusRegion(mPreviewRect.centerX(), mPreviewRect.centerY(), mFocusAreaWidth);
        mFocusArea = null;
        mMeteringArea = null;
        mMajorGyroEventListener.stopListening();
    }

    /*
     * Calculates the tap area around (x, y) in driver coordinates.
     */
    private void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple,
            int x, int y, int previewWidth, int previewHeight, Rect rect) {
        // The rect is clamped to stay inside 0..preview size, then mapped to driver coordinates
        // with mMatrix.
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        int left = Util.clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = Util.clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        Util.rectFToRect(rectF, rect);
    }

    /**
     * True only after a finished focus (SUCCESS or FAIL), not in IDLE.
     */
    public boolean isFocusIdle() {
        return mState == FocusState.SUCCESS || mState == FocusState.FAIL;
    }

    public FocusState getCurrentFocusState() {
        return mState;
    }


    public void removeMessages() {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Over-rides the current focus mode. Null may be used to release
     * a previously set override.
     * @param focus The focus mode to use, or null.
     */
    public void overrideFocusMode(String focus) {
        mOverrideFocusMode = focus;
    }

    /**
     * Only the flag changes; setFocusParameters is not called here.
     */
    public void setAeLock(boolean lock) {
        mAeLock = lock;
    }

    public boolean isAeLocked() {
        return mAeLock;
    }

    public boolean isFocusLocked() {
        return mFocusLocked;
    }

    public boolean isFocusOrExposureLocked() {
        return mFocusLocked || mAeLock;
    }

    /**
     * A null list counts as unsupported.
     */
    private static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    private boolean needAutoFocusCall() {
        // With a lock or ZSL on, no autofocus call is made, and fixed-lens modes never need one.
        if (mFocusLocked || mZslEnabled) return false;
        String focusMode = getFocusMode();
        return !(focusMode.equals(Parameters.FOCUS_MODE_INFINITY)
                || focusMode.equals(Parameters.FOCUS_MODE_FIXED)
                || focusMode.equals(Parameters.FOCUS_MODE_EDOF));
    }

    /** Sets touch autofocus; enabling it disables ZSL. */
    public void setTouchAutoFocus(boolean value) {
        // Touch autofocus takes precedence. Turning it off does not restore ZSL.
        mTouchAutoFocus = value;
        if (mTouchAutoFocus) {
          mZslEnabled = false;
        }
    }

    /** Set whether to use the buffer to take a picture; ignored while touch autofocus is on. */
    public void setZslEnable(boolean value) {
        // Ignored while touch autofocus is on.
        if (!mTouchAutoFocus) {
          mZslEnabled = value;
        }
    }

    /**
     * The flag is cleared first, so cancelAutoFocus and later getFocusMode calls no longer force
     * auto.
     */
    public void releaseFocusLock() {
        if (mFocusLocked) {
          mFocusLocked = false;
          unlockAeIfNeeded();
          cancelAutoFocus();
          mListener.startFaceDetection();
        }
    }

    public synchronized boolean isPointInPreviewBounds(int x, int y) {
        if (mPreviewRect == null) return false;
        return mPreviewRect.contains(x, y);
    }

    /**
     * This method allows other classes to ignore the RESET_TOUCH_FOCUS timeout.
     */
    public void disableTTFTimeout() {
        mShouldIgnoreTTFTimeout = true;
    }

    /**
     * This method enables back the RESET_TOUCH_FOCUS timeout, restoring the default
     * behavior.
     */
    public void enableTTFTimeout() {
        mShouldIgnoreTTFTimeout = false;
    }


    /* (non-Javadoc)
     * @see com.amazon.camera.OnAccessibilityPreferenceChangedListener#enableAsyncAccessibilityAnnoucements()
     */
    @Override
    public void enableAsyncAccessibilityAnnoucements() {
        mFocusAnnouncementEnabled = true;
        mFocusIndicator.setShouldAnnounceForAccessibility(true);
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.OnAccessibilityPreferenceChangedListener#disableAsyncAccessibilityAnnoucements()
     */
    @Override
    public void disableAsyncAccessibilityAnnoucements() {
        mFocusAnnouncementEnabled = false;
        mFocusIndicator.setShouldAnnounceForAccessibility(false);
    }
}
