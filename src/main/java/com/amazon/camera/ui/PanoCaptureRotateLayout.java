/*
 * A RotateLayout that freezes its orientation while a capture is flagged as running.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

public class PanoCaptureRotateLayout extends RotateLayout {

    private boolean mIsCapturing = false;

    public PanoCaptureRotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCapturing(boolean isCapturing) {
        mIsCapturing = isCapturing;
    }

    public boolean getIsCapturing() {
        return mIsCapturing;
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        // Orientation changes arriving during capture are dropped, not queued; after
        // setIsCapturing(false) the layout keeps its old rotation until the next setOrientation
        // call.
        if (mIsCapturing) {
            /* Do nothing during capture */
        } else {
            super.setOrientation(orientation, animation);
        }
    }
}
