package com.amazon.camera.metrics.clickstream;

/**
 * Interface for camera module events.
 */
public interface CameraEventsRecorder {
    /**
     * Record the picture taken event.
     */
    public void onPictureTaken();
}
