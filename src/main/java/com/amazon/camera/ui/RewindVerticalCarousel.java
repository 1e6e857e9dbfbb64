package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.Arrays;

/**
 * This class implements a continuous vertical scrolling carousel of images. It is currently
 * - only designed to include three images and is not generic
 * - only designed to enable vertical scrolling, though additional swiping would be easy to support
 */
public class RewindVerticalCarousel extends View {
    // This value specifies that we expect to a height of the carousel that is
    // the same as the width of the view
    private float mAspectRatio = 1;

    // The amount the carousel must scroll from one image to the next.
    protected float mElementStepSize = 880;

    // Tracks the index of which image is centered
    protected int mCurrentIndex;

    // The number of pixels from the top of the view the current image should start
    protected int mTopOffset = 209;

    // How far the carousel is scrolled, in pixels from the first image
    protected float mCurrentDrawOffset;

    // This keeps track of the three bitmaps we want to scroll through
    protected final Bitmap[] mBitmaps = new Bitmap[3];

    private static final int DISTANCE_TO_IMAGE_CENTER_FROM_TOP_OF_CAROUSEL = 649;
    private static final int MAX_X_INSET = 64;

    private final Scroller mScroller;

    // Keep track of scrolling
    private boolean mIsScrolling = false;

    // Callbacks to advance pages
    protected ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Creates the carousel and attaches the vertical scroll handling.
     *
     * @param context context
     * @param attrs view attributes
     */
    public RewindVerticalCarousel(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Touch input goes through the gesture listener. Setting another OnTouchListener would
        // replace it and stop scrolling.
        super.setOnTouchListener(new VerticalScrollListener());
        mScroller = new Scroller(context, new DecelerateInterpolator());
    }

    /**
     * This sets the image and assumes that we are monitoring three
     *
     * @param index 0 = top, 1 = center, 2 = bottom
     * @param image the new image to show in the carousel
     */
    public void setImageAtIndex(final int index, Bitmap image) {
        // When we change the aspect ratio, we need to change the step size
        if(image != null) {
            this.mAspectRatio = (float) image.getHeight() / image.getWidth();
        }

        // Re-compute the position as if we just rotated
        updateStepSize(getWidth());

        // Change the value of the image backing the view
        synchronized (mBitmaps) {
            // An index outside 0..2 throws ArrayIndexOutOfBoundsException. A null image clears the
            // slot but keeps the previous aspect ratio.
            mBitmaps[index] = image;
        }

        // postInvalidate is used because this may be called from a thread other than the main
        // thread.
        postInvalidate();
    }

    /**
     * Clear the existing view
     */
    public void clear() {
        // When we change the aspect ratio, we need to change the step size
        this.mAspectRatio = 1;

        mCurrentIndex = 0;
        mCurrentDrawOffset = 0;
        // With ratio 1 the step equals the width. mTopOffset is left as it was.
        mElementStepSize = getWidth();

        synchronized (mBitmaps) {
            Arrays.fill(mBitmaps, null);
        }

        // The view is not invalidated here
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * When we change size, we need to change the step size because the step size functions
     * to keep the images precisely aligned in the carousel.
     * @param width new width
     * @param height new height
     * @param oldWidth old width
     * @param oldHeight old height
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateStepSize(width);
    }

    /**
     * Recompute the offset to draw each image (center the curent image and scale as required)
     * @param width view width of carousel
     */
    private void updateStepSize(int width) {
        // Adjust the step size and top offset to work with this new size
        this.mElementStepSize = (width * mAspectRatio);
        // The centre of the current image sits DISTANCE_TO_IMAGE_CENTER_FROM_TOP_OF_CAROUSEL
        // pixels from the top. For example, width 1080 and ratio 1 give a step of 1080 and a top
        // offset of 649 - 540 = 109.
        this.mTopOffset = DISTANCE_TO_IMAGE_CENTER_FROM_TOP_OF_CAROUSEL - (int) (mElementStepSize / 2f);

        // Move the draw offset
        mCurrentDrawOffset = mCurrentIndex * mElementStepSize;
    }

    /**
     * Handles drawing the images in each of the three positions
     *
     * @param canvas canvas to draw to
     */
    @Override
    public void onDraw(Canvas canvas) {
        final Bitmap[] drawingBitmaps;
        synchronized (mBitmaps) {
            // The array is copied under the lock so that setImageAtIndex, which may run off the
            // main thread, cannot swap a bitmap partway through this draw.
            drawingBitmaps  = Arrays.copyOf(mBitmaps, mBitmaps.length);
        }

        // If we are in the middle of scrolling (that is, there is an animation in flight)
        // - then force this onto the main thread by calling invalidate to cause onDraw to be called
        // (thereby continuing the animation!)
        // If the scroller is present, this will continue the animation on the main thread. If this is not
        // present, this will call invalidate() which will again update when the draw occurs.
        if (!mScroller.isFinished()) {
            // Invalidating on every frame keeps onDraw running until the scroller finishes. The
            // flag lets the frame after that settle the index once.
            mIsScrolling = true;
            invalidate();

            // This method of advancing the animation ensures we are on the main thread when this occurs
            mScroller.computeScrollOffset();
            mCurrentDrawOffset = mScroller.getCurrY();

            // Notify the UI about this scroll
            if (mPageChangeListener != null) {
                // The third argument is the draw offset measured from the current image.
                mPageChangeListener.onPageScrolled(mCurrentIndex, 0, (int)(mCurrentDrawOffset - mCurrentIndex * mElementStepSize));
            }

        } else if (mIsScrolling) {
            // Stop any additional scrolling
            mIsScrolling = false;
            // Post the index update so the listener is notified after this draw
            post(new Runnable() {
                // setCurrentIndex rounds to the nearest image and snaps the offset exactly onto
                // it. onPageSelected then fires after this draw.
                @Override
                public void run() {
                    setCurrentIndex(Math.round(normalizeDrawOffsetToPositionDecimal()));
                }
            });
        }

        // Draw from the top down (the last one listed wins)
        for (int i = 0; i < drawingBitmaps.length; ++i) {
            // The current image is skipped here and drawn last so it stays on top of its
            // neighbours.
            if (i != mCurrentIndex) {
                Bitmap bitmap = drawingBitmaps[i];
                drawImageToCanvas(bitmap, i, canvas);
            }
        }

        // Draw the center so we always see it
        drawImageToCanvas(drawingBitmaps[mCurrentIndex], mCurrentIndex, canvas);
    }

    /**
     * This creates a destination rectangle and draws the bitmap to the canvas. If either the
     * bitmap or the canvas are null, do nothing.
     *
     * @param bitmap bitmap to draw
     * @param index position in carousel
     * @param canvas canvas to draw to
     */
    private void drawImageToCanvas(Bitmap bitmap, int index, Canvas canvas) {
        // Ignore state where bitmap has not been loaded for this index
        if (bitmap != null && canvas != null) {

            // Make source and destination rectangles:
            // - Source = bitmap dimensions
            // - Destination = canvas size adjust by parameters above
            Rect source = new Rect(0, 0,
                    bitmap.getWidth(), bitmap.getHeight());
            Rect destination = getDestinationRect(canvas, index);

            // Remember that all of the source rectangles are the same size -- only the destination positions are different!

            // Only draw it if it will be visible in the viewport
            if (destination.intersects(0, 0, canvas.getWidth(), canvas.getHeight())) {
                canvas.drawBitmap(bitmap, source, destination, null);
            }
        }
    }

    /**
     * This function is responsible only for creating the destination canvas rectangle given
     * the canvas and the index. The destination will represent the rectangle given our image
     * location in the canvas.
     *
     * @param canvas canvas of arbitrary size
     * @param index position in carousel (0 is base at top)
     * @return destination of image - this may be off the screen and should be checked
     */
    private Rect getDestinationRect(Canvas canvas, int index) {
        // The destination is the canvas width, shifted by the scroll position and shrunk
        // the further it is from the centered position
        int destinationTop = (int)(mElementStepSize * index - mCurrentDrawOffset + mTopOffset);
        Rect destination = new Rect(0, destinationTop, canvas.getWidth(),
                (int)(canvas.getWidth() * mAspectRatio) + destinationTop);

        // The inset grows with distance from the centred slot. The centred image gets 0, an image
        // one full step away gets 64 px on each side, and half a step gives 32 px.
        int xInset = (int)(MAX_X_INSET * Math.abs(destinationTop - mTopOffset) / mElementStepSize);
        // The vertical inset is scaled by the aspect ratio so a shrunk image keeps its
        // proportions.
        int yInset = (int)(mAspectRatio * xInset);

        destination.inset(xInset, yInset);
        return destination;
    }

    /**
     * Sets the current index and moves the draw offset to it.
     * @param index index to shift to
     */
    public void setCurrentIndex(int index) {
        // Sanity
        if (index < 0 || index >= mBitmaps.length) {
            // Out-of-range indices are ignored, and listeners are not notified.
            return;
        }

        // Move the index center and scroll offset
        mCurrentIndex = index;
        mCurrentDrawOffset = index * mElementStepSize;

        // Notify listeners
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(index);
        }
    }

    /**
     * Called whenever the view is scrolled vertically manually. Keep the scroll offset within bounds.
     * @param distanceY distance scrolled vertically
     */
    private void handleVerticalScroll(float distanceY) {
        final float original = mCurrentDrawOffset;
        // The offset is clamped to 0 through getMaxDrawOffset. Nothing is redrawn when the clamp
        // leaves it unchanged.
        mCurrentDrawOffset = boundFloat(0, mCurrentDrawOffset + distanceY, getMaxDrawOffset());
        if (mCurrentDrawOffset != original) {
            invalidate();
        }
    }

    /**
     * The maximum draw offset
     * @return scroll pixels to last item
     */
    private float getMaxDrawOffset() {
        // With three bitmaps this is two steps, for example 2160 for a step of 1080.
        return (mBitmaps.length - 1) * mElementStepSize;
    }

    /**
     * The draw offset represented as the decimal
     * @return number of elements scrolled
     */
    private float normalizeDrawOffsetToPositionDecimal() {
        // For example, an offset of 1620 with a step of 1080 gives 1.5, which Math.round turns
        // into 2.
        return mCurrentDrawOffset / mElementStepSize;
    }

    /**
     * Makes sure value is within specified range
     * @param min minimum value
     * @param value value to range
     * @param max maximum value
     * @return value bound between min and max
     */
    private static float boundFloat(float min, float value, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Handles touch and gesture input for vertical scrolling. Caution
     * is required with how the scroller and gesture works together on the main/UI thread.
     */
    private class VerticalScrollListener implements OnTouchListener, GestureDetector.OnGestureListener {

        // This is the constant for the max time for auto scrolling from one element position to another
        private static final int MAX_SCROLL_DURATION = 800;

        private GestureDetector mGestureDetector;

        public VerticalScrollListener() {
            super();
            mGestureDetector = new GestureDetector(getContext(), this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            // Finish any previous movement and use the new event
            if (mScroller != null) {
                // A new touch stops any running animation, so the finger takes over from the
                // current offset.
                mScroller.forceFinished(true);
            }
            boolean result = mGestureDetector.onTouchEvent(ev);
            // ACTION_UP with no fling is not consumed by the detector, so the carousel settles on
            // the nearest image instead.
            if (!result && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                // If the gesture detector didn't handle the ACTION_UP, settle on the nearest position

                // Determine which position we are currently in so that we can move to one position or another
                float elem = normalizeDrawOffsetToPositionDecimal();
                // Round to the nearest position
                float nextScrollOffset = Math.round(elem) * mElementStepSize;
                // Figure out how far we need to go to get there
                final float nextDistance = nextScrollOffset - mCurrentDrawOffset;
                // Rounding keeps the distance at half a step or less, so the settle lasts at most
                // 400 ms. A quarter step gives 200 ms.
                int duration = Math.abs((int)(MAX_SCROLL_DURATION * nextDistance / mElementStepSize));

                // Scroll in a fixed amount vertically until we reach the next place
                mScroller.startScroll(0, (int) mCurrentDrawOffset, 0, (int) nextDistance, duration);

                // Tell the view to update and continue the scroll
                invalidate();

                // The event is reported as consumed because the settle animation now owns the
                // movement.
                result = true;
            }
            return result;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // NOOP
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a downward fling should lower the offset. The Y
            // limits keep the fling between the first and last image.
            mScroller.fling(0, (int) mCurrentDrawOffset, 0, (int) -velocityY, 0, 0, 0, (int) getMaxDrawOffset());
            // Round possible ending value to the nearest position
            int ending = (int) (Math.round(mScroller.getFinalY() / mElementStepSize) * mElementStepSize);
            // The end point is snapped to a whole step so the fling lands on an image. For
            // example, 1500 with a step of 1080 ends at 1080.
            mScroller.setFinalY(ending);
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // NOOP
        }

        /**
         * distanceY is positive when the finger moves up, which raises the offset and brings later
         * images into view.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Use the vertical scroll handler
            handleVerticalScroll(distanceY);

            // Notify the UI that we are scrolling
            int position = (int) (mCurrentDrawOffset - mCurrentIndex * mElementStepSize);
            // position is the pixel offset from the current image. It is negative when scrolled
            // above it.
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrolled(mCurrentIndex, 0, position);
            }

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // NOOP
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // NOOP
            return false;
        }
    }

    /**
     * @param pageChangeListener listener to notify of animation
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        mPageChangeListener = pageChangeListener;
    }
}
