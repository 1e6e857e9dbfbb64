package com.amazon.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds the camera preview. It keeps the preview's aspect ratio, as large as fits
 * in the space it is given, with the longer side across or down as the camera orientation says,
 * and tells a listener of each size change.
 */
public class PreviewFrameLayout extends FrameLayout {
    /** Told when the frame gets a new size. */
    public interface OnSizeChangedListener {
        /**
         * @param previewRect the frame's new bounds, from (0, 0)
         */
        public void onSizeChanged(Rect previewRect);
    }

    /** The ratio of the longer side to the shorter one. */
    private double mAspectRatio = 4.0 / 3.0;
    /** {@code true} when the width is the longer side on screen. */
    private boolean mWidthLonger = true;
    private OnSizeChangedListener mListener;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param ratio the preview's width over its height, or height over width: the longer side
     *            is placed by {@link #setCameraOrientation(boolean)}
     */
    public void setAspectRatio(double ratio) {
        if (ratio <= 0.0) {
            throw new IllegalArgumentException("Invalid aspect ratio: " + ratio);
        }
        final double longOverShort = Math.max(ratio, 1.0 / ratio);
        if (mAspectRatio != longOverShort) {
            mAspectRatio = longOverShort;
            requestLayout();
        }
    }

    /**
     * @param widthLonger {@code true} when the preview's longer side runs across the screen
     */
    public void setCameraOrientation(boolean widthLonger) {
        if (mWidthLonger != widthLonger) {
            mWidthLonger = widthLonger;
            requestLayout();
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (width > 0 && height > 0) {
            final double widthOverHeight = mWidthLonger ? mAspectRatio : 1.0 / mAspectRatio;
            // The largest frame of the ratio that fits in the given space.
            if (width > height * widthOverHeight) {
                width = (int) Math.round(height * widthOverHeight);
            } else {
                height = (int) Math.round(width / widthOverHeight);
            }
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onSizeChanged(new Rect(0, 0, w, h));
        }
    }
}
