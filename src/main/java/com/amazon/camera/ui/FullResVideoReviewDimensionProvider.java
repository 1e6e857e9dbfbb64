/*
 * Supplies the size and margins of the video review box, each getter reading one dimension
 * resource. The Rfc getters read the rear_camera or rfc resources and the Ffc getters read the
 * front_camera or ffc ones. Values are looked up on every call and not cached.
 */
package com.amazon.camera.ui;

import android.content.res.Resources;

import com.amazon.camera.R;

public class FullResVideoReviewDimensionProvider implements ImageReviewDimensionProvider {
    private final Resources mResources;

    public FullResVideoReviewDimensionProvider(final Resources resources) {
        mResources = resources;
    }

    @Override
    public int getHeightRfc() {
        // getDimensionPixelSize converts the resource to whole pixels, rounding so that a non-zero
        // size gives at least one pixel.
        return mResources.getDimensionPixelSize(R.dimen.rear_camera_review_image_height_video);
    }

    @Override
    public int getHeightFfc() {
        return mResources.getDimensionPixelSize(R.dimen.front_camera_review_image_height_video);
    }

    @Override
    public int getWidthRfc() {
        return mResources.getDimensionPixelSize(R.dimen.rear_camera_review_image_width_video);
    }

    @Override
    public int getWidthFfc() {
        return mResources.getDimensionPixelSize(R.dimen.front_camera_review_image_width_video);
    }

    @Override
    public int getLeftMarginRfc() {
        return mResources.getDimensionPixelSize(R.dimen.rfc_review_image_box_left_margin_video);
    }

    @Override
    public int getLeftMarginFfc() {
        return mResources.getDimensionPixelSize(R.dimen.ffc_review_image_box_left_margin_video);
    }

    @Override
    public int getTopMarginRfc() {
        return mResources.getDimensionPixelSize(R.dimen.rfc_review_image_box_top_margin_video);
    }

    @Override
    public int getTopMarginFfc() {
        return mResources.getDimensionPixelSize(R.dimen.ffc_review_image_box_top_margin_video);
    }
}
