package com.amazon.camera.panorama;

import com.amazon.camera.capture.Image;

/**
 * Contract for the panorama stitching engine. Codes from process() fall in three bands: MSG_* from
 * 0x1800, ERR_* just above MERR_BASE, and WARN_* just above MWARN_BASE.
 */
public interface PanoEngine {

    // Panorama error code
    public static final int MERR_BASE = 0x7000;

    /**
     * User needs to take the traceline steadily.
     */
    public static final int ERR_TRACE_DIRECTION = MERR_BASE + 0x0001;
    /**
     * Error codes run from 0x7001 (28673) to 0x7006 (28678). PanoErrorChecker reacts only to
     * values strictly between MERR_BASE and MWARN_BASE.
     */
    public static final int ERR_TRACE_NO_FEATURE = MERR_BASE + 0x0002;
    public static final int ERR_TRACE_TOO_QUICK = MERR_BASE + 0x0003;
    public static final int ERR_TRACE_TOO_SLOW = MERR_BASE + 0x0004;
    public static final int ERR_STITCH_DIRECTION = MERR_BASE + 0x0005;
    // extreme shaking
    public static final int ERR_SHAKE_TOO_BIG= MERR_BASE + 0x0006;

    // panorama warning code
    public static final int MWARN_BASE = 0x8000;
    /**
     * Warnings start at 0x8001 (32769), which is above the checker's range, so they never change
     * its error state.
     */
    public static final int WARN_MOVE_SLOPE = MWARN_BASE + 0x0001;
    // shaking warning
    public static final int WARN_SHAKE_TOO_BIG = MWARN_BASE + 0x00002;

    /**
     * MSG codes 0x1800 to 0x1804 lie below MERR_BASE, so PanoErrorChecker ignores them as well.
     */
    public static final int MSG_PROCESS_RET = 0x1800;  // 6144
    /**
     * Same values as PanoramaBCEngine's DIRECTION_* constants; -1 means no direction is known.
     */
    public static final int DIRECTION_UNKNOW = -1;
    public static final int DIRECTION_LEFT2RIGHT = 0;
    public static final int DIRECTION_RIGHT2LEFT = 1;
    public static final int DIRECTION_TOP2BOTTOM = 2;
    public static final int DIRECTION_BOTTOM2TOP = 3;
    public static final int MSG_PROCESS_ERR_SELECT = 0x1801;  // 6145
    public static final int MSG_PROCESS_ERR_ADD = 0x1802;     // 6146

    public static final int MSG_PROCESS_OK = 0x1803;          // 6147
    public static final int MSG_PROCESS_END = 0x1804;         // 6148

    /**
     * load panorama stitching plugin so
     *
     * @return 0: success, negative value: failure
     */
    public int loadPlugin();

    /**
     * unload panorama stitching plugin, should be called to release the plugin
     */
    public void unloadPlugin();

    /**
     * initialize the panoarama stitching plugin, plugin initialized first
     *
     * @param nPostWidth : width for post image
     * @param nPostHeight :  height for post image
     * @param nImageWidth : width for capture image
     * @param nImageHeight : height for capture image
     * @param nPixelFormat  : pixel formate for the image
     * @param nMaxSelectFrame : max frame selected during the taking photo
     *
     * @return 0:success, negative value: failure
     */
    public int init(int nPostWidth, int nPostHeight, int nImageWidth, int nImageHeight, int nPixelFormat, int nMaxSelectFrame);

    /**
     * uninitialize the panorama stitching plugin, should be called when stitching complete
     */
    public void uninit();

    /**
     * set the pano orientation
     *
     * @param nOrientation : pano orientation
     */
    public void setOrientation(int nOrientation);

    /**
     * initial state for the panorama stitching plugin
     */
    public void reset();

    /**
     * reset the preview result only
     */
    public void resetPreviewResult();

    /**
     * set the pano factor
     *
     * @param nFactor : initial panorama factor
     */
    public void setFactor(int nFactor);

    /**
     * set the scale rate for the panorama, should be called after init()
     *
     * @param nScaleRate : the scale rate of panorama results
     */
    public void setScale(int nScaleRate);

    /**
     * set the align info(w, h, w_u, h_u, w_v, h_v) for posts
     *
     * @param nPostWidth : post width
     * @param nPostHeight : post height
     */
    public void setPostAlign(int nPostWidth, int nPostHeight);

    /**
     * set the align info(w, h, w_u, h_u, w_v, h_v) for captured images
     *
     * @param nImageWidth : capture image width
     * @param nImageHeight : capture image height
     */
    public void setCaptureAlign(int nImageWidth, int nImageHeight);

    /**
     * stitch the captured image to the panorama process
     *
     * @param postData
     * @param captureData : the captured image data
     * @param gyroMotion
     * @param result : the panorama result containing some flags and result Y image for capture frame
     *
     * @return 0: success
     *         positive or negative value: failure
     * @reference PANOEngine.ERR_*, WARN_*, MSG_*
     */
    public int process(byte[] postData, byte[] captureData, float[] gyroMotion, PanoramaBCResult result);

    /**
     * get the panorama result image
     *
     * @return  return the result image
     */
    public Image getResultImage();

    /**
     * return the pixel format used by this plugin
     * @return the pixel format
     */
    public int getPixelFormat();
}
