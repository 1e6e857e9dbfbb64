/*
 * Keeps the provider that built a carousel cell so callers can rebind the cell through it; the
 * holder's item view is the provider's filmstrip view.
 */
package com.amazon.missioncontrol.poc.ui.filmstrip;

import android.support.v7.widget.RecyclerView;

public class CarouselViewHolder extends RecyclerView.ViewHolder {

    private final FilmstripViewProvider mFilmstripViewProvider;

    public CarouselViewHolder(
            FilmstripViewProvider filmstripViewProvider) {
        super(filmstripViewProvider.getFilmstripView());
        mFilmstripViewProvider = filmstripViewProvider;
    }

    public FilmstripViewProvider getFilmstripViewProvider() {
        return mFilmstripViewProvider;
    }
}
