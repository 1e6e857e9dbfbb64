package com.amazon.camera.ui;

import amazon.android.animation.RectEvaluator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.amazon.camera.common.R;

/**
 * Positions the preview frame, the dependent views and the zoom indicator through margins, so that
 * they cover mPreviewRect within mMaxBounds. For orientations of 180 and above, the rect is kept
 * in mirrored coordinates.
 */
public class ResizablePreview implements Rotatable {
    private static final String TAG = ResizablePreview.class.getSimpleName();
    /**
     * Copied so that later changes to the caller's Point do not move the bounds.
     */
    private final Point mMaxBounds; // max bounds of the view that can be used
    private final ViewGroup mPreviewFrameLayout; // Reference to FrameLayout containing preview
    private Rect mPreviewRect; // The current display rectangle of the preview frame

    // Device orientation: 0, 90, 180, 270
    private int mDynamicOrientation;

    // The initial width and height of the FrameLayout in pixels
    private final int mInitialWidth;
    private final int mInitialHeight;
    private final View[] mPreviewDependentViews;

    // Callback for onResizeAnimationComplete
    private OnResizeAnimationCompleteListener mResizeCompleteListener;
    /**
     * At most one resize animation runs at a time. The field is read and written only while
     * holding this object's lock.
     */
    private Animator mActiveAnimator;
    private final ViewGroup mZoomIndicator;
    private final Context mContext;

    public interface OnResizeAnimationCompleteListener {
        public void onResizeAnimationComplete();
    };

    /**
     * Constructor.
     *
     * This takes a reference to the {@link android.widget.FrameLayout}
     * containing the camera preview via a wrapper class, as well as a point that it
     * uses to know it's confines. The point may be a rect where x=width, y=height.
     *
     * This also takes as an argument, references to views that need to be resized
     * as the preview is to cooperatively resize with them.
     *
     * @param previewArea The resizable preview area.
     * @param maxBounds This is used to figure out how the preview area can be resized.
     * @param previewSizeDependentViews Views that need to be resized as well as the preview pane.
     */
    public ResizablePreview(final ViewGroup previewArea,
                            final Point maxBounds,
                            final Context context,
                            View ... previewSizeDependentViews) {
        this.mPreviewFrameLayout = previewArea;
        this.mMaxBounds = new Point(maxBounds);
        this.mContext = context;

        // The sizes are read at construction. If the area has not been laid out yet, they are 0,
        // and getIsResized compares against 0.
        if (previewArea != null) {
            // Save the initial sizes for resetting to normal
            mInitialWidth = previewArea.getWidth();
            mInitialHeight = previewArea.getHeight();

            // Null when the preview area holds no zoom indicator. Resizing then skips it.
            mZoomIndicator = (ViewGroup) mPreviewFrameLayout.findViewById(R.id.zoom_indicator_container);
        } else {
            mInitialWidth = 0;
            mInitialHeight = 0;
            mZoomIndicator = null;
        }

        mPreviewDependentViews = previewSizeDependentViews;
    }

    public void setResizeAnimationCompleteListener(final OnResizeAnimationCompleteListener resizeCompleteListener) {
        mResizeCompleteListener = resizeCompleteListener;
    }

    /**
     * Convert the input margins to a Rect based on the width and height of the preview.
     *
     * @param marginTop    Top margin
     * @param marginRight  Right margin
     * @param marginBottom Bottom margin
     * @param marginLeft   Left margin
     * @return The preview rect.
     */
    private Rect getRectFromMargins(final int marginTop, final int marginRight, final int marginBottom, final int marginLeft) {
        // Worked example: with 1080x1920 bounds and margins top 100, bottom 300, left and right 0,
        // the rect is (0,100,1080,1620). At 180 it flips to (0,300,1080,1820). Margins larger than
        // the bounds give a negative size, which setPreviewRect rejects.
        Rect previewRect = new Rect();
        previewRect.top = marginTop;
        previewRect.bottom = mMaxBounds.y - marginBottom;
        previewRect.left = marginLeft;
        previewRect.right = mMaxBounds.x - marginRight;

        if (mDynamicOrientation >= 180) {
            // preview right side up, must match flipped preview for 180 and 270
            previewRect = getFlippedRect(previewRect);
        }
        return previewRect;
    }

    /**
     * Reflects the rect through the center of the bounds. The size is unchanged, and flipping
     * twice returns the original rect.
     */
    private Rect getFlippedRect(Rect oldRect) {
        Rect newRect = new Rect();
        // just need the coordinates in the flipped orientation which are matching dependant views
        newRect.top = mMaxBounds.y - oldRect.bottom;
        newRect.bottom = newRect.top + oldRect.height();
        newRect.left = mMaxBounds.x - oldRect.right;
        newRect.right = newRect.left + oldRect.width();
        return newRect;
    }

    @Override
    public synchronized void setOrientation(int degree, boolean animate) {
        boolean crossed = (degree >= 180) != (this.mDynamicOrientation >= 180);
        this.mDynamicOrientation = degree;

        // Only a change that crosses 180 (such as 0 to 180, 90 to 180 or 270 to 0) moves the stored
        // rect now. Other changes are only recorded and take effect at the next setMargins or setPreviewRect.
        if (crossed && mPreviewRect != null) {
            Rect newRect = getFlippedRect(mPreviewRect);
            setPreviewRect(newRect);
        }
    }

    /**
     * The FrameLayout containing the camera preview is encased in a
     * wrapper class. This takes margins of the whole preview element
     * rather than the represented area of the element.
     *
     * @param marginTop The top margin
     * @param marginRight The right margin
     * @param marginBottom The bottom margin
     * @param marginLeft The left margin
     */
    public synchronized void setMargins(final int marginTop, final int marginRight, final int marginBottom, final int marginLeft) {
        Rect previewRect = getRectFromMargins(marginTop, marginRight, marginBottom, marginLeft);
        setPreviewRect(previewRect);
    }

    /**
     * Animates the preview from its current rect to the given margins.
     *
     * @param duration The duration to animate the preview resizing.
     * @param topMargin The top margin.
     * @param rightMargin The right margin.
     * @param bottomMargin The bottom margin.
     * @param leftMargin The left margin.
     */
    public void animateToMargins(long duration, int topMargin, int rightMargin,
                                 int bottomMargin, int leftMargin) {
        Rect currentRect = mPreviewRect;
        // Without a usable current rect, the margins are applied at once and the completion
        // listener is not called.
        if (currentRect == null || currentRect.width() == 0 || currentRect.height() == 0) {
            // size is not set, we have to set initial rect manually
            setMargins(topMargin, rightMargin, bottomMargin, leftMargin);
            return;
        }
        Rect startRect = new Rect(currentRect);
        // The end rect uses the orientation in effect now. Each animation frame then replaces
        // mPreviewRect with an interpolated value.
        Rect endRect = getRectFromMargins(topMargin, rightMargin, bottomMargin, leftMargin);

        ValueAnimator rectAnim = ValueAnimator.ofObject(new RectEvaluator(), startRect, endRect);
        rectAnim.setInterpolator(new LinearInterpolator());
        rectAnim.setDuration(duration);
        // Android also calls onAnimationEnd when a running animator is cancelled, so the listener
        // fires for a replaced resize too.
        rectAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                synchronized (ResizablePreview.this) {
                    mActiveAnimator = null;
                    if (mResizeCompleteListener != null) {
                        mResizeCompleteListener.onResizeAnimationComplete();
                    }
                }
            }
        });

        // Listen to animation update callbacks to update the rect accordingly.
        rectAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Rect newDisplayFrame = (Rect) valueAnimator.getAnimatedValue();
                setPreviewRect(newDisplayFrame);
            }
        });
        // cancel() runs the old animator's end callback on this thread, which holds the lock
        // again. That callback clears the field before the new animator is stored, so the new
        // reference survives.
        synchronized (this) {
            // Cancel previous animations to avoid conflicts
            if (mActiveAnimator != null) {
                mActiveAnimator.cancel();
            }
            mActiveAnimator = rectAnim;
        }
        // Start animation
        rectAnim.start();
    }

    /**
     * Set the preview margins.
     *
     * Resize the preview frame layout according to the margins
     * Resize the views corresponding to the ids passed in preview event
     *
     * @param newDisplayRect - contains the positioning of corners
     */
    public synchronized void setPreviewRect(final Rect newDisplayRect) {
        // Zero width or height is accepted. Only negative sizes and null are logged and ignored.
        if (newDisplayRect == null || newDisplayRect.width() < 0 || newDisplayRect.height() < 0) {
            Log.e(TAG, String.format("Invalid preview Rect: %s", newDisplayRect));
            return;
        }
        // Stored as a copy, so the caller can reuse or change its Rect.
        mPreviewRect = new Rect(newDisplayRect);

        // Update whether the preview is resized
        mIsResized = mPreviewRect.height() != mInitialHeight ||
            mPreviewRect.width() != mInitialWidth;
        // Actually resize the display area
        resizePreview();
    }

    /**
     * Update UI elements based on Rect argument.
     */
    private synchronized void resizePreview() {

        // The layout margins always describe the unrotated layout. At 180 the mirrored rect
        // (0,300,1080,1820) gives back the original margins: left 0, top 100, right 0, bottom 300.
        if (mPreviewFrameLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mPreviewFrameLayout.getLayoutParams();
            // The +1/-1 pair moves the frame one pixel right and keeps its width. For the rect
            // (0,100,1080,1620), the margins are 1, 100, -1, 300.
            if (mDynamicOrientation < 180) {
                // Work backwards to set the margin params using the display area rectangle
                params.setMargins(mPreviewRect.left + 1, // w. right paddings, give rounding adjustments
                                  mPreviewRect.top,
                                  mMaxBounds.x - mPreviewRect.right - 1,
                                  mMaxBounds.y - mPreviewRect.bottom);
            } else {
                params.setMargins(mMaxBounds.x - mPreviewRect.right, // none on right, padding on left
                                  mMaxBounds.y - mPreviewRect.bottom, // none on bottom, padding on top
                                  mPreviewRect.left,
                                  mPreviewRect.top);
            }

            // This will trigger a resize to the camera preview surface view.
            mPreviewFrameLayout.requestLayout();
        }

        // Resize the auxiliary views that are dependent on the preview's size.
        updatePreviewDependentViews();

        // The top margin is a fixed distance minus the preview top, and it can be negative. The
        // bottom margin follows the preview bottom. The left margin is kept.
        if (mZoomIndicator != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mZoomIndicator.getLayoutParams();
            int zoomIndicatorBarWidth = mContext.getResources().getDimensionPixelSize(R.dimen.indicator_bar_width);

            // l, t, r, b
            // If the view will clip, set the right margin to the right side of the preview
            // If we can fit the view, set the left and right margins to keep a constant distance from the edges
            int marginTop = mContext.getResources().getDimensionPixelSize(R.dimen.preview_adorner_const_dist_top) -
                    mPreviewRect.top;
            // If the gap right of the preview is wider than the bar, a fixed minimum right margin
            // is used. Otherwise the margin shrinks by the gap so the bar stays on screen.
            if (mMaxBounds.x - mPreviewRect.right > zoomIndicatorBarWidth) {
                int minRightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.preview_adorner_const_dist_min_right);
                params.setMargins(params.leftMargin, marginTop, minRightMargin, mMaxBounds.y - mPreviewRect.bottom);
            } else {
                int edgeMargin = mContext.getResources().getDimensionPixelSize(R.dimen.preview_adorner_const_dist_right_edge);
                // if offscreen, clip by right
                params.setMargins(params.leftMargin,
                                  marginTop,
                                  edgeMargin - (mMaxBounds.x - mPreviewRect.right),
                                  mMaxBounds.y - mPreviewRect.bottom);
            }
            mZoomIndicator.requestLayout();
        }
    }

    /**
   * @return width of the preview image view
   */
    public int getWidth() {
        return mPreviewFrameLayout.getWidth();
    }

    /**
     * @return height of the preview image view
     */
    public int getHeight() {
        return mPreviewFrameLayout.getHeight();
    }

    // This will be set by the setPreviewRect function.
    private boolean mIsResized;

    /**
     * Tells the user of this class whether the preview area has been resized.
     *
     * @return Boolean where true indicates the preview has been resized.
     */
    public synchronized boolean getIsResized() {
        // True when the last accepted rect differs in width or height from the size read at
        // construction.
        return mIsResized;
    }

    /**
     * Tells the user of this class the current preview rect.
     *
     * @return Rect where it describes the current preview bounds. Please note that
     * the coordinates for this rect are only guaranteed to be correct to the last time
     * setPreviewRect was called.
     */
    public Rect getPreviewRect() {
        // Returns a copy, so callers cannot change the stored rect.
        return new Rect(mPreviewRect);
    }

    /**
     * Resizes any views that are dependent on the preview's size.
     */
    private void updatePreviewDependentViews() {
        // Each view gets the same margins as the preview frame, plus an explicit width and height
        // equal to the rect. Null entries are skipped.
        if (mPreviewDependentViews == null) {
            return;
        }

        for (View view : mPreviewDependentViews) {
            if (view != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                if (mDynamicOrientation < 180) {
                    // Work backwards to set the margin params using the display area rectangle
                    params.setMargins(mPreviewRect.left + 1, // w. right paddings, give rounding adjustments
                                      mPreviewRect.top,
                                      mMaxBounds.x - mPreviewRect.right - 1,
                                      mMaxBounds.y - mPreviewRect.bottom);
                    params.width = mPreviewRect.right - mPreviewRect.left;
                    params.height = mPreviewRect.bottom - mPreviewRect.top;
                } else {
                    // View orientation on screen should be the same
                    params.setMargins(mMaxBounds.x - mPreviewRect.right, // none on right, padding on left
                                      mMaxBounds.y - mPreviewRect.bottom, // none on bottom, padding on top
                                      mPreviewRect.left,
                                      mPreviewRect.top);
                    params.width = mPreviewRect.right - mPreviewRect.left;
                    params.height = mPreviewRect.bottom - mPreviewRect.top;
                }
                view.setLayoutParams(params);
                view.requestLayout();
            }
        }
    }
}
