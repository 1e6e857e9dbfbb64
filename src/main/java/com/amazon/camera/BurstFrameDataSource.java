/*
 * Supplies panorama frames by taking full still pictures through the PanoramaModel. init stores
 * the model and applies burst capture parameters, and start requests a picture whose bytes the
 * callback passes to the listener. stop restarts the preview and clear removes the burst
 * parameters. setListener and init must be called before start, because the callback and start use
 * those fields without null checks.
 */
package com.amazon.camera;

import com.amazon.camera.model.PanoramaModel;
import com.amazon.camera.panorama.PanoramaBCEngine;

/**
 * A frame data source that takes pictures in a burst, which goes through the regular expensive
 * picture taking path.
 *
 *
 */
public class BurstFrameDataSource implements FrameDataSource {
    FrameDataSourceListener mListener;
    PanoramaModel mCameraModel;

    android.hardware.Camera.PictureCallback mPictureCB = new android.hardware.Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
            // The picture bytes go to the listener unchanged, and the camera argument is ignored.
            mListener.onFrameAvailable(data);
        }
    };

    @Override
    public void shutdown() {
    }

    @Override
    public void setListener(FrameDataSourceListener listener) {
        mListener = listener;
    }

    @Override
    public void init(PanoramaModel cameraModel) {
        mCameraModel = cameraModel;
        mCameraModel.setBurstPanoramaModelCaptureParameters();
    }

    @Override
    public void start() {
        mCameraModel.takePicture(null, null, null, mPictureCB);
    }

    @Override
    public void stop() {
        mCameraModel.stopPreview();
        mCameraModel.startPreview();
    }

    @Override
    public void clear() {
        mCameraModel.clearBurstCaptureParameters();
    }

    @Override
    public void notifyFinishedProcessingFrame(byte [] frame) {
        // Nothing to do for notifyFinishedProcessingFrame().
    }

    @Override
    public void notifyFrameNotNeeded(byte [] frameBuffer) {
        // Nothing to do for notifyFrameNotNeeded().
    }

    @Override
    public int getPictureFormat() {
        // The format is a fixed PanoramaBCEngine constant, whatever capture parameters init
        // applied.
        return PanoramaBCEngine.ASVL_PAF_LPI422H;
    }

    @Override
    public android.hardware.Camera.Size getImageSize() {
        return mCameraModel.getImageSize();
    }
}
