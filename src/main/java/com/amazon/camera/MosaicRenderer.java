package com.amazon.camera;

/**
 * This class is the provider of all native methods that are part of
 * the jni_mosaic libraries. They all relate to the acquisition of
 * frames and the rendering of those frames to the UI.
 */
public class MosaicRenderer {
    public static native int init();
    public static native void reset(int previewWidth, int previewHeight, boolean mosaicViewFinder);
    public static native void preprocess(float[] mVideoAlignmentMTX);
    public static native void transferGPUtoCPU();
    public static native void step();
    public static native void updateMatrix();
    public static native void setWarping(boolean ifWarping);

    static {
        // Runs once on first use of the class, before any native method can be called. A missing
        // library makes class initialization fail.
        System.loadLibrary("jni_mosaic_amazon");
    }
}
