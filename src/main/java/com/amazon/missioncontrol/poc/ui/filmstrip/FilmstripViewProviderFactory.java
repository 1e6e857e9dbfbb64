/*
 * Chooses the concrete carousel cell provider for an adapter view type, using the landscape or
 * portrait variant of each media kind. Each branch constructs a new provider from the context and
 * the parent list, so every call returns a fresh provider. Panorama, wide photo and video
 * lenticular types have only landscape providers here, and the plain lenticular type has only a
 * portrait one.
 */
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
     * The ViewType values each map to exactly one provider. Any other value throws
     * IllegalArgumentException. Branches are not in numeric order, so check for duplicates when
     * adding a type, because only the first match runs.
     */
    public FilmstripViewProvider createViewProvider(Context context, int viewType, ViewGroup carouselList) {

        FilmstripViewProvider viewProvider;

        // Burst groups, single burst frames, panoramas, wide photos and lenticulars are tested
        // before the plain photo and video types.
        if (viewType == ViewType.LANDSCAPE_BURST_GROUP) {
            viewProvider = new LandscapeBurstGroupViewProvider(
                    context, carouselList);
        } else if (viewType == ViewType.PORTRAIT_BURST_GROUP) {
            viewProvider = new PortraitBurstGroupViewProvider(context, carouselList);
        } else if (viewType == ViewType.LANDSCAPE_SINGLE_BURST_IMAGE) {
            viewProvider = new LandscapeSingleBurstImageViewProvider(context, carouselList);
        } else if (viewType == ViewType.PORTRAIT_SINGLE_BURST_IMAGE) {
            viewProvider = new PortraitSingleBurstImageViewProvider(context, carouselList);
        } else if (viewType == ViewType.LANDSCAPE_PANORAMA) {
            viewProvider = new LandscapePanoramaImageFilmstripViewProvider(context, carouselList);
        } else if (viewType == ViewType.LANDSCAPE_WIDE_PHOTO) {
            viewProvider = new LandscapeExtraWideImageFilmstripViewProvider(context, carouselList);
        } else if (viewType == ViewType.LANDSCAPE_VIDEO_LENTICULAR) {
            // LANDSCAPE_VIDEO_LENTICULAR maps to the extra-wide lenticular provider; no portrait
            // video lenticular type is handled here.
            viewProvider = new LandscapeExtraWideLenticularViewProvider(context, carouselList);
        } else if (viewType == ViewType.PORTRAIT_LENTICULAR) {
            viewProvider = new PortraitLenticularViewProvider(context, carouselList);
        } else if (viewType == ViewType.PORTRAIT_PHOTO) {
            viewProvider = new PortraitImageViewProvider(context, carouselList);
        } else if (viewType == ViewType.LANDSCAPE_PHOTO) {
            viewProvider = new LandscapeImageViewProvider(context, carouselList);
        } else if (viewType == ViewType.LANDSCAPE_VIDEO) {
            viewProvider = new LandscapeVideoViewProvider(context, carouselList);
        }  else if (viewType == ViewType.PORTRAIT_VIDEO) {
            viewProvider = new PortraitVideoViewProvider(context, carouselList);
        } else {
            // Any unlisted type fails here instead of returning null, so a missing branch shows up
            // when the cell is created.
            throw new IllegalArgumentException("Could not find correct ViewProvide for type " + viewType);
        }

        return viewProvider;
    }
}
