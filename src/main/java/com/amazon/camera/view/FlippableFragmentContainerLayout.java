package com.amazon.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.camera.common.R;
import com.amazon.camera.ui.Rotatable;

/**
 * Superclass for a flippable Android layout.
 *
 */
public class FlippableFragmentContainerLayout extends FragmentContainerLayout {

    /**
     * The app angle last given to the flippable container. In this class it is always 0 or 180.
     */
    protected int mPreviousAppOrientation;

    protected Rotatable mFlippableContainer;

    private final int mFlippableContainerId;
    /**
     * Defaults to false when the attribute is absent.
     */
    private boolean mIsOnlyChildFlippable;

    /**
     * See {@link FragmentContainerLayout#FragmentContainerLayout(android.content.Context, int[])}
     * android documentation
     */
    FlippableFragmentContainerLayout(Context context, int[] rotatableChildIds, int flippableContainerId) {
        // Package-private. The flippable id is taken as given, and the only-child flag stays
        // false.
        super(context, rotatableChildIds);
        mFlippableContainerId = flippableContainerId;
    }

    /**
     * See {@link android.view.View#View(android.content.Context, android.util.AttributeSet)}
     * android documentation
     */
    public FlippableFragmentContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default flippable container id
        mFlippableContainerId = R.id.app_flippable_root;

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlippableFragmentContainerLayout);

        final int attrCount = attributes.getIndexCount();
        for (int i = 0; i < attrCount; ++i) {
            final int attrId = attributes.getIndex(i);
            // FlippableFragmentContainerLayout_isOnlyChildFlippable is the "only child is
            // flippable" attribute
            if (attrId == R.styleable.FlippableFragmentContainerLayout_isOnlyChildFlippable) {
                mIsOnlyChildFlippable = attributes.getBoolean(attrId, false);
                // We got all the info we need we can safely exit
                break;
            }
        }
        attributes.recycle();
    }

    /**
     * Called once this View is inflated, done to correct the arrays of children to rotate. Call
     * super if you override.
     */
    @Override
    public void onFinishInflate() {
        // Must run first so the superclass builds mRotatableChildren before any rotation.
        super.onFinishInflate();

        final View fccRoot;
        if (mIsOnlyChildFlippable) {
            // Takes the first child whatever its id. With no children this is null.
            fccRoot = this.getChildAt(0);
        } else {
            fccRoot = this.findViewById(mFlippableContainerId);
        }
        // A missing or non-Rotatable root leaves mFlippableContainer null, so setOrientation falls
        // back to the superclass.
        if ((fccRoot != null) && (fccRoot instanceof Rotatable)) {
            mFlippableContainer = (Rotatable)fccRoot;
        }
    }

    @Override
    public void setOrientation(int appOrientation, boolean animation, boolean onlyRotateChildren) {
        if (onlyRotateChildren) {
            // Children get the angle relative to the current app angle, as the two-argument form
            // gives them, for example 90 - 0 = 90, which may be negative. mPreviousAppOrientation
            // is not updated.
            super.setOrientation(appOrientation - mPreviousAppOrientation, animation);
        } else {
            // This is a virtual call, so a subclass override of the two-argument method runs here.
            setOrientation(appOrientation, animation);
        }
    }

    /**
     * Change the orientation of this Rotatable.
     *
     * @param appOrientationDegrees The orientation of this app for which components will be
     *                              oriented in reference to, in degrees
     * @param animation Set to animate if applicable, and supported by implementing class
     */
    @Override
    public void setOrientation(final int appOrientationDegrees, final boolean animation) {
        if (mFlippableContainer == null) {
            // Revert to superclass rotation policy
            super.setOrientation(appOrientationDegrees, animation);
            return;
        }

        // Calculate amount to rotate app and components
        final int appOrientation;
        final int componentOrientation;
        // Only 0 or 180 reach the container; components make up the rest. For 270 that is 180 +
        // 90. Any other angle is treated as 0.
        switch (appOrientationDegrees) {
            case 90:
                appOrientation = 0;
                componentOrientation = 90;
                break;

            case 180:
                appOrientation = 180;
                componentOrientation = 0;
                break;

            case 270:
                appOrientation = 180;
                componentOrientation = 90;
                break;

            case 0:
            default:
                appOrientation = 0;
                componentOrientation = 0;
                break;
        }

        final int previousAppOrientation;
        // The read and swap are done together so concurrent callers each see a distinct previous
        // value.
        synchronized (this) {
            previousAppOrientation = mPreviousAppOrientation;
            mPreviousAppOrientation = appOrientation;
        }

        // When animating, exactly one side animates: the components if the app angle is unchanged,
        // the container if it flips.
        final boolean animateComponents =
                // Only animate rotation if we want to animate; otherwise, don't
                (animation &&
                        // Only animate components if we're not also rotating the app
                        (previousAppOrientation == appOrientation));
        final boolean animateApp =
                // Only animate rotation if we want to animate; otherwise, don't
                (animation &&
                        // Only animate app if we're not also rotating the components
                        (previousAppOrientation != appOrientation));

        // Components are rotated before the container is flipped.
        super.setOrientation(componentOrientation, animateComponents);
        mFlippableContainer.setOrientation(appOrientation, animateApp);
    }
}
