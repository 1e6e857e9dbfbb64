package com.amazon.camera;

import android.graphics.SurfaceTexture;

import com.amazon.camera.activity.Mode;

/**
 * This interface allows interaction with {@link CameraActivity}
 */
public interface CameraActivityManager {

    /**
     * Temporarily keep the screen on.
     */
    void keepScreenOnAwhile();

    /**
     * Keeps the screen on.
     */
    void keepScreenOn();

    /**
     * Resets screen on to the original behavior
     */
    void resetScreenOn();

    /**
     * @param mode The {@link Mode} to switch to
     */
    void switchToMode(Mode mode);

    /**
     * Information from toggler that it is switching modes.
     * @param newMode The new mode to switch to
     */
    void switchToModeFromToggler(Mode newMode);

    /**
     * @return The main surface texture
     */
    SurfaceTexture getCameraSurfaceTexture();

}
