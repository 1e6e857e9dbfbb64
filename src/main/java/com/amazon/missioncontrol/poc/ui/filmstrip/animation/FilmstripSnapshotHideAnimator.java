package com.amazon.missioncontrol.poc.ui.filmstrip.animation;

import android.view.View;
import android.widget.ImageView;

import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;

/**
 * Extension of {@link FilmstripHideAnimator} to be used when hiding the snapshot version of
 * the filmstrip List.
 *
 */
public class FilmstripSnapshotHideAnimator extends FilmstripHideAnimator {
    /**
     * The view passed in must be an ImageView, because reset casts it.
     */
    public FilmstripSnapshotHideAnimator(View filmstrip, MissionControlMetrics metrics, int res) {
        super(filmstrip, metrics, res);
    }

    @Override
    public synchronized void reset() {
        // The snapshot bitmap is dropped on every reset, including the one at the end of the hide
        // animation.
        super.reset();
        ((ImageView) mFilmstripView).setImageBitmap(null);
    }
}
