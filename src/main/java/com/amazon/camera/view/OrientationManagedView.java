package com.amazon.camera.view;

/**
 * Interface for a view that should be shown/hidden based on orientation of the device.
 *
 */
public interface OrientationManagedView {

    /**
     * Signal to the OrientationManagedRelativeLayout that it should be visible or invisible. It will fade in
     * or fade out to conform to this new visibility state.
     * The given boolean is what determines the static visibility of this view given the current
     * assumed orientation of the user. The view may use this value to control how often
     * it receives OrientationData updates.
     *
     * @param shouldBeVisible  True if this view should be visible, false otherwise.
     */
    void setShouldBeVisible(boolean shouldBeVisible);
}
