/*
 * Blinks a view with one reusable alpha animation and hides the view when the blinking finishes,
 * unless the blinking was cleared first.
 */
package com.amazon.camera.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * This class is used to trigger a flash animation on a view
 * 
 */
public class FlashAnimationHandler implements Animation.AnimationListener {


    private final static int DEFAULT_FLASH_DURATION = 500;
    private final static int DEFAULT_FLASH_TIMES = 3;
    /**
     * Runs from 0.1 to 1.0 over 500 ms and repeats 3 more times in reverse. The four passes (up,
     * down, up, down) take about two seconds and end at 0.1.
     */
    private final AlphaAnimation mFlashAnimation = new AlphaAnimation(0.1f, 1.0f);
    private boolean     mNeedToHide = true;
    View                mAnimatedView;
    
    public FlashAnimationHandler(View animatedView) {
        mAnimatedView = animatedView;
        mFlashAnimation.setDuration(DEFAULT_FLASH_DURATION);
        mFlashAnimation.setRepeatCount(DEFAULT_FLASH_TIMES);
        mFlashAnimation.setRepeatMode(Animation.REVERSE);
        mFlashAnimation.setAnimationListener(this);
    }
    
    /**
     * Start the blinking animation
     */
    public void playAnimation() {
        mNeedToHide = true;
        mAnimatedView.startAnimation(mFlashAnimation);
    }
    
    /**
     * Clear the blinking animation and restore the original state.
     */
    public void clearAnimation() {
        // The flag is cleared before the animation, so any end callback that follows leaves the
        // view visible; playAnimation sets it again.
        mNeedToHide = false;
        mAnimatedView.clearAnimation();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mNeedToHide) {
            mAnimatedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }
}
