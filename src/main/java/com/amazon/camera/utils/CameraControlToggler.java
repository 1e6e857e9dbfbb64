package com.amazon.camera.utils;

import android.view.View;

import java.util.List;

public final class CameraControlToggler {

    private final List<View> mViews;

    public CameraControlToggler(List<View> views) {
        this.mViews = views;
    }

    /** Enable or disable all camera controls at the same time. */
    public void toggleControls(boolean enabled) {
        // Null entries are skipped. Focusability follows the enabled flag, so disabled controls
        // cannot take focus.
        for (View view : mViews) {
            if(view != null) {
                view.setEnabled(enabled);
                view.setFocusable(enabled);
            }
        }
    }
}
