/*
 * Review-image and rotation control whose methods ignore their arguments and keep no state, so a
 * screen using it never shows an image review.
 */
package com.amazon.camera.freetime;

import android.graphics.Bitmap;
import android.net.Uri;

import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.storage.StorageProvider;
import com.amazon.camera.ui.ReviewImageLayoutInterface;
import com.amazon.camera.ui.Rotatable;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Review image control that does nothing and is never visible.
 */
public class NoOpReviewImageControl implements ReviewImageLayoutInterface, Rotatable {

    @Override
    public void setListener(Listener listener) {
        // Do nothing
    }

    @Override
    public void initialize(Metrics metrics, UtilitiesProvider utilitiesProvider, StorageProvider storageProvider) {
        // Do nothing
    }

    @Override
    public void refreshAccessibilityStatus() {
        // Do nothing
    }

    @Override
    public void addDependentUri(Uri uri) {
        // Do nothing
    }

    /**
     * Neither the bitmap nor the descriptor is stored, so this object holds no reference to
     * captured images.
     */
    @Override
    public void setReviewImage(Bitmap bitmap, ImageDescriptor imageDescriptor, int amount) {
        // Do nothing
    }

    @Override
    public void setIntentReviewImage(Bitmap bitmap) {
        // Do nothing
    }

    @Override
    public boolean isVisible() {
        // Always false, so any caller that branches on visibility sees no review on screen and
        // never needs to dismiss one.
        return false;
    }

    @Override
    public void dismissImageReview() {
        // Do nothing
    }

    /**
     * The futures are never read or waited on, so their Uris are not resolved here.
     */
    @Override
    public void addFutureUriList(List<? extends Future<Uri>> futureUriList) {
        // Do nothing
    }

    /**
     * Orientation and the animation flag are dropped; rotating the screen changes nothing.
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Do nothing
    }
}
