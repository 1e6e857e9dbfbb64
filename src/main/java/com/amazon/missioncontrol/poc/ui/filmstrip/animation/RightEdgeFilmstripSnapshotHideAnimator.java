package com.amazon.missioncontrol.poc.ui.filmstrip.animation;

import android.view.View;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;

/**
 * Extension of {@link FilmstripSnapshotHideAnimator} to be used when hiding the snapshot version of
 * the filmstrip List. This will hide the filmstrip in the direction of the right edge of the display
 *
 */
public class RightEdgeFilmstripSnapshotHideAnimator extends FilmstripSnapshotHideAnimator {
    /**
     * Slides the snapshot out toward the right edge using the right-edge slide-out animation.
     */
    public RightEdgeFilmstripSnapshotHideAnimator(View filmstrip, MissionControlMetrics metrics) {
        super(filmstrip, metrics, R.anim.horizontal_carousel_slide_out_right);
    }
}
