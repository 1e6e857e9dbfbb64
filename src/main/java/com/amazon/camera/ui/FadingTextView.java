package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that supports fading in and out using an animation rather than
 * altering the {@link android.view.View#setVisibility(int)}.
 */
public class FadingTextView extends TextView implements FadableView {

    private final ViewFader mFader;

    public FadingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Fading is delegated to a ViewFader bound to this view.
        mFader = new ViewFader(this);
    }

    /**
     * setVisibility and getVisibility from FadableView are met by the inherited View methods, so
     * only fading needs implementing.
     */
    @Override
    public void fadeIn() {
        mFader.fadeIn();
    }

    @Override
    public void fadeOut() {
        mFader.fadeOut();
    }
}
