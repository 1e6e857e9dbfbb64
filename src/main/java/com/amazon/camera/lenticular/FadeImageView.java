/*
 * ImageView that shows its first non-null bitmap directly and cross-fades each later, different
 * bitmap over the previous one. mThumbs holds the previous image in slot 0 and the current one in
 * slot 1, and a new two-layer TransitionDrawable is built from them each time.
 */
package com.amazon.camera.lenticular;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view which fades in subsequent images.
 */
public class FadeImageView extends ImageView {
    /**
     * Fade length in milliseconds, passed to startTransition; a change applies from the next
     * bitmap on.
     */
    private int mTransitionDuration = 500;
    private BitmapDrawable[] mThumbs;

    public FadeImageView(Context context) {
        super(context);
    }

    public FadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap, or one whose pixels match the current one under sameAs, is ignored, so
        // repeating a frame does not restart the fade.
        if (bitmap != null
            && (mThumbs == null || !bitmap.sameAs(mThumbs[1].getBitmap()))) {
            if (mThumbs == null) {
                mThumbs = new BitmapDrawable[2];
                mThumbs[1] = getBitmapDrawble(bitmap);
                setImageDrawable(mThumbs[1]);
            } else {
                // The current image moves to layer 0, because TransitionDrawable fades from layer
                // 0 to layer 1.
                mThumbs[0] = mThumbs[1];
                mThumbs[1] = getBitmapDrawble(bitmap);
                TransitionDrawable transition = new TransitionDrawable(mThumbs);
                setImageDrawable(transition);
                transition.startTransition(mTransitionDuration);
            }
        }
    }

    public void setTransitionDuration(int transitionDuration) {
        mTransitionDuration = transitionDuration;
    }

    /**
     * Protected, so a subclass can change how each bitmap is wrapped before it is shown or faded.
     */
    protected BitmapDrawable getBitmapDrawble(Bitmap bitmap) {
        return new BitmapDrawable(getContext().getResources(), bitmap);
    }
}
