package com.amazon.camera.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.storage.StorageProvider;

import java.util.List;
import java.util.concurrent.Future;

/**
 * A view that shows a captured image for review and lets it be accepted, discarded or dismissed.
 */
public interface ReviewImageLayoutInterface {

    /**
     * Sets the listener on the review image layout.
     * 
     * @param listener
     */
    public void setListener(ReviewImageLayoutInterface.Listener listener);

    /**
     * Initializes the class.
     * 
     * @param metrics A Metrics instance to log certain UI events.
     * @param utilitiesProvider Provides reference to a utilities instance.
     * @param storageProvider Storage provider to delete images.
     */
    public void initialize(Metrics metrics, UtilitiesProvider utilitiesProvider, StorageProvider storageProvider);

    /**
     * Queries accessibility state.
     */
    public void refreshAccessibilityStatus();
    
    /**
     * Set and begins display of the captured image.
     * 
     * @param imgBitmap
     *            - The image to be displayed for review.
     * @param img
     *            - Descriptor used to access URI for potential deletion or
     *            rewind.
     * @param orientationCompensation
     *            - phone orientation during capture
     */
    public void setReviewImage(Bitmap imgBitmap, ImageDescriptor img, int orientationCompensation);

    /**
     * Add a second image (e.g. rewind) to be potentially managed by the review
     * layout.
     * 
     * @param imgUri
     *            - The Uri of the additional image.
     */
    public void addDependentUri(Uri imgUri);

    /**
     * Controls the display of the intent review without requiring an explicit
     * dismissal.
     * 
     * @param imgBitmap
     *            - The intent captured image to display for review.
     */
    public void setIntentReviewImage(Bitmap imgBitmap);

    /**
     * Dismiss the image review control and stop any timer that may be running.
     */
    public void dismissImageReview();

    /**
     * @return True if the review image layout is visible.
     */
    public boolean isVisible();

    /**
     * For asynchronous use cases (e.g. burst), capture a future Uri.
     */
    public void addFutureUriList(List<? extends Future<Uri>> futureUriList);

    /**
     * Callbacks for image review layout.
     */
    public interface Listener {

        /**
         * Called with the URI of a discarded image. One discard may call this more than once, for
         * example for a dependent image.
         */
        public void onDeleteImage(Uri imageUri);

        public void onAcceptImage(Uri imageUri);

        /**
         * Called after a review image has been put on screen.
         */
        public void onReviewImageShown();

        /**
         * Called when the review hides, whether by timer, touch or button. Some implementations
         * call it again on a repeat dismissal.
         */
        public void onImageReviewHide();
    }

}
