package com.amazon.camera.model.hdrscenedetection;

/**
 * An interface for checking if HDR should be recommended based on the amount of backlight
 * in the scene.
 */
public interface HdrSceneDetectionModel {
    /**
     * Reset the HdrSceneDetectionModel. Must be called if the settings relevant to metering and
     * exposure changes (e.g. camera mode, exposure compensation) to let the model know it needs
     * to recalculate the recommendation confidence.
     */
    void resetHdrModel();

    /**
     * Returns true if the backlightSeverity given indicates HDR mode should be recommended.
     * @param backlightSeverity the severity of backlight on a scale of 0-100 where 100 is
     *   the highest severity.
     * @return boolean indicating whether HDR mode should be recommended.
     */
    boolean isRecommendationConfident(int backlightSeverity);
}
