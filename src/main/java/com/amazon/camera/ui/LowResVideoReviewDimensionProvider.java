package com.amazon.camera.ui;

import android.content.res.Resources;

import com.amazon.camera.R;

/**
 * Dimension provider for the low res video review ui
 */
public class LowResVideoReviewDimensionProvider implements ImageReviewDimensionProvider {

    private final Resources mResources;

    /**
     * Constructor
     * @param resources the resources to read the dimensions from
     */
    public LowResVideoReviewDimensionProvider(Resources resources) {
        mResources = resources;
    }

    @Override
    public int getHeightRfc() {
        // Rear and front cameras share one height, one width and one left margin resource, and
        // both top margins are 0. Sizes come back in pixels.
        return mResources.getDimensionPixelSize(R.dimen.review_image_height_lowres_video);
    }

    @Override
    public int getHeightFfc() {
        // RFC and FFC have the same dimensions
        return mResources.getDimensionPixelSize(R.dimen.review_image_height_lowres_video);
    }

    @Override
    public int getWidthRfc() {
        return getWidth();
    }

    @Override
    public int getWidthFfc() {
        // RFC and FFC have the same dimensions
        return getWidth();
    }

    @Override
    public int getLeftMarginRfc() {
        return mResources.getDimensionPixelSize(R.dimen.image_review_video_lowres_left_margin);
    }

    @Override
    public int getLeftMarginFfc() {
        return mResources.getDimensionPixelSize(R.dimen.image_review_video_lowres_left_margin);
    }

    @Override
    public int getTopMarginRfc() {
        return 0;
    }

    @Override
    public int getTopMarginFfc() {
        return 0;
    }

    /**
     * Both cameras read the same width resource, and it is looked up again on every call.
     */
    private int getWidth() {
        return mResources.getDimensionPixelSize(R.dimen.review_image_width_lowres_video);
    }
}
