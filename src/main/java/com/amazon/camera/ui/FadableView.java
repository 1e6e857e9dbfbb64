package com.amazon.camera.ui;

/**
 * A view that supports fading in and out using an animation rather than
 * altering the {@link android.view.View#setVisibility(int)}.
 */
public interface FadableView {

    /**
     * Fades in (alters view's alpha) to display the view.
     */
    public void fadeIn();

    /**
     * Fades out (alters view's alpha) to hide the view.
     */
    public void fadeOut();

    /**
     * Sets view's visibility.
     * @param visibility visibility number.
     */
    public void setVisibility(int visibility);

    /**
     * @return current visibility of the view.
     */
    public int getVisibility();
}
