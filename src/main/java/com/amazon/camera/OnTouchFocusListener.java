package com.amazon.camera;

/**
 * Receives a tap on the preview that asks the camera to focus there.
 */
public interface OnTouchFocusListener {

    /**
     * @param x horizontal position of the tap in the preview
     * @param y vertical position of the tap in the preview
     * @return whether the tap started a focus
     */
    boolean onTouchFocus(int x, int y);
}
