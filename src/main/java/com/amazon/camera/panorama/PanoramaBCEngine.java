/*
 * Drives a panorama stitching plugin through the PanoEngine lifecycle: loadPlugin, init with post
 * and capture dimensions, factor, scale, orientation and alignment settings, process calls, then
 * getResultImage, uninit and unloadPlugin. The engine keeps the dimensions and pixel format given
 * to init plus one inner result object that it passes to the plugin; after each process call it
 * copies the fields left there into the caller's PanoramaBCResult. Each setting is wrapped in a
 * small parameter holder and sent through the plugin's setParams with its flag.
 */
package com.amazon.camera.panorama;

import android.util.Log;

import com.amazon.camera.capture.Image;

/**
 * The engine that drives the stitching plugin
 */
public class PanoramaBCEngine implements PanoEngine {

    /**
     * Type codes for processRawData: process always sends the post frame first and the capture
     * frame only when the frame is selected.
     */
    public static final int PROCESS_POST    = 0;
    public static final int PROCESS_CAPTURE = 1;

    public static final int DIRECTION_LEFT2RIGHT = 0;
    public static final int DIRECTION_RIGHT2LEFT = 1;
    public static final int DIRECTION_TOP2BOTTOM = 2;
    public static final int DIRECTION_BOTTOM2TOP = 3;
    public static final int DIRECTION_UNKNOWN = -1;

    /**
     * The public constructor uses ATI_Plugin; the package-private one accepts any other
     * implementation.
     */
    private final PanoramaStitchingPlugin mPlugin;

    public static final int MERR_BASE = 0x7000;
    public static final int ERR_TRACE_DIRECTION  = MERR_BASE+0x0001;
    public static final int ERR_TRACE_NO_FEATURE = MERR_BASE+0x0002;
    public static final int ERR_TRACE_TOO_QUICK  = MERR_BASE+0x0003;
    public static final int ERR_TRACE_TOO_SLOW   = MERR_BASE+0x0004;
    public static final int ERR_STITCH_DIRECTION = MERR_BASE+0x0005;
    public static final int ERR_SHAKE_TOO_BIG    = MERR_BASE+0x0006;

    public static final int MWARN_BASE = 0x8000;
    public static final int WARN_MOVE_SLOPE    = MWARN_BASE+0x0001;
    public static final int WARN_SHAKE_TOO_BIG = MWARN_BASE+0x0002;

    public static final int MSG_PROCESS_RET = 0x1800; // 6144
    public static final int MSG_PROCESS_ERR_SELECT = 0x1801; // 6145
    public static final int MSG_PROCESS_ERR_ADD = 0x1802; // 6146
    public static final int MSG_PROCESS_OK = 0x1803; // 6147
    public static final int MSG_PROCESS_END = 0x1804; // 6148

    private static final String   TAG = "PanoramaBC ENGINE";
    public static final int ASVL_PAF_LPI422H = 0x803;
    public static final int NV21_PIXEL_FORMAT = 0x802;

    private int mPostWidth = 0;
    private int mPostHeight = 0;
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    /**
     * Defaults to NV21 until init stores the caller's format; the alignment setters pick plane
     * sizes from this value.
     */
    private int mPixelFormat = NV21_PIXEL_FORMAT;

    /**
     * One holder reused across plugin calls; process, reset and uninit clear parts of it, and
     * getResultImage passes it on.
     */
    private PanoramaBCResultInner mResult;

    public PanoramaBCEngine() {
        mPlugin = new ATI_Plugin();
        mResult = new PanoramaBCResultInner();
    }

    PanoramaBCEngine(PanoramaStitchingPlugin plugin) {
        mPlugin = plugin;
        mResult = new PanoramaBCResultInner();
    }

    static class PanoramaBCResultInner {
        public int mResultCode;
        public int mDirection;
        public int mOffsetX;
        public int mOffsetY;
        public int mProgress;
        public int mResultMemPlane;
        public int mSelected;
        public byte[] mUIARGB8888Data;
        public int mUIWidth;
        public int mUIHeight;

        public PanoramaBCResultInner() {
            mResultMemPlane = 0;
            mUIARGB8888Data = null;
        }

        /**
         * Resets only the plane count and preview buffer; result code, direction, offsets,
         * progress and selection keep their last values.
         */
        public void clear() {
            mResultMemPlane = 0;
            mUIARGB8888Data = null;
        }
    }

    static class PanoramaBCInitParam {
        public int mImageW;
        public int mImageH;
        public int mMaxSelectFrame;

        public PanoramaBCInitParam(int nImageWidth, int nImageHeight, int nMaxSelectFrame){
            mImageW  = nImageWidth;
            mImageH  = nImageHeight;
            mMaxSelectFrame = nMaxSelectFrame;
        }

    }

    static class PanoramaBCFactorParam {
        public int mFactor;
        public PanoramaBCFactorParam(int nFactor) {
            mFactor = nFactor;
        }
    }

    static class PanoramaBCScaleParam {
        public int mScaleRate;
        public PanoramaBCScaleParam(int nScaleRate) {
            mScaleRate = nScaleRate;
        }
    }

    static class PanoramaBCOrientationParam {
        public int mOrientation;
        public PanoramaBCOrientationParam(int nOrientation) {
            mOrientation = nOrientation;
        }
    }

    static class PanoramaBCAlignParam {
        public int mWidthY;
        public int mHeightY;
        public int mWidthU;
        public int mHeightU;
        public int mWidthV;
        public int mHeightV;

        public PanoramaBCAlignParam(int nWidthY, int nHeightY, int nWidthU, int nHeightU, int nWidthV, int nHeightV) {
            mWidthY  = nWidthY;
            mHeightY = nHeightY;
            mWidthU  = nWidthU;
            mHeightU = nHeightU;
            mWidthV  = nWidthV;
            mHeightV = nHeightV;
        }
    }

    @Override
    public int loadPlugin() {
        return mPlugin.loadPlugin();
    }

    @Override
    public void unloadPlugin() {
        mPlugin.unLoadPlugin();
    }

    @Override
    public int init(int nPostWidth, int nPostHeight, int nImageWidth, int nImageHeight, int nPixelFormat, int nMaxSelectFrame) {
        mPostWidth  = nPostWidth;
        mPostHeight = nPostHeight;
        mImageWidth  = nImageWidth;
        mImageHeight = nImageHeight;
        mPixelFormat = nPixelFormat;

        // initPlugin receives the post dimensions directly, while the capture dimensions and frame
        // limit travel in this parameter object.
        PanoramaBCInitParam params = new PanoramaBCInitParam(mImageWidth, mImageHeight, nMaxSelectFrame);
        int nRet = mPlugin.initPlugin(mPostWidth, mPostHeight, mPixelFormat, params);

        if (nRet != 0) {
            Log.e(TAG, "init failed " + nRet);
        } else {
            Log.i(TAG, "init succeed ");
            // A factor of 3 is applied only after a successful init, so a different factor needs a
            // setFactor call after init.
            setFactor(3);
        }

        return nRet;
    }

    @Override
    public void uninit() {
        mPlugin.unInitPlugin();
        mResult.clear();
    }

    @Override
    public void setFactor(int nFactor) {
        // setParams flags used here are SET_PARAM_FACTOR, SET_PARAM_RESET, SET_PARAM_SCALE,
        // SET_PARAM_POST_ALIGN and SET_PARAM_CAPTURE_ALIGN. The engine ignores their return codes.
        mPlugin.setParams(PanoramaStitchingPlugin.SET_PARAM_FACTOR,
                new PanoramaBCFactorParam(nFactor));
    }

    @Override
    public void setScale(int nScaleRate) {
        mPlugin.setParams(PanoramaStitchingPlugin.SET_PARAM_SCALE,
                new PanoramaBCScaleParam(nScaleRate));
    }

    @Override
    public void setOrientation(int nOrientation) {
        mPlugin.setParams(PanoramaStitchingPlugin.SET_PARAM_ORIENTATION,
                new PanoramaBCOrientationParam(nOrientation));
    }

    @Override
    public void setPostAlign(int nPostWidth, int nPostHeight) {
        // For NV21 the chroma bytes are interleaved in one plane as wide as the image and half as
        // tall, so the U entry carries that plane and V is zero; for example 640x480 gives (640,
        // 480, 640, 240, 0, 0). LPI422H sends a full-height second plane, (640, 480, 640, 480, 0,
        // 0). Any other format sends nothing.
        if (mPixelFormat == NV21_PIXEL_FORMAT)
            mPlugin.setParams(PanoramaStitchingPlugin.SET_PARAM_POST_ALIGN,
                    new PanoramaBCAlignParam(nPostWidth, nPostHeight, nPostWidth, nPostHeight/2, 0, 0));
        else if (mPixelFormat == ASVL_PAF_LPI422H)
            mPlugin.setParams(PanoramaStitchingPlugin.SET_PARAM_POST_ALIGN,
                    new PanoramaBCAlignParam(nPostWidth, nPostHeight, nPostWidth, nPostHeight, 0, 0));
    }

    @Override
    public void setCaptureAlign(int nImageWidth, int nImageHeight) {
        // Same plane layout as setPostAlign, applied to capture frames; since it reads
        // mPixelFormat, call it after init.
        if (mPixelFormat == NV21_PIXEL_FORMAT)
            mPlugin.setParams(PanoramaStitchingPlugin.SET_PARAM_CAPTURE_ALIGN,
                    new PanoramaBCAlignParam(nImageWidth, nImageHeight, nImageWidth, nImageHeight/2, 0, 0));
        else if (mPixelFormat == ASVL_PAF_LPI422H)
            mPlugin.setParams(PanoramaStitchingPlugin.SET_PARAM_CAPTURE_ALIGN,
                    new PanoramaBCAlignParam(nImageWidth, nImageHeight, nImageWidth, nImageHeight, 0, 0));
    }

    @Override
    public void reset() {
        // Sends the reset flag with no parameter object, then clears the local holder so no
        // preview buffer from before the reset survives.
        mPlugin.setParams(PanoramaStitchingPlugin.SET_PARAM_RESET, null);
        mResult.clear();
    }

    @Override
    public void resetPreviewResult() {
        mResult.mUIARGB8888Data = null;
    }

    @Override
    public int process(byte[] postData, byte[] captureData, float[] gyroMotion, PanoramaBCResult result) {
        int nRet = 0;
        // Both buffers are cleared first, so a frame that produces no new preview gives the caller
        // null rather than an older buffer.
        mResult.mUIARGB8888Data = null;
        result.mUIARGB8888Data = null;

        // mSelected, as left after the post pass, decides whether the capture frame is stitched
        // too; when it is, nRet becomes the capture pass's code.
        nRet = mPlugin.processRawData(PROCESS_POST, postData, gyroMotion, mPostWidth, mPostHeight, mPixelFormat, mResult);
        if (mResult.mSelected != 0) {
            nRet = mPlugin.processRawData(PROCESS_CAPTURE, captureData, gyroMotion, mImageWidth, mImageHeight, mPixelFormat, mResult);
        }

        result.mResultCode = mResult.mResultCode;
        result.mDirection = mResult.mDirection;
        result.mOffsetX   = mResult.mOffsetX;
        result.mOffsetY   = mResult.mOffsetY;
        // Progress and preview fields are copied only for selected frames, and the preview only
        // when the plugin supplied one, so other frames leave the caller's progress and dimensions
        // unchanged.
        if (mResult.mSelected != 0) {
            result.mProgress = mResult.mProgress;
            if (null != mResult.mUIARGB8888Data) {
                result.mUIWidth = mResult.mUIWidth;
                result.mUIHeight = mResult.mUIHeight;
                result.mUIARGB8888Data = mResult.mUIARGB8888Data;
            }
        }

        return nRet;
    }

    @Override
    public Image getResultImage() {
        return mPlugin.getResultJpeg(3, mResult);
    }

    @Override
    public int getPixelFormat() {
        return mPixelFormat;
    }
}
