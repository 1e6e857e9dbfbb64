package com.amazon.camera.model;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;

import com.amazon.camera.CameraSettings;
import com.amazon.camera.FocusManager;
import com.amazon.camera.ICameraProxy;
import com.amazon.camera.config.CameraContext;

/**
 * Sub-interface of {@link com.amazon.camera.model.CameraModel} representing a model using the
 * camera for the sole purpose of capturing photos.
 *
 */
public interface PhotoModel extends CameraModel {

    /**
     * Update FLAG
     **/
    int UPDATE_PARAM_ALL = -1;
    /**
     * Bit flags combined with |. UPDATE_PARAM_ALL (-1) has every bit set, so it matches any flag
     * test.
     */
    int UPDATE_PARAM_INITIALIZE = 1;
    int UPDATE_PARAM_ZOOM = 1 << 1;
    int UPDATE_PARAM_PREFERENCE = 1 << 2;

    /**
     * Upper bounds on waiting for tap focus and moving focus respectively.
     */
    int MAX_AWAIT_FOR_TAP_FOCUS = 1700;
    int MAX_AWAIT_FOR_MOVING_FOCUS = 2000;

    void setRewindParams(boolean peekRewindOn);

    /**
     * Callback for images delivered during a burst capture.
     */
    interface BurstImageCapturedListener {

        /**
         * Burst frames arrive either as raw JPEG bytes or as a decoded Bitmap, each with its
         * zsl_index.
         */
        void onBurstImageAvailable(byte[] jpegData, int zsl_index);

        void onBurstImageAvailable(Bitmap jpegData, int zsl_index);
    }

    /*
     * Clear preference for exposures.
     */
    @SuppressWarnings("unused") void clearExposurePreferences();

    /**
     * Update the parameter sets selected by the update type.
     *
     * @param updateType      one or more of the UPDATE_PARAM flags
     * @param focusManager
     * @param orientation
     * @param isForceFlush
     * @param zoomCenterPoint
     * @return Whether the operation is succesful.
     */
    @SuppressWarnings("unused") boolean updateParameterSets(int updateType,
            FocusManager focusManager, int orientation, boolean isForceFlush,
            Point zoomCenterPoint);

    /**
     * Set params designated for Rewind capture
     *
     * @param orientation
     * @param location
     * @param zoomLevel   Should be 0 while capturing.
     */
    void setRewindCaptureParameters(int orientation, Location location, Integer zoomLevel);

    void clearBurstCaptureParameters();

    void setSingleCaptureParameters(int orientation, Location location);

    /**
     * Set params designated for Burst capture
     *
     * @param orientation
     * @param location
     * @param zoomLevel   Should be 0 while capturing.
     */
    void setBurstCaptureParameters(int orientation, Location location, Integer zoomLevel);

    /**
     * Set params designated for HDR capture
     *
     * @param orientation
     * @param location
     */
    void setHdrCaptureParameters(int orientation, Location location);

    @SuppressWarnings("unused") Camera.Size getPictureSize();

    boolean isAeAfLocked();

    boolean isPhotoHdrModeEnabled();

    boolean isZslOn();

    /**
     * Set parameters when start the preview.
     */
    void setStartPreviewParameters();

    /**
     * Redeclared here so photo models state face detection support explicitly.
     */
    @Override
    boolean isFaceDetectionSupported();

    int getTotalSnapsPerShutter();

    CameraSettings.Ratio getCameraRatio();

    /**
     * The total number images to mimic "propper peek rewind" in preview.
     */
    int NUM_PEEK_REWIND_TOTAL_IMAGES = 3;
    /**
     * Number of frames pre capture trigger for {@link #NUM_PEEK_REWIND_TOTAL_IMAGES}
     */
    int NUM_PEEK_REWIND_PRE_IMAGES_CAPTURE = 1;
    /**
     * Number of frames post capture trigger for {@link #NUM_PEEK_REWIND_TOTAL_IMAGES}
     */
    int NUM_PEEK_REWIND_POST_IMAGES_CAPTURE = 1;
    /**
     * The desired index of the frame to be used in peek rewind.
     * Used for "proper peek rewind" but may indicate an index within the Queue.
     */
    int IMAGE_REWIND_INTENDED_FRAME = 2;
    /**
     * The desired index for the displayed frame for peek rewind.
     */
    int IMAGE_REWIND_MIDDLE_IMAGE_INDEX = 1;
    /**
     * Internal Queue size for peek rewind when selecting a frame to be persisted
     */
    int IMAGE_REWIND_FRAME_LOOKBACK = 4;

    /**
     * NUM_PEEK_REWIND_TOTAL_IMAGES (3) is one more than the pre and post counts (1 + 1).
     * IMAGE_REWIND_MIDDLE_IMAGE_INDEX (1) is the middle of indices 0 to 2.
     */
    int IMAGE_REWIND_QUEUE_DEPTH = 6;

    class Builder extends CameraModel.Builder<PhotoModel> {
        private final CameraSettings.Ratio mAspectRatio;

        /**
         * The aspect ratio is fixed per builder, so every model it builds shares that ratio.
         */
        public Builder(CameraContext camContext, CameraSettings.Ratio aspectRatio) {
            super(camContext);
            mAspectRatio = aspectRatio;
        }

        @Override
        public PhotoModel build(ICameraProxy cameraDevice, int cameraId) {
            return new PhotoModelImpl(cameraDevice, mCameraContext, cameraId, mAspectRatio);
        }
    }
}
