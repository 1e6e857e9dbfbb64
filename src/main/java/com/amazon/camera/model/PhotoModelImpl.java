package com.amazon.camera.model;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.CameraProfile;
import android.util.Log;

import com.amazon.camera.CameraSettings;
import com.amazon.camera.FocusManager;
import com.amazon.camera.ICameraProxy;
import com.amazon.camera.Util;
import com.amazon.camera.common.R;
import com.amazon.camera.config.CameraContext;
import com.amazon.camera.utils.JpegEncodingQualityMappings;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps Android Camera API
 */
public class PhotoModelImpl extends BasicCameraModel implements PhotoModel {
    private static final String TAG = PhotoModelImpl.class.getSimpleName();

    /** The number of snaps that are expected when the camera is taking its regular HDR picture */
    private static final int NUM_HDR_SNAPS_EXPECTED = 2;
    /** The number of snaps to request when the user is taking the HDR image */
    private static final int NUM_HDR_IMAGE_CAPTURE = 1;

    private static final String SCENE_MODE_HDR_DETECTION = "asd";
    /**
     * The mode before any setter has run, and again after each clear.
     */
    private static final CaptureMode DEFAULT_CAPTURE_MODE = CaptureMode.UNKNOWN;

    private static final String KEY_QC_NUM_RETRO_BURST_PER_SHUTTER = "num-retro-burst-per-shutter";
    private static final String KEY_QC_ZSL_QUEUE_DEPTH = "capture-burst-queue-depth";
    private static final String KEY_NONBRACKET_HDR = "hdr";
    private static final int HDR_BURST_FRAME_INTERVAL = 1;

    /**
     * Determines the capture parameters used for each capture mode supported. Prior to
     * setting the current capture parameters, the current capture parameters must be cleared first
     * by calling the {@link CaptureParameterSetter#clearCaptureParameters} method for the current
     * capture mode.
     *
     */
    private interface CaptureParameterSetter {
        /**
         * Sets the parameters that affect a particular capture mode. The old capture mode
         * must call its {@link #clearCaptureParameters()} method first.
         * @param orientation Orientation of the camera image to set.
         * @param location Current location of the camera.
         * @param burstFrameInterval The interval between frames during a burst capture.
         * @see #clearCaptureParameters()
         */
        abstract void setCaptureParameters(int orientation, Location location,
                int burstFrameInterval);

        /**
         * Clears the parameters that affect a particular capture model. The new capture mode
         * will be allowed to call its {@link #setCaptureParameters(int, Location, int)} method
         * after the parameters are cleared. It is up to the implementer to determine which
         * parameter needs to be reset to safe defaults, and which parameter needs to be set to
         * conform with the new capture model.
         * @see #setCaptureParameters(int, Location, int)
         */
        abstract void clearCaptureParameters();
    }

    /**
     * Implementation of a {@link CaptureParameterSetter} that causes camera to be taken in single
     * image capture mode.
     *
     */
    private class SingleCaptureParameterSetter implements CaptureParameterSetter {
        @Override
        public void setCaptureParameters(int orientation, Location location,
                int burstFrameInterval) {
            PhotoModelImpl.this.setCaptureParameters(orientation, location, 1, burstFrameInterval);
            mCurrentCaptureMode = CaptureMode.SINGLE;
        }

        @Override
        public void clearCaptureParameters() {
            // Only the mode is reset; no camera values change.
            mCurrentCaptureMode = DEFAULT_CAPTURE_MODE;
        }

    }

    /**
     * Implementation of a {@link CaptureParameterSetter} that causes camera to be taken in rewind
     * capture mode.
     *
     */
    private class RewindParameterSetter implements CaptureParameterSetter {

        @Override
        public void setCaptureParameters(int orientation, Location location,
                int burstFrameInterval) {
            // Rewind requests 3 snaps per shutter.
            PhotoModelImpl.this.setCaptureParameters(orientation, location, 3, burstFrameInterval);
            mCurrentCaptureMode = CaptureMode.REWIND;

        }

        @Override
        public void clearCaptureParameters() {
            // Only the mode is reset; no camera values change.
            mCurrentCaptureMode = DEFAULT_CAPTURE_MODE;
        }

    }

    /**
     * Implementation of a {@link CaptureParameterSetter} that causes camera to be taken in burst
     * capture mode.
     *
     */
    private class BurstParameterSetter implements CaptureParameterSetter {
        @Override
        public void setCaptureParameters(int orientation, Location location,
                int burstFrameInterval) {
            // Burst capture runs without flash and without HDR.
            getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            // Burst turns off flash and HDR. Its clearCaptureParameters restores neither, and
            // clearBurstCaptureParameters reapplies only the flash preference.
            getParameters().set(KEY_NONBRACKET_HDR, getString(R.string.pref_camera_hdr_disable));
            mParametersDelegate.setAeBracket(getParameters(), getString(R.string.pref_camera_ae_bracket_hdr_value_off));

            // Burst requests BURST_CAPTURE_MAX snaps per shutter.
            PhotoModelImpl.this.setCaptureParameters(orientation, location, BURST_CAPTURE_MAX,
                    burstFrameInterval);
            mCurrentCaptureMode = CaptureMode.BURST;
        }

        @Override
        public void clearCaptureParameters() {
            // No parameters need to be reset.
            mCurrentCaptureMode = DEFAULT_CAPTURE_MODE;
        }
    }

    /**
     * Implementation of a {@link CaptureParameterSetter} that causes camera to be taken in hdr
     * capture mode.
     *
     */
    private class HdrParameterSetter implements CaptureParameterSetter {
        private String mOldSceneMode = null;

        @Override
        public void setCaptureParameters(int orientation, Location location,
                int burstFrameInterval) {
            // Remember the scene mode so it can be restored when leaving HDR.
            if (mOldSceneMode == null) {
                // Saved only on the first entry. changeCaptureMode does not clear when the mode
                // stays HDR, so a repeat call would otherwise save "hdr" itself as the scene mode
                // to restore.
                mOldSceneMode = getParameters().getSceneMode();
            }
            setSceneMode("hdr");
            getParameters().set(KEY_NONBRACKET_HDR, getString(R.string.pref_camera_hdr_enable));
            mParametersDelegate.setAeBracket(getParameters(), getString(R.string.pref_camera_ae_bracket_hdr_value_hdr));
            getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            // The mode-specific values above are staged first because this base call is the one
            // that writes the parameters to the camera.
            PhotoModelImpl.this.setCaptureParameters(orientation, location, NUM_HDR_IMAGE_CAPTURE,
                    burstFrameInterval);
            // Set after the base call, which stores NUM_HDR_IMAGE_CAPTURE. The camera is asked for
            // one snap per shutter, while this model reports NUM_HDR_SNAPS_EXPECTED (2) through
            // getTotalSnapsPerShutter.
            mSnapsPerShutter = NUM_HDR_SNAPS_EXPECTED;
            mCurrentCaptureMode = CaptureMode.HDR;
        }

        @Override
        public void clearCaptureParameters() {
            if (mOldSceneMode != null) {
                setSceneMode(mOldSceneMode);
            }
            // Reset so the next entry into HDR records whatever scene mode is in effect at that
            // time.
            mOldSceneMode = null;
            getParameters().set(KEY_NONBRACKET_HDR, getString(R.string.pref_camera_hdr_disable));
            mParametersDelegate.setAeBracket(getParameters(), getString(R.string.pref_camera_ae_bracket_hdr_value_off));
            // This is the only clear that changes camera values. It writes them right away, so HDR
            // is off even if the next setter throws, as the UNKNOWN one does.
            writeParameters();
            mCurrentCaptureMode = DEFAULT_CAPTURE_MODE;
        }
    }

    /** Capture modes handled by this model. */
    private enum CaptureMode {
        SINGLE, REWIND, HDR, BURST, UNKNOWN
    }

    private static class NoOpCaptureParameterSetter implements CaptureParameterSetter {
        @Override
        public void setCaptureParameters(int orientation, Location location, int burstFrameCount) {
            // UNKNOWN is only the resting state after a clear. Asking changeCaptureMode to enter
            // it always ends here.
            throw new UnsupportedOperationException("Cannot transition to UNKNOWN capture state");
        }

        @Override
        public void clearCaptureParameters() {
            // Do nothing
        }
    }

    private static final int FLASH_DURATION = 600;
    private static final String KEY_ZSL_FLASH_DURATION = "zsl-burst-led-on-period";
    private static final String KEY_BURST_FRAME_INTERVAL = "capture-burst-interval";

    private static final String KEY_NUM_SNAPS_RETROACTIVE = "capture-burst-retroactive";
    private static class OverridableSceneMode {

        private final String mPreferredSceneMode;

        private String mOverridingSceneMode;

        public OverridableSceneMode(final String preferredSceneMode) {
            // A non-null preferred mode guarantees that getValue never returns null.
            if (preferredSceneMode == null || preferredSceneMode.isEmpty()) {
                throw new IllegalArgumentException("preferred scene mode cannot be null or empty");
            }
            this.mPreferredSceneMode = preferredSceneMode;
        }

        public synchronized void setOverride(final String overridingSceneMode) {
            this.mOverridingSceneMode = overridingSceneMode;
        }

        public synchronized String getValue() {
            // The override wins while it is set; setting it back to null restores the preferred
            // mode.
            return this.mOverridingSceneMode != null ? this.mOverridingSceneMode : this.mPreferredSceneMode;
        }

        public synchronized boolean getIsOverriden() {
            return this.mOverridingSceneMode != null;
        }

        @Override
        public String toString() {
            return getValue();
        }

        @Override
        public boolean equals(Object value) {
            // Compares the current value with the argument, so callers pass a String such as a
            // scene mode constant. Passing another OverridableSceneMode compares a String with it.
            return getValue().equals(value);
        }

        @Override
        public int hashCode() {
            return getValue().hashCode();
        }
    }

    private final Map<CaptureMode, CaptureParameterSetter> mCaptureParameterSetters;
    private CaptureMode mCurrentCaptureMode;

    private OverridableSceneMode mSceneMode = new OverridableSceneMode(Parameters.SCENE_MODE_AUTO);
    private int mSnapsPerShutter = 1;

    /** Camera aspect ratio. */
    private final CameraSettings.Ratio mRatio;

    public PhotoModelImpl(ICameraProxy camera, CameraContext cameraContext, int cameraId) {
        // Defaults to no initial parameters and a 4x3 ratio.
        this(camera, cameraContext, cameraId, null, CameraSettings.Ratio.RATIO_4x3);
    }

    public PhotoModelImpl(final ICameraProxy camera, final CameraContext cameraContext,
            final int cameraId, final CameraSettings.Ratio ratio) {
        this(camera, cameraContext, cameraId, null, ratio);
    }

    public PhotoModelImpl(final ICameraProxy camera, final CameraContext cameraContext,
            final int cameraId, final Parameters parameters, final CameraSettings.Ratio ratio) {
        super(camera, cameraContext, cameraId, parameters);
        final Map<CaptureMode, CaptureParameterSetter> captureParameterSetters =
                new HashMap<CaptureMode, CaptureParameterSetter>(CaptureMode.values().length);

        captureParameterSetters.put(CaptureMode.HDR, new HdrParameterSetter());
        captureParameterSetters.put(CaptureMode.BURST, new BurstParameterSetter());
        captureParameterSetters.put(CaptureMode.REWIND, new RewindParameterSetter());
        captureParameterSetters.put(CaptureMode.SINGLE, new SingleCaptureParameterSetter());
        captureParameterSetters.put(CaptureMode.UNKNOWN, new NoOpCaptureParameterSetter());
        // Read-only map with an entry for every CaptureMode value.
        this.mCaptureParameterSetters = Collections.unmodifiableMap(captureParameterSetters);
        this.mCurrentCaptureMode = DEFAULT_CAPTURE_MODE;

        this.mRatio = ratio;
    }

    @Override
    public boolean isFaceDetectionSupported() {
        this.mParametersLock.writeLock().lock();
        try {
            return getParameters().getMaxNumDetectedFaces() > 0;
        } finally {
            this.mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public boolean isAeAfLocked() {
        this.mParametersLock.writeLock().lock();
        try {
            return getParameters().getAutoExposureLock();
        } finally {
            this.mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public int getTotalSnapsPerShutter() {
        this.mParametersLock.readLock().lock();
        try {
            // mSnapsPerShutter is written under the write lock, so it is read under the read lock.
            return this.mSnapsPerShutter;
        } finally {
            this.mParametersLock.readLock().unlock();
        }
    }

    @Override
    public boolean isZslOn() {
        this.mParametersLock.writeLock().lock();
        try {
            return this.mParametersDelegate.isZslOn(getParameters());
        } finally {
            this.mParametersLock.writeLock().unlock();
        }
    }

    /**
     * Sets the base common capture parameters shared by all camera capture types.
     * @param snapsPerShutter total simultaneous snapshots taken, usually one, for HDR multiple.
     */
    private void setCaptureParameters(final int orientation, final Location loc,
            final int snapsPerShutter, final int burstFrameInterval) {
        this.mParametersLock.writeLock().lock();
        try {
            getParameters().setRotation(orientation);
            Util.setGpsParameters(getParameters(), loc);

            getParameters().set("num-burst-per-shutter", snapsPerShutter);
            getParameters().set(KEY_BURST_FRAME_INTERVAL, burstFrameInterval);
            writeParameters();
            this.mSnapsPerShutter = snapsPerShutter;
        } finally {
            this.mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public void setStartPreviewParameters() {
        this.mParametersLock.writeLock().lock();
        try {
            // Staged in the parameters only; this method does not call writeParameters.
            getParameters().set("num-burst-per-shutter", 3);
            getParameters().set(KEY_QC_ZSL_QUEUE_DEPTH, 6);
        } finally {
            this.mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public void setHdrCaptureParameters(final int orientation, final Location loc) {
        changeCaptureMode(CaptureMode.HDR, orientation, loc, HDR_BURST_FRAME_INTERVAL);
    }

    /**
     * Switches the capture parameters of the current Camera instance to a new capture mode.
     * <p />
     * When the mode changes, the parameters of the current mode are cleared before the
     * parameters of the new mode are set. All changes are made while holding the parameters
     * write lock.
     * @param newCaptureMode Capture mode, whether rewind, or single capture, or HDR image capture.
     * @param orientation New camera image orientation.
     * @param loc New location.
     * @param burstFrameIntervalOverride The interval denoting the burst frame interval desired. A
     *                                   null value causes the method to read the
     *                                   CameraContext for its default value.
     */
    private void changeCaptureMode(final CaptureMode newCaptureMode, final int orientation,
            final Location loc, final Integer burstFrameIntervalOverride) {
        // A null override falls back to the CameraContext default. HDR always passes
        // HDR_BURST_FRAME_INTERVAL (1), and single capture passes the default explicitly.
        final int desiredBurstInterval = burstFrameIntervalOverride == null ?
                this.mCameraContext.getDefaultBurstFrameInterval() :
                burstFrameIntervalOverride;

        // Each setter calls the private setCaptureParameters, which takes this write lock again on
        // the same thread, so the lock must be reentrant.
        this.mParametersLock.writeLock().lock();

        try {
            // Clearing happens only on a real change. Calling again with the current mode
            // re-applies its parameters on top without clearing, and setters must tolerate that.
            if (newCaptureMode != this.mCurrentCaptureMode) { // ignore transition to same mode
                final CaptureParameterSetter oldParameterSetter =
                        this.mCaptureParameterSetters.get(this.mCurrentCaptureMode);
                if (oldParameterSetter != null) {
                    oldParameterSetter.clearCaptureParameters();
                } else {
                    // The setter map has an entry for every CaptureMode, so this branch is reached
                    // only if the map stops covering the enum.
                    throw new IllegalStateException("Current capture mode is invalid: "
                            + this.mCurrentCaptureMode.toString());
                }
            }

            final CaptureParameterSetter newParameterSetter =
                    this.mCaptureParameterSetters.get(newCaptureMode);
            // UNKNOWN has a setter too, but it throws UnsupportedOperationException after the old
            // mode has already been cleared, which leaves the mode at UNKNOWN.
            if (newParameterSetter != null) {
                newParameterSetter.setCaptureParameters(orientation, loc,
                        desiredBurstInterval);
            } else {
                throw new IllegalArgumentException("New capture mode is invalid: "
                        + newCaptureMode.toString());
            }
        } finally {
            this.mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public void setRewindCaptureParameters(final int orientation, final Location loc,
            final Integer rewindFrameIntervalOverride) {
        changeCaptureMode(CaptureMode.REWIND, orientation, loc, rewindFrameIntervalOverride);
    }

    @Override
    public void setSingleCaptureParameters(final int orientation, final Location loc) {
        changeCaptureMode(CaptureMode.SINGLE, orientation, loc, this.mCameraContext.getDefaultBurstFrameInterval());
    }

    @Override
    public void setBurstCaptureParameters(final int orientation, final Location loc,
            final Integer burstFrameIntervalOverride) {
        changeCaptureMode(CaptureMode.BURST, orientation, loc, burstFrameIntervalOverride);
    }

    @Override
    public Size getPictureSize() {
        return getParameters().getPictureSize();
    }

    @Override
    public void clearExposurePreferences() {
        final String prefExposureValue = mPreferences.getString("pref_camera_exposure_key", "0");
        // Skips the write when the preference is already "0". apply() saves asynchronously.
        if (!"0".equals(prefExposureValue)) {
            final SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("pref_camera_exposure_key", "0");
            editor.apply();
        }
    }

    @Override
    public void clearBurstCaptureParameters() {
        this.mParametersLock.writeLock().lock();
        try {
            // Reapplies the flash preference after burst mode forced the flash off.
            updateFlash();
            writeParameters();
        } finally {
            this.mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public boolean isPhotoHdrModeEnabled() {
        final String hdrString = mPreferences.getString(
                "pref_camera_ae_bracket_hdr_key", getString(R.string.pref_camera_ae_bracket_hdr_default));
        // Reads the stored preference, not the camera's current HDR state.
        return getString(R.string.pref_camera_ae_bracket_hdr_value_hdr).equals(hdrString);
    }

    @Override
    public boolean updateParameterSets(final int updateSet, final FocusManager manager,
            final int zoomLevel, final boolean disableZSL, final android.graphics.Point displayDimension) {
        boolean restartPreview = false;
        this.mParametersLock.writeLock().lock();
        try {
            Log.v(TAG, "in setCameraParameters, updateSet is " + updateSet);
            // updateSet is a bit mask: UPDATE_PARAM_INITIALIZE initializes, UPDATE_PARAM_ZOOM
            // applies zoom and UPDATE_PARAM_PREFERENCE applies all preferences. Bits combine, so 7
            // runs all three.
            if ((updateSet & UPDATE_PARAM_INITIALIZE) != 0) {
                Log.v(TAG, "calling updateCameraParametersInitialize()");
                updateCameraParametersInitialize();
            }
            if ((updateSet & UPDATE_PARAM_ZOOM) != 0) {
                Log.v(TAG, "calling updateCameraParametersZoom");
                updateCameraParametersZoom(zoomLevel);
            }

            // Update all preference-based parameters at one time
            if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
                Log.v(TAG, "updating preference parameters");

                updateHdrPreference();

                // Update picture size here
                restartPreview |= updatePictureSize();
                final Size s = getParameters().getPictureSize();
                updatePreviewSize(displayDimension, s);

                // The scene mode is updated before qcomUpdateCameraParametersPreference and the
                // flash and white balance check, because all of them read mSceneMode.
                updateSceneMode();

                // This is the baseline quality. qcomUpdateCameraParametersPreference overwrites it
                // unless the quality preference is "100" and the picture is at least 3200 wide.
                final int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(this.mCameraId, CameraProfile.QUALITY_HIGH);
                getParameters().setJpegQuality(jpegQuality);

                updateExposureCompensation();
                restartPreview |= qcomUpdateCameraParametersPreference(manager, disableZSL);

                // Flash and white balance follow the preferences only in auto or "asd" scene
                // modes; other scene modes keep the values the camera already has.
                if (this.mSceneMode.equals(Parameters.SCENE_MODE_AUTO)
                        || this.mSceneMode.equals(SCENE_MODE_HDR_DETECTION)) {
                    updateFlash();
                    updateWhiteBalance();
                }
                // Runs last, after the scene mode and touch AF/AE are settled, because it reads
                // mSceneMode and may override it.
                updateFocusParameters(manager);
            }
        } finally {
            this.mParametersLock.writeLock().unlock();
        }

        // True when a picture size change or a ZSL toggle requires the preview to restart.
        return restartPreview;
    }

    void updateExposureCompensation() {
        final int value = CameraSettings.readExposure(mPreferences);
        final int max = getParameters().getMaxExposureCompensation();
        final int min = getParameters().getMinExposureCompensation();
        // Out-of-range values are logged and skipped, which keeps the previous compensation. For
        // example, 3 is ignored when the range is -2 to 2.
        if ((value >= min) && (value <= max)) {
            getParameters().setExposureCompensation(value);
        } else {
            Log.w(TAG, "invalid exposure range: " + value);
        }
    }

    void updateCameraParametersInitialize() {
        // Reset preview frame rate to the maximum.
        final List<Integer> frameRates = getSupportedPreviewFrameRates();
        // Without a list, the frame rate is left alone. Collections.max throws on an empty list.
        if (frameRates != null) {
            final Integer max = Collections.max(frameRates);
            getParameters().setPreviewFrameRate(max);
        }

        setRecordingHint(false);

        resetVideoStabilization();
    }

    /**
     * Resets the video stabilization.
     */
    protected void resetVideoStabilization() {
        final String vstabSupported = getParameters().get("video-stabilization-supported");
        if ("true".equals(vstabSupported)) {
            // Turn off video stabilization through both the API and the raw parameter key.
            getParameters().setVideoStabilization(false);
            getParameters().set("video-stabilization", "false");
        }
    }

    void updateCameraParametersZoom(final int zoomValue) {
        // Set zoom.
        if (getParameters().isZoomSupported()) {
            getParameters().setZoom(zoomValue);
        }
    }

    boolean updateHdrPreference() {
        final String hdrKey = "pref_camera_ae_bracket_hdr_key";
        final String hdr = mPreferences.getString(hdrKey, getString(R.string.pref_camera_ae_bracket_hdr_default));
        if (hdr == null) {
            throw new RuntimeException("Could not acquire hdr preference resource");
        }

        //TODO: proper state machine for check both parameters
        final boolean changedMode = !hdr.equals(this.mParametersDelegate.getAeBracket(getParameters()));
        // HDR is currently enabled but the preference turns it off.
        final boolean isHdrOff = getString(R.string.pref_camera_hdr_enable)
                .equals(getParameters().get(KEY_NONBRACKET_HDR))
                && getString(R.string.pref_camera_ae_bracket_hdr_value_off)
                        .equals(hdr);

        // Both flags above are read before the bracket value and KEY_NONBRACKET_HDR are
        // overwritten. Computed afterwards, they would compare the new values with themselves.
        this.mParametersDelegate.setAeBracket(getParameters(), hdr);

        boolean isHdrOn = false;
        if (isHdrPreferenceHdr(hdr)) {
            isHdrOn = true;
        }

        final int idHdr = isHdrOn ? R.string.pref_camera_hdr_enable : R.string.pref_camera_hdr_disable;
        getParameters().set(KEY_NONBRACKET_HDR, getString(idHdr));

        // HDR forces the flash preference to off and saves it, so flash also stays off in the
        // stored preferences.
        if (isHdrOn) {
            // Set flash.
            final String flashKey = "pref_camera_flashmode_key";
            final SharedPreferences.Editor preferenceEditor = mPreferences.edit();
            preferenceEditor.putString(flashKey, "off");
            preferenceEditor.apply();
            updateFlash();
        }

        // Only a change from enabled to the off value restores the shelved flash mode. A
        // preference that is neither off nor HDR changes no flash setting.
        if (isHdrOff) {
            final String shelvedFlashMode = this.mCameraContext.getShelvedFlashMode();
            final String flashKey = "pref_camera_flashmode_key";
            final SharedPreferences.Editor preferenceEditor = mPreferences.edit();
            preferenceEditor.putString(flashKey, shelvedFlashMode);
            preferenceEditor.apply();
            updateFlash();
        }

        // Reports whether the bracket preference differed from the camera's previous value, not
        // whether HDR is now on.
        return changedMode;
    }

    /**
     * Determines whether the string value corresponds to one of the preferences
     * that sets the HDR preference.
     * @param hdrType value of the preference
     * @return true if it was an HDR preference
     */
    private boolean isHdrPreferenceHdr(final String hdrType) {
        return resolvedStringEqualsValue(R.string.pref_camera_ae_bracket_hdr_value_hdr, hdrType);
    }

    void updateFlash() {
        final String flashKey = "pref_camera_flashmode_key";
        final String flashMode = mPreferences.getString(
                flashKey, getString(R.string.pref_camera_flashmode_default));
        final List<String> supportedFlash = getParameters().getSupportedFlashModes();
        // An unsupported flash preference leaves the current flash mode in place. The ZSL LED
        // period is written either way.
        if (isSupported(flashMode, supportedFlash)) {
            getParameters().setFlashMode(flashMode);
        }
        // LED on period for ZSL burst captures.
        getParameters().set(KEY_ZSL_FLASH_DURATION, FLASH_DURATION);
    }

    void updateWhiteBalance() {
        final String whiteBalance = mPreferences.getString(
                "pref_camera_whitebalance_key", getString(R.string.pref_camera_whitebalance_default));
        if (isSupported(whiteBalance,
                getParameters().getSupportedWhiteBalance())) {
            getParameters().setWhiteBalance(whiteBalance);
        }
    }

    void updateSceneMode() {
        final String sceneModePreference = mPreferences.getString(
                "pref_camera_scenemode_key", getString(R.string.pref_camera_scenemode_default));
        if (isSupported(sceneModePreference, getParameters().getSupportedSceneModes())) {
            // A new instance also discards any override set by updateSceneModeBasedOnFocusMode.
            this.mSceneMode = new OverridableSceneMode(sceneModePreference);
            setSceneMode(this.mSceneMode.getValue());
        } else {
            // An unsupported preference is not applied; the model tracks whatever scene mode the
            // camera already reports.
            String defaultSceneModeSetting = getParameters().getSceneMode();
            if (defaultSceneModeSetting == null) {
                // Fall back to auto when the camera reports no scene mode.
                defaultSceneModeSetting = Parameters.SCENE_MODE_AUTO;
            }
            this.mSceneMode = new OverridableSceneMode(defaultSceneModeSetting);
        }

        Log.v(TAG, "mSceneMode " + this.mSceneMode);
    }

    /**
     * Sets scene mode parameters on the camera instance if that does not
     * already match the scene mode.
     */
    private void setSceneMode(final String sceneMode) {
        // A null mode is ignored, and the camera is written only when the mode actually changes.
        if (sceneMode != null && !sceneMode.equals(getParameters().getSceneMode())) {
            getParameters().setSceneMode(sceneMode);
            writeParameters();
            refreshParameters();
        }
    }

    String getSceneMode() {
        return this.mSceneMode.getValue();
    }

    void updatePreviewSize(final android.graphics.Point displayDimension, final Size s) {
        final List<Size> prevSizes = getSupportedPreviewSizes();

        // Pick a preview size for the display that matches the picture aspect ratio.
        final Size optimalPreviewSize = Util.getOptimalPreviewSize(
                displayDimension, prevSizes, (double) s.width / (double) s.height);
        final Size original = getParameters().getPreviewSize();

        Log.v(TAG, "updateCameraParametersPreferences : original size is " + original.width + " x " + original.height);

        // Writes and refreshes only when the chosen size differs from the current one.
        if (!original.equals(optimalPreviewSize)) {
            getParameters().setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
            Log.v(TAG, "updateCameraParametersPreferences : in if optimal Preview size is "
                    + optimalPreviewSize.width + "x" + optimalPreviewSize.height);

            writeParameters();
            refreshParameters();
        }

        Log.v(TAG, "updateCameraParametersPreferences : optimal Preview size is "
                + optimalPreviewSize.width + "x" + optimalPreviewSize.height);
    }

    boolean updatePictureSize() {
        boolean restart = false;
        final String pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);

        // With no stored preference, the size is initialized from the camera ratio and no restart
        // is reported.
        if (pictureSize == null) {
            CameraSettings.initializePhotoPictureSize(this.mCameraContext.getBaseContext(), this, getCameraRatio());
        } else {
            final Size old_size = getParameters().getPictureSize();

            // Reset the picture size if the current one doesn't match the camera ratio.
            if (old_size != null && !getCameraRatio().isRatio(old_size.width, old_size.height)) {
                CameraSettings.initializePhotoPictureSize(this.mCameraContext.getBaseContext(), this, getCameraRatio());
                restart = true;
            } else {
                final List<Size> supported = getSupportedPictureSizes();
                CameraSettings.setCameraPictureSize(
                        pictureSize, supported, getParameters(), getCameraRatio());
                final Size size = getParameters().getPictureSize();

                // A restart is requested only when both sizes are known and they differ.
                if (old_size != null && size != null) {
                    Log.v(TAG, "old picture_size = " + old_size.width + " x " + old_size.height);
                    Log.v(TAG, "new picture_size = " + size.width + " x " + size.height);
                    if (!size.equals(old_size)) {
                        Log.v(TAG, "Picture Size changed. Restart Preview");
                        restart = true;
                    }
                }
            }
        }

        return restart;
    }

    // Reads out qualcomm-specific redeye reduction, color effect, autoexposure, and ZSL modes.
    boolean qcomUpdateCameraParametersPreference(
            final FocusManager manager, final boolean disableZSL) {
        // Enables or disables touch AF/AE depending on the scene mode.
        manageTapAeAf(manager);

        final String pictureFormat = mPreferences.getString("pref_camera_pictureformat_key",
                getString(R.string.pref_camera_picture_format_default));

        getParameters().set("picture-format", pictureFormat);

        final String jpegQuality = mPreferences.getString("pref_camera_jpegquality_key"
                , getString(R.string.pref_camera_jpegquality_default));

        // Make sure picture size is not null
        final Camera.Size pic_size = getParameters().getPictureSize();

        if (pic_size == null) {
            Log.e(TAG, "error getPictureSize: size is null");
        } else if (!"100".equals(jpegQuality) || pic_size.width < 3200) {
            getParameters().setJpegQuality(JpegEncodingQualityMappings.getQualityNumber(jpegQuality, getCameraId()));
        }

        final String redeye = mPreferences.getString(
                "pref_camera_redeyereduction_key", getString(R.string.pref_camera_redeyereduction_default));
        if (this.isSupported(redeye, this.mParametersDelegate.getSupportedRededyeReductionModes(getParameters()))) {
            this.mParametersDelegate.setRedeyeReductionMode(getParameters(), redeye);
        }

        final String colorEffect = mPreferences.getString("pref_camera_coloreffect_key",
                getString(R.string.pref_camera_coloreffect_default));
        Log.v(TAG, "Color effect value =" + colorEffect);

        if (this.isSupported(colorEffect, getParameters().getSupportedColorEffects())) {
            getParameters().setColorEffect(colorEffect);
        }

        final String autoExposure = mPreferences.getString(
                "pref_camera_autoexposure_key", getString(R.string.pref_camera_autoexposure_default));
        Log.v(TAG, "autoExposure value =" + autoExposure);
        if (this.isSupported(autoExposure, this.mParametersDelegate.getSupportedAutoExposureModes(getParameters()))) {
            this.mParametersDelegate.setAutoExposureMode(getParameters(), autoExposure);
        }

        final String zslMode = mPreferences.getString(
                "pref_camera_zsl_key", getString(R.string.pref_camera_zsl_default));

        // Preview may need to be restarted on ZSL mode change
        boolean forceRestartPreview = false;
        // ZSL is enabled only when the preference is "on" and the caller has not disabled it. The
        // delegate's result decides whether the preview must restart.
        if (zslMode.equals("on") && !disableZSL) {
            forceRestartPreview = this.mParametersDelegate.enableZsl(getParameters());
            manager.setZslEnable(true);
        } else {
            forceRestartPreview = this.mParametersDelegate.disableZsl(getParameters());
            manager.setZslEnable(false);
        }

        return forceRestartPreview;
    }

    @Override
    public void updateFocusParameters(final FocusManager manager) {
        if (getParameters().isAutoExposureLockSupported()) {
            getParameters().setAutoExposureLock(manager.isAeLocked());
        }

        // Focus areas are set only when the camera supports both focus areas and auto focus.
        if (getParameters().getMaxNumFocusAreas() > 0
                && this.isSupported(Parameters.FOCUS_MODE_AUTO,
                                    getParameters().getSupportedFocusModes())) {
            getParameters().setFocusAreas(manager.getFocusAreas());
        }

        if (getParameters().getMaxNumMeteringAreas() > 0) {
            getParameters().setMeteringAreas(manager.getMeteringAreas());
        }

        // In auto or "asd" the focus manager picks the focus mode. In other scene modes it is told
        // to follow the camera's current focus mode.
        if (this.mSceneMode.equals(Parameters.SCENE_MODE_AUTO)
                || this.mSceneMode.equals(SCENE_MODE_HDR_DETECTION)) {
            // Clearing the override first lets getFocusMode return the manager's own choice.
            manager.overrideFocusMode(null);
            final String focusMode = manager.getFocusMode();
            getParameters().setFocusMode(focusMode);

            updateSceneModeBasedOnFocusMode(manager, focusMode);
        } else {
            manager.overrideFocusMode(getParameters().getFocusMode());
        }
    }

    /**
     * Overrides the scene mode with auto while focus mode is auto and the scene mode is
     * HDR detection; clears the override for other focus modes.
     */
    private void updateSceneModeBasedOnFocusMode(final FocusManager manager, final String focusMode) {
        synchronized (this.mSceneMode) {
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
                // equals reads the current value, so once the mode is overridden to auto it no
                // longer matches "asd", and later calls do not apply the override again.
                if (this.mSceneMode.equals(SCENE_MODE_HDR_DETECTION) &&
                        isSupported(Parameters.SCENE_MODE_AUTO, getParameters().getSupportedSceneModes())) {
                    this.mSceneMode.setOverride(Parameters.SCENE_MODE_AUTO);
                    setSceneMode(this.mSceneMode.getValue());
                    // Re-run so that touch AF/AE follows the scene value now in effect.
                    manageTapAeAf(manager);
                }
            } else {
                // Any focus mode other than auto drops the override and goes back to the preferred
                // scene mode.
                if (this.mSceneMode.getIsOverriden()) {
                    this.mSceneMode.setOverride(null);
                    setSceneMode(this.mSceneMode.getValue());
                }
            }
        }
    }

    private void manageTapAeAf(FocusManager manager) {
        // Touch AF/AE is allowed only in auto or "asd" scene modes. Any other scene mode turns it
        // off and resets touch focus.
        if (this.mSceneMode.equals(Parameters.SCENE_MODE_AUTO) || this.mSceneMode.equals(SCENE_MODE_HDR_DETECTION)) {
            if (supportsTouchAfAe()) {
                enableTouchAfAe();
            }
        } else {
            disableTouchAfAe();
            manager.resetTouchFocus();
        }
    }

    @Override
    public CameraSettings.Ratio getCameraRatio() {
        return this.mRatio;
    }

    @Override
    public void setRewindParams(final boolean enableRewind) {
        this.mParametersLock.writeLock().lock();
        // When enabled, this asks for 1 retro burst per shutter and 4 retroactive snaps; when
        // disabled, both are 0. The values are only staged here, because this method does not call
        // writeParameters.
        final int rewindSnaps = enableRewind ? 4 : 0;
        final int rewindFrames = enableRewind ? 1 : 0;
        try {
            getParameters().set(KEY_QC_NUM_RETRO_BURST_PER_SHUTTER,
                    rewindFrames);
            getParameters().set(KEY_NUM_SNAPS_RETROACTIVE, rewindSnaps);
        } finally {
            this.mParametersLock.writeLock().unlock();
        }
    }

    /**
     * {@inheritDoc}
     *
     * For Rewind mode, the shutter callback will be triggered by a wrapped Jpeg PictureCallback
     * to time with the second frame captured.
     */
    @Override
    public void takePicture(
            final ShutterCallback shutter, final PictureCallback raw,
            final PictureCallback postview, final PictureCallback jpeg) {
        // Every mode other than REWIND passes the shutter callback through unchanged.
        if (this.mCurrentCaptureMode != CaptureMode.REWIND) { // rewind is the only mode where shutter sound is delayed
            super.takePicture(shutter, raw, postview, jpeg);
        } else {
            // A new wrapper is made for each call, so framesReceived starts from zero for every
            // shot. In rewind mode shutter must be non-null, because it is invoked directly here.
            final PictureCallback rewindJpegCallbackWrapper = new PictureCallback() {
                private int framesReceived = 0;
                @Override
                public void onPictureTaken(final byte[] data, final Camera camera) {
                    this.framesReceived += 1;
                    // Only the second frame fires the shutter, so a rewind capture that delivers
                    // fewer than two frames plays no shutter sound. Every frame, including the
                    // first, is still passed on to jpeg.
                    if (this.framesReceived == 2) {
                        shutter.onShutter(); // play the shutter sound on the second frame
                    }
                    jpeg.onPictureTaken(data, camera);
                }
            };
            // The shutter goes in as null so it does not fire at the moment of capture; the
            // wrapper fires it instead.
            super.takePicture(null, raw, postview, rewindJpegCallbackWrapper);
        }
    }
}
