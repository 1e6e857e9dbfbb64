package com.amazon.camera.ui;

import com.amazon.camera.CameraActivity;

/**
 * A GestureInterceptor provides support for intercepting gestures before they
 * are consumed by other components of the UI.
 */
public interface GestureInterceptor {
    /**
     * Pass a reference of the CameraActivity to the GestureInterceptor during
     * creation.
     * 
     * @param cameraActivity
     *            The calling CameraActivity
     */
    public void init(CameraActivity cameraActivity);

    /**
     * 
     * @return True if this interceptor overrides back presses.
     */
    public boolean overridesOnBackPressed();
}
