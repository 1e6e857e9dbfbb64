package com.amazon.camera.callback;

import java.util.Map;

/**
 * Listener that reports the frame rate once it has 'converged' to a stable value.
 */
public abstract class FpsMetadataListener implements CameraMetadataListener.MetadataHandler {

    /**
     * Number of frames to ignore before declaring the metadata's framerate value 'valid', checking that it has 'converged' into a fixed framerate and the scene is not going into slow motion.
     */
    public static final int NUM_FRAMES_FOR_FPS_CONVERGENCE = 20;

    /**
     * The minimum valid framerate; lower values reset the convergence count
     */
    public static final float MINIMUM_VALID_FRAMERATE = 100f / 1000f;
    /**
     * Counts consecutive valid frames; frames without a frame-rate key neither count nor reset it.
     */
    private int mFrameCounter = 0;

    @Override
    public void onCameraMetadata(final Map<String, Object> metadataMap) {
        final Float currentFrameRate = (Float) metadataMap.get(CameraMetadataListener.KEY_METADATA_FRAME_RATE);

        if (currentFrameRate != null) {
            // The threshold is 0.1 fps. For example, 19 valid frames followed by one at 0.05 fps
            // restart the count. After the 20th valid frame in a row, every further valid frame is
            // reported.
            if (currentFrameRate < MINIMUM_VALID_FRAMERATE) {
                // If an invalid frame rate is detected, reset the frame counter
                mFrameCounter = 0;
            } else if (++mFrameCounter >= NUM_FRAMES_FOR_FPS_CONVERGENCE) {
                // Wait a few frames so the sensor has 'converged' on a stable frame rate
                onNewFpsValue(currentFrameRate);
            }
        }
    }

    /**
     * Will only be executed after 20 first frames, for some guaranteed convergence of 'auto exposure' to target frame rate.
     * @param frameRate Framerate to process
     */
    public abstract void onNewFpsValue(float frameRate);

    @Override
    public void clear() {
        // Clearing forces convergence to start over, so no rate is reported until 20 more valid
        // frames arrive.
        mFrameCounter = 0;
    }

}
