/*
 * Stand-in for it.sephiroth.android.library.widget.AbsHListView, from a third-party horizontal list
 * library that no registry serves. Written from this project's callers only: a list that shows a
 * ListAdapter's items left to right, keeps only the visible ones as children (recycling their
 * views by view type), scrolls by touch drag and fling or smoothly to a position, reports its
 * scroll state and position to an OnScrollListener, and tells onOverScrolled when a scroll runs
 * into an end.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Shows a ListAdapter's items left to right, and scrolls them by touch drag, fling or a timed
 * smooth scroll that all end in scrollContentBy. That method shifts the children, adds items
 * coming into sight from views recycled by view type, pulls the content back at either end and
 * drops children that left sight. ScrollRunner advances flings and smooth scrolls one animation
 * frame at a time, stops at an end, and reports the scroll state to the OnScrollListener. Layout
 * starts from a requested position, from where the first child stands, or from the left padding.
 * The touch code starts a drag only past the touch slop.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    /**
     * Told when the list scrolls and when its scroll state changes.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private static final int DEFAULT_SMOOTH_SCROLL_DURATION = 250;

    protected ListAdapter mAdapter;
    /** Horizontal space between two items. */
    protected int mDividerWidth;
    /** A position (and its offset from the left padding) to lay out at the next layout. */
    protected int mSpecificPosition = INVALID_POSITION;
    protected int mSpecificOffset;
    /** The left padding as of the last measure (0 before it). */
    protected int mListPaddingLeft;

    private boolean mDataChanged;
    private final SparseArray<ArrayList<View>> mScrapViews = new SparseArray<ArrayList<View>>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    private Drawable mSelector;
    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastMotionX;
    private boolean mDragging;
    private final ScrollRunner mScrollRunner = new ScrollRunner();

    public AbsHListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mScrollRunner.stop();
        recycleAllChildren();
        mScrapViews.clear();
        mAdapter = adapter;
        mFirstPosition = 0;
        mSelectedPosition = INVALID_POSITION;
        mItemCount = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            mItemCount = adapter.getCount();
        }
        setFocusable(mItemCount > 0);
        requestLayout();
    }

    private void onDataChanged() {
        mDataChanged = true;
        mItemCount = mAdapter.getCount();
        if (mSelectedPosition >= mItemCount) {
            mSelectedPosition = mItemCount - 1;
        }
        setFocusable(mItemCount > 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(mSelectedPosition - mFirstPosition);
    }

    public void setSelector(final int resID) {
        setSelector(getContext().getDrawable(resID));
    }

    public void setSelector(final Drawable selector) {
        mSelector = selector;
        invalidate();
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        mOnScrollListener = listener;
        invokeOnItemScrollListener();
    }

    protected void invokeOnItemScrollListener() {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), mItemCount);
        }
    }

    private void setScrollState(final int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    // ----- measure and layout -----

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if ((widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) && mItemCount > 0) {
            // Without an exact size, the first item gives it.
            final boolean scrap = getChildCount() == 0;
            final View child = scrap ? obtainView(0) : getChildAt(0);
            measureItem(child, widthMeasureSpec, heightMeasureSpec);
            final int childWidth = child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            final int childHeight = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                width = childWidth;
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                height = (heightMode == MeasureSpec.AT_MOST) ? Math.min(height, childHeight) : childHeight;
            }
            if (scrap) {
                recycle(child);
            }
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = getPaddingTop() + getPaddingBottom();
        }
        mListPaddingLeft = getPaddingLeft();
        setMeasuredDimension(width, height);
    }

    private void measureItem(final View child, final int widthMeasureSpec, final int heightMeasureSpec) {
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        final int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                getPaddingTop() + getPaddingBottom(), lp.height);
        final int childWidthSpec;
        if (lp.width >= 0) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec)
                    - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        } else {
            childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void measureItem(final View child) {
        measureItem(child, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        layoutChildren();
        invokeOnItemScrollListener();
        checkSelectionChanged();
    }

    /**
     * Lays the visible items out left to right: from the specific position if one was asked for,
     * else from where the first child stands, binding the children again if the data changed.
     */
    protected void layoutChildren() {
        if (mAdapter == null || mItemCount == 0) {
            recycleAllChildren();
            mFirstPosition = 0;
            mSpecificPosition = INVALID_POSITION;
            mDataChanged = false;
            invalidate();
            return;
        }
        final int left;
        if (mSpecificPosition != INVALID_POSITION) {
            recycleAllChildren();
            mFirstPosition = Math.min(mSpecificPosition, mItemCount - 1);
            left = mListPaddingLeft + mSpecificOffset;
            mSpecificPosition = INVALID_POSITION;
        } else if (getChildCount() == 0 || mFirstPosition >= mItemCount) {
            recycleAllChildren();
            mFirstPosition = Math.min(mFirstPosition, mItemCount - 1);
            left = getPaddingLeft();
        } else {
            left = getChildAt(0).getLeft();
            rebindChildren();
        }
        int x = left;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            layoutItem(child, x);
            x = child.getRight() + mDividerWidth;
        }
        fillRight(mFirstPosition + getChildCount(), x);
        if (getChildCount() > 0) {
            fillLeft(mFirstPosition - 1, getChildAt(0).getLeft() - mDividerWidth);
            clampToEnds();
            removeHiddenChildren();
        }
        mDataChanged = false;
        invalidate();
    }

    /** After a data change each child is bound again to its position's item; all are measured. */
    private void rebindChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            final int position = mFirstPosition + i;
            View child = getChildAt(i);
            if (position >= mItemCount) {
                while (getChildCount() > i) {
                    final View last = getChildAt(getChildCount() - 1);
                    removeViewInLayout(last);
                    recycle(last);
                }
                break;
            }
            if (mDataChanged) {
                final int type = mAdapter.getItemViewType(position);
                final View convertView = (type >= 0 && viewTypeOf(child) == type) ? child : takeScrap(type);
                final View view = mAdapter.getView(position, convertView, this);
                if (view != convertView && convertView != null && convertView != child) {
                    putScrap(convertView, type);
                }
                if (view != child) {
                    removeViewInLayout(child);
                    recycle(child);
                    addViewInLayout(view, i, itemParams(view, type), true);
                    child = view;
                } else {
                    itemParams(child, type);
                }
            }
            measureItem(child);
        }
    }

    private void layoutItem(final View child, final int left) {
        final int top = getPaddingTop();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    private View addItem(final int position, final int index) {
        final View child = obtainView(position);
        addViewInLayout(child, index, child.getLayoutParams(), true);
        measureItem(child);
        return child;
    }

    private void fillRight(int position, int left) {
        final int end = getWidth() - (getClipToPadding() ? getPaddingRight() : 0);
        while (left < end && position < mItemCount) {
            final View child = addItem(position, -1);
            layoutItem(child, left);
            left = child.getRight() + mDividerWidth;
            position++;
        }
    }

    private void fillLeft(int position, int right) {
        final int start = getClipToPadding() ? getPaddingLeft() : 0;
        while (right > start && position >= 0) {
            final View child = addItem(position, 0);
            layoutItem(child, right - child.getMeasuredWidth());
            right = child.getLeft() - mDividerWidth;
            mFirstPosition = position;
            position--;
        }
    }

    /**
     * Moves the items back so that the first one does not start right of the left padding and the
     * last one does not end left of the right padding (the first wins when all fit).
     * @return the correction made, 0 when none was needed
     */
    private int clampToEnds() {
        int correction = 0;
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        final int end = getWidth() - getPaddingRight();
        final int lastRight = getChildAt(count - 1).getRight();
        if (mFirstPosition + count == mItemCount && lastRight < end) {
            int shift = end - lastRight;
            if (mFirstPosition == 0) {
                shift = Math.min(shift, Math.max(0, getPaddingLeft() - getChildAt(0).getLeft()));
            }
            if (shift > 0) {
                offsetChildren(shift);
                correction += shift;
                fillLeft(mFirstPosition - 1, getChildAt(0).getLeft() - mDividerWidth);
            }
        }
        final int firstLeft = getChildAt(0).getLeft();
        if (mFirstPosition == 0 && firstLeft > getPaddingLeft()) {
            final int shift = getPaddingLeft() - firstLeft;
            offsetChildren(shift);
            correction += shift;
            count = getChildCount();
            fillRight(mFirstPosition + count, getChildAt(count - 1).getRight() + mDividerWidth);
        }
        return correction;
    }

    private void removeHiddenChildren() {
        final int start = getClipToPadding() ? getPaddingLeft() : 0;
        final int end = getWidth() - (getClipToPadding() ? getPaddingRight() : 0);
        while (getChildCount() > 1 && getChildAt(0).getRight() <= start) {
            final View child = getChildAt(0);
            removeViewInLayout(child);
            recycle(child);
            mFirstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= end) {
            final View child = getChildAt(getChildCount() - 1);
            removeViewInLayout(child);
            recycle(child);
        }
    }

    private void offsetChildren(final int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
    }

    /**
     * Moves the content dx pixels to the right (left when negative), adding the items that come
     * into sight and recycling those that leave it.
     * @return the part of dx taken back at an end, 0 when the whole move was made
     */
    protected int scrollContentBy(final int dx) {
        if (getChildCount() == 0) {
            return -dx;
        }
        offsetChildren(dx);
        final int count = getChildCount();
        fillRight(mFirstPosition + count, getChildAt(count - 1).getRight() + mDividerWidth);
        fillLeft(mFirstPosition - 1, getChildAt(0).getLeft() - mDividerWidth);
        final int correction = clampToEnds();
        removeHiddenChildren();
        invalidate();
        invokeOnItemScrollListener();
        return correction;
    }

    // ----- recycling -----

    private static class ItemParams extends ViewGroup.LayoutParams {
        int viewType;

        ItemParams(final ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private ItemParams itemParams(final View view, final int type) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final ItemParams params;
        if (lp instanceof ItemParams) {
            params = (ItemParams) lp;
        } else {
            params = new ItemParams(lp != null ? lp : new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setLayoutParams(params);
        }
        params.viewType = type;
        return params;
    }

    private static int viewTypeOf(final View view) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        return (lp instanceof ItemParams) ? ((ItemParams) lp).viewType : -1;
    }

    /** The view for a position, made by the adapter from a recycled view of its type if any. */
    private View obtainView(final int position) {
        final int type = mAdapter.getItemViewType(position);
        final View scrap = takeScrap(type);
        final View view = mAdapter.getView(position, scrap, this);
        if (scrap != null && view != scrap) {
            putScrap(scrap, type);
        }
        itemParams(view, type);
        return view;
    }

    private View takeScrap(final int type) {
        final ArrayList<View> views = (type >= 0) ? mScrapViews.get(type) : null;
        return (views == null || views.isEmpty()) ? null : views.remove(views.size() - 1);
    }

    private void putScrap(final View view, final int type) {
        if (type < 0) {
            return;
        }
        ArrayList<View> views = mScrapViews.get(type);
        if (views == null) {
            views = new ArrayList<View>();
            mScrapViews.put(type, views);
        }
        views.add(view);
    }

    private void recycle(final View view) {
        putScrap(view, viewTypeOf(view));
    }

    private void recycleAllChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            recycle(getChildAt(i));
        }
        removeAllViewsInLayout();
    }

    // ----- drawing -----

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        final View selected = getSelectedView();
        // The selector is drawn only while the list has focus outside touch mode, because this
        // stub keeps no pressed or tapped item to show it for in touch mode.
        if (mSelector != null && selected != null && hasFocus() && !isInTouchMode()) {
            mSelector.setBounds(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    // ----- smooth scrolling -----

    public void smoothScrollToPosition(final int position) {
        if (mAdapter == null || position < 0 || position >= mItemCount || getChildCount() == 0) {
            return;
        }
        final View child = getChildAt(position - mFirstPosition);
        if (position < mFirstPosition || (child != null && child.getLeft() < getPaddingLeft())) {
            mScrollRunner.start(position, 0, false, DEFAULT_SMOOTH_SCROLL_DURATION);
        } else if (child == null || child.getRight() > getWidth() - getPaddingRight()) {
            mScrollRunner.start(position, 0, true, DEFAULT_SMOOTH_SCROLL_DURATION);
        }
    }

    public void smoothScrollToPositionFromLeft(final int position, final int offset) {
        smoothScrollToPositionFromLeft(position, offset, DEFAULT_SMOOTH_SCROLL_DURATION);
    }

    /**
     * Scrolls in about duration milliseconds until the item at position stands offset pixels right
     * of the left padding, or as near as the ends allow.
     */
    public void smoothScrollToPositionFromLeft(final int position, final int offset, final int duration) {
        if (mAdapter == null || position < 0 || position >= mItemCount || getChildCount() == 0) {
            return;
        }
        mScrollRunner.start(position, offset, false, duration);
    }

    /**
     * Runs a fling, or a smooth scroll towards a target item, one animation frame at a time.
     */
    private class ScrollRunner implements Runnable {
        private final OverScroller mScroller = new OverScroller(getContext());
        private int mLastX;
        private boolean mFling;
        private int mTargetPosition = INVALID_POSITION;
        private int mTargetOffset;
        private boolean mTargetAtRight;
        private long mEndTime;

        void fling(final int velocity) {
            stop();
            mFling = true;
            mLastX = 0;
            mScroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            setScrollState(OnScrollListener.SCROLL_STATE_FLING);
            postOnAnimation(this);
        }

        void start(final int position, final int offset, final boolean atRight, final int duration) {
            stop();
            mTargetPosition = position;
            mTargetOffset = offset;
            mTargetAtRight = atRight;
            mEndTime = System.currentTimeMillis() + duration;
            final View target = getChildAt(position - mFirstPosition);
            if (target != null && distanceTo(target) == 0) {
                mTargetPosition = INVALID_POSITION;
                return;
            }
            aim(duration);
            setScrollState(OnScrollListener.SCROLL_STATE_FLING);
            postOnAnimation(this);
        }

        boolean isRunning() {
            return !mScroller.isFinished();
        }

        void stop() {
            removeCallbacks(this);
            mScroller.abortAnimation();
            mTargetPosition = INVALID_POSITION;
            mFling = false;
        }

        /** Pixels the content must move for the visible target to stand where it is wanted. */
        private int distanceTo(final View target) {
            if (mTargetAtRight) {
                return (getWidth() - getPaddingRight()) - target.getRight();
            }
            return (mListPaddingLeft + mTargetOffset) - target.getLeft();
        }

        /**
         * Starts the scroller towards the target: exactly when it is in sight (and then it needs no
         * more aiming), else by the mean item width.
         */
        private void aim(final int duration) {
            int distance;
            final View target = getChildAt(mTargetPosition - mFirstPosition);
            if (target != null) {
                distance = distanceTo(target);
                mTargetPosition = INVALID_POSITION;
            } else {
                final int count = getChildCount();
                final View first = getChildAt(0);
                final View last = getChildAt(count - 1);
                final int itemWidth = Math.max(1, (last.getRight() - first.getLeft() + mDividerWidth) / count);
                final int estimatedLeft = (mTargetPosition < mFirstPosition)
                        ? first.getLeft() - (mFirstPosition - mTargetPosition) * itemWidth
                        : last.getLeft() + (mTargetPosition - (mFirstPosition + count - 1)) * itemWidth;
                distance = mTargetAtRight
                        ? (getWidth() - getPaddingRight()) - (estimatedLeft + itemWidth - mDividerWidth)
                        : (mListPaddingLeft + mTargetOffset) - estimatedLeft;
                if (distance == 0) {
                    // An offset that keeps the target out of sight: this is as near as it gets.
                    mTargetPosition = INVALID_POSITION;
                }
            }
            mLastX = 0;
            mScroller.startScroll(0, 0, distance, 0, Math.max(duration, 1));
        }

        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            final int x = mScroller.getCurrX();
            final int correction = scrollContentBy(x - mLastX);
            mLastX = x;
            if (correction != 0) {
                if (mFling) {
                    overScrollBy(correction, 0, getScrollX(), 0, 0, 0, 0, 0, false);
                }
                more = false;
            } else if (mTargetPosition != INVALID_POSITION
                    && (!more || getChildAt(mTargetPosition - mFirstPosition) != null)) {
                aim((int) Math.max(mEndTime - System.currentTimeMillis(), 1));
                more = true;
            }
            if (more) {
                postOnAnimation(this);
            } else {
                mScroller.abortAnimation();
                mTargetPosition = INVALID_POSITION;
                mFling = false;
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mScrollRunner.isRunning()) {
            mScrollRunner.stop();
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    // ----- touch -----

    private void trackVelocity(final MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void startDrag(final float x) {
        mDragging = true;
        mLastMotionX = x;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    private void endTouch(final boolean fling) {
        int velocity = 0;
        if (fling && mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            velocity = (int) mVelocityTracker.getXVelocity();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        if (mDragging) {
            mDragging = false;
            if (Math.abs(velocity) > mMinimumVelocity && getChildCount() > 0) {
                mScrollRunner.fling(velocity);
            } else {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    }

    /** A press stops a running scroll and holds the list; it starts a drag past the touch slop. */
    private boolean onDown(final MotionEvent ev) {
        mDownX = ev.getX();
        mLastMotionX = mDownX;
        mDragging = false;
        if (mScrollRunner.isRunning()) {
            mScrollRunner.stop();
            startDrag(mDownX);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return onDown(ev);
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                startDrag(ev.getX());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            endTouch(false);
            break;
        default:
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (!isEnabled()) {
            return isClickable() || isLongClickable();
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // onInterceptTouchEvent has already seen this press.
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                startDrag(ev.getX());
            }
            if (mDragging) {
                final int dx = (int) (ev.getX() - mLastMotionX);
                mLastMotionX += dx;
                final int correction = scrollContentBy(dx);
                if (correction != 0) {
                    overScrollBy(correction, 0, getScrollX(), 0, 0, 0, 0, 0, true);
                }
            }
            break;
        // Lifting the finger only ends a drag or starts a fling. This stub has no tap or
        // long-press handling, so touch never clicks, presses or selects an item here. The
        // library's list, like Android's AbsListView, performs an item click on a tap.
        case MotionEvent.ACTION_UP:
            endTouch(true);
            break;
        case MotionEvent.ACTION_CANCEL:
            endTouch(false);
            break;
        default:
            break;
        }
        return true;
    }
}
