package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.amazon.camera.common.R;

/**
 * Progress baseline for panorama capture that also draws a border, colored
 * differently on tracking errors.
 */
public class BorderPanoCapProgressBaseline extends PanoCapProgressBaseline {
    /** Paint used to draw the border. */
    private Paint mBorderColor;

    public BorderPanoCapProgressBaseline(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final Resources resources = context.getResources();
        // Init an empty border color.
        mBorderColor = new Paint();
        // Set the border color and thickness.
        mBorderColor.setStyle(Paint.Style.STROKE);
        // STROKE draws only the outline, leaving the progress underneath visible.
        mBorderColor.setStrokeWidth(resources
                .getDimension(R.dimen.pano_capture_progress_baseline_border_width));
        mBorderColor.setColor(resources
                .getColor(R.color.pano_capture_progress_baseline_border_color));
    }

    @Override
    public void setHasTrackingError(final boolean hasError) {
        final int colorId = hasError ? R.color.pano_capture_progress_tracking_error
                : R.color.pano_capture_progress_baseline_border_color;
        // Only the paint changes here; the border shows the new color at the next draw.
        mBorderColor.setColor(getContext().getResources().getColor(colorId));
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        // The border is drawn after the base content so it stays on top.
        super.onDraw(canvas);
        // Draw border
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mBorderColor);
    }
}
