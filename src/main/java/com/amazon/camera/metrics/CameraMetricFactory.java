package com.amazon.camera.metrics;

/**
 * The factory for camera metric generation.
 */
public interface CameraMetricFactory {

    /**
     * Retrieves the recorder for Camera Open metrics.
     *
     * @return the camera-open metric recorder
     */
    CameraOpenMetricRecorder getCameraLaunchMetric();
}
