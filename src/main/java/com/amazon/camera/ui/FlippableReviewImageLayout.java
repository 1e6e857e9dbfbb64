/*
 * A review image layout that, once initialized, hands each orientation change to one child found
 * by id instead of handling it itself.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.common.R;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.storage.StorageProvider;

public class FlippableReviewImageLayout extends ReviewImageLayout {

    private Rotatable mFlippableLayout;

    public FlippableReviewImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(Metrics metrics, UtilitiesProvider utilitiesProvider,
            StorageProvider storageProvider) {
        super.initialize(metrics, utilitiesProvider, storageProvider);
        mFlippableLayout = (Rotatable)this.findViewById(R.id.review_image_flippable);
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        // Before initialize the child has not been looked up, so orientation changes are dropped.
        if (mFlippableLayout != null) {
            mFlippableLayout.setOrientation(degree, animation);
        }
    }
}
