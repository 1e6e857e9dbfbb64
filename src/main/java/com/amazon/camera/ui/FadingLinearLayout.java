/*
 * A LinearLayout whose fadeIn and fadeOut are handed to a ViewFader wrapped around this view. The
 * FadableView visibility methods are met by View's own setVisibility and getVisibility.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FadingLinearLayout extends LinearLayout implements FadableView {

    private final ViewFader mFader;

    public FadingLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mFader = new ViewFader(this);
    }

    @Override
    public void fadeIn() {
        mFader.fadeIn();
    }

    @Override
    public void fadeOut() {
        mFader.fadeOut();
    }
}
