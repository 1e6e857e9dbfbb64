package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.camera.common.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

/**
 * Horizontal list view that draws a focused background under the selected
 * item while the list itself has focus.
 */
public abstract class AmazonStyledHListView extends HListView {

    public AmazonStyledHListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Losing focus clears the selected item's background; gaining focus paints the focused
        // background under the item that is already selected.
        this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                // Do not draw a selector background color under items
                // when this ListView is not focused.
                if (AmazonStyledHListView.this.getSelectedView() != null) {
                    AmazonStyledHListView.this.getSelectedView().setBackground(hasFocus
                            ? AmazonStyledHListView.this.getContext().getResources()
                                    .getDrawable(R.drawable.bg_focused)
                            : null);
                }
            }
        });

        this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                // Paint the focused background only while the list itself has focus, so an
                // unfocused list never shows a selector under its items.
                if ((view != null) && AmazonStyledHListView.this.isFocused()) {
                    // Set a "selector" background color under the new item
                    final Drawable selectedimage = AmazonStyledHListView.this.getContext()
                            .getResources().getDrawable(R.drawable.bg_focused);
                    view.setBackground(selectedimage);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }

            @Override
            public void onItemUnselected(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // Do not draw a selector background color under the previous
                // item
                if (view != null) {
                    // Clearing the previous item keeps at most one item showing the focused
                    // background.
                    view.setBackground(null);
                }
            }
        });

        this.setItemsCanFocus(true);
    }
}
