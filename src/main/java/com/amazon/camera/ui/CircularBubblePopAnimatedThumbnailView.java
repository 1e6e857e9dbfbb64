package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.amazon.camera.R;

/**
 * Circular thumbnail view whose border, shadow and deflated padding come from the
 * CircularAnimatedThumbnailView styleable attributes.
 */
public class CircularBubblePopAnimatedThumbnailView extends BubblePopAnimatedThumbnailView {
    /** The default border width of the view. */
    private static final int DEFAULT_BORDER_WIDTH = 0;

    /** The default border color of the view. */
    private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

    /** The default shadow color of the view. */
    private static final int DEFAULT_SHADOW_COLOR = Color.BLACK;

    /** The width, in pixels, of the border. */
    private int mBorderWidth;

    /** The color of the border. */
    private int mBorderColor;

    /** Drop shadow offset to be rendered. */
    private final int mDropshadowOffset;

    /** The color for drop shadow to be drawn. */
    private final int mDropshadowColor;

    public CircularBubblePopAnimatedThumbnailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Retrieve custom border, padding and shadow attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircularAnimatedThumbnailView);
        mBorderWidth = ta.getDimensionPixelSize(R.styleable.CircularAnimatedThumbnailView_border_width,
                DEFAULT_BORDER_WIDTH);
        mBorderColor = ta.getColor(R.styleable.CircularAnimatedThumbnailView_border_color, DEFAULT_BORDER_COLOR);

        // mDeflatedPadding is an inherited field and is only set after super(), so the superclass
        // constructor cannot see this value.
        mDeflatedPadding = ta.getDimensionPixelSize(R.styleable.CircularAnimatedThumbnailView_circleDeflatedPadding, 0);

        mDropshadowOffset = ta.getDimensionPixelSize(R.styleable.CircularAnimatedThumbnailView_dropShadowOffset, 0);
        mDropshadowColor = ta.getColor(R.styleable.CircularAnimatedThumbnailView_dropShadowColor, DEFAULT_SHADOW_COLOR);

        // Every attribute must be read before recycle(); the TypedArray must not be used
        // afterwards.
        ta.recycle();
    }

    @Override
    protected ThumbnailBubblePopDrawable getThumbnailDrawable(final Bitmap previousBitmap, final Bitmap currentBitmap,
            final Rect paddedRect, final Rect fullRect) {
        // The border and shadow fields are read at call time, so each drawable keeps the values
        // current when it is created.
        return new CircularThumbnailDrawable(previousBitmap, currentBitmap, paddedRect, fullRect, mBorderWidth,
                mBorderColor, mDropshadowColor, mDropshadowOffset);
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        // Every bitmap set from outside goes through setBitmap with false.
        setBitmap(bitmap, false);
    }
}
