/*
 * A RelativeLayout that passes each new orientation to its Rotatable children and moves itself
 * down by a configured amount while sideways, optionally fading out and back in around the change.
 * The amount comes from the topMarginDelta attribute and is read only by the two-argument
 * constructor. The other constructors leave it at zero, so no shift happens.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.camera.Util;
import com.amazon.camera.common.R;

public class FadeInAndOutChromeIconLayout extends RelativeLayout implements Rotatable {
    private int mOrientation;

    private float mTopMarginTranslationMarginChangeY =0;
    /**
     * Records whether the delta is currently added to the top margin, so it is added only once and
     * removed only once.
     */
    private boolean mHasRelocated = false;
    public FadeInAndOutChromeIconLayout(Context context) {
        super(context);
    }

    public FadeInAndOutChromeIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ChromeIconLayout);

        // getIndexCount covers only attributes set in the XML, so an absent topMarginDelta keeps
        // the default of zero.
        for(int i = 0; i < attributes.getIndexCount(); i++) {
            int attr = attributes.getIndex(i);
            switch(attr) {
            // ChromeIconLayout_topMarginDelta is the first attribute of the ChromeIconLayout
            // styleable.
            // top margin translation attribute of ChromeIconLayout
            case R.styleable.ChromeIconLayout_topMarginDelta:
                mTopMarginTranslationMarginChangeY = attributes.getDimension(attr, 0);
                break;
            default:
                //do nothing
                break;
            }
        }
        attributes.recycle();
    }

    public FadeInAndOutChromeIconLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        if (mOrientation == orientation)
            return;

        mOrientation = orientation;
        synchronized (this) {
            boolean visible = getVisibility() == View.VISIBLE;
            if (animation && visible) {
                Util.fadeOut(this);
            }

            for (int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                // Children turn without animating; when animating, the whole layout's fade covers
                // them.
                if (child instanceof Rotatable)
                    ((Rotatable) child).setOrientation(orientation, false);
            }

            if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

                // Example with a delta of 20 and a margin of 10: 90 moves the margin to 30, a
                // later 270 keeps 30 because the flag is already set, and 0 or 180 brings it back
                // to 10. The int cast drops any fractional part.
                if (orientation % 180 == 0 && mHasRelocated) { //natural orientation
                    mHasRelocated = false;
                    params.topMargin = (int)(params.topMargin - mTopMarginTranslationMarginChangeY);
                } else if (orientation % 180 == 90 && !mHasRelocated) { //rotated orientation
                    mHasRelocated = true;
                    params.topMargin = (int)(params.topMargin + mTopMarginTranslationMarginChangeY);
                }
                setLayoutParams(params);
            }

            if (animation && visible) {
                Util.fadeIn(FadeInAndOutChromeIconLayout.this);
            }
        }
    }
}
