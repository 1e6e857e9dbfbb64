package com.amazon.missioncontrol.poc.ui.filmstrip.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;

/**
 * Basic implementation of a view and state animator to be used with Filmstrip views
 *
 */
public abstract class BasicFilmstripAnimator {
    /**
     * Subclasses read the view and metrics in their end hooks. State runs pending (play called),
     * then playing (onAnimationStart), then both false after the end or a reset.
     */
    protected final View mFilmstripView;
    private final Animation mAnimation;
    protected final MissionControlMetrics mMetrics;
    private boolean mIsPlaying = false;
    private boolean mIsPending = false;

    /**
     * Constructor to build filmstrip animator
     *
     * @param filmstrip Filmstrip view to be animated
     * @param metrics Metric manager to track when animations end
     * @param animationRes Resource id for the animation desired
     */
    public BasicFilmstripAnimator(View filmstrip, MissionControlMetrics metrics, int animationRes) {
        mFilmstripView = filmstrip;
        mMetrics = metrics;
        // Loaded once and reused, so each play restarts this same Animation instance.
        mAnimation = AnimationUtils.loadAnimation(filmstrip.getContext(), animationRes);
    }

    /**
     * Starts an animation on the filmstrip view
     */
    public synchronized void play() {
        // the listener is set again on every play
        mAnimation.setAnimationListener(new FilmstripAnimationListener());

        // changing our state has to happen here because the start of the animation doesn't happen right away
        mIsPending = true;

        // start the animation
        mFilmstripView.startAnimation(mAnimation);
    }

    /**
     * Determines whether the animator has been called and its animation is actively playing on a view
     *
     * @return whether the animation resource has been called and is actively running
     */
    public synchronized boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Determines whether the animator has been called but its animation is not playing on a view yet
     *
     * @return whether the animation resource has been called but is not active yet
     */
    public synchronized boolean isPending() {
        return mIsPending;
    }

    /**
     * Resets the animator to its default state
     */
    public synchronized void reset() {
        // Clears both flags, so the animator reads as idle even if a start callback never arrived.
        mAnimation.reset();
        mIsPlaying = false;
        mIsPending = false;
    }

    protected synchronized void onFilmstripAnimationStart() {
        mIsPlaying = true;
        mIsPending = false;
    }

    protected synchronized void onFilmstripAnimationEnd() {
        mIsPlaying = false;
        // Detaches the finished animation from the view before the state reset.
        mFilmstripView.clearAnimation();
        reset();
    }

    /**
     * Forwards start and end to the overridable hooks, which is how subclasses act when an
     * animation finishes. Repeats are ignored.
     */
    private class FilmstripAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            onFilmstripAnimationStart();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onFilmstripAnimationEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
