/*
 * Bridges the panorama stitching plugin interface to a native library: the library is loaded once
 * when the class initializes, and each instance method forwards to a static native function,
 * passing the same fixed plugin id every time and, when loading, the fixed name. Every instance
 * therefore addresses the native side by that one id. The only Java-side logic is in setParams,
 * which rejects flags outside a fixed whitelist before they reach native code.
 */
package com.amazon.camera.panorama;

import com.amazon.camera.capture.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The plugin that does the actual stitching work through the native library
 */
public class ATI_Plugin implements PanoramaStitchingPlugin {
    private static final String PLUGIN_NAME = "PanoramaBCPlugin";
    private static final int PLUGIN_ID = 1;

    static {
        // Runs when the class is first initialized; if the library cannot be found, class
        // initialization fails with an UnsatisfiedLinkError and no method here can be used.
        System.loadLibrary("PanoramaBCPlugin");
    }

    static private native int native_loadPlugin(int plugin_id, String plugin_name);

    static private native void native_unLoadPlugin(int plugin_id);

    static private native int native_initPlugin(int plugin_id, int iWidth, int iHeight, int iFormat, Object objExt);

    static private native void native_unInitPlugin(int plugin_id);

    static private native int native_setParams(int plugin_id, int iFlag, Object objExt);

    static private native int native_processRawData(int plugin_id, int iType, byte[] arrData, int iWidth, int iHeight, int iFormat, Object objExt);

    static private native Image native_getResultImage(int plugin_id, int iFlag, Object objExt);

    static private native Image native_getResultJpeg(int plugin_id, int iFlag, Object objExt);

    /**
     * Whitelist of setParams flags, built once in the static block below and wrapped unmodifiable,
     * so it cannot change after class initialization.
     */
    private static final List<Integer> mSupportedSettings;
    static {
        final List<Integer> supportedSettings = new ArrayList<Integer>();
        supportedSettings.add(SET_PARAM_FACTOR);
        supportedSettings.add(SET_PARAM_RESET);
        supportedSettings.add(SET_PARAM_SCALE);
        supportedSettings.add(SET_PARAM_IMAGE);
        supportedSettings.add(SET_PARAM_POST_ALIGN);
        supportedSettings.add(SET_PARAM_CAPTURE_ALIGN);
        mSupportedSettings = Collections.unmodifiableList(supportedSettings);
    }

    @Override
    public int loadPlugin() {
        return native_loadPlugin(PLUGIN_ID, PLUGIN_NAME);
    }

    @Override
    public void unLoadPlugin() {
        native_unLoadPlugin(PLUGIN_ID);
    }

    @Override
    public int initPlugin(int iWidth, int iHeight, int iFormat, Object objExt) {
        return native_initPlugin(PLUGIN_ID, iWidth, iHeight, iFormat, objExt);
    }

    @Override
    public void unInitPlugin() {
        native_unInitPlugin(PLUGIN_ID);
    }

    @Override
    public int setParams(int iFlag, Object objExt) {
        // iFlag is autoboxed to Integer and contains compares by value, so any int equal to a
        // listed flag passes; any other flag returns -1 without calling native code.
        if (!mSupportedSettings.contains(iFlag)) {
            return -1;
        }
        return native_setParams(PLUGIN_ID, iFlag, objExt);
    }

    @Override
    public int processRawData(int iType, byte[] arrData, float[] gyroMotion, int iWidth, int iHeight, int iFormat, Object objExt) {
        return native_processRawData(PLUGIN_ID, iType, arrData, iWidth, iHeight, iFormat, objExt);
    }

    public Image getResultImage(int iFlag, Object objExt ) {
        return native_getResultImage(PLUGIN_ID, iFlag, objExt);
    }

    @Override
    public Image getResultJpeg(int iFlag, Object objExt) {
        return native_getResultJpeg(PLUGIN_ID, iFlag, objExt);
    }

}
