package com.amazon.camera;

/**
 * A no-op implementation of {@link FirstRunDelegate}.
 */
public class NoOpFirstRunDelegate implements FirstRunDelegate {

    /**
     * default constructor
     */
    public NoOpFirstRunDelegate() {
        // default constructor
    }

    @Override
    public void displayNextCameraDisclosureWindow() {
        // do nothing
    }

    @Override
    public boolean onKeyEvent() {
        // do nothing
        return false;
    }

    @Override
    public void disableFirstRunBurst() {
        // do nothing
    }

    @Override
    public void disableFirstRunShutter() {
        // do nothing
    }

    @Override
    public void disableFirstRunHdrAdorner() {
        // do nothing
    }

    @Override
    public void disableFirstRunHdrRecommended() {
        // do nothing
    }

    @Override
    public void initializeFirstRunHdrAdorners() {
        // do nothing
    }

    @Override
    public void setFirstRunHdrAdornerVisibility(int visibility) {
        // do nothing

    }

    @Override
    public void setFirstRunHdrRecommendedVisiblity(int visibility) {
        // do nothing
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // do nothing
    }

}
