package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.amazon.camera.SystemClock;
import com.amazon.camera.utils.Clock;

/**
 * LinearLayoutManager that, once the list is at an edge, animates its children past the edge and
 * then back. It tracks how far they drifted so it can put them back where they were.
 */
public class OverscrollLinearLayoutManager extends LinearLayoutManager {
    /**
     * The overscroll range that must be exceeded before an overscroll animation is started.
     */
    private static final int MINIMUM_OVERSCROLL = 10;

    /**
     * A scroll jump equal to the accumulated overscroll is corrected only above this bound.
     */
    private static final int JUMP_EQUALS_IGNORE_BOUND = 35;

    /**
     * Time utility for recording timestamps.
     */
    private final Clock mClock;

    private volatile boolean mIsOverscrolling = false;

    private volatile int mAccumulatedOverscroll = 0;

    private volatile int mOverscrollRange;

    // We keep this separate from mLastKnownScroll in OverscrollRecyclerView. It is not updated
    // while overscrolling, since the overscroll animation changes the scroll offset of the
    // children.
    private volatile LastKnownScroll mLastKnownScroll;

    /**
     * Constructor.
     *
     * @param context The context to use.
     * @param orientation The orientation of the OverscrollLinearLayoutManager, either
     *            {@link #HORIZONTAL} or {@link #VERTICAL}.
     * @param reverseLayout Whether the layout should be reversed.
     */
    public OverscrollLinearLayoutManager(final Context context, final int orientation,
            final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mClock = new SystemClock();
    }

    @Override
    int fill(final RecyclerView.Recycler recycler, final LayoutState layoutState,
            final RecyclerView.State state, final boolean stopOnFocusable) {
        // This overrides the default creation of items so that more are available off screen.
        // During an overscroller, some extra space is needed off screen to accomodate the
        // overscrolled items.
        int amountAlreadyFilled = super.fill(recycler, layoutState, state, stopOnFocusable);

        // Reporting the extra range as consumed lets a scroll during the animation move children
        // up to mOverscrollRange past the last laid-out item instead of stopping at the edge.
        if (mIsOverscrolling) {
            amountAlreadyFilled = amountAlreadyFilled + mOverscrollRange;
        }

        return amountAlreadyFilled;
    }

    /**
     * Scrolls views in RecyclerView by the distance specified when user moves views in the
     * RecyclerView.
     *
     * @param dx The distance in pixels of the scroll.
     * @param recycler The Recycler we are being used by.
     * @param state The RecyclerView State.
     * @return The amount scrolled in pixels.
     */
    @Override
    int scrollBy(final int dx, final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        // This overrides to handle storing information about the scroll direction, and to track
        // the accumulated offset while overscrolling.

        int amountScrolled = super.scrollBy(dx, recycler, state);

        if (mIsOverscrolling) {
            // Example: after 40 px of accumulated overscroll, a dx of 40 or -40 is treated as a
            // jump and is undone on the children without being accumulated. With 30 px accumulated
            // (not above 35), the same-sized dx is simply accumulated.
            if (Math.abs(dx) == Math.abs(mAccumulatedOverscroll) &&
                    Math.abs(mAccumulatedOverscroll) > JUMP_EQUALS_IGNORE_BOUND) {
                // Sometimes we jump back to the same spot where we were during overscroll.
                // In this case, correct for the absolute value of this jump.
                if (getOrientation() == HORIZONTAL) {
                    offsetChildrenHorizontal(-mAccumulatedOverscroll);
                } else {
                    offsetChildrenVertical(-mAccumulatedOverscroll);
                }
            } else {
                // Signed sum, so that the rebound's onStop can offset the children back by exactly
                // this amount.
                mAccumulatedOverscroll = mAccumulatedOverscroll + dx;
            }
        } else if (Math.abs(dx) > 0) {
            // Zero-length scrolls are skipped so they never overwrite the last direction with 0,
            // which would make the next overscroll range 0.
            mLastKnownScroll = new LastKnownScroll(mClock.uptimeMillis(), dx);
        }

        return amountScrolled;
    }

    /**
     * Animates the list items to the defined range in the direction of the last known scroll.
     * Nothing happens while an overscroll is already running, so that multiple repetitions of the
     * overscroll action do not stack and overwrite each other.
     *
     * @param context The context to use.
     * @param overscrollValue The maximum range to overscroll in pixels.
     */
    public void overscrollToOffset(
            final Context context, final int overscrollValue) {
        // The sign of this value picks the overscroll direction. Its size bounds the range.
        final int lastScrollValue = getLastScrollValue();

        // Use triple the last known scroll value before manually scrolling off screen to increase
        // "fling" feel.
        mOverscrollRange = Math.min(Math.abs(lastScrollValue * 3),
                Math.abs(overscrollValue));

        // Example: a last scroll of -5 with overscrollValue 50 gives min(15, 50) = 15, which is
        // above 10, so the animation starts. A last scroll of 3 gives 9 and nothing happens. The
        // flag check keeps requests from restarting the animation until the rebound clears it.
        if (mOverscrollRange > MINIMUM_OVERSCROLL && !mIsOverscrolling) {
            mIsOverscrolling = true;
            // Reset before the animation, so scrollBy counts only this overscroll's drift.
            mAccumulatedOverscroll = 0;
            int targetPosition;
            // Target is the adapter end in the direction of the last scroll: negative scrolls head
            // to position 0 in a normal layout and to the last position in a reversed one.
            if (getReverseLayout()) {
                targetPosition = lastScrollValue <= 0
                        ? mRecyclerView.getAdapter().getItemCount() - 1 : 0;
            } else {
                targetPosition = lastScrollValue <= 0
                        ? 0 : mRecyclerView.getAdapter().getItemCount() - 1;
            }
            // First, outward phase. onStop of this scroller posts the rebound.
            overscrollToOffsetHelper(context, mOverscrollRange, lastScrollValue, false,
                    targetPosition);
        }
    }

    /**
     * Helper function for {@link #overscrollToOffset(Context, int)} that actually
     * performs the overscroller.
     * @param context The context to use.
     * @param overscrollRange The distance to overscroll in.
     * @param overscrollVelocity The scroll distance before overscrolling occured.
     * @param isRebound A flag indicating whether the animation should be rebounding or
     *     overscrolling.
     * @param targetPosition The target position of the smooth scroller.
     */
    private void overscrollToOffsetHelper(final Context context,
            final int overscrollRange, final int overscrollVelocity,
            final boolean isRebound, final int targetPosition) {
        // Two-phase scroller: an outward decelerating move, then a rebound back by the distance
        // actually accumulated. Since findViewByPosition always returns null, the travel is only
        // what updateActionForInterimTarget sets, never the distance to the target item.
        final LinearSmoothScroller overscroller = new LinearSmoothScroller(context) {
            /**
             * A flag to indicate whether the target action is to be used for rebounding or
             * initially over-scrolling.
             */
            private final boolean mIsRebounding = isRebound;

            /**
             * Interpolator to use for the smooth scroll. This will be set when the onStart()
             * method is called.
             */
            private Interpolator mInterpolator;

            /**
             * A flag to indicate if the action has been updated.
             */
            private boolean mHasUpdatedAction = false;

            /**
             * {@inheritDoc}
             *
             * @param targetPosition The target item position to compute the vector for.
             * @return the vector to reach the provided target position
             */
            @Override
            public PointF computeScrollVectorForPosition(final int targetPosition) {
                // Scrolling up/left is negative
                float direction = 1;
                // The rebound is started with the negated velocity, so this flips the direction
                // back toward the start.
                if (overscrollVelocity < 0) {
                    direction = direction * -1;
                }

                // The vector points along the layout orientation in the direction of the last
                // scroll.
                if (mOrientation == HORIZONTAL) {
                    return new PointF(direction, 0);
                } else {
                    return new PointF(0, direction);
                }
            }

            @Override
            protected void onStart() {
                super.onStart();
                // The rebound eases in and out. The outward phase only decelerates, for a
                // fling-like stop.
                if (mIsRebounding) {
                    mInterpolator = new AccelerateDecelerateInterpolator();
                } else {
                    mInterpolator = new DecelerateInterpolator();
                }
            }

            @Override
            protected void onStop() {
                super.onStop();
                // The outward phase is done, so post the rebound to the next animation frame. It
                // covers the accumulated distance in the opposite direction toward the same
                // target.
                if (!isRebound) {
                    mRecyclerView.postOnAnimation(new Runnable() {
                        @Override
                        public void run() {
                            overscrollToOffsetHelper(context,
                                    Math.abs(mAccumulatedOverscroll),
                                    -overscrollVelocity, true, targetPosition);
                        }
                    });
                } else {
                    // This fixes the position of the children to make sure they have returned to
                    // their previous position given we are animating into unknown positions.
                    if (mAccumulatedOverscroll != 0) {
                        // Only after the rebound do the flags clear. mIsOverscrolling stays true
                        // across both phases, so overscrollToOffset ignores new requests until
                        // here.
                        if (getOrientation() == HORIZONTAL) {
                            offsetChildrenHorizontal(mAccumulatedOverscroll);
                        } else {
                            offsetChildrenVertical(mAccumulatedOverscroll);
                        }
                    }
                    mAccumulatedOverscroll = 0;
                    mIsOverscrolling = false;
                }
            }

            /**
             * Ensures the action is only updated once.
             * @param action
             */
            @Override
            protected void updateActionForInterimTarget(final Action action) {
                // Later interim-target calls keep the first action. Example: range 30 with vector
                // (-1, 0) gives an action of dx -30.
                if (!mHasUpdatedAction) {
                    mHasUpdatedAction = true;

                    PointF vector = computeScrollVectorForPosition(getTargetPosition());
                    normalize(vector);
                    // Manually set the target.
                    mTargetVector = vector;

                    if (getOrientation() == HORIZONTAL) {
                        action.update(
                                (int) ((float) overscrollRange * vector.x),
                                0,
                                calculateTimeForScrolling(overscrollRange),
                                mInterpolator);
                    } else {
                        action.update(
                                0,
                                (int) ((float) overscrollRange * vector.y),
                                calculateTimeForScrolling(overscrollRange),
                                mInterpolator);
                    }
                }
            }

            /**
             * Calculates the time for scrolling by this amount. The duration is eleven times the
             * default calculation, and at least 11 ms.
             * @param dx Offset of the scroll.
             * @return Time to scroll in ms.
             */
            @Override
            protected int calculateTimeForScrolling(final int dx) {
                // Example: if the default is 0 ms for a small distance, the result is 1 * 11 = 11
                // ms. A default of 5 ms gives 55 ms.
                return Math.max(1, super.calculateTimeForScrolling(dx)) * 11;
            }

            /**
             * Ensures the deceleration time is at least 1 ms.
             * @param dx Displacement of the scroll.
             * @return Time to decelerate scroll in ms.
             */
            @Override
            protected int calculateTimeForDeceleration(final int dx) {
                // Keeps the deceleration duration from being zero.
                return Math.max(1, super.calculateTimeForDeceleration(dx));
            }

            /**
             * Returns null so that the target view is never reported as found.
             */
            @Override
            public View findViewByPosition(final int position) {
                return null;
            }
        };
        overscroller.setTargetPosition(targetPosition);

        startSmoothScroll(overscroller);
    }

    /**
     * @return The most recent scroll offset, whether computed by the RecyclerView or by the
     *     LayoutManager, whichever is more recent.
     */
    private int getLastScrollValue() {
        // Requires the owning view to be an OverscrollRecyclerView, or the cast throws
        // ClassCastException.
        final LastKnownScroll recyclerViewScroll =
                ((OverscrollRecyclerView) mRecyclerView).getLastKnownScroll();
        final LastKnownScroll layoutManagerScroll = mLastKnownScroll;
        final int lastScrollValue;
        // On equal timestamps the layout manager's value wins. With neither recorded the result is
        // 0, which gives a range of 0 and no overscroll.
        if (recyclerViewScroll != null && layoutManagerScroll != null) {
            // Take whichever occurred most recently.
            if (recyclerViewScroll.getTimestamp() > layoutManagerScroll.getTimestamp()) {
                lastScrollValue = recyclerViewScroll.getValue();
            } else {
                lastScrollValue = layoutManagerScroll.getValue();
            }
        } else if (recyclerViewScroll == null && layoutManagerScroll != null) {
            lastScrollValue = layoutManagerScroll.getValue();
        } else if (recyclerViewScroll != null) {
            lastScrollValue = recyclerViewScroll.getValue();
        } else {
            lastScrollValue = 0;
        }
        return lastScrollValue;
    }
}
