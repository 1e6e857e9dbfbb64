package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that holds one child and turns it counter-clockwise by the orientation, so that the
 * child stays upright when the device rotates. At 90 and 270 degrees the child is measured with
 * width and height swapped, and the layout takes the turned size.
 */
public class RotateLayout extends ViewGroup implements Rotatable {
    /** The one child that is turned; the first child added. */
    protected View mChild;

    /** The orientation in degrees, [0, 359]. */
    private int mOrientation;

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mChild == null) {
            mChild = child;
            // Turn about the child's top-left corner; onLayout moves it back into place.
            mChild.setPivotX(0);
            mChild.setPivotY(0);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == mChild) {
            mChild = getChildCount() > 0 ? getChildAt(0) : null;
        }
    }

    private boolean isSideways() {
        return mOrientation == 90 || mOrientation == 270;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mChild == null || mChild.getVisibility() == GONE) {
            setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
            return;
        }
        int w;
        int h;
        if (isSideways()) {
            measureChild(mChild, heightSpec, widthSpec);
            w = mChild.getMeasuredHeight();
            h = mChild.getMeasuredWidth();
        } else {
            measureChild(mChild, widthSpec, heightSpec);
            w = mChild.getMeasuredWidth();
            h = mChild.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mChild == null) {
            return;
        }
        final int childWidth = mChild.getMeasuredWidth();
        final int childHeight = mChild.getMeasuredHeight();
        mChild.layout(0, 0, childWidth, childHeight);

        // Turning about (0, 0) moves the child out of the layout; translate it back.
        mChild.setRotation(-mOrientation);
        switch (mOrientation) {
            case 90:
                mChild.setTranslationX(0);
                mChild.setTranslationY(childWidth);
                break;
            case 180:
                mChild.setTranslationX(childWidth);
                mChild.setTranslationY(childHeight);
                break;
            case 270:
                mChild.setTranslationX(childHeight);
                mChild.setTranslationY(0);
                break;
            default:
                mChild.setTranslationX(0);
                mChild.setTranslationY(0);
                break;
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * @param orientation the orientation in degrees, as given by an OrientationEventListener
     * @param animation unused: the child takes the new orientation at the next layout
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        orientation = ((orientation % 360) + 360) % 360;
        if (mOrientation == orientation) {
            return;
        }
        mOrientation = orientation;
        requestLayout();
    }
}
