/*
 * Supplies still capture image review sizes and margins in pixels. The Rfc getters read
 * rear-camera resources and the Ffc getters read front-camera ones, each looked up on every call.
 */
package com.amazon.camera.ui;

import android.content.res.Resources;

import com.amazon.camera.R;

/**
 * Dimension provider for the still capture image review interface
 */
public class StillCaptureImageReviewDimensionProvider implements ImageReviewDimensionProvider {

    /**
     * No value is cached; each getter reads this object again.
     */
    private final Resources mResources;

    /**
     * Constructor
     * @param resources the resources to read the dimensions from
     */
    public StillCaptureImageReviewDimensionProvider(Resources resources) {
        mResources = resources;
    }

    @Override
    public int getHeightRfc() {
        // getDimensionPixelSize rounds the dimension to whole pixels, so any nonzero size comes
        // back as at least one pixel.
        return mResources.getDimensionPixelSize(R.dimen.rear_camera_review_image_height_camera);
    }

    @Override
    public int getHeightFfc() {
        return mResources.getDimensionPixelSize(R.dimen.front_camera_review_image_height_camera);
    }

    @Override
    public int getWidthRfc() {
        return mResources.getDimensionPixelSize(R.dimen.rear_camera_review_image_width_camera);
    }

    @Override
    public int getWidthFfc() {
        return mResources.getDimensionPixelSize(R.dimen.front_camera_review_image_width_camera);
    }

    @Override
    public int getLeftMarginRfc() {
        return mResources.getDimensionPixelSize(R.dimen.rfc_review_image_box_left_margin_camera);
    }

    @Override
    public int getLeftMarginFfc() {
        return mResources.getDimensionPixelSize(R.dimen.ffc_review_image_box_left_margin_camera);
    }

    @Override
    public int getTopMarginRfc() {
        // Unlike the low-res video provider, top margins here come from resources rather than
        // being fixed at 0.
        return mResources.getDimensionPixelSize(R.dimen.rfc_review_image_box_top_margin_camera);
    }

    @Override
    public int getTopMarginFfc() {
        return mResources.getDimensionPixelSize(R.dimen.ffc_review_image_box_top_margin_camera);
    }
}
