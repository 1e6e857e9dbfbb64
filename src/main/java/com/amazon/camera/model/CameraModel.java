package com.amazon.camera.model;

import android.hardware.Camera;

import com.amazon.camera.FocusManager;
import com.amazon.camera.ICameraProxy;
import com.amazon.camera.config.CameraContext;
import com.amazon.camera.metrics.Metrics;
import com.amazon.image.metadata.AmazonImageCaptureData;

import java.util.List;

/**
 * Extends ICameraProxy, so a model can stand in wherever a proxy is expected.
 */
public interface CameraModel extends ICameraProxy {
    /** Key to identify the picture format. */
    public static final String KEY_PICTURE_FORMAT = "picture-format";

    /** Defines the default number of snaps per shutter press. */
    public static final int DEFAULT_SNAPS_PER_SHUTTER = 1;

    /** Defines the default number of retroactive snaps. */
    public static final int DEFAULT_RETRO_SNAPS = 0;

    /** Defines the default queue depth for ZSL mode. */
    public static final int DEFAULT_ZSL_QUEUE_DEPTH = 2;

    /**
     * The maximum number of media frames able to be captured per burst.
     */
    public static final int BURST_CAPTURE_MAX = 100;

    /** Obtains the camera ID. */
    public int getCameraId();

    /** Obtains the facing of the camera. */
    boolean isFrontFacing();

    /** Obtains the facing of the camera. */
    boolean isRearFacing();

    /**
     * In BasicCameraModel, touch AF/AE is on at construction when supported. Enabling without
     * support throws UnsupportedOperationException.
     */
    boolean supportsTouchAfAe();
    boolean isTouchAfAeOn();
    void enableTouchAfAe();
    void disableTouchAfAe();

    /**
     * Gets the facing of the camera as a {@link AmazonImageCaptureData.Photo.CameraFacing} suitable for inclusion in
     * the metrics event.
     *
     * @return the appropriate {@code CameraFacing} value for this camera
     */
    AmazonImageCaptureData.Photo.CameraFacing getFacingEnum();

    /**
     * Gets the flash mode as the Metrics enum.
     *
     * @return the Metrics enum value describing the current flash mode
     */
    Metrics.FlashMode getFlashModeEnum();

    /**
     * Obtains the display orientation.
     *
     * @return the display orientation, in degrees
     */
    int getDisplayOrientation();

    /** Get supported picture sizes, returning Camera.Size objects. */
    List<Camera.Size> getSupportedPictureSizes();

    /** Get supported preview sizes, returning Camera.Size objects. */
    List<Camera.Size> getSupportedPreviewSizes();

    /**
     * Get the supported Fps range.
     *
     * @return a list of int array. The int array has two values, min Fps * 1000, and max Fps * 1000. Ex. 30 fps = 30000
     */
    List<int[]> getSupportedPreviewFpsRange();

    /**
     * Get the supported Fps.
     *
     * @return a list of supported preview frame rates
     * @deprecated use {@link CameraModel#getSupportedPreviewFpsRange()} instead
     */
    @Deprecated
    List<Integer> getSupportedPreviewFrameRates();

    /** Get supported video sizes, returning Camera.Size objects. */
    List<Camera.Size> getSupportedVideoSizes();

    /**
     * Gets a transaction for updating the camera parameters. The write lock is held until the transaction is
     * submitted.
     *
     * @return the {@link ParametersTransaction} for writing updated camera parameters
     */
    public abstract ParametersTransaction getParametersTransaction();

    /**
     * Loads fresh parameters from the camera.
     */
    public abstract void refreshParameters();

    /**
     * Resets listeners and camera parameters to their initial values.
     */
    public abstract void reset();

    /**
     * Write parameters.
     */
    public abstract void writeParameters();

    /**
     * In BasicCameraModel this needs at least one focus area and the "auto" focus mode.
     */
    public boolean supportsFocusAreas();

    public boolean supportsMeteringAreas();

    /**
     * Returns true if camera supports flash.
     */
    public boolean supportsFlash();

    /**
     * Returns true if camera supports face detection.
     */
    public boolean isFaceDetectionSupported();

    /**
     * Updates focus parameters based on current state.
     *
     * @param fm
     *            {@link FocusManager}
     */
    public void updateFocusParameters(FocusManager fm);

    /**
     * Stores the current flash mode in the camera context. Pair it with unshelveFlashMode, which
     * sets that mode back and writes it to the camera.
     */
    void shelveFlashMode();

    void unshelveFlashMode();

    /**
     * @return the index to the maximum supported zoom for the camera, taking into account 1x zoom count as 0.
     */
    int getMaxZoomIndex();

    /**
     * Holds the CameraContext for the models it builds. build is package-private, so only classes
     * in this package can implement or call it.
     */
    public abstract class Builder<T extends CameraModel> {
        protected final CameraContext mCameraContext;

        protected Builder(final CameraContext camContext) {
            mCameraContext = camContext;
        }

        /**
         * Builds the {@link T}.
         *
         * @param cameraProxy
         *            the instance of the camera
         * @param mCameraId
         *            the id of the camera
         *
         * @return an instance of {@link T}
         */
        abstract T build(ICameraProxy cameraProxy, int mCameraId);
    }
}
