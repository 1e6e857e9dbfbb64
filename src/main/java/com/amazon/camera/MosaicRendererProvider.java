/*
 * Exposes five of MosaicRenderer's seven native methods through an interface; updateMatrix and
 * setWarping are left out.
 */
package com.amazon.camera;

/**
 * Provides an interface to the jni_mosaic libraries for obtaining
 * image data and rendering it to the screen via OpenGL.
 */
public interface MosaicRendererProvider {
    public int init();
    public void reset(int width, int height, boolean panoramaState);
    public void preprocess(float[] videoAlignmentMTX);
    public void transferGPUtoCPU();
    public void step();

    /**
     * The first call through this class loads MosaicRenderer, whose static block loads the native
     * library. The panoramaState argument is passed as mosaicViewFinder.
     */
    public static class JniMosaicRendererProvider implements MosaicRendererProvider {

        @Override
        public int init() {
            return MosaicRenderer.init();
        }

        @Override
        public void reset(int width, int height, boolean panoramaState) {
            MosaicRenderer.reset(width, height, panoramaState);
        }

        @Override
        public void preprocess(float[] videoAlignmentMTX) {
            MosaicRenderer.preprocess(videoAlignmentMTX);
        }

        @Override
        public void transferGPUtoCPU() {
            MosaicRenderer.transferGPUtoCPU();
        }

        @Override
        public void step() {
            MosaicRenderer.step();
        }

    }
}
