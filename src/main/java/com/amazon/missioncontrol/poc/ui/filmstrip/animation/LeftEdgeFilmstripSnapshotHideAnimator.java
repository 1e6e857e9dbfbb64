package com.amazon.missioncontrol.poc.ui.filmstrip.animation;

import android.view.View;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;

/**
 * Extension of {@link FilmstripSnapshotHideAnimator} to be used when hiding the snapshot version of
 * the filmstrip List. This will hide the filmstrip in the direction of the left edge of the display
 *
 */
public class LeftEdgeFilmstripSnapshotHideAnimator extends FilmstripSnapshotHideAnimator {
    /**
     * Slides the snapshot out toward the left edge using the left-edge slide-out animation.
     */
    public LeftEdgeFilmstripSnapshotHideAnimator(View filmstrip, MissionControlMetrics metrics) {
        super(filmstrip, metrics, R.anim.horizontal_carousel_slide_out_left);
    }
}
