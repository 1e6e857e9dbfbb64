/*
 * Sizes an ImageView to the zoom level bar width and height read from dimension resources,
 * ignoring what the parent layout offers.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amazon.camera.common.R;

/**
 * An ImageView that always measures itself to the zoom level bar
 * dimensions defined in the resources.
 */
public class ZoomLevelBarImageView extends ImageView {
    int mDesiredWidth;
    int mDesiredHeight;
    
    public ZoomLevelBarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Both sizes are converted from dimension resources to whole pixels once, at construction.
        mDesiredWidth =
            context.getResources().getDimensionPixelSize(R.dimen.zoom_level_bar_width);
        mDesiredHeight =
            context.getResources().getDimensionPixelSize(R.dimen.zoom_level_bar_height);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides the size that super.onMeasure just computed, so the measure specs never affect
        // the final size.
        setMeasuredDimension(mDesiredWidth, mDesiredHeight);
    }
}
