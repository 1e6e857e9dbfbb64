package com.amazon.camera.ui;

import android.view.View;

/**
 * Shows or hides the letterboxing views for the application, both at the same time.
 */
public class LetterboxManager {
    private View mLetterBoxTop;
    private View mLetterBoxBottom;

    /**
     * Initialize the Letterbox Manager with the views to use for Letterboxing.
     */
    public void initialize(View letterboxTop, View letterboxBottom) {
        mLetterBoxTop = letterboxTop;
        mLetterBoxBottom = letterboxBottom;
    }

    /**
     * Use this to show the letterboxing
     */
    public void showLetterbox() {
        setLetterboxVisibility(View.VISIBLE);
    }

    /**
     * Use this to hide the letterboxing
     */
    public void hideLetterbox() {
        // GONE rather than INVISIBLE, so hidden bars also give up their layout space.
        setLetterboxVisibility(View.GONE);
    }

    private void setLetterboxVisibility(int visibility) {
        // The null checks let show and hide run before initialize, or with only one view, without
        // failing.
        if (mLetterBoxTop != null) {
            mLetterBoxTop.setVisibility(visibility);
        }
        if (mLetterBoxBottom != null) {
            mLetterBoxBottom.setVisibility(visibility);
        }
    }
}
