package com.amazon.camera.metrics.clickstream;

/**
 * Interface for VideoCamera module events.
 */
public interface VideoCameraEventsRecorder {
    /**
     * Record the video taken event.
     */
    public void onVideoTaken();
}
