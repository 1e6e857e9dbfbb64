package com.amazon.missioncontrol.poc.ui.filmstrip.animation;

import android.view.View;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;

/**
 * Implementation of {@link BasicFilmstripAnimator} to be used to hide the built in horizontal
 * filmstrip list view
 *
 */
public class FilmstripHideAnimator extends BasicFilmstripAnimator {
    /**
     * Constructor to build filmstrip animator
     *
     * @param filmstrip View to be animated
     * @param metrics Metric manager to track when the hide animation ends
     */
    public FilmstripHideAnimator(View filmstrip, MissionControlMetrics metrics) {
        // Uses the default slide-out animation.
        super(filmstrip, metrics, R.anim.horizontal_carousel_slide_out);
    }

    /**
     * Constructor to build filmstrip animator
     *
     * @param filmstrip View to be animated
     * @param metrics Metric manager to track when the hide animation ends
     * @param res Animation resource id that is to be used to animate the view
     */
    public FilmstripHideAnimator(View filmstrip, MissionControlMetrics metrics, int res) {
        super(filmstrip, metrics, res);
    }

    @Override
    protected synchronized void onFilmstripAnimationEnd() {
        // The view is hidden before clearAnimation runs in the superclass, so it does not show
        // again in its unanimated position.
        mFilmstripView.setVisibility(View.GONE);
        super.onFilmstripAnimationEnd();

        // Sent only when the hide animation actually ends, not on reset.
        mMetrics.onMissionControlBringDownEnd(true);
    }
}
