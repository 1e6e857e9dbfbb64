package com.amazon.camera.ui;

import android.graphics.Rect;

/**
 * An interface which controls the focus overlay.
 */
public interface FocusIndicator {

    /* Tells the indicator that the AF/AE scanning has started. The indicator shall be
     * invisible previously.
     */
    public void showStart();

    /* Tells the indicator that the AF/AE is in a scanning state. */
    public void showMetering();

    /* Tells the indicator that the AF/AE has succeeded. */
    public void showSuccess(boolean timeout);

    /* 
     * Tells the indicator that the AF/AE has succeeded, and isLocking 
     * indicates whether the focus is being locked.
     */
    public void showSuccess(boolean timeout, boolean isLocking);

    /* Tells the indicator that the AF/AE has failed. */
    public void showFail(boolean timeout);

    /* Tells the indicator that it is being held. */
    public void showHeld();

    /* Tells the indicator that the operation is completed. */
    public void clear();

    /**
     * Set the focus region specified in activity. 
     * @param x center x position
     * @param y center y position
     * @param width width of the region
     * @param height height of the region
     */
    public void setFocusRegion(int x, int y , int width , int height);

    /**
     * Set the focus region to default after rotate or reset.
     * 
     * @param resetX
     * @param resetY
     * @param imageSize
     */
    public void resetFocusRegion(int resetX, int resetY, int imageSize);

    /**
     * Returns the current focus region. An implementation without one, such as FaceView, returns
     * an empty Rect and throws from the two setters above.
     */
    public Rect getFocusRegion();

    // Enable/disable async accessibility announcements
    public void setShouldAnnounceForAccessibility(boolean shouldAnnouceForAccessibility);
}
