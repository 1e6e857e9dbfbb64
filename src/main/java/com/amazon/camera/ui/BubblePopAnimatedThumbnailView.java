package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A thumbnail view whose new thumbnail pops in as a bubble over the previous one, then shrinks
 * to the deflated size (the view less mDeflatedPadding on each side). Subclasses give the shape
 * through {@link #getThumbnailDrawable}.
 */
public abstract class BubblePopAnimatedThumbnailView extends RotateImageView {
    /** Padding, in pixels, between the view's edge and the thumbnail at rest. */
    protected int mDeflatedPadding;

    /** The thumbnail shown now; the previous one of the next pop. */
    private Bitmap mCurrentThumbnail;

    public BubblePopAnimatedThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param previousThumbnail the thumbnail the bubble pops over, may be null
     * @param currentThumbnail the new thumbnail
     * @param deflatedSize where the thumbnail rests
     * @param inflatedSize the whole view
     * @return the drawable that animates the pop
     */
    protected abstract ThumbnailBubblePopDrawable getThumbnailDrawable(Bitmap previousThumbnail,
            Bitmap currentThumbnail, Rect deflatedSize, Rect inflatedSize);

    /**
     * @return a thumbnail of the source, cropped to the given size
     */
    protected Bitmap extractThumbnail(Bitmap source, int width, int height) {
        return ThumbnailUtils.extractThumbnail(source, width, height);
    }

    /**
     * Shows a thumbnail of the bitmap: with the bubble pop if animate is true, else at rest at
     * once. A null bitmap clears and hides the view.
     */
    @Override
    public void setBitmap(Bitmap bitmap, boolean animate) {
        if (bitmap == null) {
            mCurrentThumbnail = null;
            setImageDrawable(null);
            setVisibility(GONE);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            // Not laid out yet: the size the layout asks for.
            final ViewGroup.LayoutParams params = getLayoutParams();
            width = (params != null) ? params.width : 0;
            height = (params != null) ? params.height : 0;
        }
        if (width <= 0 || height <= 0) {
            // No fixed size either: the bitmap's own.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        final Rect fullRect = new Rect(0, 0, width, height);
        final Rect paddedRect = new Rect(fullRect);
        paddedRect.inset(mDeflatedPadding, mDeflatedPadding);

        final Bitmap thumbnail = extractThumbnail(bitmap, width, height);
        final ThumbnailBubblePopDrawable drawable = getThumbnailDrawable(
                animate ? mCurrentThumbnail : null, thumbnail, paddedRect, fullRect);
        if (!animate) {
            drawable.finish();
        }
        mCurrentThumbnail = thumbnail;
        setImageDrawable(drawable);
        setVisibility(VISIBLE);
    }
}
