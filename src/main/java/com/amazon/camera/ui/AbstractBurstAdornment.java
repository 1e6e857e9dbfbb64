package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amazon.camera.common.R;
import com.amazon.camera.model.PhotoModel;

/**
 * Abstract class to show and animate burst photo capture UI.
 */
public abstract class AbstractBurstAdornment extends RotateLayout implements PhotoModel.BurstImageCapturedListener {

    protected final View mAdornmentLayout;

    protected final TextView mBurstCounter;

    /**
     * Written by the burst callbacks and read through isCounting(). Volatile, so a write on one
     * thread is visible to readers on another.
     */
    private volatile boolean mIsCounting;

    public AbstractBurstAdornment(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout a child of this view. It must come
        // before the findViewById calls below, which search this view's children.
        LayoutInflater.from(context).inflate(R.layout.burst_adorner, this, true);
        mAdornmentLayout = findViewById(R.id.burst_adorner_layout);
        mBurstCounter = (TextView) findViewById(R.id.burst_capture_counter);
    }

    /**
     * Clears the adornment's animations.
     */
    protected void clearAnimations() {
        // Clears the inner layout's animation and this rotating container's own animation; the two
        // are separate.
        mAdornmentLayout.clearAnimation();
        clearAnimation();
    }

    /**
     * Returns whether the burst capture hasn't ended.
     * 
     * @return {@code true} if it hasn't ended, {@code false} otherwise.
     */
    protected boolean isCounting() {
        return mIsCounting;
    }

    public void onBurstCaptureInitiated() {
        mIsCounting = true;
    }

    public void onBurstCaptureEnded(final int orientation) {
        mIsCounting = false;
    }

}
