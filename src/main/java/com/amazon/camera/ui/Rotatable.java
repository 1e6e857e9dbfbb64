package com.amazon.camera.ui;

/**
 * Components implementing this interface are able to control their own
 * orientation.
 */
public interface Rotatable {
    /**
     * @param orientation
     *           the orientation uses degrees in {@link OrientationEventListener}
     * @param animation
     *          {@code true} to animate the transition
     */
    void setOrientation(int orientation, boolean animation);
}
