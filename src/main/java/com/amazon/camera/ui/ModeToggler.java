/*
 * A RotateImageView that satisfies ModeToggleInterface with animation methods that perform no
 * work; the one-argument constructor forwards to the two-argument one with null attributes.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ModeToggler extends RotateImageView implements ModeToggleInterface {

    public ModeToggler(final Context context) {
        this(context, null);
    }

    public ModeToggler(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void animateToggleToVideo() {

    }

    @Override
    public void animateToggleToCamera() {

    }
}
