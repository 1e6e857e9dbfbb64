/*
 * Shows a just-captured image for review, either as a single image with delete, accept,
 * keep-visible and rewind-gallery controls, or as a plain image from a capture intent. Each
 * display first calls reset, which cancels the pending dismissal, clears the URI and future list,
 * and empties the mutable container, so the chosen subcontrol is attached to an empty container.
 * setReviewImage scales the image area into place, notifies the listener and posts a delayed
 * handler message that later calls dismissImageReview. Delete removes the stored image or each
 * burst image, then runs a fade and a delete animation whose end dismisses the review. initialize
 * must run before any click, since every click handler uses the metrics and the storage provider.
 */
package com.amazon.camera.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.camera.Util;
import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.common.R;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.storage.StorageProvider;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Manages review view.  
 * Review is one of the following:
 *       One image with preview
 *       Intent (simple, no editing)
 */

public class RewindSelectionUi2 extends FrameLayout implements ReviewImageLayoutInterface, Rotatable {

    private static final String TAG = RewindSelectionUi2.class.getSimpleName();

    private final LayoutInflater mLayoutInflater;
    /**
     * Created with the view, so its messages are handled on the thread that built this view; its
     * only message is DISMISS_IMAGE_REVIEW.
     */
    private final Handler mHandler = new MainHandler();

    /**
     * Used for deleting images from storage.
     */
    private StorageProvider mStorageProvider;


    /** Metrics for logging of events. */
    private Metrics mMetrics;

    /**
     * Current orientation of this view.
     * 
     * @see #setOrientation
     */
    private int mOrientation;

    /**
     * Holds the one active subcontrol layout; found in onFinishInflate and must be non-null before
     * reset, setReviewImage or setIntentReviewImage run.
     */
    private ViewGroup mMutableContainer;

    private Listener mListener;
    /**
     * Target scale of the single-review image area, read once from resources; the image scales
     * from 1.0 to this value.
     */
    private final float mSingleReviewFinalScale;
    private final int mSingleReviewFadeInDuration;
    private final Animation mReviewDeleteAnimation;
    private final Animation mFadeOutBackgroundAnimation;

    /**
     * The review of a single captured image.
     */
    private SingleReviewControl mSingleReview;
    /**
     * The Image loaded from an Image Capture Intent.
     */
    private IntentReviewControl mIntentReview;
    /** The URI of the image currently under review. */
    private Uri mReviewUri;
    /**
     * Message code posted to mHandler; removed by reset and cancelReviewTimeout, handled by
     * MainHandler.
     */
    private static final int DISMISS_IMAGE_REVIEW = 0;
    /**
     * Time, in milliseconds, from showing a single review to its automatic dismissal, unless a tap
     * on the image cancels it.
     */
    private static final int IMAGE_REVIEW_VISIBLE_MSECS = 3000;
    private final String mRewindActivityAction;
    private final String mGalleryPackageName;
    private final String mGalleryRewindActivityClass;
    /**
     * Burst URIs still being saved; when set, delete waits on each of them instead of using
     * mReviewUri.
     */
    private List<? extends Future<Uri>> mFutureUriList;

    public RewindSelectionUi2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedValue val = new TypedValue();
        //Scaling image from 1.0f to scale value to ensuring the fade
        //above camera preview.
        getContext().getResources().getValue(R.dimen.preview_scale, val, true);
        mSingleReviewFinalScale = val.getFloat();
        mSingleReviewFadeInDuration = getContext().getResources().getInteger(
                R.integer.review_image_fade_in_duration);

        // When the delete animation on the image area ends, the review is dismissed, so the visual
        // removal finishes before the layout is cleared and hidden.
        mReviewDeleteAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.review_delete_animation);
        // Dismiss the review once the delete animation is done.
        mReviewDeleteAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                dismissImageReview();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        mFadeOutBackgroundAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.fadeout_background);
        // As the background fade starts, the delete and accept buttons are hidden so they cannot
        // be pressed again while the delete animation runs.
        mFadeOutBackgroundAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                setReviewControlVisibility(INVISIBLE);
            }
        });
        // Inflater, gallery action, package and activity class are all read once and reused for
        // every review and rewind launch.
        mLayoutInflater = LayoutInflater.from(getContext());
        mRewindActivityAction = getContext().getString(R.string.launch_rewind_action);
        mGalleryPackageName = getContext().getString(R.string.gallery_package_name);
        mGalleryRewindActivityClass = getContext().getString(R.string.gallery_rewind_activity);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after this view's own XML children exist, which is the earliest point at which the
        // mutable container can be found.
        this.mMutableContainer = (ViewGroup) findViewById(R.id.review_image_mutable_child);
    }

    /**
     * Inflates the review layout into this view.
     */
    protected void forceInflation() {
        mLayoutInflater.inflate(R.layout.rewind_image_review, this);
    }

    /**
     * Deletes first, then logs the discard metric.
     */
    private void onDeleteClicked() {
        deleteImage();
        mMetrics.onImageReviewDiscard();
    }

    private void onDismissClicked() {
        mMetrics.onImageReviewDismissed();
        dismissImageReview();
    }

    /**
     * Builds a single-review subcontrol and wires its buttons: delete removes the image, tapping
     * the background or the accept button dismisses it, and tapping the image only cancels the
     * timeout.
     */
    private void inflateSingleReview() {
        View.OnClickListener deleteImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked();
            }
        };
        View.OnClickListener dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissClicked();
            }
        };
        View.OnClickListener persistReviewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending message keeps the review on screen until the user dismisses
                // it or deletes the image.
                cancelReviewTimeout();
                mMetrics.onImageReviewPersist();
            }
        };
        // Initialize single review
        final View singleReviewLayout = mLayoutInflater.inflate(R.layout.review_layout_single_image,
                mMutableContainer, false);
        mSingleReview = new SingleReviewControl(singleReviewLayout);
        mSingleReview.mDeleteButton.setOnClickListener(deleteImageClickListener);
        // The root layout and the accept button share one listener, so a tap on either counts as a
        // dismissal.
        mSingleReview.mLayout.setOnClickListener(dismissClickListener);
        mSingleReview.mAcceptButton.setOnClickListener(dismissClickListener);
        mSingleReview.mImageView.setOnClickListener(persistReviewClickListener);
        mSingleReview.mLaunchRewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMetrics.onRewindGalleryLaunch();
                // Explicit intent to the gallery rewind activity; the "latest" extra is set to
                // true on every launch.
                Intent intent = new Intent(mRewindActivityAction);
                intent.setClassName(mGalleryPackageName, mGalleryRewindActivityClass);
                intent.putExtra("latest", true);
                // Launch without a transition animation
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // If no such activity is installed, the error is logged and the review still
                // dismisses below.
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException activityNotFoundEx) {
                    // Log the error and move on.
                    Log.e(TAG, "No Activity found for rewind", activityNotFoundEx);
                }
                dismissImageReview();
            }
        });
        // Applies the last orientation stored by setOrientation, since the new layout was inflated
        // after any earlier rotation.
        mSingleReview.setOrientation(mOrientation, false);
    }

    /**
     * Explicitly sets the listener for this control.
     * Currently only a single review control
     * 
     * @param l The listener to notify on behalf of.
     */
    public void setListener(ReviewImageLayoutInterface.Listener l) {
        mListener = l;
    }

    /**
     * Initializes this control. Must be called before any other method
     * 
     * @param metrics - A Metrics instance to log certain UI events.
     * @param utilitiesProvider - Provides a reference to a utilities instance. N/A
     * @param storageProvider Storage provider to delete images.
     * 
     */
    @Override
    public void initialize(Metrics metrics, UtilitiesProvider utilitiesProvider,
            StorageProvider storageProvider) {
        // Stores the collaborators used by the click paths; utilitiesProvider is not kept.
        this.mMetrics = metrics;
        this.mStorageProvider = storageProvider;
    }

    @Override
    public void refreshAccessibilityStatus() {
    	//TODO: Add accessibility support.
    }
    
    @Override
    public void setReviewImage(Bitmap imgBitmap, ImageDescriptor img, int orientationCompensation) {
        if (imgBitmap != null && !imgBitmap.isRecycled()) {
            // Read before the bitmap checks affect state; a null URI leaves mReviewUri as reset
            // set it, which is null.
            Uri uri = img.getUri();
            // Rotate image to keep upright for review
            Bitmap reviewImage = orientationCompensation == 0 ? imgBitmap
                    : Util.rotate(
                    imgBitmap.copy(imgBitmap.getConfig(), false),
                    -orientationCompensation);
            // reset and the URI assignment happen together under this object's monitor.
            synchronized (this) {
                reset();

                if (uri != null) {
                    mReviewUri = uri;
                }
            }
            this.announceForAccessibility(getContext().getString(R.string.accessibility_image_review_appear));
            // Makes this frame visible and brings it to the front before the subcontrol is added,
            // so the image appears above the preview.
            displayImageReview();
            if (mSingleReview == null) {
                inflateSingleReview();
            } else {
                setReviewControlVisibility(VISIBLE);
            }
            // The rewind launch button is only made visible for rewind captures.
            if (img.getImageType() == ImageType.REWIND) {
                mSingleReview.mLaunchRewindButton.setVisibility(VISIBLE);
            }

            mSingleReview.mImageView.setImageBitmap(reviewImage);
            // Scale into place
            ObjectAnimator animationX = ObjectAnimator.ofFloat(mSingleReview.mReviewImageArea,
                    View.SCALE_X, 1f, mSingleReviewFinalScale);
            animationX.setDuration(mSingleReviewFadeInDuration);
            ObjectAnimator animationY = ObjectAnimator.ofFloat(mSingleReview.mReviewImageArea,
                    View.SCALE_Y, 1f, mSingleReviewFinalScale);
            animationY.setDuration(mSingleReviewFadeInDuration);
            AnimatorSet scaler = new AnimatorSet();
            scaler.playTogether(animationX, animationY);
            scaler.start();
            // Attaches the subcontrol only after its image and animation are set; reset emptied
            // the container earlier in this call.
            mSingleReview.attachToContainer(mMutableContainer);
            mMetrics.onImageReviewDisplayed();
            if (mListener != null) {
                mListener.onReviewImageShown();
            }
            // reset already removed any pending dismissal, so this single message gives the full
            // 3000 ms.
            startReviewTimer();
        }
    }

    /**
     * Toggles only the delete and accept buttons, leaving the image and rewind button as they are;
     * it reads mSingleReview, so a single review must exist.
     */
    private void setReviewControlVisibility(int visibility) {
        mSingleReview.mDeleteButton.setVisibility(visibility);
        mSingleReview.mAcceptButton.setVisibility(visibility);
    }

    @Override
    public void addDependentUri(Uri imgUri) {
        // Dependent URIs are rejected here on every call, whatever the argument.
        String addDependentUriException = String.format(
                "Dependent URI currently not supported");
        throw new UnsupportedOperationException(addDependentUriException);
    }

    /**
     * Sets the intent review image and the means to dismiss.
     * 
     * @param imgBitmap The bitmap being stored to be as the review image
     */
    @Override
    public void setIntentReviewImage(Bitmap imgBitmap) {
        // A null bitmap leaves the current review untouched.
        if (imgBitmap != null) {
            // Clears any single review, so after this the container holds only the intent layout;
            // no timer is started, so this review stays until dismissed.
            reset();

            if (mIntentReview == null) {
                final View intentReviewLayout = mLayoutInflater.inflate(
                        R.layout.review_layout_intent_image, mMutableContainer, false);
                mIntentReview = new IntentReviewControl(intentReviewLayout);
            }
            mIntentReview.mImageView.setImageBitmap(imgBitmap);
            this.announceForAccessibility(getContext().getString(R.string.accessibility_image_review_appear));
            mIntentReview.attachToContainer(mMutableContainer);
            displayImageReview();
        }
    }

    /**
     * Clears state and container, hides the frame, then tells the listener; this runs for the
     * delete animation, the timer, the dismiss buttons and the rewind launch, and the listener is
     * told on each call.
     */
    @Override
    public void dismissImageReview() {
        reset();
        setVisibility(GONE);
        if (mListener != null) {
            mListener.onImageReviewHide();
        }
    }

    /**
     * Reset the state of the review image controller if necessary.
     */
    private void reset() {
        // Cancelling the pending message first stops a timer from a previous review from
        // dismissing a new one.
        mHandler.removeMessages(DISMISS_IMAGE_REVIEW);
        mReviewUri = null;
        mMutableContainer.removeAllViews();
        // Both subcontrol references are dropped together with their views, so the next display
        // inflates a fresh layout.
        mSingleReview = null;
        mIntentReview = null;
        mFutureUriList = null;
    }

    /**
     * Deletes the reviewed image(s) and animates the review away.
     */
    private void deleteImage() {
        // If currently wait on future Uri list of a burst capture, wait until
        // the image is available, and delete each image.
        if (!deleteFutureUriList()) {
            dismissImageReview();
            return;
        }

        if (mListener != null) {
            // The listener receives mReviewUri even when the burst list was deleted instead.
            mListener.onDeleteImage(mReviewUri);
        }
        // The background container fades out; its listener hides the buttons as the fade starts.
        View bg = findViewById(R.id.single_review_image_container);
        bg.startAnimation(mFadeOutBackgroundAnimation);

        if (mSingleReview != null) {
            // The dismissal itself happens when this animation ends, through the listener set in
            // the constructor.
            mSingleReview.mReviewImageArea.startAnimation(mReviewDeleteAnimation);
        }
    }

    /**
     * If the future Uri list exists, wait for each image to arrive and delete it;
     * otherwise delete the image under review.
     * 
     * @return true if delete operation is successful.
     */
    private boolean deleteFutureUriList() {
        // Without a burst list only the single reviewed URI is deleted, and the method always
        // returns true.
        if (mFutureUriList == null) {
            mStorageProvider.deleteImage(mReviewUri);
        } else {
            for (Future<Uri> uriFuture : mFutureUriList) {
                Uri uri;
                try {
                    // Future.get blocks the calling thread until that image's URI is ready.
                    uri = uriFuture.get();
                    mStorageProvider.deleteImage(uri);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Getting future URI interrupted.", e);
                    // Either failure stops the loop, so images after the failing one are not
                    // deleted and earlier ones stay deleted.
                    return false;
                } catch (ExecutionException e) {
                    Log.e(TAG, "Error computing future URI", e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stops the imminent hiding of the review image.
     */
    private void cancelReviewTimeout() {
        mHandler.removeMessages(DISMISS_IMAGE_REVIEW);
    }

    /**
     * Starts the timer for review image.
     */
    private void startReviewTimer() {
        mHandler.sendEmptyMessageDelayed(DISMISS_IMAGE_REVIEW, IMAGE_REVIEW_VISIBLE_MSECS);
    }

    /**
     * Orients the graphic and associated components.
     * 
     * @param orientation
     *          the orientation uses degrees in {@link OrientationEventListener}
     * @param animation
     *          {@code true} to animate the transitions
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Stored so a single review inflated later can be rotated to match.
        this.mOrientation = orientation;

        if (mSingleReview != null) {
            mSingleReview.setOrientation(orientation, animation);
        }
    }

    @Override
    public boolean isVisible() {
        // isShown is true only if this view and all its ancestors are visible and it is attached
        // to a window.
        return isShown();
    }

    @Override
    public void addFutureUriList(List<? extends Future<Uri>> futureUriList) {
        // Replaces any earlier list; reset clears it, so it must be added after the review that it
        // belongs to is shown.
        mFutureUriList = futureUriList;
    }

    /**
     * Makes the review image visible.
     */
    private void displayImageReview() {
        bringToFront();
        setVisibility(View.VISIBLE);
    }

    /**
     * Handles messages from our own handler.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any message code other than DISMISS_IMAGE_REVIEW is ignored.
            switch (msg.what) {
                case DISMISS_IMAGE_REVIEW:
                    dismissImageReview();
                    break;
            }
        }
    }

    /**
     * Holds the views of one inflated single-review layout, looked up once from its root.
     */
    private static class SingleReviewControl extends ReviewSubcontrol {

        private final ImageView mImageView;
        private final View mDeleteButton;
        private final View mAcceptButton;
        private final View mReviewImageArea;
        /**
         * The control bar and rewind button are cast to Rotatable, so the layout must supply views
         * of that type for these ids.
         */
        private final Rotatable mRotatableControlBar;
        private final Rotatable mRotatableRewindButton;
        private final View mLaunchRewindButton;

        private SingleReviewControl(final View layoutRoot) {
            super(layoutRoot);
            mImageView = (ImageView) findViewById(R.id.review_image);
            mDeleteButton = findViewById(R.id.delete_view);
            mAcceptButton = findViewById(R.id.exit_review_button);
            mReviewImageArea = findViewById(R.id.single_review_image_area);
            mRotatableControlBar = (Rotatable) findViewById(
                    R.id.single_image_review_rotatable_control_bar);
            mRotatableRewindButton = (Rotatable) findViewById(R.id.launch_rewind_button_rotatable);
            mLaunchRewindButton = findViewById(R.id.launch_rewind_button);
        }

        public void setOrientation(int orientation, boolean animation) {
            mRotatableControlBar.setOrientation(orientation, animation);
            mRotatableRewindButton.setOrientation(orientation, animation);
        }
    }

    /**
     * Holds the image view of one inflated intent-review layout.
     */
    private static class IntentReviewControl extends ReviewSubcontrol {

        private final ImageView mImageView;

        private IntentReviewControl(final View layoutRoot) {
            super(layoutRoot);

            mImageView = (ImageView) findViewById(R.id.intent_review_image);
        }
    }

    private static abstract class ReviewSubcontrol {

        protected final View mLayout;

        protected ReviewSubcontrol(final View layoutRoot) {
            this.mLayout = layoutRoot;
        }

        public View findViewById(final int id) {
            // Searches only within this subcontrol's own layout, and returns null when there is no
            // layout.
            return mLayout == null ? null : mLayout.findViewById(id);
        }

        public void attachToContainer(final ViewGroup container) {
            // The layout must have no parent; reset empties the container before each attach, so a
            // fresh layout is always added.
            container.addView(mLayout);
        }
    }
}
