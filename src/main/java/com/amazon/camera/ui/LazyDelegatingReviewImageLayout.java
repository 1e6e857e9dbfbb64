/*
 * Shows a just-captured photo as an overlay over the camera and lets the user accept it, delete
 * it, or open it in the gallery's rewind screen. setReviewImage and setIntentReviewImage rotate
 * the bitmap, save a ReviewImageState, inflate a control layout into the mutable container and
 * make this view visible. Dismissal comes from a button, the delayed handler message or the end of
 * the delete animation, and always goes through reset(), which clears the handler message, URIs
 * and inflated controls. Fields read by the background delete task are locked on this object.
 * initialize() must run before any image is set, because the orientation model, metrics, storage
 * and sizer come only from it.
 */
package com.amazon.camera.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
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

import com.amazon.camera.R;
import com.amazon.camera.TouchToExploreInfoProvider;
import com.amazon.camera.TouchToExploreInfoProviderImpl;
import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.gl.TransformImageToFitMatrix;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.storage.StorageProvider;
import com.amazon.camera.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The control layouts are created only when an image is shown and are thrown away on every reset,
 * so a new layout is inflated for each review.
 */
public class LazyDelegatingReviewImageLayout extends FrameLayout implements ReviewImageLayoutInterface {

    /*
     * Remove the review image after some number of seconds.
     */
    private final static int IMAGE_REVIEW_VISIBLE_MSECS = 3000;
    private final static String TAG = LazyDelegatingReviewImageLayout.class.getSimpleName();
    /**
     * What the handler's message means: after IMAGE_REVIEW_VISIBLE_MSECS, dismiss the review as
     * accepted. Both reset() and cancelReviewTimeout() remove any pending copy.
     */
    private static final int DISMISS_IMAGE_REVIEW = 0;
    /**
     * Created when the field is initialised, so it uses the looper of the thread that builds this
     * view. The dismissal therefore runs on that thread.
     */
    private final Handler mHandler = new MainHandler();
    private final LayoutInflater mLayoutInflater;
    private final float mSingleReviewFinalScale;
    private final int mSingleReviewFadeInDuration;
    private final Animation mReviewDeleteAnimation;
    private final Animation mFadeOutBackgroundAnimation;
    private final String mRewindActivityAction;
    private final String mGalleryPackageName;
    private final String mGalleryRewindActivityClass;

    private final TouchToExploreInfoProvider mTouchExploreStatusProvider;
    /**
     * Found in onFinishInflate. reset() calls removeAllViews on it without a null check, so
     * inflation must finish before any review is shown or dismissed.
     */
    private ViewGroup mMutableContainer;
    /**
     * Both controls are set to null by reset(). At most one of them is attached to
     * mMutableContainer at a time.
     */
    private SingleReviewControl mSingleReview;
    private IntentReviewControl mIntentReview;
    private ReviewImageLayoutInterface.Listener mListener;
    /**
     * The Uri that get dismissed
     */
    private Uri mReviewUri;
    private ImageType mImageType;
    /**
     * Set by addFutureUriList after capture completes. When it is non-null, delete removes every
     * URI it resolves to instead of only mReviewUri.
     */
    private List<? extends java.util.concurrent.Future<Uri>> mFutureUriList;
    /**
     * Holds what restoreReviewImage needs to rebuild the review. dismissAndResetImageReview keeps
     * it; dismissViewAndResetImageReviewState clears it.
     */
    private ReviewImageState mReviewImageState;
    private OrientationModel mOrientationModel;
    private Metrics mMetrics;
    private StorageProvider mStorageProvider;
    private ImageReviewSizer mImageReviewSizer;


    public LazyDelegatingReviewImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchExploreStatusProvider = new TouchToExploreInfoProviderImpl(context);
        mLayoutInflater = LayoutInflater.from(getContext());

        // define the scale of animations
        TypedValue afterScale = new TypedValue();
        // resolveRefs is true, so a dimen that points at another resource is followed to a float,
        // which is used as the end scale of the intro animation.
        getContext().getResources().getValue(R.dimen.preview_scale, afterScale, true);
        mSingleReviewFinalScale = afterScale.getFloat();
        mSingleReviewFadeInDuration = getContext().getResources().getInteger(R.integer.review_image_fade_in_duration);

        mReviewDeleteAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.review_delete_animation);
        // When the delete animation ends, the review is removed and the saved state is dropped, so
        // a later restore cannot bring back the deleted image.
        mReviewDeleteAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                dismissViewAndResetImageReviewState();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                // do nothing
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                // do nothing
            }
        });

        mFadeOutBackgroundAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout_background);
        // The delete and accept buttons are hidden as soon as the background fade starts, so they
        // cannot be pressed while the delete is running.
        mFadeOutBackgroundAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setReviewControlVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {}
        });
        mRewindActivityAction = getContext().getString(R.string.launch_rewind_action);
        mGalleryPackageName = getContext().getString(R.string.gallery_package_name);
        mGalleryRewindActivityClass = getContext().getString(R.string.gallery_rewind_activity);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Gives reset() and the attach calls their container. A layout without this id would leave
        // the container null.
        mMutableContainer = (ViewGroup) findViewById(R.id.review_image_mutable_child);
    }

    /**
     * Inflates the rewind review layout into this view, which in turn fires onFinishInflate and
     * sets mMutableContainer.
     */
    protected void forceInflation() {
        mLayoutInflater.inflate(R.layout.rewind_image_review, this);
    }

    /**
     * The timeout is cancelled first. Otherwise the pending message could fire during the delete
     * animation and report the image as accepted.
     */
    private void onDeleteClicked() {
        cancelReviewTimeout();
        deleteImage();
        mMetrics.onImageReviewDiscard();

    }

    private void onDismissClicked() {
        mMetrics.onImageReviewDismissed();
        dismissImageReview();
    }

    private void inflateSingleReview() {
        final View.OnClickListener deleteImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked();
            }
            };

        final View.OnClickListener dismissClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onDismissClicked();
            };
        };

        // Tapping the image only stops the auto-dismiss timer, so the review stays until it is
        // dismissed explicitly. The flag sits in this listener instance, so the metric is recorded
        // once for each inflated layout.
        final View.OnClickListener persistReviewClickListener = new View.OnClickListener() {
            private boolean mShouldRecordPersistMetric = true;
            @Override
            public void onClick(View v) {
                cancelReviewTimeout();
                // Only record the metric once
                if (mShouldRecordPersistMetric) {
                    mMetrics.onImageReviewPersist();
                    mShouldRecordPersistMetric = false;
                }
            }
        };

        // attachToRoot is false so that only the layout params come from the container. The view
        // is added later through attachToContainer.
        View singleReviewLayout =  mLayoutInflater.inflate(R.layout.review_layout_single_image, mMutableContainer, false);
        mSingleReview = new SingleReviewControl(singleReviewLayout);
        mSingleReview.mDeleteButton.setOnClickListener(deleteImageClickListener);

        mSingleReview.mLayout.setOnClickListener(dismissClickListener);
        mSingleReview.mAcceptButton.setOnClickListener(dismissClickListener);
        mSingleReview.mImageView.setOnClickListener(persistReviewClickListener);

        // Starts the gallery's rewind activity by its explicit class name. If the activity is
        // missing, the error is logged and the review is still dismissed and accepted.
        mSingleReview.mLaunchRewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMetrics.onRewindGalleryLaunch();
                Intent intent = new Intent(mRewindActivityAction);
                intent.setClassName(mGalleryPackageName, mGalleryRewindActivityClass);
                intent.putExtra("latest", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                try{
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    Log.e(TAG, "No Activity found for rewind", exception);
                }
                dismissImageReview();
            }
        });
        mSingleReview.mAcceptButton.requestFocus();
    }

    @Override
    public void setListener(ReviewImageLayoutInterface.Listener listener) {
        mListener = listener;
    }

    /**
     * Must be called before setReviewImage, setIntentReviewImage or restoreReviewImage. Those
     * dereference the orientation model, sizer and metrics without checks.
     */
    @Override
    public synchronized void initialize(Metrics metrics, UtilitiesProvider utilitiesProvider, StorageProvider storageProvider,
            OrientationModel orientationModel, ImageReviewSizer imageReviewSizer) {
        mMetrics = metrics;
        mStorageProvider = storageProvider;
        mOrientationModel = orientationModel;
        mImageReviewSizer = imageReviewSizer;
    }

    @Override
    public void refreshAccessibilityStatus() {
        // Not implemented by this class
    }

    /**
     * A null or recycled bitmap shows nothing and only tells the listener that the review is
     * hidden.
     */
    @Override
    public void setReviewImage(final Bitmap imgBitmap, final ImageDescriptor img) {
        if (imgBitmap == null || imgBitmap.isRecycled()) {
            if (mListener != null) {
                mListener.onImageReviewHide();
            }
            return;
        }
        Bitmap rotated_bitmap = BitmapUtils.getReviewBitmap(imgBitmap, mOrientationModel.getLayoutOrientation(), mOrientationModel.getSensorOrientation());
        // The state is saved before anything is built, so a configuration change can rebuild the
        // review. It records the layout orientation in use when the bitmap was rotated.
        mReviewImageState = new ReviewImageState(rotated_bitmap, img, mOrientationModel.getLayoutOrientation(), false);
        initializeReviewImage(rotated_bitmap, img);

        announceForAccessibility(getContext().getString(R.string.accessibility_image_review_appear));
        // The image area grows or shrinks from its natural size to the resource scale over the
        // fade-in duration. X and Y run together in one set so the aspect ratio stays the same.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mSingleReview.mReviewImageArea, View.SCALE_X, 1.0f, mSingleReviewFinalScale);
        scaleXAnimator.setDuration(mSingleReviewFadeInDuration);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mSingleReview.mReviewImageArea,  View.SCALE_Y, 1.0f, mSingleReviewFinalScale);
        scaleYAnimator.setDuration(mSingleReviewFadeInDuration);
        AnimatorSet scaler = new AnimatorSet();
        scaler.playTogether(scaleXAnimator, scaleYAnimator);
        scaler.start();

        // The layout is attached only after the animation starts and the image and sizes are set
        // inside initializeReviewImage.
        mSingleReview.attachToContainer(mMutableContainer);
        mMetrics.onImageReviewDisplayed();
        if (mListener != null) {
            mListener.onReviewImageShown();
        }
        // With touch-to-explore on, the review does not close by itself, and the user has to
        // dismiss it.
        if (!mTouchExploreStatusProvider.isTouchToExploreEnabled()) {
            startReviewTimer();
        }
    }



    /**
     * Resets the previous review, shows this view, inflates the single-image controls and sets the
     * rewind button and focus order from the image type.
     */
    private void initializeReviewImage(Bitmap imgBitmap, ImageDescriptor img) {
        final Uri uri = img.getUri();
        // Locked because deleteFutureUriList reads mReviewUri on a background thread under the
        // same lock. A null URI leaves mReviewUri null after the reset, and dismissing then
        // accepts nothing.
        synchronized(this) {
            reset();
            if (uri != null) {
                mReviewUri = uri;
            }
        }

        displayImageReview();

        if (mSingleReview == null) {
            inflateSingleReview();
        } else {
            setReviewControlVisibility(View.VISIBLE);
        }
        // Set only after reset(), which clears mImageType. isImageTypeRewind depends on this
        // order.
        mImageType = img.getImageType();
        if (isImageTypeRewind()) {
            mSingleReview.mLaunchRewindButton.setVisibility(View.VISIBLE);
            mSingleReview.setRewindFocusOrder();
        } else {
            mSingleReview.mLaunchRewindButton.setVisibility(View.GONE);
            mSingleReview.setSingleImageFocusOrder();
        }

        // The sizer sets the dimensions of the image area. restoreReviewImage later reads them
        // back through getLayoutParams.
        mImageReviewSizer.setSize(mSingleReview.mReviewImageArea);
        mSingleReview.mImageView.setImageBitmap(imgBitmap);
    }

    /**
     * The same steps for an external capture request: reset, then a fresh intent layout, then
     * sizing. It does not show this view itself.
     */
    private void initializeIntentReviewImage(Bitmap imgBitmap) {
        reset();
        if (mIntentReview == null) {
            View intentReviewLayout =  mLayoutInflater.inflate(R.layout.review_layout_intent_image, mMutableContainer, false);
            mIntentReview = new IntentReviewControl(intentReviewLayout);
        }

        mImageReviewSizer.setSize(mIntentReview.mReviewImageArea);
        mIntentReview.mImageView.setImageBitmap(imgBitmap);

    }

    /**
     * Only the delete and accept buttons change. The rewind button keeps the visibility chosen
     * from the image type.
     */
    private  void setReviewControlVisibility(int visibility)
    {
        mSingleReview.mDeleteButton.setVisibility(visibility);
        mSingleReview.mAcceptButton.setVisibility(visibility);
    }

    /**
     * Unlike setReviewImage, this path starts no timer, records no metric and does not call
     * onReviewImageShown.
     */
    @Override
    public void setIntentReviewImage(final Bitmap imgBitmap) {
        if (imgBitmap == null) {
            return;
        }

        Bitmap rotated_bitmap = BitmapUtils.getReviewBitmap(imgBitmap, mOrientationModel.getLayoutOrientation(), mOrientationModel.getSensorOrientation());

        initializeIntentReviewImage(rotated_bitmap);
        // The state is flagged as intent review, so restoreReviewImage takes the intent branch. No
        // descriptor is kept, because this path has no URI to accept.
        mReviewImageState = new ReviewImageState(rotated_bitmap, null, mOrientationModel.getLayoutOrientation(), true);

        announceForAccessibility(getContext().getString(R.string.accessibility_image_review_appear));
        mIntentReview.attachToContainer(mMutableContainer);
        displayImageReview();
    }

    /**
     * A class to hold information needed to remember the
     * last review image state if user triggers a config change.
     */
    private static class ReviewImageState {
        /**
         * mRestartTimer starts true and is cleared by cancelReviewTimeout. That way a restored
         * review does not restart a timer the user already stopped.
         */
        private ReviewImageState(final Bitmap reviewBitmap,
                                 final ImageDescriptor imageDescriptor,
                                 final int initialOrientation,
                                 final boolean isIntentReviewState) {
            mReviewImageBitmap = reviewBitmap;
            mReviewImageDescriptor = imageDescriptor;
            mInitialOrientation = initialOrientation;
            mIsIntentReviewState = isIntentReviewState;
            mRestartTimer = true;
        }
        private final Bitmap mReviewImageBitmap;
        private final ImageDescriptor mReviewImageDescriptor;
        private final int mInitialOrientation;
        private final boolean mIsIntentReviewState;
        private boolean mRestartTimer;

    }

    /**
     * Accepts the image through the listener when a URI is still set. The rewind flag tells the
     * listener which kind of capture it was. The view is then hidden and the saved state dropped.
     */
    @Override
    public void dismissImageReview() {
        // mReviewUri may be null if the image has been deleted.
        if (mReviewUri != null) {
            mListener.onAcceptImage(mReviewUri, isImageTypeRewind());
        }
        dismissViewAndResetImageReviewState();
    }

    private void dismissViewAndResetImageReviewState() {
        // Resetting image review state so we don't remember
        // the last image.
        mReviewImageState = null;
        dismissAndResetImageReview();
    }

    /**
     * Hides the review but keeps mReviewImageState, so restoreReviewImage can rebuild it after an
     * orientation change.
     */
    private void dismissAndResetImageReview() {
        reset();
        setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onImageReviewHide();
        }
    }

    /**
     * Synchronized against deleteFutureUriList and addFutureUriList. Besides clearing URIs, it
     * removes the pending dismiss message and detaches and forgets both control layouts.
     */
    private synchronized void reset() {
        mHandler.removeMessages(DISMISS_IMAGE_REVIEW);
        mReviewUri = null;
        mMutableContainer.removeAllViews();
        mSingleReview = null;
        mIntentReview = null;
        mFutureUriList = null;
        mImageType = null;
    }

    /**
     * Storage deletion runs in an AsyncTask. The listener is told about each deleted URI back on
     * the UI thread, while the animations start at once.
     */
    private void deleteImage() {
        new AsyncTask<Void, Void, List<Uri>>() {

            @Override
            protected List<Uri> doInBackground(Void... params) {
                return deleteFutureUriList();
            }

            @Override
            protected void onPostExecute(List<Uri> deletedUris) {
                if (mListener != null) {
                    for (Uri uri : deletedUris) {
                        mListener.onDeleteImage(uri);
                    }
                }
            }
        }.execute();

        // The background fade hides the buttons through its start listener. It runs only if the
        // inflated layout has this container.
        View bg = findViewById(R.id.single_review_image_container);
        if (bg != null) {
            bg.startAnimation(mFadeOutBackgroundAnimation);
        }

        // When the delete animation ends, the review is dismissed. Without a single-review control
        // there is nothing to animate, so the review is dismissed right away.
        if (mSingleReview != null) {
            mSingleReview.mReviewImageArea.startAnimation(mReviewDeleteAnimation);
        } else {
            dismissViewAndResetImageReviewState();
        }
    }

    /**
     * The three fields are copied under the lock, and the rest runs unlocked. A reset on the UI
     * thread during deletion therefore does not change which URIs are removed.
     */
    private List<Uri> deleteFutureUriList() {
        final StorageProvider storageProvider;
        final List<? extends Future<Uri>> futureUriList;
        final Uri reviewUri;
        synchronized (this) {
            storageProvider = mStorageProvider;
            futureUriList = mFutureUriList;
            reviewUri = mReviewUri;
        }

        List<Uri> deletedUris = new ArrayList<Uri>();

        // Without a future list, only the reviewed URI is deleted and reported.
        if (futureUriList == null) {
            // Imaging capture not complete
            storageProvider.deleteImage(reviewUri);
            deletedUris.add(reviewUri);
        } else {
            // Imaging capture complete
            for (Future<Uri> uriFuture : futureUriList ) {
                try {
                    Uri uri = uriFuture.get();
                    storageProvider.deleteImage(uri);
                    deletedUris.add(uri);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Getting future URI interrupted.", e);
                    break;
                } catch (ExecutionException e) {
                    Log.e(TAG, "Error computing future URI", e);
                    break;
                }
            }
        }
        return deletedUris;
    }

    /**
     * Stops the auto-dismiss and marks the saved state, so restoreReviewImage will not start the
     * timer again.
     */
    private void cancelReviewTimeout() {
        if (mReviewImageState != null) {
            mReviewImageState.mRestartTimer = false;
        }
        mHandler.removeMessages(DISMISS_IMAGE_REVIEW);
    }

    private void startReviewTimer() {
        mHandler.sendEmptyMessageDelayed(DISMISS_IMAGE_REVIEW, IMAGE_REVIEW_VISIBLE_MSECS);
    }

    @Override
    public boolean isVisible() {
        return isShown();
    }

    /**
     * Always throws; this layout tracks URIs only through mReviewUri and mFutureUriList.
     */
    @Override
    public void addDependentUri(Uri imgUri) {
        String addDependentUriException = String.format("Dependent URI currently not supported");
        throw new UnsupportedOperationException(addDependentUriException);
    }

    /**
     * Synchronized so that deleteFutureUriList on the background thread sees either the old list
     * or the new one.
     */
    @Override
    public synchronized void addFutureUriList(List<? extends Future<Uri>> futureUriList) {
        mFutureUriList = futureUriList;
    }

    private void displayImageReview() {
        bringToFront();
        setVisibility(View.VISIBLE);
    }

    /**
     * Both rewind variants show the rewind button and use the three-button focus order.
     */
    private boolean isImageTypeRewind() {
        return mImageType != null && (mImageType == ImageType.HDR_REWIND || mImageType == ImageType.REWIND);
    }

    /**
     * Each DISMISS_IMAGE_REVIEW message is handled like a tap on accept: a remaining URI is
     * accepted and the review closes.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case DISMISS_IMAGE_REVIEW:
                dismissImageReview();
                break;
            default:
                // should never get here
                break;
            }
        }
    }

    /**
     * Rebuilds the review from the saved state, for example after onOrientationChange hid it.
     * Without saved state it does nothing.
     */
    @Override
    public void restoreReviewImage() {
        if (mReviewImageState != null) {
            if (mReviewImageState.mIsIntentReviewState) {
                restoreIntentReviewImage();
            } else {
                initializeReviewImage(mReviewImageState.mReviewImageBitmap, mReviewImageState.mReviewImageDescriptor);
                mImageReviewSizer.setSize(mSingleReview.mReviewImageArea);
                // A matrix scale type makes the view follow the transform built below instead of
                // its own fitting. This fits the old bitmap into the new area with the orientation
                // difference applied.
                mSingleReview.mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                Rect imageRect = new Rect(0,
                                          0,
                                          mReviewImageState.mReviewImageBitmap.getWidth(),
                                          mReviewImageState.mReviewImageBitmap.getHeight());
                // The border is taken off both sides of each dimension. For example, a 400×300
                // area with a 4-pixel border gives a 392×292 target rectangle.
                int review_image_border = getResources().getDimensionPixelSize(R.dimen.review_image_border_width);
                Rect viewRect = new Rect(0,
                                         0,
                                         mSingleReview.mReviewImageArea.getLayoutParams().width - review_image_border * 2,
                                         mSingleReview.mReviewImageArea.getLayoutParams().height - review_image_border * 2);
                Matrix transformMatrix = new TransformImageToFitMatrix(imageRect, viewRect, getOrientationCompensation());
                transformMatrix.postTranslate(1, 1);
                mSingleReview.mImageView.setImageMatrix(transformMatrix);

                mSingleReview.attachToContainer(mMutableContainer);
                // The timer restarts only if touch-to-explore is off and the user had not already
                // stopped it by tapping the image or deleting.
                if (!mTouchExploreStatusProvider.isTouchToExploreEnabled() && mReviewImageState.mRestartTimer) {
                    startReviewTimer();
                }
                if (mListener != null) {
                    mListener.onReviewImageShown();
                }
            }
        }
    }

    /**
     * The intent-review version of restore: it fits the saved bitmap with the same matrix steps,
     * but starts no timer and sends no shown callback.
     */
    private void restoreIntentReviewImage() {
        initializeIntentReviewImage(mReviewImageState.mReviewImageBitmap);
        mImageReviewSizer.setSize(mIntentReview.mReviewImageArea);
        mIntentReview.mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        Rect imageRect = new Rect(0,
                                  0,
                                  mReviewImageState.mReviewImageBitmap.getWidth(),
                                  mReviewImageState.mReviewImageBitmap.getHeight());
        int review_image_border = getResources().getDimensionPixelSize(R.dimen.review_image_border_width);
        Rect viewRect = new Rect(0,
                                 0,
                                 mIntentReview.mReviewImageArea.getLayoutParams().width - review_image_border * 2,
                                 mIntentReview.mReviewImageArea.getLayoutParams().height - review_image_border * 2);
        Matrix transformMatrix = new TransformImageToFitMatrix(imageRect, viewRect, getOrientationCompensation());
        transformMatrix.postTranslate(1, 1);
        mIntentReview.mImageView.setImageMatrix(transformMatrix);

        mIntentReview.attachToContainer(mMutableContainer);
        displayImageReview();
    }

    @Override
    public void onOrientationChange() {
        // Hides the review without dropping mReviewImageState, so a later restoreReviewImage can
        // show it again for the new orientation.
        dismissAndResetImageReview();
    }

    // Get the compensation between the orientation cached when the review
    // image was generated and the current layout orientation
    private int getOrientationCompensation() {
        // The orientation at save time minus the current one. For example, 90 saved and 0 now
        // gives 90, while 0 saved and 270 now gives -270.
        return mReviewImageState.mInitialOrientation - mOrientationModel.getLayoutOrientation();
    }

    /**
     * Wraps one inflated review layout. Subclasses look up their child views from it in field
     * initialisers.
     */
    private abstract static class ReviewSubcontrol {
        protected final View mLayout;

        protected ReviewSubcontrol(View layoutRoot) {
            this.mLayout =  layoutRoot;
        }

        /**
         * Returns null, with no lookup, when there is no layout root.
         */
        public View findViewById(int resId) {
            return mLayout == null? null : mLayout.findViewById(resId);
        }

        public void attachToContainer(ViewGroup container)
        {
            container.addView(mLayout);
        }

    }

    private static class SingleReviewControl extends ReviewSubcontrol
    {
        /**
         * These initialisers run after the super constructor has set mLayout, so the lookups
         * search the layout passed to the constructor.
         */
        private final ImageView mImageView = (ImageView)findViewById(R.id.review_image);
        private final View mDeleteButton = findViewById(R.id.delete_view);
        private final View mAcceptButton = findViewById(R.id.exit_review_button);
        private final View mReviewImageArea = findViewById(R.id.single_review_image_area);
        private final View mLaunchRewindButton = findViewById(R.id.launch_rewind_button);

        private SingleReviewControl(View layoutRoot) {
            super(layoutRoot);
        }

        /**
         * With the rewind button visible, focus moves from accept or delete to the rewind button.
         * Left moves between accept and delete.
         */
        private void setRewindFocusOrder() {
            mAcceptButton.setNextFocusForwardId(R.id.launch_rewind_button);
            mAcceptButton.setNextFocusUpId(R.id.launch_rewind_button);
            mAcceptButton.setNextFocusRightId(R.id.launch_rewind_button);
            mAcceptButton.setNextFocusLeftId(R.id.delete_view);

            mDeleteButton.setNextFocusForwardId(R.id.launch_rewind_button);
            mDeleteButton.setNextFocusUpId(R.id.launch_rewind_button);
            mDeleteButton.setNextFocusRightId(R.id.launch_rewind_button);
            mDeleteButton.setNextFocusLeftId(R.id.exit_review_button);
        }

        /**
         * Without rewind, focus in every direction switches between accept and delete, so it never
         * goes to the hidden rewind button.
         */
        private void setSingleImageFocusOrder() {
            mAcceptButton.setNextFocusForwardId(R.id.delete_view);
            mAcceptButton.setNextFocusUpId(R.id.delete_view);
            mAcceptButton.setNextFocusRightId(R.id.delete_view);
            mAcceptButton.setNextFocusLeftId(R.id.delete_view);

            mDeleteButton.setNextFocusForwardId(R.id.exit_review_button);
            mDeleteButton.setNextFocusUpId(R.id.exit_review_button);
            mDeleteButton.setNextFocusRightId(R.id.exit_review_button);
            mDeleteButton.setNextFocusLeftId(R.id.exit_review_button);
        }
    }

    private static class IntentReviewControl extends  ReviewSubcontrol{
        private final ImageView mImageView = (ImageView)findViewById(R.id.intent_review_image);
        /**
         * Uses the same area id as the single layout, so the sizer and the restore matrix work the
         * same way for both kinds of review.
         */
        private final View mReviewImageArea = findViewById(R.id.single_review_image_area);
        private IntentReviewControl(View layoutRoot) {
            super(layoutRoot);
        }
    }
}
