package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An {@link ImageView} with two looks: full opacity while enabled, dimmed while disabled. The
 * dimming (the filter) can be turned off for views that keep their look when disabled.
 */
public class TwoStateImageView extends ImageView {
    /** Alpha of the image while the view is disabled and the filter is on. */
    private static final int DISABLED_ALPHA = 0x66;
    private static final int ENABLED_ALPHA = 0xFF;

    private boolean mFilterEnabled = true;

    public TwoStateImageView(Context context) {
        this(context, null);
    }

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateFilter();
    }

    /**
     * @param enable {@code true} to dim the image while the view is disabled
     */
    public void enableFilter(boolean enable) {
        mFilterEnabled = enable;
        updateFilter();
    }

    private void updateFilter() {
        setImageAlpha((mFilterEnabled && !isEnabled()) ? DISABLED_ALPHA : ENABLED_ALPHA);
    }
}
