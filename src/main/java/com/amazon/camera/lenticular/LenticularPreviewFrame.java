/*
 * Holds one thumbnail slot of the lenticular frame strip: its bitmap (null for an empty slot),
 * fixed index, selection flag, one-shot fade and bitmap-animation flags, and an orientation with
 * an animate flag that the adapter reads and then clears.
 */
package com.amazon.camera.lenticular;

import android.graphics.Bitmap;

public class LenticularPreviewFrame {
    public Bitmap mThumbnail;
    public final int mIndex;
    public boolean mShouldFadeIn;
    public boolean mSelected;
    private int mOrientation;
    private boolean mOrientationAnimate;
    public boolean mShouldAnimate;

    public interface LenticularPreviewSelectedCallback {
        public void previewFrameSelected(int index);
        public void setOverlayFrame(int index);
    }

    public LenticularPreviewFrame(Bitmap thumbnail, int index, int orientation) {
        mThumbnail = thumbnail;
        mIndex = index;
        // New frames start with fade-in on; the adapter clears it after one fade.
        mShouldFadeIn = true;
        mSelected = false;
        mOrientation = orientation;
    }

    public void setIsSelected(boolean selected) {
        mSelected = selected;
    }

    public void setOrientation(int orientation, boolean animate) {
        mOrientation = orientation;
        mOrientationAnimate = animate;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public boolean shouldOrientationAnimate() {
        return mOrientationAnimate;
    }
}
