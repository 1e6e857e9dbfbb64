package com.amazon.camera.lenticular;

/**
 * An interface to communicate when a frame of a lenticular collection has been selected.
 */
public interface OnPreviewFrameSelectedListener {

    /**
     * Callback for when a frame has been selected.
     * @param index the position of the selected frame.
     */
    void onPreviewFrameSelected(int index, int featuredIndex);

    /**
     * Callback for positions of the child which is currently centered.
     * @param index the position of the centered frame.
     */
    void onPreviewFrameCentered(int index);
}
