package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.amazon.camera.R;

/**
 * This view shows a thumbnail as an image, and animates the changing of the
 * thumbnail with a crossfade change.
 */
public class AnimateImageView extends TwoStateImageView {
    private static final String TAG = AnimateImageView.class.getSimpleName();

    /**
     * Slot 0 holds the previous thumbnail and slot 1 the current one; null means no image is
     * shown.
     */
    private Drawable[] mThumbs;

    public AnimateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateImageView(Context context) {
        super(context);
    }

    /**
     * Set the view image to the thumbnail of the given bitmap.  This calls
     * {@link #setBitmap(Bitmap, boolean)} with animate = true.
     * 
     * @param bitmap The bitmap used to generate the thumbnail
     */
    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    /**
     * Generate a thumbnail from the given bitmap and set it on the view.  The
     * view will be animated from the current image to the new image if
     * animate is true.
     *  
     * @param bitmap The bitmap used to generate the thumbnail
     * @param animate Animates from the current image to the new image if true
     */
    public void setBitmap(Bitmap bitmap, boolean animate) {
        // Clearing mThumbs makes the next bitmap appear without a crossfade.
        if (null == bitmap) {
            mThumbs = null;
            setImageDrawable(null);
            setVisibility(GONE);
        } else {
            final ViewGroup.LayoutParams layoutParams = getLayoutParams();

            // ignore padding in the image size
            final int width = layoutParams.width - getPaddingLeft() - getPaddingRight();
            final int height = layoutParams.height - getPaddingTop() - getPaddingBottom();
            final Bitmap miniThumb = ThumbnailUtils.extractThumbnail(bitmap, width, height);

            if (mThumbs != null && animate) {

                // Consider cloning the bitmap to try to ensure it's not getting collected?
                mThumbs[0] = mThumbs[1];
                mThumbs[1] = new BitmapDrawable(getContext().getResources(), miniThumb);
                final TransitionDrawable thumbTransition = new TransitionDrawable(mThumbs);

                setImageDrawable(thumbTransition);
                // The fade duration, in milliseconds, comes from the resource.
                thumbTransition.startTransition(getContext().getResources().getInteger(
                        R.integer.thumbnail_fade_time));
            } else {
                // A fresh array leaves slot 0 null; the next animated call fills it from slot 1.
                mThumbs = new Drawable[2];

                // Consider cloning the bitmap to try to ensure it's not getting collected?
                mThumbs[1] = new BitmapDrawable(getContext().getResources(), miniThumb);
                setImageDrawable(mThumbs[1]);
            }

            // In case it is currently GONE due to no initial bitmap.
            setVisibility(VISIBLE);
        }
    }

}
