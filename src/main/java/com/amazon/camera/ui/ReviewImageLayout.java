package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.camera.TouchToExploreInfoProvider;
import com.amazon.camera.TouchToExploreInfoProviderImpl;
import com.amazon.camera.Util;
import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.common.R;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.storage.StorageProvider;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Overlay that shows a captured image for review. Any touch on it queues a dismissal 100 ms later,
 * unless it is showing an intent image. When touch exploration is off, it also hides itself 2000
 * ms after an image is shown.
 */
public class ReviewImageLayout extends RelativeLayout implements View.OnTouchListener, Rotatable,
ReviewImageLayoutInterface {

    protected ReviewImageLayoutInterface.Listener mListener;
   protected View mAcceptView;
    protected View mDiscardView;
    private Metrics mMetrics;
    private ImageView mReviewImageView;
    private RelativeLayout mReviewImageControl;

    private Uri mReviewImageUri;
    // Image in addition to the one being reviewed
    private Uri mDependentUri;

    /**
     * Handler function to retrieve messages and events to be processed.
     */
    private Handler mHandler = new MainHandler();

    // Used for deleting images from storage
    private StorageProvider mStorageProvider;

    private boolean mDismissOnClick;

    private static final int DISMISS_IMAGE_REVIEW = 0;
    /**
     * How long a review stays up without any touch: 2000 ms.
     */
    private static final int IMAGE_REVIEW_VISIBLE_MSECS = 2000;
    /**
     * A touch dismisses the review after this delay rather than at once. A removeMessages call
     * within these 100 ms drops the dismissal.
     */
    private static final int IMAGE_REVIEW_DISMISS_DELAY = 100;

    /**
     * Guards mDependentUri between addDependentUri and deleteImage, which may run on different
     * threads.
     */
    private final Object deleteLock = new Object();

    private final TouchToExploreInfoProvider mAccesssibilityQueryer;

    public ReviewImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set the on touch listener to take over the touch events
        setOnTouchListener(this);
        mAccesssibilityQueryer = new TouchToExploreInfoProviderImpl(context);
    }

    @Override
    public void setListener(ReviewImageLayoutInterface.Listener listener) {
        mListener = listener;
    }

    @Override
    public void initialize(Metrics metrics, UtilitiesProvider utilitiesProvider, StorageProvider storageProvider) {
        mMetrics = metrics;
        mStorageProvider = storageProvider;
        mReviewImageView = (ImageView) findViewById(R.id.review_image);
        mReviewImageControl = (RelativeLayout) findViewById(R.id.review_image_control_container);
        mDiscardView = findViewById(R.id.delete_view);
        mAcceptView = findViewById(R.id.accept_view);
        // Touch dismissal is on by default. setIntentReviewImage turns it off and setReviewImage
        // turns it back on.
        mDismissOnClick = true;
        refreshAccessibilityStatus();
        mDiscardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete the image from persistent storage
                deleteImage();
                mMetrics.onImageReviewDiscard();
            }
        });
        // The accept view is optional here. Without it, no accept click handler is set.
        if (mAcceptView != null) {
            mAcceptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissImageReview();
                    mMetrics.onImageReviewAccept();
                }
            });
        }
    }

    @Override
    public void refreshAccessibilityStatus() {
    	// We disable ourselves from a11y if touch exploration is on.
        // This is because they can use the separate review buttons.
        if (mAccesssibilityQueryer.isTouchToExploreEnabled()) {
            // Under touch exploration the image is hidden from accessibility and not clickable, so
            // focus goes to the separate review buttons.
            mReviewImageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mReviewImageView.setClickable(false);
            mReviewImageView.setOnClickListener(null);
        } else {
            mReviewImageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            mReviewImageView.setClickable(true);
            // Tapping the image keeps the review visible.
            mReviewImageView.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    cancelDismissal();
                    mMetrics.onImageReviewPersist();
                }
            });
        }
    }

    @Override
    public void setReviewImage(Bitmap imgBitmap, ImageDescriptor image, int orientationCompensation) {
        // A null or recycled bitmap is ignored entirely. The current review, its URI and any
        // pending timer stay as they are.
        if (imgBitmap != null && !imgBitmap.isRecycled()) {

            // Save URI for later use (ex. delete or rewind)
            Uri imgUri = image.getUri();
            // Only a non-null URI replaces the stored one.
            if (imgUri != null) {
                mReviewImageUri = imgUri;
            }

            // Rotate image to keep upright for review
            Bitmap bitmap = orientationCompensation == 0?
                    imgBitmap : 
                        Util.rotateAndMirror(imgBitmap, -orientationCompensation, false, true);
            
            // Make sure we don't dismiss the view before the full review timeout (i.e. due to residual timer)
            cancelDismissal();
            
            // TODO: check bitmap dimensions here before preview layout scaling
            mReviewImageView.setImageBitmap(bitmap);
            // Now make the view visible
            displayImageReview();
            // The controls are made visible each time, because this method is also the path that
            // shows them after an intent review.
            mReviewImageControl.setVisibility(View.VISIBLE);
            
            // Explicitly call accept to restore focus to that 
            // instead of keeping it with deleted view that will 
            // eventually disappear on a11y devices.
            if (mAcceptView != null) {
                mAcceptView.performAccessibilityAction(
                        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                mAcceptView.requestFocus();
            }
            // With touch exploration on, no timer is started, so the review stays until an
            // explicit accept, discard or touch.
            if(!mAccesssibilityQueryer.isTouchToExploreEnabled()) {//Disable timeout for backward a11y functionality.
                resetReviewTimer();
            }
            if (mListener != null) {
                mListener.onReviewImageShown();
            }
            // Resets the flag that setIntentReviewImage may have cleared, so touches dismiss a
            // normal review again.
            mDismissOnClick = true;
            mMetrics.onImageReviewDisplayed();
        }
    }

    @Override
    public void addDependentUri(Uri imgUri) {
        // The dependent URI replaces any earlier one. Only one is kept at a time.
        synchronized(deleteLock) {
            mDependentUri = imgUri;
        }
    }

    @Override
    public void setIntentReviewImage(Bitmap imgBitmap) {
        if (imgBitmap != null) {
            mReviewImageView.setImageBitmap(imgBitmap);
            // Now make the view visible
            displayImageReview();
            // Only explicit action should dismiss intent image
            mDismissOnClick = false;
        }
    }

    /**
     * Deletes only the reviewed image from storage. The dependent image is reported to the
     * listener but not deleted here. Does nothing if no URI is stored, for example after a
     * dismissal.
     */
    private void deleteImage() {
        if (mReviewImageUri != null) {
            mStorageProvider.deleteImage(mReviewImageUri);
            if (mListener != null) {
                synchronized(deleteLock) {
                    mListener.onDeleteImage(mReviewImageUri);

                    // Null to avoid double delete in case of dismiss
                    mReviewImageUri = null;

                    // If other image to be deleted should also notify listener
                    if (mDependentUri != null) {
                        mListener.onDeleteImage(mDependentUri);

                        // Null to avoid double delete in case of dismiss
                        mDependentUri = null;
                    }
                }
            }
            // dismissImageReview also clears the URI, even when no listener took the path above.
            dismissImageReview();
        }
    }

    /**
     * Cancel the imminent hiding of the review image.
     */
    private void cancelDismissal() {
        mHandler.removeMessages(DISMISS_IMAGE_REVIEW);
    }

    /**
     * Resets the review timer to its full visible duration.
     */
    private void resetReviewTimer() {
        // Removing first keeps at most one pending dismissal, so each call restarts the full 2000
        // ms.
        mHandler.removeMessages(DISMISS_IMAGE_REVIEW);
        mHandler.sendEmptyMessageDelayed(DISMISS_IMAGE_REVIEW, IMAGE_REVIEW_VISIBLE_MSECS);
    }

    @Override
    public void dismissImageReview() {
        // Drops any pending timer or touch dismissal, so it cannot fire later against the next
        // review.
        mHandler.removeMessages(DISMISS_IMAGE_REVIEW);
        // Check for redundant delete from multiple dismissal triggers
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
            mReviewImageView.setImageDrawable(null);
            // Clearing the URI makes a later deleteImage a no-op.
            mReviewImageUri = null;
            if (mListener != null) {
                mListener.onImageReviewHide();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Each touch queues another delayed dismissal without removing earlier ones. The GONE
        // check in dismissImageReview absorbs the duplicates.
        if (mDismissOnClick) {
            mHandler.sendEmptyMessageDelayed(DISMISS_IMAGE_REVIEW, IMAGE_REVIEW_DISMISS_DELAY);
            mMetrics.onImageReviewDismissed();
        }
        // Returns false so the touch still reaches normal handling, such as the image click that
        // cancels dismissal.
        return false;
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        if (mDiscardView instanceof Rotatable) {
            ((Rotatable)mDiscardView).setOrientation(orientation, animation);
        }

        if (mAcceptView instanceof Rotatable) {
            ((Rotatable)mAcceptView).setOrientation(orientation, animation);
        }
    }

    @Override
    public boolean isVisible() {
        // isShown is false if the image view or any of its ancestors is not visible, or if it is
        // not attached.
        return mReviewImageView.isShown();
    }

    @Override
    public void addFutureUriList(List<? extends Future<Uri>> futureUriList) {
        // A null list is accepted and does nothing. Any non-null list throws.
        if (futureUriList != null) {
            String addDependentUriException = String.format("Add future Uri list currently not supported");
            throw new UnsupportedOperationException(addDependentUriException);
        }
    }

    /**
     * Makes the review image visible.
     */
    private void displayImageReview() {
        // Raised above its siblings so the review draws over them.
        bringToFront();
        setVisibility(View.VISIBLE);
    }

    /**
     * Handles messages from our own handler.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_IMAGE_REVIEW:
                    dismissImageReview();
                    break;
            }
        }
    }
}
