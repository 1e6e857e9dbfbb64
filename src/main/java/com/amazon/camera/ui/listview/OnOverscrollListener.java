package com.amazon.camera.ui.listview;

/**
 * Interface to implement on listeners wanting to know when a list view has
 * been overscrolled.
 */
public interface OnOverscrollListener {
    /**
     * Called when an overscroll is detected.
     */
    public void onOverscroll();
}
