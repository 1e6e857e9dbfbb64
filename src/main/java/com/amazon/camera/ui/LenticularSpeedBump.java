/*
 * A layout container that adds nothing beyond attribute inflation; dismissing it has no effect.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LenticularSpeedBump extends FrameLayout {

    public LenticularSpeedBump(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false on every call and changes no state.
     */
    public boolean dismissSpeedBump() {
        // Do nothing.
        return false;
    }
}
