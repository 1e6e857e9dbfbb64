/*
 * Sizes and places the image review box from an ImageReviewDimensionProvider. onCameraChanged
 * records the camera direction, and setSize applies the matching width and height. When the
 * activity has a soft keybar and isIntent was true, setSize first applies the matching left and
 * top margins. mIsRearFacing starts false, so setSize uses the Ffc values until
 * onCameraChanged(true) is called.
 */
package com.amazon.camera.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.camera.utils.ArgumentValidationUtils;

public class ImageReviewSizer {
    private final ImageReviewDimensionProvider mDimensionProvider;
    private final boolean mHasSoftKeybar;
    private boolean mIsRearFacing;
    private boolean mIsIntent;

    public ImageReviewSizer(final ImageReviewDimensionProvider dimensionProvider,
                            final boolean hasSoftKeybar,
                            final boolean isIntent) {
        ArgumentValidationUtils.validateNotNull(dimensionProvider, "dimensionProvider", ImageReviewSizer.this.getClass());
        mDimensionProvider = dimensionProvider;
        mHasSoftKeybar = hasSoftKeybar;
        mIsIntent = isIntent;
    }

    public void onCameraChanged(final boolean isRearFacingCamera) {
        mIsRearFacing = isRearFacingCamera;
    }

    public void setSize(final View imageReviewBox) {
        // A null box is ignored.
        if (imageReviewBox != null) {
            if (mHasSoftKeybar && mIsIntent) {
                changeReviewBoxLocation(imageReviewBox, mIsRearFacing);
            }
            // The margins are set before the size. Both steps edit the same params object taken
            // from getLayoutParams, so the size update keeps the margins.
            imageReviewBox.setLayoutParams(mIsRearFacing ? getRfcParams(imageReviewBox) : getFfcParams(imageReviewBox));
        }
    }

    private void changeReviewBoxLocation(final View imageReviewBox, final boolean isRearFacingCamera) {
        // In case the activity has a software keybar we must move the image review box
        // out of the way of the keybar.
        final FrameLayout.LayoutParams reviewLayoutParams = (FrameLayout.LayoutParams) imageReviewBox.getLayoutParams();
        if (isRearFacingCamera) {
            reviewLayoutParams.leftMargin = mDimensionProvider.getLeftMarginRfc();
            reviewLayoutParams.topMargin = mDimensionProvider.getTopMarginRfc();
        } else {
            reviewLayoutParams.leftMargin = mDimensionProvider.getLeftMarginFfc();
            reviewLayoutParams.topMargin = mDimensionProvider.getTopMarginFfc();
        }

        imageReviewBox.setLayoutParams(reviewLayoutParams);
    }

    private ViewGroup.LayoutParams getRfcParams(final View imageReviewBox) {
        // The box's existing params object is changed in place rather than replaced, so margins
        // already set on it are kept.
        final ViewGroup.LayoutParams params = imageReviewBox.getLayoutParams();
        params.width = mDimensionProvider.getWidthRfc();
        params.height = mDimensionProvider.getHeightRfc();

        return params;
    }

    private ViewGroup.LayoutParams getFfcParams(final View imageReviewBox) {
        final ViewGroup.LayoutParams params = imageReviewBox.getLayoutParams();
        params.width = mDimensionProvider.getWidthFfc();
        params.height = mDimensionProvider.getHeightFfc();

        return params;
    }
}
