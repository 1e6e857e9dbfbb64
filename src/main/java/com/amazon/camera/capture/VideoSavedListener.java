package com.amazon.camera.capture;

/**
 * An interface for listening for saved videos.
 *
 */
public interface VideoSavedListener {
    /**
     * Takes no arguments, so listeners learn only that a save happened, not which video was saved.
     */
    void onVideoSaved();
}
