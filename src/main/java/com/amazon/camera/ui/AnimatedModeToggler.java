/*
 * Plays a frame-animation transition between the still and video mode icons on a rotatable image
 * view. Each animate call loads the AnimationDrawable for its direction, sets it as the image and
 * starts it. A new toggle therefore replaces whatever transition was showing.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import com.amazon.camera.common.R;

/**
 * {@link AnimatedModeToggler} is a subclass of {@link RotateImageView} which
 * implements methods needed for Still/Video toggling animations.
 */

public class AnimatedModeToggler extends RotateImageView implements ModeToggleInterface {

    public AnimatedModeToggler(final Context context) {
        this(context, null);
    }

    public AnimatedModeToggler(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void animateToggleToVideo() {
        // The cast requires this resource to be an animation-list; any other drawable type throws
        // ClassCastException here.
        final AnimationDrawable transition = (AnimationDrawable) getResources().getDrawable(
                R.anim.anim_toggle_to_video);
        setAndStartAnimation(transition);
    }

    @Override
    public void animateToggleToCamera() {
        final AnimationDrawable transition = (AnimationDrawable) getResources().getDrawable(
                R.anim.anim_toggle_to_camera);
        setAndStartAnimation(transition);
    }

    /**
     * A null transition leaves the current image untouched and starts nothing.
     */
    private void setAndStartAnimation(final AnimationDrawable transition) {
        if (transition != null) {
            setImageDrawable(transition);
            transition.start();
        }
    }

}
