/*
 * Stand-in for it.sephiroth.android.library.widget.AdapterView, from a third-party horizontal list
 * library that no registry serves. Written from this project's callers only: the base of
 * AbsHListView and HListView, holding the first visible position, the item count, the selected
 * position and the listener told when the selection changes.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;

    /**
     * Told when the selected item changes: the item that loses the selection first, then the one
     * that gains it, or that nothing is selected any more.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);

        void onItemUnselected(AdapterView<?> parent, View view, int position, long id);
    }

    /** Adapter position of the first child. */
    protected int mFirstPosition = 0;
    /** Item count as of the adapter's last change notice. */
    protected int mItemCount = 0;
    protected int mSelectedPosition = INVALID_POSITION;

    private int mNotifiedPosition = INVALID_POSITION;
    private long mNotifiedId;
    private OnItemSelectedListener mOnItemSelectedListener;

    public AdapterView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract void setSelection(int position);

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public int getCount() {
        return mItemCount;
    }

    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    /**
     * Tells the listener about a selection that differs from the last one told.
     */
    protected void checkSelectionChanged() {
        final int position = mSelectedPosition;
        if (position == mNotifiedPosition) {
            return;
        }
        final int oldPosition = mNotifiedPosition;
        final long oldId = mNotifiedId;
        mNotifiedPosition = position;
        mNotifiedId = (position == INVALID_POSITION) ? 0 : getAdapter().getItemId(position);
        if (mOnItemSelectedListener == null) {
            return;
        }
        if (oldPosition != INVALID_POSITION) {
            mOnItemSelectedListener.onItemUnselected(this, getChildAt(oldPosition - mFirstPosition),
                    oldPosition, oldId);
        }
        if (position == INVALID_POSITION) {
            mOnItemSelectedListener.onNothingSelected(this);
        } else {
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), position, mNotifiedId);
        }
    }
}
