package com.amazon.missioncontrol.poc.ui.filmstrip;

import android.content.Context;
import android.view.ViewGroup;

import com.amazon.missioncontrol.poc.ui.filmstrip.landscape.LandscapeBurstGroupViewProvider;
import com.amazon.missioncontrol.poc.ui.filmstrip.landscape.LandscapeExtraWideImageFilmstripViewProvider;
import com.amazon.missioncontrol.poc.ui.filmstrip.landscape.LandscapeExtraWideLenticularViewProvider;
import com.amazon.missioncontrol.poc.ui.filmstrip.landscape.LandscapeImageViewProvider;
import com.amazon.missioncontrol.poc.ui.filmstrip.landscape.LandscapePanoramaImageFilmstripViewProvider;
import com.amazon.missioncontrol.poc.ui.filmstrip.landscape.LandscapeSingleBurstImageViewProvider;
import com.amazon.missioncontrol.poc.ui.filmstrip.landscape.LandscapeVideoViewProvider;
import com.amazon.missioncontrol.poc.ui.filmstrip.portrait.PortraitBurstGroupViewProvider;
import com.amazon.missioncontrol.poc.ui.filmstrip.portrait.PortraitImageViewProvider;
import com.amazon.missioncontrol.poc.ui.filmstrip.portrait.PortraitLenticularViewProvider;
import com.amazon.missioncontrol.poc.ui.filmstrip.portrait.PortraitSingleBurstImageViewProvider;
import com.amazon.missioncontrol.poc.ui.filmstrip.portrait.PortraitVideoViewProvider;

public class FilmstripViewProviderFactory {

    /**
     * Types 1 to 12 each map to exactly one provider. Any other value throws
     * IllegalArgumentException. Branches are not in numeric order, so check for duplicates when
     * adding a type, because only the first match runs.
     */
    public FilmstripViewProvider createViewProvider(Context context, int viewType, ViewGroup carouselList) {

        FilmstripViewProvider viewProvider;

        if (viewType == 1) {
            viewProvider = new LandscapeBurstGroupViewProvider(
                    context, carouselList);
        } else if (viewType == 2) {
            viewProvider = new PortraitBurstGroupViewProvider(context, carouselList);
        } else if (viewType == 3) {
            viewProvider = new LandscapeSingleBurstImageViewProvider(context, carouselList);
        } else if (viewType == 4) {
            viewProvider = new PortraitSingleBurstImageViewProvider(context, carouselList);
        } else if (viewType == 7) {
            viewProvider = new LandscapePanoramaImageFilmstripViewProvider(context, carouselList);
        } else if (viewType == 10) {
            viewProvider = new LandscapeExtraWideImageFilmstripViewProvider(context, carouselList);
        } else if (viewType == 12) {
            viewProvider = new LandscapeExtraWideLenticularViewProvider(context, carouselList);
        } else if (viewType == 11) {
            viewProvider = new PortraitLenticularViewProvider(context, carouselList);
        } else if (viewType == 9) {
            viewProvider = new PortraitImageViewProvider(context, carouselList);
        } else if (viewType == 8) {
            viewProvider = new LandscapeImageViewProvider(context, carouselList);
        } else if (viewType == 5) {
            viewProvider = new LandscapeVideoViewProvider(context, carouselList);
        }  else if (viewType == 6) {
            viewProvider = new PortraitVideoViewProvider(context, carouselList);
        } else {
            throw new IllegalArgumentException("Could not find correct ViewProvide for type " + viewType);
        }

        return viewProvider;
    }
}
