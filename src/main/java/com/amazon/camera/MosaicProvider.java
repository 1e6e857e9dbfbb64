/*
 * Puts the static Mosaic calls behind an interface, so code that holds a MosaicProvider can be
 * given any implementation of it. JniMosaicProvider passes each argument straight to the Mosaic
 * method of the same name and returns its result unchanged.
 */
package com.amazon.camera;

/**
 * Provides an interface to the Mosaic library.
 */
public interface MosaicProvider {
    public void allocateMosaicMemory(int memProfile, int memUsage);
    public void freeMosaicMemory();
    public float[] setSourceImageFromGPU();
    public void setBlendingType(int mBlendingType);
    public void setStripType(int type);
    public int createMosaic(boolean withUI);
    public byte[] getFinalMosaicNV21();
    public void reset();
    public int reportProgress(boolean mShouldStop, boolean mTakePicture);

    /**
     * Has no fields of its own, so every instance forwards to the same static Mosaic methods and
     * no instance keeps separate state.
     */
    public static class JniMosaicProvider implements MosaicProvider {

        @Override
        public void allocateMosaicMemory(int memProfile, int memUsage) {
            Mosaic.allocateMosaicMemory(memProfile, memUsage);
        }

        @Override
        public void freeMosaicMemory() {
            Mosaic.freeMosaicMemory();
        }

        @Override
        public float[] setSourceImageFromGPU() {
            return Mosaic.setSourceImageFromGPU();
        }

        @Override
        public void setBlendingType(int mBlendingType) {
            Mosaic.setBlendingType(mBlendingType);
        }

        @Override
        public void setStripType(int type) {
            Mosaic.setStripType(type);
        }

        @Override
        public int createMosaic(boolean withUI) {
            return Mosaic.createMosaic(withUI);
        }

        @Override
        public byte[] getFinalMosaicNV21() {
            return Mosaic.getFinalMosaicNV21();
        }

        @Override
        public void reset() {
            Mosaic.reset();
        }

        @Override
        public int reportProgress(boolean mShouldStop, boolean mTakePicture) {
            return Mosaic.reportProgress(mShouldStop, mTakePicture);
        }
    }
}
