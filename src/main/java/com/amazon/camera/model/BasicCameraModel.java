/*
 * Keeps the mutable state of one camera around an ICameraProxy: most calls pass straight through,
 * while parameters, display orientation, face detection and touch AF/AE are tracked locally.
 * Camera parameters are cached in one object guarded by a reentrant read/write lock; getParameters
 * reloads from the proxy whenever reset has cleared the cache, and refreshParameters also captures
 * the supported picture size, preview size and fps lists. The constructor loads parameters,
 * snapshots them in flattened form for reset, then applies defaults. A separate monitor keeps the
 * face detection flag in step with preview stops and captures.
 */
package com.amazon.camera.model;

import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.amazon.camera.CameraHolder;
import com.amazon.camera.EnhancedCamera;
import com.amazon.camera.FocusManager;
import com.amazon.camera.ICameraProxy;
import com.amazon.camera.Util;
import com.amazon.camera.common.R;
import com.amazon.camera.config.CameraContext;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.utils.ArgumentValidationUtils;
import com.amazon.image.metadata.AmazonImageCaptureData;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The mutable state of a camera.
 */
public class BasicCameraModel implements CameraModel {
    private static final String TAG = BasicCameraModel.class.getSimpleName();

    // Parameter key for the number of snaps per shutter press
    protected static final String KEY_NUM_SNAPS_PER_SHUTTER = "num-burst-per-shutter";

    /**
     * All hardware calls go through this proxy; the model adds caching and state tracking around
     * some of them.
     */
    final ICameraProxy mCameraProxy;
    /**
     * Guards mCameraParameters and the three cached supported lists; being reentrant, a thread
     * holding the write lock may lock it again or take the read lock, but a thread holding only
     * the read lock blocks if it asks for the write lock.
     */
    protected final ReadWriteLock mParametersLock;
    /**
     * Cached parameters object; reset sets it to null, and the next getParameters reloads it from
     * the proxy.
     */
    protected Camera.Parameters mCameraParameters;
    protected final ParametersDelegate mParametersDelegate;
    protected final CameraContext mCameraContext;
    protected final SharedPreferences mPreferences;
    protected final int mCameraId;
    protected final Camera.CameraInfo mCameraInfo;

    // The following are initialized with the camera parameters
    protected List<Camera.Size> supportedPreviewSizes;

    /**
     * Captured by refreshParameters from the parameters then current, and not re-read by
     * setParameters.
     */
    private List<Camera.Size> supportedPictureSizes;
    private List<int[]> supportedPreviewFpsRange;

    // Flattened initial parameters, used to reset the camera.
    private final String mInitialCameraParameters;

    /**
     * Shadow copy of the display orientation set on the hardware.
     */
    private int mDisplayOrientation;
    /**
     * True once startFaceDetection has reached the proxy and no stop, preview stop or capture has
     * followed; read and written only under mFaceDetectionLock.
     */
    private boolean mIsFaceDetectionRunning;
    /**
     * Starts as the result of supportsTouchAfAe in the constructor; enableTouchAfAe refuses to set
     * it on a camera without support.
     */
    private boolean mIsTouchAfAeEnabled;
    private Object mFaceDetectionLock = new Object();

    public BasicCameraModel(final ICameraProxy cameraProxy, final CameraContext camContext,
                            final int cameraId) {
        // Passing null makes the other constructor read the parameters from the proxy.
        this(cameraProxy, camContext, cameraId, null);
    }

    public BasicCameraModel(final ICameraProxy cameraProxy, final CameraContext camContext,
                            final int cameraId, final Camera.Parameters cameraParams) {

        ArgumentValidationUtils.validateNullArg(cameraProxy, "cameraProxy", BasicCameraModel.class);
        ArgumentValidationUtils.validateNullArg(camContext, "camContext", BasicCameraModel.class);

        mCameraProxy = cameraProxy;
        mParametersLock = new ReentrantReadWriteLock();
        mCameraContext = camContext;
        mPreferences = camContext.getCameraPreferences(cameraId);
        mCameraId = cameraId;

        // Only facing and orientation are copied into this model's own CameraInfo, which later
        // reads use; cameraId must be a valid index into the holder's array.
        final Camera.CameraInfo cameraInfo = CameraHolder.instance().getCameraInfo()[mCameraId];
        mCameraInfo = new Camera.CameraInfo();
        mCameraInfo.facing = cameraInfo.facing;
        mCameraInfo.orientation = cameraInfo.orientation;

        mParametersDelegate = new ParametersDelegateImpl();
        if (cameraParams == null) {
            refreshParameters();
        } else {
            refreshParameters(cameraParams);
        }
        // Snapshot taken before loadDefaultParameters, so reset restores the parameters as first
        // read or passed in, without the defaults applied below.
        mInitialCameraParameters = getParameters().flatten();
        loadDefaultParameters();

        // Runs after defaults are loaded; supportsTouchAfAe reads focus and metering limits from
        // the cached parameters.
        mIsTouchAfAeEnabled = supportsTouchAfAe();
    }

    /**
     * Each default is applied only if the camera lists it as supported; this changes only the
     * cached parameters, and nothing here sends them to the camera.
     */
    protected void loadDefaultParameters() {
        final String autoBanding = getString(R.string.camera_antibanding_auto);
        if (Util.isObjectInList(autoBanding, getParameters().getSupportedAntibanding())) {
            getParameters().setAntibanding(autoBanding);
        }

        final String denoiseDefault = getString(R.string.pref_camera_denoise_default);
        if (Util.isObjectInList(denoiseDefault, mParametersDelegate.getSupportedDenoiseModes(getParameters()))) {
            mParametersDelegate.setDenoiseMode(getParameters(), denoiseDefault);
        }

        final String oisDefault = getString(R.string.pref_camera_ois_default);
        if (Util.isObjectInList(oisDefault, mParametersDelegate.getSupportedActuatorOisModes(getParameters()))) {
            mParametersDelegate.setActuatorOisMode(getParameters(), oisDefault);
        }
    }

    @Override
    public Camera getCamera() {
        return mCameraProxy.getCamera();
    }

    @Override
    public int getCameraId() {
        return mCameraId;
    }

    @Override
    public boolean isFrontFacing() {
        return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isRearFacing() {
        return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public final AmazonImageCaptureData.Photo.CameraFacing getFacingEnum() {
        return isFrontFacing() ?
                AmazonImageCaptureData.Photo.CameraFacing.FRONT : AmazonImageCaptureData.Photo.CameraFacing.BACK;
    }

    @Override
    public final Metrics.FlashMode getFlashModeEnum() {
        final String mode = getParameters().getFlashMode();
        // Maps the four known modes; any other string, including null when the camera reports no
        // flash mode, yields NA.
        return Camera.Parameters.FLASH_MODE_AUTO.equals(mode) ? Metrics.FlashMode.AUTO :
                Camera.Parameters.FLASH_MODE_OFF.equals(mode) ? Metrics.FlashMode.OFF :
                        Camera.Parameters.FLASH_MODE_ON.equals(mode) ? Metrics.FlashMode.ON :
                                Camera.Parameters.FLASH_MODE_TORCH.equals(mode) ? Metrics.FlashMode.TORCH :
                                        Metrics.FlashMode.NA;
    }

    @Override
    public void release() {
        mCameraProxy.release();
    }

    @Override
    public void reconnect() throws IOException {
        mCameraProxy.reconnect();
    }

    @Override
    public void unlock() {
        mCameraProxy.unlock();
    }

    @Override
    public void lock() {
        mCameraProxy.lock();
    }

    @Override
    public void setPreviewTextureAsync(final SurfaceTexture surfaceTexture) {
        mCameraProxy.setPreviewTextureAsync(surfaceTexture);
    }

    @Override
    public void setPreviewDisplay(final SurfaceHolder holder) {
        mCameraProxy.setPreviewDisplay(holder);
    }

    @Override
    public void startPreview() {
        mCameraProxy.startPreview();
    }

    @Override
    public void startPreviewAsync() {
        mCameraProxy.startPreviewAsync();
    }

    @Override
    public void stopPreview() {
        // Clears the running flag under the same monitor as start and stop, so a later
        // startFaceDetection sends a fresh start instead of being skipped.
        synchronized (mFaceDetectionLock) {
            mCameraProxy.stopPreview();
            mIsFaceDetectionRunning = false;
        }
    }

    @Override
    public void stopPreviewAsync() {
        synchronized (mFaceDetectionLock) {
            mCameraProxy.stopPreviewAsync();
            mIsFaceDetectionRunning = false;
        }
    }

    @Override
    public void setPreviewCallback(final Camera.PreviewCallback cb) {
        mCameraProxy.setPreviewCallback(cb);
    }

    @Override
    public void setPreviewCallbackWithBuffer(final Camera.PreviewCallback cb) {
        mCameraProxy.setPreviewCallbackWithBuffer(cb);
    }

    @Override
    public void addCallbackBuffer(final byte[] bytes) {
        mCameraProxy.addCallbackBuffer(bytes);
    }

    @Override
    public void autoFocus(final Camera.AutoFocusCallback cb) {
        mCameraProxy.autoFocus(cb);
    }

    @Override
    public void cancelAutoFocus() {
        mCameraProxy.cancelAutoFocus();
    }

    @Override
    public void setAutoFocusMoveCallback(final Camera.AutoFocusMoveCallback cb) {
        mCameraProxy.setAutoFocusMoveCallback(cb);
    }

    @Override
    public void setMetaDataCallback(final EnhancedCamera.MetadataCallback cb) {
        mCameraProxy.setMetaDataCallback(cb);
    }

    @Override
    public void takePicture(final Camera.ShutterCallback shutterCallback, final Camera.PictureCallback rawCallback,
                            final Camera.PictureCallback postviewCallback, final Camera.PictureCallback jpegCallback) {
        synchronized (mFaceDetectionLock) {
            // Same flag reset as stopPreview: after a capture the next startFaceDetection call
            // reaches the proxy again.
            mCameraProxy.takePicture(shutterCallback, rawCallback, postviewCallback, jpegCallback);
            mIsFaceDetectionRunning = false;
        }
    }

    @Override
    public void setDisplayOrientation(final int degrees) {
        // Kept because getDisplayOrientation answers from this copy without asking the camera; it
        // reads 0 until the first call.
        mDisplayOrientation = degrees;
        mCameraProxy.setDisplayOrientation(degrees);
    }

    @Override
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    @Override
    public void setZoomChangeListener(final Camera.OnZoomChangeListener listener) {
        mCameraProxy.setZoomChangeListener(listener);
    }

    @Override
    public void setFaceDetectionListener(final Camera.FaceDetectionListener listener) {
        mCameraProxy.setFaceDetectionListener(listener);
    }

    @Override
    public void startFaceDetection() {
        synchronized (mFaceDetectionLock) {
            // The flag makes repeated calls harmless: only the first start after a stop reaches
            // the proxy.
            if (!mIsFaceDetectionRunning) {
                mCameraProxy.startFaceDetection();
                mIsFaceDetectionRunning = true;
            }
        }
    }

    @Override
    public void stopFaceDetection() {
        synchronized (mFaceDetectionLock) {
            if (mIsFaceDetectionRunning) {
                mCameraProxy.stopFaceDetection();
                mIsFaceDetectionRunning = false;
            }
        }
    }

    @Override
    public void setErrorCallback(final Camera.ErrorCallback cb) {
        mCameraProxy.setErrorCallback(cb);
    }

    @Override
    public void setParameters(final Camera.Parameters parameters) {
        mParametersLock.writeLock().lock();
        try {
            // The given object becomes the cache, so later getParameters calls return this same
            // instance and edits to it change the cache.
            mCameraParameters = parameters;
            mCameraProxy.setParameters(parameters);
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public void setParametersAsync(final Camera.Parameters parameters) {
        mParametersLock.writeLock().lock();
        try {
            mCameraParameters = parameters;
            mCameraProxy.setParametersAsync(parameters);
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    /**
     * Reads under the read lock, then, if the cache is null, releases it and takes the write lock
     * to reload, since the read lock cannot be upgraded. Two threads that both see null may each
     * reload; the later one's parameters stay cached.
     */
    @Override
    public Camera.Parameters getParameters() {
        Camera.Parameters p;
        mParametersLock.readLock().lock();
        try {
            p = mCameraParameters;
        } finally {
            mParametersLock.readLock().unlock();
        }

        if (p == null) {
            mParametersLock.writeLock().lock();
            try {
                refreshParameters();
                p = mCameraParameters;
            } finally {
                mParametersLock.writeLock().unlock();
            }
        }

        return p;
    }

    @Override
    public ParametersTransaction getParametersTransaction() {
        mParametersLock.writeLock().lock();
        // The write lock stays held by the calling thread until submit, which releases it even
        // when super.submit throws; a transaction never submitted keeps the lock, and submit must
        // run on the thread that called this method.
        return new ParametersTransaction(this) {
            @Override
            public void submit() {
                try {
                    super.submit();
                } finally {
                    mParametersLock.writeLock().unlock();
                }
            }
        };
    }

    @Override
    public void refreshParameters() {
        mParametersLock.writeLock().lock();
        try {
            Log.v(TAG, "Loading fresh parameters");
            // Re-enters the write lock through the overload below, which also reloads the cached
            // supported lists.
            refreshParameters(mCameraProxy.getParameters());
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    public void refreshParameters(final Camera.Parameters cameraParameters) {
        mParametersLock.writeLock().lock();
        try {
            Log.v(TAG, "Get parameters values");
            mCameraParameters = cameraParameters;
            // These lists belong to this parameters object; getSupportedPictureSizes and the like
            // serve them until the next refresh.
            supportedPictureSizes = mCameraParameters.getSupportedPictureSizes();
            supportedPreviewSizes = mCameraParameters.getSupportedPreviewSizes();
            supportedPreviewFpsRange = mCameraParameters.getSupportedPreviewFpsRange();
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public void reset() {
        // Listeners are cleared before the parameters are restored.
        setZoomChangeListener(null);
        setFaceDetectionListener(null);
        setErrorCallback(null);
        mParametersLock.writeLock().lock();
        try {
            // getParameters may reload from the proxy here if the cache is already null, which the
            // reentrant write lock allows. The initial snapshot is unflattened into the current
            // object, pushed asynchronously, then the cache is dropped so the next getParameters
            // fetches what the camera then reports.
            getParameters().unflatten(mInitialCameraParameters);
            mCameraProxy.setParametersAsync(mCameraParameters);
            mCameraParameters = null;
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public void writeParameters() {
        mParametersLock.writeLock().lock();
        try {
            // Sends the cached parameters synchronously; reentrancy lets callers already holding
            // the write lock, such as unshelveFlashMode and setRecordingHint, call it.
            mCameraProxy.setParameters(getParameters());
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public void waitForIdle() {
        mCameraProxy.waitForIdle();
    }

    @Override
    public boolean supportsFocusAreas() {
        // Requires at least one focus area and the literal auto focus mode.
        return getParameters().getMaxNumFocusAreas() > 0 && Util.isObjectInList("auto",
                getParameters().getSupportedFocusModes());
    }

    @Override
    public boolean supportsMeteringAreas() {
        return getParameters().getMaxNumMeteringAreas() > 0;
    }

    @Override
    public boolean supportsFlash() {
       // A null or empty flash mode list means no flash.
       return getParameters().getSupportedFlashModes() != null && !getParameters().getSupportedFlashModes().isEmpty();
    }

    /** Helper method to resolve a string resource Id. */
    protected String getString(final int id) {
        return mCameraContext.getString(id);
    }

    /** Helper method to resolve a boolean resource Id. */
    protected boolean getBoolean(final int id) {
        return mCameraContext.getBoolean(id);
    }

    /** Helper method to check if a string resource Id matches a string value. */
    protected boolean resolvedStringEqualsValue(final int stringId, final String value) {
        return mCameraContext.getString(stringId).equals(value);
    }

    public final List<Camera.Size> getSupportedPictureSizes() {
        mParametersLock.readLock().lock();
        try {
            // Returns a read-only view of the list cached at the last refresh, or null if the
            // camera reported none.
            return unmodifiableList(supportedPictureSizes);
        } finally {
            mParametersLock.readLock().unlock();
        }
    }

    public final List<Camera.Size> getSupportedPreviewSizes() {
        mParametersLock.readLock().lock();
        try {
            return unmodifiableList(supportedPreviewSizes);
        } finally {
            mParametersLock.readLock().unlock();
        }
    }

    @Override
    public final List<Integer> getSupportedPreviewFrameRates() {
        // Uses the write lock rather than the read lock because getParameters may need the write
        // lock to reload a null cache, which a thread holding only the read lock would wait for
        // forever.
        mParametersLock.writeLock().lock();
        try {
            return unmodifiableList(getParameters().getSupportedPreviewFrameRates());
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public List<Camera.Size> getSupportedVideoSizes() {
        mParametersLock.writeLock().lock();
        try {
            return unmodifiableList(getParameters().getSupportedVideoSizes());
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public List<int[]> getSupportedPreviewFpsRange() {
        mParametersLock.readLock().lock();
        try {
            return unmodifiableList(supportedPreviewFpsRange);
        } finally {
            mParametersLock.readLock().unlock();
        }
    }

    /** Helper method to ignore {@code null} values. */
    protected static <T> List<T> unmodifiableList(final List<T> list) {
        // Wraps without copying, so the view reflects the underlying list; null passes through as
        // null.
        return list == null ? null : Collections.unmodifiableList(list);
    }

    protected boolean isSupported(final String value, final List<String> supported) {
        return Util.isObjectInList(value, supported);
    }

    @Override
    public boolean supportsTouchAfAe() {
        return supportsMeteringAreas() || supportsFocusAreas();
    }

    @Override
    public boolean isTouchAfAeOn() {
        return mIsTouchAfAeEnabled;
    }

    @Override
    public void enableTouchAfAe() {
        // Checks current support rather than the flag set in the constructor.
        if (!supportsTouchAfAe()) {
            throw new UnsupportedOperationException("Camera model does not support Touch AF/AE");
        }
        mIsTouchAfAeEnabled = true;
    }

    @Override
    public void disableTouchAfAe() {
        mIsTouchAfAeEnabled = false;
    }

    public boolean isFaceDetectionSupported() {
        return false;
    }

    @Override
    public void updateFocusParameters(final FocusManager focusManager) {}

    /**
     * Flash mode is read from the parameters under the write lock, and handed to the camera context
     * after the lock is released.
     */
    @Override
    public void shelveFlashMode() {
        final String flashMode;
        mParametersLock.writeLock().lock();
        try {
            flashMode = getParameters().getFlashMode();
        } finally {
            mParametersLock.writeLock().unlock();
        }
        mCameraContext.shelveFlashMode(flashMode);
    }

    @Override
    public void unshelveFlashMode() {
        // The shelved mode is fetched before locking; it is then set on the cached parameters and
        // sent synchronously while the write lock is held.
        final String shelvedFlashMode = mCameraContext.getShelvedFlashMode();
        mParametersLock.writeLock().lock();
        try {
            getParameters().setFlashMode(shelvedFlashMode);
            writeParameters();
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }

    @Override
    public int getMaxZoomIndex() {
        // Returns 0 when zoom is unsupported, and getMaxZoom when fewer than two ratios are
        // reported. Otherwise it returns the index of the last ratio not above the context's limit
        // for this facing: ratios [100, 150, 200, 300] with limit 200 advance currentIndex to 2
        // before 300 exceeds it, giving 2. If the first ratio already exceeds the limit the result
        // is clamped to 0, and if none does, getMaxZoom is returned.
        int zoomIndex = 0;
        if (getParameters().isZoomSupported()) {
            final List<Integer> zoomRatios = getParameters().getZoomRatios();
            if (zoomRatios != null && zoomRatios.size() >= 2) {
                final int maxZoomRatio = mCameraContext.getMaxZoomRatioForFacing(mCameraInfo.facing);
                // Find the index of the max zoom ratio we care about:
                int currentIndex = -1;
                for (final int zoomValue : zoomRatios) {
                    if (zoomValue > maxZoomRatio) {
                        return Math.max(currentIndex, 0);
                    }
                    currentIndex++;
                }
                zoomIndex = getParameters().getMaxZoom();
            } else {
                zoomIndex = getParameters().getMaxZoom();
            }
        }
        return zoomIndex;
    }

    @Override
    public void waitForLatchAsync(final CountDownLatch latch) {
        mCameraProxy.waitForLatchAsync(latch);
    }

    /**
     * Set recording hint and refresh the parameters.
     * The cached parameters will be updated.
     *
     * @param recording is the recording hint state
     */
    protected final void setRecordingHint(final boolean recording) {
        mParametersLock.writeLock().lock();
        try {
            // Order matters: the hint is written to the camera first, and the refresh then
            // replaces the cache and supported lists with what the camera reports after the hint
            // took effect.
            getParameters().setRecordingHint(recording);
            writeParameters();
            refreshParameters();
        } finally {
            mParametersLock.writeLock().unlock();
        }
    }
}
