package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OverscrollLinearLayoutManager;
import android.support.v7.widget.OverscrollRecyclerView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.camera.R;
import com.amazon.camera.lenticular.OnPreviewFrameSelectedListener;
import com.amazon.camera.ui.listview.OnOverscrollListener;

/**
 * A recycler view that shows the lenticular preview frames.
 *
 */
public class LenticularCarouselView extends OverscrollRecyclerView {
    // True if the view should auto-adjust to the nearest model
    private boolean mAutoAdjust;

    // Speed to switch items (in milliseconds) when based on the single item switch
    private final int mSnapSpeed;

    // Interface with the user controller for the preview
    private OnPreviewFrameSelectedListener mOnPreviewFrameSelectedListener;

    // Listener for getting overscroll feedback
    private OnOverscrollListener mOverscrollListener;

    /**
     * The inner scroll listener is registered here, so the snap-to-center check runs for every
     * scroll of this view. The snap speed is read once and passed unchanged to every off-center
     * selection.
     */
    public LenticularCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSnapSpeed = context.getResources().getInteger(R.integer.lenticular_snap_speed);
        setOnScrollListener(new OnScrollListener());
    }

    /**
     * Each scroll step takes duration milliseconds whatever its pixel distance, because the
     * scroller below always reports the same time.
     */
    public void smoothScrollToPosition(int position, int duration) {
        // Use a custom smooth scroller to control the speed
        LenticularSpeedScroller scroller = new LenticularSpeedScroller(getContext(), duration);
        scroller.setTargetPosition(position);
        // The layout manager must be an OverscrollLinearLayoutManager, because the scroller casts
        // to it to compute the scroll direction.
        getLayoutManager().startSmoothScroll(scroller);
    }

    /**
     * Smoothly scrolls to {@code position}; the offset and duration are ignored.
     */
    public void smoothScrollToPositionFromStart(int position, int offset, int duration) {
        super.smoothScrollToPosition(position);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The listener is optional. When set, it is notified on every overscroll call, before the
        // default handling runs.
        if (mOverscrollListener != null) {
            mOverscrollListener.onOverscroll();
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /** Allow the parent to register a listener for overscrolling. */
    public void setOnOverscrollListener(OnOverscrollListener onOverscrollListener) {
        mOverscrollListener = onOverscrollListener;
    }

    public void setOnPreviewFrameSelectedListener(OnPreviewFrameSelectedListener listener) {
        mOnPreviewFrameSelectedListener = listener;
    }

    /**
     * Returns the item distance to the center of the view along the scroll axis.
     */
    private int distanceToCenter(View childView) {
        // Example: parent width 1000, child width 200 and child left 400 give 400 - (500 - 100) =
        // 0, which is centered. Odd sizes round their halves down, so a child of 201 counts as
        // 100.
        final int childDist;
        final int childLoc;
        final int parentDist;
        // The axis follows the layout manager: left and width when it scrolls horizontally, top
        // and height otherwise.
        if (getLayoutManager().canScrollHorizontally()) {
            childDist = childView.getWidth();
            childLoc = childView.getLeft();
            parentDist = getWidth();
        } else {
            childDist = childView.getHeight();
            childLoc = childView.getTop();
            parentDist = getHeight();
        }

        // Calculate the child's position relative to the center of the parent
        return Math.abs(childLoc - (parentDist / 2 - childDist / 2));
    }

    /**
     * Only a LinearLayoutManager or a subclass may be set. Any other type fails here with a
     * ClassCastException.
     */
    @Override
    public LinearLayoutManager getLayoutManager() {
        return (LinearLayoutManager) super.getLayoutManager();
    }

    /**
     * Custom scroller to control the speed of scrolling
     */
    private static class LenticularSpeedScroller extends LinearSmoothScroller {
        private final int mScrollDuration;

        public LenticularSpeedScroller(Context context, int scrollDuration) {
            super(context);
            mScrollDuration = scrollDuration;
        }

        @Override
        public PointF computeScrollVectorForPosition(int position) {
            return ((OverscrollLinearLayoutManager)getLayoutManager()).computeScrollVectorForPosition(position);
        }

        /**
         * Returning a constant makes short and long jumps take the same mScrollDuration
         * milliseconds.
         */
        @Override
        protected int calculateTimeForScrolling(int dx) {
            return mScrollDuration;
        }
    }

    /**
     * Scroll listener for changing the image shown in lenticular mode.
     */
    private class OnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView managedView, int scrollState) {
            switch (scrollState) {
                // Dragging and settling both arm the check, so only an idle that follows movement
                // snaps or reports.
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // On the beginning of a scroll, set the auto-adjust flag
                    mAutoAdjust = true;
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    // This break skips the reset below, so mAutoAdjust stays armed for the next
                    // idle that has children.
                    if (managedView.getChildCount() == 0) {
                        break;
                    }

                    // Find the first visible item
                    final int firstVisibleIndex = managedView.getChildPosition(getChildAt(0));

                    if (mAutoAdjust) {
                        // Find the current centered item
                        int centerItemIndex = 0;
                        int minDist = managedView.getWidth();
                        // Child i is taken to sit at adapter position firstVisibleIndex + i, and
                        // the listener calls below rely on that.
                        for (int i = 0; i < managedView.getChildCount(); i++) {
                            final View child = managedView.getChildAt(i);
                            final int currDist = distanceToCenter(child);
                            // The comparison is strict, so on a tie the earlier child wins.
                            if (currDist < minDist) {
                                minDist = currDist;
                                centerItemIndex = i;
                            }
                        }

                        // If the closest item is exactly centered, we are done sliding
                        if (minDist == 0) {
                            // Only an exact distance of 0 counts as centered. Any leftover pixel
                            // goes to onPreviewFrameSelected with mSnapSpeed instead.
                            mOnPreviewFrameSelectedListener.onPreviewFrameCentered(firstVisibleIndex
                                    + centerItemIndex);
                        } else {
                            // If minDist != 0, we are not perfectly centered
                            mOnPreviewFrameSelectedListener.onPreviewFrameSelected(firstVisibleIndex
                                    + centerItemIndex, mSnapSpeed);

                            // Unregister the touch listener so it doesn't get in the way of the animation.
                            setOnTouchListener(null);
                        }
                    }
                    // The flag is cleared after every idle with children, so a later idle without
                    // new movement reports nothing.
                    mAutoAdjust = false;
                    break;
            }
        }
    }
}
