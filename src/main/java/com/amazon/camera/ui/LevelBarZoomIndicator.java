package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.camera.common.R;

import java.util.ArrayList;

/**
 * This class provides a zoom indicator in the style of a level bar to display the current zoom
 * level to the user.
 */
public class LevelBarZoomIndicator extends AbstractZoomIndicator {
    /**
     * 204 of 255 is 80% opacity, matching the label.
     */
    private final int BACKGROUND_ALPHA = 204; // 80%
    private final int mMinZoomRatio = 100; // 1x in
    // zoom ratio
    private final int mMinZoomLevelBarWidth = 2;
    private final RelativeLayout mZoomLevelBarController;
    private final ArrayList<TextView> mZoomValueTextViews = new ArrayList<TextView>();
    private final int mMaxZoomRatio; // Max zoom ratio of current preview
    private final int mMaxZoomLevelBarWidth; // dimension specified in dimens.xml
    private final int mZoomValueReachedColor; // color for zoom value reached
    private final int mZoomValueUnreachedColor; // color for zoom value unreached

    /**
     * Create the instance of LevelBarZoomIndicator.
     * 
     * @param context the context of current app.
     * @param attrs the attribute specified in layout file.
     */
    public LevelBarZoomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.zoom_indicator, this, true);

        mZoomLevelBarController = (RelativeLayout)this.findViewById(R.id.zoom_level_bar_controller);
        // The order of these adds sets the index used in setZoomRatio: the label at index i stands
        // for (i+1)x.
        mZoomValueTextViews.add((TextView)this.findViewById(R.id.zoom_1x_text_view)); // zoom value of 1x for index 0
        mZoomValueTextViews.add((TextView)this.findViewById(R.id.zoom_2x_text_view)); // zoom value of 2x for index 1
        mZoomValueTextViews.add((TextView)this.findViewById(R.id.zoom_3x_text_view)); // zoom value of 3x for index 2
        mZoomValueTextViews.add((TextView)this.findViewById(R.id.zoom_4x_text_view)); // zoom value of 4x for index 3

        mMaxZoomRatio = context.getResources().getInteger(R.integer.rfc_max_zoom_ratio); // Max zoom ratio of current preview
        mMaxZoomLevelBarWidth = context.getResources().getDimensionPixelSize(R.dimen.zoom_level_bar_width);
        mZoomValueReachedColor = context.getResources().getColor(R.color.zoom_text_color_reached);
        mZoomValueUnreachedColor = context.getResources().getColor(R.color.zoom_text_color_unreached);

        // set background and alpha
        Drawable backgroundDrawable =
                context.getResources().getDrawable(R.drawable.burstbox_camera_amazon);
        backgroundDrawable.setAlpha(BACKGROUND_ALPHA);
        setBackground(backgroundDrawable);
    }

    /**
     * Maps zoomRatio linearly from mMinZoomRatio (100, meaning 1x) to mMaxZoomRatio onto a bar
     * width from 2 px to mMaxZoomLevelBarWidth. For example, with a max ratio of 400 and a width
     * of 200 px, a ratio of 250 gives 2 + 198 * 150 / 300 = 101 px. The cast truncates toward
     * zero.
     */
    @Override
    public void setZoomRatio(int zoomRatio) {
        // Set the zoom bar
        mZoomLevelBarController.getLayoutParams().width =
                (int)(mMinZoomLevelBarWidth
                        + (mMaxZoomLevelBarWidth - mMinZoomLevelBarWidth)
                        * (1.0 * (zoomRatio - mMinZoomRatio) / (mMaxZoomRatio - mMinZoomRatio)));
        // Assigning the width field of the existing LayoutParams does not by itself trigger a new
        // layout pass.
        mZoomLevelBarController.requestLayout();

        // Set the zoom value text
        int indexZoomValueReached = zoomRatio / 100;
        // zoomRatio / 100 counts the whole zoom steps reached. A ratio of 250 gives 2, so the 1x
        // and 2x labels get the reached color and the 3x and 4x labels get the unreached color.
        for (int i = 0; i < mZoomValueTextViews.size(); i++) {
            if (i < indexZoomValueReached) {
                mZoomValueTextViews.get(i).setTextColor(mZoomValueReachedColor);
            } else {
                mZoomValueTextViews.get(i).setTextColor(mZoomValueUnreachedColor);
            }
        }
    }
}
