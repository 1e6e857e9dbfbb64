package com.amazon.camera.model;

import android.hardware.Camera;

import com.amazon.camera.ICameraProxy;
import com.amazon.camera.config.CameraContext;

/**
 * Sub-interface of {@link CameraModel} representing a model using the camera for the sole purpose
 * of capturing panoramas.
 *
 */
public interface PanoramaModel extends CameraModel {

    /**
     * About 1.778. setupCaptureParams matches preview sizes against this ratio.
     */
    double TARGET_PREVIEW_RATIO = 16d / 9d;

    @SuppressWarnings("unused")
    void setupCaptureParams();

    @SuppressWarnings("unused")
    void lockAAAForCapture();

    @SuppressWarnings("unused")
    void unlockAAA();

    @SuppressWarnings("unused")
    void setBurstPanoramaModelCaptureParameters();

    @SuppressWarnings("unused")
    void clearBurstCaptureParameters();

    @SuppressWarnings("unused")
    Camera.Size getImageSize();

    /**
     * A factory for {@link PanoramaModel} objects.
     */
    class Builder extends CameraModel.Builder<PanoramaModel> {
        public Builder(CameraContext camContext) {
            super(camContext);
        }

        /**
         * Each call creates a new PanoramaModelImpl bound to the given device and camera id.
         */
        @Override
        public PanoramaModel build(ICameraProxy cameraDevice, int cameraId) {
            return new PanoramaModelImpl(cameraDevice, mCameraContext, cameraId);
        }
    }
}
