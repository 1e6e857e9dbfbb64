/*
 * Draws a three-by-three grid over the preview as two horizontal and two vertical lines.
 * onSizeChanged works out the column and row spacing whenever the view is resized, and onDraw
 * places lines at multiples of that spacing. Row spacing is based on a fixed height of 960 unless
 * full-screen preview is on, in which case the view's real height is used.
 * setExperimentalFullScreenPreview recomputes the spacing straight away.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.camera.common.R;

/**
 * Displays grid lines over the preview.
 *
 */
public class GridLines extends View {
    private static final int MARGIN = 0;
    private static final boolean SQUARE_GRID = false;
    private static final int NUM_COLUMNS = 3;

    private Paint mLinePaint = new Paint();
    private int mSxy;
    private int mOffetX;
    private int mOffetY;
    private int mSpacingY;
    private int mSpacingX;

    public boolean mExperimentalFullScreenPreview;

    public GridLines(final Context context,final AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(getResources().getColor(R.color.grid_lines));
        mLinePaint.setStrokeWidth(2f);
        mLinePaint.setStyle(Paint.Style.STROKE);

        mExperimentalFullScreenPreview = false;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        int y = mSpacingY;
        int x = mSpacingX;

        // Draws NUM_COLUMNS - 1 inner lines in each direction. For example, a width of 1080 and
        // the fixed height of 960 give spacings of 360 and 320, so lines fall at x = 360 and 720
        // and at y = 320 and 640.
        for (int i = 0; i < NUM_COLUMNS - 1; ++ i) {
            canvas.drawLine(getLeft(), y, getRight(), y, mLinePaint);
            canvas.drawLine(x, getTop(), x , getBottom(), mLinePaint);
            y += mSpacingY;
            x += mSpacingX;
        }
    }

    @Override
    protected void onSizeChanged(final int width, final int height,
            final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        /* Fixed height of 960 unless the full-screen preview is used */
        int heightForSpacing = 960;
        if (mExperimentalFullScreenPreview) {
            heightForSpacing = height;
        }

        // Integer division drops any remainder, so the last column or row can be slightly larger
        // than the others.
        mSpacingX = (width + MARGIN) / NUM_COLUMNS;
        mSpacingY = (heightForSpacing + MARGIN) / NUM_COLUMNS;

        mSxy = (mSpacingX < mSpacingY) ? mSpacingX : mSpacingY;
        mOffetX = (width - mSxy * NUM_COLUMNS) / 2;
        mOffetY = (heightForSpacing - mSxy * NUM_COLUMNS) / 2;
    }

    /**
     * Sets whether or not the preview is being shown in full-screen (experimental) mode.
     * @param fsp Whether or not full-screen mode is being used.
     */
    public void setExperimentalFullScreenPreview(final boolean fsp) {
        mExperimentalFullScreenPreview = fsp;
        // Passes the current size as both the new and the old size, so the spacing is recomputed
        // without waiting for a resize.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }
}
