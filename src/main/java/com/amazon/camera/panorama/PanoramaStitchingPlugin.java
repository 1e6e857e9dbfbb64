package com.amazon.camera.panorama;

import com.amazon.camera.capture.Image;

/**
 * Exposes the calls needed for the Panorama capture flow as a Java interface.
 */
public interface PanoramaStitchingPlugin {

    /**
     * SetParam index for setting the camera field of view perspective factor
     */
    public static final int SET_PARAM_FACTOR = 0;

    /**
     * SetParam index for resetting the panorama stitching plugin
     */
    public static final int SET_PARAM_RESET = 1;

    /**
     * SetParam index for setting the scale of the projection image
     */
    public static final int SET_PARAM_SCALE = 2;

    /**
     * SetParam index for setting the image being displayed over the projection as it is
     * being captured
     */
    public static final int SET_PARAM_IMAGE = 3;

    /**
     * SetParam index for setting the post alignment value
     */
    public static final int SET_PARAM_POST_ALIGN = 4;

    /**
     * SetParam index for setting the capture alignment value
     */
    public static final int SET_PARAM_CAPTURE_ALIGN = 5;

    /**
     * SetParam index for setting the orientation
     */
    public static final int SET_PARAM_ORIENTATION = 6;

    /**
     * Get the system ready to receive and process raw data into a panorama
     *
     * @return status code
     */
    public int loadPlugin();

    /**
     * Undoes the effects of {@link #loadPlugin()}
     */
    public void unLoadPlugin();

    /**
     * @param maxPreviewWidth
     * @param maxPreviewHeight
     * @param pixelFormat
     * @param obj
     * @return status code
     */
    public int initPlugin(int maxPreviewWidth, int maxPreviewHeight, int pixelFormat,
            Object obj);

    /**
     * Undoes the effects of {@link #initPlugin(int, int, int, Object)}
     */
    public void unInitPlugin();

    /**
     * @return status code
     */
    public int processRawData(int processType, byte[] yuvData, float[] gyroMotion, int width,
                int height, int pixelFormat, Object result);

    /**
     * Sets a value for a parameter of the given index.
     *
     * @param index The target's index to be set. Can be any of SET_PARAM_* constants
     * @param obj an opaque object: could be anything. it depends on the index
     * @return status code
     */
    public int setParams(int index, Object obj);

    /**
     * Returns the stitched JPEG result.
     *
     * @param flag
     * @param object
     * @return The resulting Image
     */
    public Image getResultJpeg(int flag, Object object);
}
