package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.amazon.camera.SystemClock;
import com.amazon.camera.utils.Clock;

/**
 * RecyclerView that records the last scroll delta and turns a release at the edge into an
 * overscroll animation run by its layout manager. It also extends focus search to off-screen
 * items. The layout manager must be an OverscrollLinearLayoutManager, since it is cast to that
 * type.
 */
public class OverscrollRecyclerView extends RecyclerView {
    /** The range available for overscrolling, in pixels. */
    private final int mOverscrollRange;

    /** Stores the last known scroll, along with a timestamp. */
    private LastKnownScroll mLastKnownScroll;

    /** Time utility for recording timestamps. */
    private final Clock mClock;

    /** Defines whether we allow overscrolling onRelease. */
    private volatile boolean mOverscrollOnRelease = true;

    public OverscrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the platform's density-scaled overscroll distance for both axes.
        mOverscrollRange = ViewConfiguration.get(context).getScaledOverscrollDistance();
        mClock = new SystemClock();
    }

    /**
     * Performs the overscroll when overscrolling on release is allowed. If no velocity was
     * applied, a horizontal overscroll velocity is inferred from the scrollable direction.
     * @param velocityX X velocity from the EdgeEffect
     * @param velocityY Y velocity from the EdgeEffect
     */
    @Override
    void absorbGlows(final int velocityX, final int velocityY) {
        // The flag is set by the last ACTION_UP and is false when the release left the list flush
        // at an edge.
        if (mOverscrollOnRelease) {
            if (Math.abs(velocityX) > 0 || Math.abs(velocityY) > 0) {
                // The velocity is passed as the scroll delta. overScrollBy reports the clamped
                // result to onOverScrolled, which starts the animation.
                overScrollBy(velocityX, velocityY, getScrollX(), getScrollY(),
                        0, 0, mOverscrollRange, mOverscrollRange, true);
            } else {
                // When the content can still scroll right, the list is at its left edge, so the
                // forced overscroll goes left (negative). This path always forces a horizontal
                // overscroll.
                final boolean reverseOverscrollVelocity = canScrollHorizontally(1);
                final int overscrollVelocityX =
                        mOverscrollRange * (reverseOverscrollVelocity ? -1 : 1);
                // No velocity was applied, force it by inferring the scroll velocity from the lack
                // of it when the glows are pulled. At this point we know we want to overscroll in
                // the direction that we can't currently scroll by.
                // The last parameter true forces an overscroll.
                overScrollBy(overscrollVelocityX, velocityY, getScrollX(), getScrollY(), 0, 0,
                        mOverscrollRange, mOverscrollRange, true);
            }
        }
    }

    @Override
    void scrollByInternal(int x, int y) {
        if (getOverscrollLayoutManager().getOrientation() == OverscrollLinearLayoutManager.HORIZONTAL) {
            // Records only the delta along the layout axis, before the layout manager records its
            // own. Its timestamp is therefore not later, and ties go to the layout manager.
            mLastKnownScroll = new LastKnownScroll(mClock.uptimeMillis(), x);
        } else {
            mLastKnownScroll = new LastKnownScroll(mClock.uptimeMillis(), y);
        }
        super.scrollByInternal(x, y);
    }

    /**
     * Start the animation once layout + inertial scroll is finished to avoid animations "fighting"
     * each other.
     */
    @Override
    protected void onOverScrolled(final int scrollX, final int scrollY, final boolean clampedX,
                                  final boolean clampedY) {
        // Only animate when actually overscrolling
        if (getScrollX() != scrollX) {
            // This override never applies scrollX or scrollY to the view, so only the posted
            // animation moves the children. Posting waits for the current layout and fling frame
            // to finish. X is checked first, and both branches do the same thing.
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    animateOverscroll(mOverscrollRange);
                }
            });
        } else if (getScrollY() != scrollY) {
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    animateOverscroll(mOverscrollRange);
                }
            });
        }
    }

    /**
     * Searches for the next focusable view, first inside the focused list item, then among the
     * list items, then among off-screen items through the layout manager, and finally through the
     * parent.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        // The layout manager gets the first chance to choose the next focus.
        View result = getOverscrollLayoutManager().onInterceptFocusSearch(focused, direction);
        if (result == null) {
            FocusFinder ff = FocusFinder.getInstance();
            View previouslyFocusedListItem = focused;
            if (focused instanceof ViewGroup) {
                // Search for a focusable inside the focused ViewGroup first.
                result = ff.findNextFocus((ViewGroup) focused, focused, direction);

                if (isInteriorFocusResultUseable(result, focused)) {
                    return result;
                }
            } else {
                // Get the nearest parent of focus that is also a parent to the list.
                ViewGroup container = (ViewGroup) focused.getParent();
                // Climbs to the direct child of this list. If focus is not inside the list, the
                // climb stops at the root and the interior search below is skipped.
                while (container.getParent() != this && container.getParent() != null) {
                    container = (ViewGroup) container.getParent();
                }

                if (container.getParent() == this) {
                    result = ff.findNextFocus(container, focused, direction);

                    if (isInteriorFocusResultUseable(result, focused)) {
                        return result;
                    }

                    // Continue the search from the list item that contains the focused view.
                    previouslyFocusedListItem = container;
                }
            }

            // Search from the containing list item, so the next item is found relative to the item
            // and not to a view inside it.
            result = ff.findNextFocus(this, previouslyFocusedListItem, direction);

            // Check that the found item is a neighbouring list item in the direction of focus
            if (shouldContinueFocusSearch(previouslyFocusedListItem, result, direction)) {
                // If we failed to get a result for a focus search in the expected direction,
                // check to see if there are off-screen child Views.
                eatRequestLayout();
                // Layout requests are held while the layout manager adds off-screen views. Passing
                // false means no layout is forced on resume.
                result = getOverscrollLayoutManager().onFocusSearchFailed(
                        previouslyFocusedListItem, direction, mRecycler, mState);
                resumeRequestLayout(false);
            }

            if (result == null) {
                // Nothing found in this list, ask the parent
                result = doStandardFocusSearch(previouslyFocusedListItem, direction);
            }
        }

        return result;
    }

    /**
     * Defines whether found focused is usable: it must exist, differ from the original focus, and
     * not simply be the list item that contains the original focus.
     */
    private boolean isInteriorFocusResultUseable(View result, View originalFocus) {
        // The last clause rejects a result that is the list item directly holding the original
        // focus.
        return result != null && result != originalFocus &&
                (originalFocus.getParent() != result || result.getParent() != this);
    }

    /**
     * @return whether we should try to find an off screen item to focus on based on the results of
     * findNextFocus.
     */
    private boolean shouldContinueFocusSearch(View previouslyFocusedView,
                                              View currentlyFocusedView, int direction) {
        return getAdapter() != null
                // No point if there is no adapter.
                && previouslyFocusedView.getParent() == this
                // The previous focus must be a list item.
                && (currentlyFocusedView == null
                // Nothing was found
                || currentlyFocusedView.getParent() != this
                // It is outside this list, or it didn't move in the expected direction from
                // earlier focus.
                || !focusMovedExpectedDirection(direction,
                getViewPositionDelta(currentlyFocusedView, previouslyFocusedView)));
    }

    /**
     * @return The adapter position difference between a pair of child views.
     */
    private int getViewPositionDelta(View a, View b) {
        // Example: a at position 5 and b at 4 gives 1.
        return this.getChildPosition(a) - this.getChildPosition(b);
    }

    /**
     * Gets a flag that indicates movement of the focus occurred in the expected direction
     *
     * @param direction The direction that focus was firstly moved (View constants)
     * @param deltaPosition The direction that the view actually moved
     * @return True if the focus moved in the right direction, false otherwise.
     */
    private boolean focusMovedExpectedDirection(int direction, int deltaPosition) {
        boolean moved = false;
        // Only moves to an adjacent item count. In a reversed layout the sign is flipped, so a
        // delta of -1 satisfies FOCUS_RIGHT or FOCUS_DOWN. The directional cases also require the
        // list to scroll along that axis.
        if (Math.abs(deltaPosition) == 1) {
            if (getOverscrollLayoutManager().getReverseLayout()) {
                deltaPosition = -deltaPosition;
            }
            switch (direction) {
                case FOCUS_LEFT:
                    moved = getOverscrollLayoutManager().canScrollHorizontally() && -1 == deltaPosition;
                    break;
                case FOCUS_RIGHT:
                    moved = getOverscrollLayoutManager().canScrollHorizontally() && 1 == deltaPosition;
                    break;
                case FOCUS_UP:
                    moved = getOverscrollLayoutManager().canScrollVertically() && -1 == deltaPosition;
                    break;
                case FOCUS_DOWN:
                    moved = getOverscrollLayoutManager().canScrollVertically() && 1 == deltaPosition;
                    break;
                case FOCUS_FORWARD:
                    moved = 1 == deltaPosition;
                    break;
                case FOCUS_BACKWARD:
                    moved = -1 == deltaPosition;
                    break;
            }
        }
        return moved;
    }

    /**
     * With no parent, the search falls back to this view's own hierarchy.
     */
    private View doStandardFocusSearch(View previouslyFocusedView, int direction) {
        if (getParent() == null) {
            return FocusFinder.getInstance().findNextFocus(this, previouslyFocusedView, direction);
        } else {
            return getParent().focusSearch(previouslyFocusedView, direction);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // ACTION_UP may reach either the intercept or the touch handler, so both update the flag.
        manageOverscrollForTouchEvent(e);
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        manageOverscrollForTouchEvent(e);
        return super.onTouchEvent(e);
    }

    /**
     * @return The last known scroll value, along with a timestamp representing the time it
     *     occurred.
     */
    public LastKnownScroll getLastKnownScroll() {
        return mLastKnownScroll;
    }

    /**
     * Performs the overscroll through the layout manager.
     *
     * @param overscrollRange The range available to overscroll in pixels.
     */
    private void animateOverscroll(final int overscrollRange) {
        getOverscrollLayoutManager().overscrollToOffset(getContext(), overscrollRange);
    }

    private OverscrollLinearLayoutManager getOverscrollLayoutManager() {
        return (OverscrollLinearLayoutManager) getLayoutManager();
    }

    /**
     * Decide whether or not the touch event allows overscrolling to happen on release.
     * @param motionEvent
     */
    private void manageOverscrollForTouchEvent(final MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Only a release with children present changes the flag. Other events leave the previous
        // value.
        if (action == MotionEvent.ACTION_UP && getChildCount() > 0) {
            View firstView = getChildAt(0);
            RecyclerView.ViewHolder viewHolder = getChildViewHolder(firstView);
            boolean viewAtListStart = false;
            // In a reversed layout the start item is the last adapter position.
            if (getOverscrollLayoutManager().getReverseLayout()) {
                viewAtListStart = viewHolder.getPosition() == (getAdapter().getItemCount() - 1);
            } else {
                viewAtListStart = viewHolder.getPosition() == 0;
            }

            View lastView = getChildAt(getChildCount() - 1);
            viewHolder = getChildViewHolder(lastView);
            boolean viewAtListEnd = false;
            if (getOverscrollLayoutManager().getReverseLayout()) {
                viewAtListEnd = viewHolder.getPosition() == 0;
            } else {
                viewAtListEnd = viewHolder.getPosition() == (getAdapter().getItemCount() - 1);
            }

            // Only the left and right edges are checked. A release with the start item flush left,
            // or the end item flush with getWidth(), disables the next release overscroll. Any
            // other release re-enables it.
            if (firstView.getLeft() == 0 && viewAtListStart) {
                // Do not run overscroll when the first item of the list is at the left edge.
                mOverscrollOnRelease = false;
            } else if (lastView.getRight() == getWidth() && viewAtListEnd) {
                // Do not run overscroll when the last item of the list is at the right edge.
                mOverscrollOnRelease = false;
            } else {
                mOverscrollOnRelease = true;
            }
        }
    }
}
