/*
 * Adapts the bubble-pop thumbnail animation to rectangular thumbnails: it reads the deflated
 * padding from layout attributes, builds a RectThumbnailDrawable for each transition, and extracts
 * thumbnails at double the requested size.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.amazon.camera.R;

/**
 * An animation of {@link ThumbnailBubblePopDrawable}, with a rect shaped thumbnail.
 */
public class RectBubblePopAnimatedThumbnailView extends  BubblePopAnimatedThumbnailView {
    public RectBubblePopAnimatedThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The padding is copied into the inherited field before the typed array is recycled; if
        // the attribute is absent it stays 0.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BubblePopAnimatedThumbnailView);
        // Default value is 0
        mDeflatedPadding = a.getDimensionPixelSize(R.styleable.BubblePopAnimatedThumbnailView_deflatedPadding, 0);
        a.recycle();
    }

    @Override
    protected ThumbnailBubblePopDrawable getThumbnailDrawable(Bitmap previousThumbnail,
            Bitmap newThumbnail, Rect deflatedSize, Rect inflatedSize) {
        return new RectThumbnailDrawable(previousThumbnail, newThumbnail, deflatedSize, inflatedSize);
    }

    @Override
    protected Bitmap extractThumbnail(Bitmap source, int width, int height) {
        // Doubling both sides asks the base extraction for four times the pixels, e.g. a 100x80
        // request becomes 200x160.
        return super.extractThumbnail(source, width * 2, height * 2);
    }
}
