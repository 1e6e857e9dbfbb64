/*
 * Contract for views that animate a toggle between video and camera modes.
 */
package com.amazon.camera.ui;

public interface ModeToggleInterface {

    public abstract void animateToggleToVideo();

    public abstract void animateToggleToCamera();

}
