package com.amazon.camera.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Interface to provide Camera the Context it needs.
 *
 */
public interface CameraContext {

    /**
     * Retrieve base context from activity
     *
     * @return base context
     */
    @Deprecated
    Context getBaseContext();

    /**
     * Get combo preferences for a given camera
     *
     * @param cameraID camera id
     * @return combo preferences
     */
    SharedPreferences getCameraPreferences(int cameraID);

    /**
     * Store FlashMode temporarily
     * @param flashMode which flash mode to store.
     */
    void shelveFlashMode(String flashMode);

    /**
     * Get shelved FlashMode
     * @return stored/shelved FlashMode as a string.
     */
    String getShelvedFlashMode();

    /**
     * Returns the default burst frame interval
     * @return device default burst frame interval.
     *
     */
    int getDefaultBurstFrameInterval();

    /**
     * Get the maximum zoom ratio which the camera with the given facing supports
     * @param facingId The camera facing to get the maximum zoom ratio for
     * @return The maximum zoom ratio
     */
    int getMaxZoomRatioForFacing(int facingId);

    /**
     * Returns string value of resource id
     *
     * @param id resource id
     * @return string value.
     */
    String getString(int id);

    /**
     * Checks the value of  a boolean resource using the CameraContext's resource id.
     *
     * @param id resource id
     * @return true or false
     */
    boolean getBoolean(int id);


    /**
     * returns integer value of a resource id.
     *
     * @param id resource id
     * @return integer value of the resource id.
     */
    int getInteger(int id);

    /**
     * returns dimension of resource id.
     *
     * @param resource_id resource id
     * @return dimension value of resource id.
     */
    @Deprecated
    int getDimensionPixelSize(int resource_id);
}
