package com.amazon.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.camera.ui.Rotatable;

/**
 * Android layout class for a portrait/landscape flippable Fragment holder.
 *
 */
public class PortraitLandscapeFlippableContainerLayout extends FlippableFragmentContainerLayout {

    /**
     * See {@link android.view.View#View(android.content.Context)}
     * android documentation
     */
    public PortraitLandscapeFlippableContainerLayout(Context context, int[] rotatableChildIds, int flippableId) {
        super(context, rotatableChildIds, flippableId);
    }

    /**
     * See {@link android.view.View#View(android.content.Context, android.util.AttributeSet)}
     * android documentation
     */
    public PortraitLandscapeFlippableContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(final int appOrientationDegrees, final boolean animation) {
        // If there's no flippable container, behave like a regular container
        if (mFlippableContainer == null) {
            // With no flippable container, every child gets the raw angle, just as in
            // FragmentContainerLayout.
            for (Rotatable rotatableChild : mRotatableChildren) {
                rotatableChild.setOrientation(appOrientationDegrees, animation);
            }

            return;
        }

        final int appOrientation;
        final int componentOrientation;
        // The container counter-rotates the side angles (90→270, 270→90), leaving components at 0.
        // At 180 both sides take 180. Any other angle is treated as 0.
        switch (appOrientationDegrees) {
            case 90:
                appOrientation = 270;
                componentOrientation = 0;
                break;

            case 180:
                appOrientation = 180;
                componentOrientation = 180;
                break;

            case 270:
                appOrientation = 90;
                componentOrientation = 0;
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
        // the container otherwise.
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

        // Orient all children in this layout
        for (Rotatable rotatableChild : mRotatableChildren) {
            // Children are rotated before the container is flipped.
            rotatableChild.setOrientation(componentOrientation, animateComponents);
        }
        // The three-argument setOrientation inherited from the parent reaches this method when
        // onlyRotateChildren is false.
        mFlippableContainer.setOrientation(appOrientation, animateApp);
    }
}
