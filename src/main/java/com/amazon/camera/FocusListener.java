package com.amazon.camera;

import android.hardware.Camera;

/**
 * This interface notifies the listener whenever autofocus events occur
 * Listeners must take care to synchronize correctly as all event methods are
 * to be called from various internal handler threads
 *
 */
public interface FocusListener {

    /**
     * Called when the camera has finished autofocusing, regardless of how the
     * focus event was initiated.
     */
    public void onFocusFinished(boolean success);

    /**
     * Called when the camera focus starts moving. The listener is expected to hold a focus lock
     * until onFocusFinished is called.
     */
    public void onFocusStarted(Camera.Area focusArea);

    /**
     * This is called if:
     * 1) Continuous autofocus mode is turned on and
     * 2) The camera focus moves either in or out of good focus.
     */
    public void onContinuousAutoFocus(boolean started);

    /**
     * Called on camera continuous autofocus reset
     */
    public void onFocusReset();

}
