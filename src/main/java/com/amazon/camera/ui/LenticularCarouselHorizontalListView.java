package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal list of the lenticular preview frames. It tells a listener whenever a scroll runs
 * into one of the list's ends.
 */
public class LenticularCarouselHorizontalListView extends AmazonStyledHListView {

    /**
     * Listener for overscrolls of this list.
     */
    public interface OnOverscrollListener extends com.amazon.camera.ui.listview.OnOverscrollListener {
    }

    private com.amazon.camera.ui.listview.OnOverscrollListener mOverscrollListener;

    public LenticularCarouselHorizontalListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Allow the parent to register a listener for overscrolling. */
    public void setOnOverscrollListener(final com.amazon.camera.ui.listview.OnOverscrollListener listener) {
        mOverscrollListener = listener;
    }

    @Override
    protected void onOverScrolled(final int scrollX, final int scrollY, final boolean clampedX,
            final boolean clampedY) {
        // The listener is optional. When set, it is told of every overscroll before the default
        // handling runs.
        if (mOverscrollListener != null) {
            mOverscrollListener.onOverscroll();
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
