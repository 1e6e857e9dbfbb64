package com.amazon.camera.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Fades one view in and out. Each new fade cancels the previous one, so only the latest
 * animation's end state is applied.
 */
public class ViewFader {
    /**
     * The duration of a full fade from alpha 0 to alpha 1 (or back).
     */
    private static final int MAX_FADE_ANIMATION_DURATION = 200; // ms

    private final View mFadingView;
    private ObjectAnimator mLatestAnimator;

    /**
     * Interface definition for classes that wish to receive callbacks from fade animations
     */
    public interface FadeAnimationListener {
        /**
         * Triggered when the fade in or fade out animation begins
         */
        public abstract void onFadeStart();

        /**
         * Triggered when the fade in or fade out animation ends
         */
        public abstract void onFadeEnd();
    }

    public ViewFader(View fadingView) {
        this.mFadingView = fadingView;
    }

    /**
     * Set the {@link View} in fadingView to fade in. If the view is at alpha 1 and has visibility
     * View.VISIBLE, this will immediately return without animating.
     */
    public void fadeIn() {
        // Skipped only when the view is both opaque and VISIBLE. An INVISIBLE or GONE view still
        // fades in, even at alpha 1.
        if (mFadingView.getAlpha() != 1.0f || mFadingView.getVisibility() != View.VISIBLE) {
            AlphaAnimatorListener alphaAnimatorListener = new AlphaAnimatorListener(mFadingView,
                    View.VISIBLE);
            // A hidden view starts from 0, not from its stored alpha, because a completed fade out
            // leaves it GONE at alpha 1.
            float startAlpha = 0.0f;
            if (mFadingView.getVisibility() == View.VISIBLE) {
                startAlpha = mFadingView.getAlpha();
            }
            fadeToAlpha(startAlpha, 1.0f, alphaAnimatorListener);
        }
    }

    /**
     * Set the {@link View} in fadingView to fade out. If the view is at alpha 0 or has visibility
     * View.GONE, this will immediately return without animating.
     */
    public void fadeOut() {
        // An INVISIBLE view with nonzero alpha still fades out; the start callback makes it
        // VISIBLE first.
        if (mFadingView.getAlpha() != 0.0f && mFadingView.getVisibility() != View.GONE) {
            AlphaAnimatorListener alphaAnimatorListener = new AlphaAnimatorListener(mFadingView,
                    View.GONE);
            fadeToAlpha(mFadingView.getAlpha(), 0.0f, alphaAnimatorListener);
        }
    }

    private void fadeToAlpha(float startAlpha, float endAlpha, Animator.AnimatorListener listener) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mFadingView, View.ALPHA, startAlpha,
                endAlpha);
        alphaAnimator.setInterpolator(new LinearInterpolator());

        int duration = getAlphaAnimationDuration(startAlpha, endAlpha);
        alphaAnimator.setDuration(duration);
        alphaAnimator.addListener(listener);

        // The old animator is cancelled after the new one starts. Its listener then skips its end
        // state, so it cannot override this fade.
        alphaAnimator.start();

        if (null != mLatestAnimator) {
            mLatestAnimator.cancel();
        }

        mLatestAnimator = alphaAnimator;
    }

    /**
     * Scale the duration for the animation based on the delta in alpha required.
     * @param startAlpha the starting alpha of the view
     * @param endAlpha the ending alpha of the view
     */
    private int getAlphaAnimationDuration(float startAlpha, float endAlpha) {
       // A full fade takes 200 ms. For example, 0.25 to 1.0 gives round(200 * 0.75) = 150 ms, and
       // equal alphas give 0.
       return Math.round(MAX_FADE_ANIMATION_DURATION * Math.abs(endAlpha - startAlpha));
    }

    private static class AlphaAnimatorListener implements Animator.AnimatorListener {
        private final View mFadingView;
        private final int mTargetVisibility;
        private boolean mCancelled = false;

        public AlphaAnimatorListener(View targetView, int newVisibility) {
            mFadingView = targetView;
            mTargetVisibility = newVisibility;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Forces visibility so the fade can be seen in both directions.
            mFadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Android calls onAnimationEnd after a cancel too; the flag keeps a superseded fade
            // from applying its end state. Alpha goes back to 1 so the view holds no leftover
            // transparency.
            if (!mCancelled) {
                mFadingView.setAlpha(1.0f);
                mFadingView.setVisibility(mTargetVisibility);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mCancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // no-op
        }
    }
}
