package com.amazon.missioncontrol.poc.ui.filmstrip.animation;

import android.view.View;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;

/**
 * Implementation of {@link BasicFilmstripAnimator} to be used to show the built in horizontal
 * filmstrip list view
 *
 */
public class FilmstripShowAnimator extends BasicFilmstripAnimator {

    /**
     * Constructor to build filmstrip animator
     *
     * @param filmstrip View to be animated
     * @param metrics Metric manager to track when the show animation ends
     */
    public FilmstripShowAnimator(View filmstrip, MissionControlMetrics metrics) {
        // Uses the default slide-in animation.
        super(filmstrip, metrics, R.anim.horizontal_carousel_slide_in);
    }

    @Override
    public synchronized void play() {
        // The view must be visible before starting. A GONE view is not drawn, so the animation and
        // its start callback would not run and pending would stay true.
        mFilmstripView.setVisibility(View.VISIBLE);
        super.play();
    }

    @Override
    protected synchronized void onFilmstripAnimationEnd() {
        super.onFilmstripAnimationEnd();

        // Sent after the state has been reset.
        mMetrics.onMissionControlBringUpEnd(true);
    }
}
