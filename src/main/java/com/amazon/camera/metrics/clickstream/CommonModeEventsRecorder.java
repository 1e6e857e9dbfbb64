package com.amazon.camera.metrics.clickstream;

/**
 * Interface for all Camera modes to record common clickstream events.
 */
public interface CommonModeEventsRecorder {

    /**
     * Record the mode launch event.
     */
    public void onModeLaunch();

    /**
     * Record the event that user clicks thumbnail.
     */
    public void onThumbnailCicked();
}
