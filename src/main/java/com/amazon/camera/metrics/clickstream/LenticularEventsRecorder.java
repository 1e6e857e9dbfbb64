package com.amazon.camera.metrics.clickstream;

/**
 * Interface for Lenticular module events.
 */
public interface LenticularEventsRecorder {
    /**
     * Record the lenticular taken event.
     */
    public void onLenticularTaken();
}
