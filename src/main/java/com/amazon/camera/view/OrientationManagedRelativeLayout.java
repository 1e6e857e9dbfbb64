package com.amazon.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Abstract superclass for a view that should be shown/hidden based on orientation of the device.
 *
 */
public abstract class OrientationManagedRelativeLayout extends RelativeLayout implements OrientationManagedView {

    /**
     * See {@link android.view.View#View(android.content.Context)}
     * android documentation
     */
    protected OrientationManagedRelativeLayout(Context context) {
        // These constructors only forward to RelativeLayout. Concrete subclasses must implement
        // setShouldBeVisible from OrientationManagedView, since this abstract class does not.
        super(context);
    }

    /**
     * See {@link android.view.View#View(android.content.Context, android.util.AttributeSet)}
     * android documentation
     */
    protected OrientationManagedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * See {@link android.view.View#View(android.content.Context, android.util.AttributeSet, int)}
     * android documentation
     */
    protected OrientationManagedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
