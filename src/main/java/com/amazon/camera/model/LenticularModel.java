package com.amazon.camera.model;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;

import com.amazon.camera.ICameraProxy;
import com.amazon.camera.config.CameraContext;

import java.util.concurrent.CountDownLatch;

/**
 * LenticularModel contains camera parameter and hardware management for a lenticular camera.
 */
public interface LenticularModel extends PhotoModel, Camera.PictureCallback {

    /**
     * Builder for LenticularModel
     */
    class Builder extends CameraModel.Builder<LenticularModel> {

        public Builder(CameraContext camContext) {
            super(camContext);
        }

        @Override
        public LenticularModel build(ICameraProxy cameraDevice, int cameraId) {
            // Each build makes a new model on the given proxy, always with a square 1:1 ratio.
            return new LenticularModelImpl(cameraDevice, mCameraContext, cameraId);
        }

    }

    /**
     * Receives the shutter animation, preview restart and processed image callbacks.
     */
    interface ImageCallback {
        /**
         * animateShutter and startPreview are called from onPictureTaken, around the hand-off to
         * background decoding.
         */
        void animateShutter();
        void startPreview();
        /**
         * Called on the UI thread after decoding. It receives the scaled bitmap together with a
         * copy of the raw picture bytes.
         */
        void imageCallback(Bitmap img, byte[] data);
    }

    /**
     * Sets the ImageCallback object.
     * @param imageCallback to set
     */
    void setImageCallback(ImageCallback imageCallback);

    /**
     * Sets the size of the display.
     * @param displaySize to set
     */
    void setDisplaySize(Point displaySize);

    /**
     * Invokes takePicture() on the camera.
     */
    void takePicture();

    /**
     * Sets the rotation parameter for capture.
     * @param rotation in degrees
     */
    void setCaptureRotation(int rotation);

    /**
     * @return true iff we are currently in preview mode
     */
    boolean isPreviewing();

    /**
     * Sets whether or not we are currently in preview mode.
     * @param previewing
     */
    void setPreviewing(boolean previewing);

    /**
     * Sets a CountDownLatch that is counted down after each processed image.
     * @param signal
     */
    void setSignal(CountDownLatch signal);

    /**
     * Plays the shutter sound on the next photo.
     */
    void playNextShutterSound();

    /**
     * Mutes the shutter sound on the next photo.
     */
    void muteNextShutterSound();
}
