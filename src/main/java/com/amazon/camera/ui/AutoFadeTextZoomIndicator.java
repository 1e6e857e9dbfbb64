package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.camera.common.R;

/**
 * A Zoom Indicator that fades out after being visible for some time
 */
public class AutoFadeTextZoomIndicator extends TextZoomIndicator {

    /**
     * Length in milliseconds to leave the indicator visible
     * before fading out.
     */
    private static final int VISIBLE_DURATION = 2000; // ms

    private final Animation mFadeOutAnimation;

    public AutoFadeTextZoomIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mFadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        // The start offset holds the indicator fully visible for 2000 ms before the fade runs. The
        // end listener then sets it GONE.
        mFadeOutAnimation.setStartOffset(VISIBLE_DURATION);
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                if (animation.hasEnded()) {
                    setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setZoomRatio(final int zoomRatio) {
        super.setZoomRatio(zoomRatio);
        // Ensure view is visible and has reset animation
        // Restarts the delayed fade on every zoom change, so the 2000 ms visible period counts
        // from the latest change.
        clearAnimation();
        setVisibility(View.VISIBLE);
        startAnimation(mFadeOutAnimation);
    }
}
