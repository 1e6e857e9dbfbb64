/*
 * Stand-in for it.sephiroth.android.library.widget.HListView, from a third-party horizontal list
 * library that no registry serves. Written from this project's callers only: the concrete
 * horizontal list. It reads the space between items from the layout (the app's
 * R.styleable.HListView, dividerWidth), lays out at a chosen position, and moves its selection
 * with the left and right keys while it has focus.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.amazon.camera.R;

public class HListView extends AbsHListView {

    public HListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HListView);
        mDividerWidth = a.getDimensionPixelSize(R.styleable.HListView_dividerWidth, 0);
        a.recycle();
    }

    /**
     * With true, the items' own views may take focus (after the list); with false they never do.
     */
    public void setItemsCanFocus(final boolean itemsCanFocus) {
        setDescendantFocusability(itemsCanFocus ? FOCUS_BEFORE_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void setSelection(final int position) {
        setSelectionFromLeft(position, 0);
    }

    /**
     * At the next layout, the item at position stands x pixels right of the left padding (as of
     * the last measure), or as near as the ends allow. Out of touch mode it is also selected.
     */
    public void setSelectionFromLeft(final int position, final int x) {
        if (mAdapter == null || position < 0 || position >= mItemCount) {
            return;
        }
        if (!isInTouchMode()) {
            mSelectedPosition = position;
        }
        mSpecificPosition = position;
        mSpecificOffset = x;
        requestLayout();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final int step;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            step = -1;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            step = 1;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        final int next = (mSelectedPosition == INVALID_POSITION) ? mFirstPosition : mSelectedPosition + step;
        if (mAdapter == null || next < 0 || next >= mItemCount) {
            return false;
        }
        mSelectedPosition = next;
        smoothScrollToPosition(next);
        checkSelectionChanged();
        invalidate();
        return true;
    }
}
