package com.amazon.camera;

import com.amazon.camera.ui.Rotatable;

/**
 * The implementation of this interface is responsible for overseeing the first run user experience
 * for this activity.
 */
public interface FirstRunDelegate extends Rotatable {

    /**
     * Tells the delegate to take any action it wishes in order to eat the key event.
     */
    public boolean onKeyEvent();

    /**
     * Notifies the delegate that the user has taken a picture.
     */
    public void disableFirstRunShutter();

    /**
     * Notifies the delegate that the user has selected Hdr mode.
     */
    public void disableFirstRunHdrAdorner();

    /** Notifies the delegate that a picture is about to be taken in HDR mode. */
    public void disableFirstRunHdrRecommended();

    /** Notifies the delegate that a picture is about to be taken in first run burst mode. */
    public void disableFirstRunBurst();

    /** Tells the delegate to initialize HDR adorners. */
    public void initializeFirstRunHdrAdorners();

    /**
     * The visibility of the HDR adorner set up by initializeFirstRunHdrAdorners.
     */
    public void setFirstRunHdrAdornerVisibility(int visibility);

    /**
     * The visibility of the HDR-recommended hint, disabled through disableFirstRunHdrRecommended.
     */
    public void setFirstRunHdrRecommendedVisiblity(int visibility);

    /**
     * Shows the next disclosure window in sequence.
     */
    public void displayNextCameraDisclosureWindow();

}
