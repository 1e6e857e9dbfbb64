package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Subclassed {@link ImageView} which starts an {@link android.graphics.drawable.AnimationDrawable}
 * once it is made visible. This is necessary because in Android,
 * animations are only properly started when {@link android.graphics.drawable.Drawable#setVisible(boolean, boolean)}
 * is called with 'restart' being true,
 * {@link ImageView#setBackground(android.graphics.drawable.Drawable)} does not call this method.
 */
public class AnimatedBackgroundImageView extends ImageView {

    public AnimatedBackgroundImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedBackgroundImageView(final Context context) {
        super(context);
    }

    @Override
    public void setBackground(final Drawable background) {
        super.setBackground(background);

        // explicitly set the drawable as 'visible' which will start its animation
        final Drawable currentBackground = getBackground();
        // Uses the installed background rather than the argument. Null or non-animated backgrounds
        // are left as they are, and restart=true starts the animation from its first frame.
        if (currentBackground instanceof AnimationDrawable) {
            ((AnimationDrawable) currentBackground).setVisible(true, true);
        }
    }
}
