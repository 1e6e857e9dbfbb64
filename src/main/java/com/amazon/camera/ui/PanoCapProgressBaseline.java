/*
 * Abstract RelativeLayout base for a panorama progress baseline; each subclass decides how a
 * tracking error is shown through setHasTrackingError.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class PanoCapProgressBaseline extends RelativeLayout {

    public PanoCapProgressBaseline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setHasTrackingError(boolean hasError);
}
