package com.amazon.camera.panorama;

import com.amazon.camera.common.R;
import com.amazon.camera.ui.PanoCapProgressBar;

/**
 * Class to handle the logic for determining if the capture is somewhere horizontally or vertically.
 * Abstracts away things like how the device is oriented (portrait vs landscape) or capture
 * direction (left vs right)
 */
public class PanoramaDirectionModel {

    /**
     * This is the clockwise number of degrees the projector preview is rotated from the device
     * preview, normalized to 0-359.
     */
    private final int mPreviewOrientation;
    /**
     * This is the clockwise rotation of the device from its natural orientation.
     */
    private final int mDeviceOrientation;
    /**
     * The direction the user is panning (in device coordinates).
     */
    private final int mPanningDirection;

    /**
     * Raw offsets since the start of panning. Which one is used and with what sign is decided by
     * getOffset().
     */
    private int mOffsetX;
    private int mOffsetY;

    /**
     * Wether or not the user is panning horizontally (left or right).
     */
    private boolean mIsPanningHorizontally;
    /**
     * Wether or not the device is in portrait.
     */
    private boolean mIsPortrait;
    /**
     * Sign applied to the raw offset so that it matches the panning direction for the current
     * device orientation.
     */
    private int mOrientationOffsetTranslation = -1;

    // Definitions for mPanningDirection values, depending on mPreviewOrientation.
    private int mPanningRight;
    private int mPanningLeft;
    private int mPanningUp;
    private int mPanningDown;

    /**
     * @param previewOrientation the rotation of the projector preview in degrees
     * @param deviceOrientation the current orientation of the device
     * @param offsetX since the start of the panning operation
     * @param offsetY since the start of the panning operation
     * @param panningDirection the device direction the capture started in.
     */
    public PanoramaDirectionModel(int previewOrientation, int deviceOrientation, int offsetX,
            int offsetY, int panningDirection) {
        // Normalize negative orientations into the 0-359 range.
        mPreviewOrientation = (previewOrientation + 360) % 360;
        // Unlike the preview orientation, this value is not normalized, so -90 matches none of the
        // landscape cases in determineOrientationOffsetTranslation().
        mDeviceOrientation = deviceOrientation;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mPanningDirection = panningDirection;

        // Must run before mIsPanningHorizontally is computed, which compares against mPanningLeft
        // and mPanningRight. Throws IllegalArgumentException for a bad orientation or direction.
        determinePanningDirectionValues();
        mIsPanningHorizontally = (mPanningDirection == mPanningLeft ||
                                  mPanningDirection == mPanningRight);
        // Any value other than 0 or 180, including 360, counts as landscape.
        mIsPortrait = (mDeviceOrientation == 0 || mDeviceOrientation == 180) ? true : false;

        // Must run last: the sign depends on both mIsPanningHorizontally and mDeviceOrientation.
        determineOrientationOffsetTranslation();
    }

    /**
     * Only the offsets change; the orientations and direction stay fixed for this model.
     */
    public void updatePanningProgress(int offsetX, int offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    /**
     * Determines the concrete integer values for each of the planning directions based on the
     * current preview orientation
     */
    private void determinePanningDirectionValues() {
        // Each case assigns 0-3 as a permutation. For example, direction 1 means left at preview 0
        // but right at preview 180.
        switch (mPreviewOrientation) {
            case 0:
                mPanningLeft = 1;
                mPanningRight = 0;
                mPanningUp = 3;
                mPanningDown = 2;
                break;
            case 90:
                mPanningLeft = 2;
                mPanningRight = 3;
                mPanningUp = 1;
                mPanningDown = 0;
                break;
            case 180:
                mPanningLeft = 0;
                mPanningRight = 1;
                mPanningUp = 2;
                mPanningDown = 3;
                break;
            case 270:
                // In this orientation the projection preview is rotated counter clockwise, so
                // panning up maps to direction 0.
                mPanningLeft = 3;
                mPanningRight = 2;
                mPanningUp = 0;
                mPanningDown = 1;
                break;
            default :
                throw new IllegalArgumentException("Orientation was not a multiple of 90: " + mPreviewOrientation);
        }

        // Since the four values are always 0-3, any direction outside 0-3 is rejected here.
        if (mPanningDirection != mPanningUp && mPanningDirection != mPanningDown &&
                mPanningDirection != mPanningLeft && mPanningDirection != mPanningRight) {
            throw new IllegalArgumentException("mPanningDirection was not a valid direction: " + mPanningDirection);
        }
    }

    /**
     * Certain rotations have their offset values reported negative, in which case we want to
     * negate the offset values
     */
    private void determineOrientationOffsetTranslation() {
        // Any orientation not listed, such as 0, keeps the default sign of -1.
        switch (mDeviceOrientation) {
            case 90:
                // In 90 degree landscape mode vertical panning keeps the raw sign.
                if (!mIsPanningHorizontally) {
                    mOrientationOffsetTranslation = 1;
                }
                break;
            case 180:
                mOrientationOffsetTranslation = 1;
                break;
            case 270:
                // In 270 degree landscape mode horizontal panning keeps the raw sign.
                if (mIsPanningHorizontally) {
                    mOrientationOffsetTranslation = 1;
                }
                break;
        }
    }

    /**
     * @return true if the panorama projection is being drawn in portrait mode
     */
    public boolean isPortraitOrientation() {
        return mIsPortrait;
    }

    /**
     * @return true if the panorama is being drawn horizontally (not vertically)
     */
    public boolean isPanningHorizontally() {
        return mIsPanningHorizontally;
    }

    /**
     * @return the offset since the start of the capture along the panning axis, with its sign
     * corrected for the current device orientation.
     * WILL NOT CORRECTLY HANDLE DIRECTION REVERSALS!!!
     */
    public int getOffset() {
        int offset = 0;
        // In landscape the axes swap. For example, horizontal panning in landscape reads mOffsetY:
        // offsetY=40 gives 40 at device 270 and -40 at device 90.
        if (mIsPortrait) {
            if (mIsPanningHorizontally) {
                offset = mOffsetX;
            } else {
                offset = mOffsetY;
            }
        } else {
            if (mIsPanningHorizontally) {
                offset = mOffsetY;
            } else {
                offset = mOffsetX;
            }
        }

        return mOrientationOffsetTranslation * offset;
    }

    /**
     * Returns the resourceId of the projectorpreview's arrow clip matching the panning direction
     * and the current offset, or -1 if none.
     */
    public int getArrowClipId() {
        // The choice of clip depends on both the direction and the sign of getOffset().
        int clipId = -1;
        switch (getPanningDirection()) {
            case UP:
                // An offset of exactly zero takes the else branch, the same as a negative one.
                if (getOffset() > 0) {
                    clipId = R.drawable.arrow_down_clip_left;
                } else {
                    clipId = R.drawable.arrow_down_clip_right;
                }
                break;
            case DOWN:
                if (getOffset() > 0) {
                    clipId = R.drawable.arrow_down_clip_right;
                } else {
                    clipId = R.drawable.arrow_down_clip_left;
                }
                break;
            case LEFT:
                if (getOffset() > 0) {
                    clipId = R.drawable.arrow_right_clip_top;
                } else {
                    clipId = R.drawable.arrow_right_clip_bottom;
                }
                break;
            case RIGHT:
                if (getOffset() > 0) {
                    clipId = R.drawable.arrow_right_clip_bottom;
                } else {
                    clipId = R.drawable.arrow_right_clip_top;
                }
                break;
        }
        return clipId;
    }

    /**
     * Maps the panning direction value to the PanoCapProgressBar.PanningDirection enum used by
     * the UI.
     */
    public PanoCapProgressBar.PanningDirection getPanningDirection() {
        // Anything not left, right or up maps to DOWN. Constructor validation means that can only
        // be mPanningDown.
        return mPanningDirection == mPanningLeft ? PanoCapProgressBar.PanningDirection.LEFT :
               mPanningDirection == mPanningRight ? PanoCapProgressBar.PanningDirection.RIGHT :
               mPanningDirection == mPanningUp ? PanoCapProgressBar.PanningDirection.UP :
                       PanoCapProgressBar.PanningDirection.DOWN;
    }
}
