/*
 * Carousel cell for a lenticular image that reuses the inherited image loading but is dimmed and
 * disabled in share mode. Alpha and the enabled state are set both ways on every bind, so a
 * recycled view does not keep the dimmed look from an earlier share-mode bind.
 */
package com.amazon.missioncontrol.poc.ui.filmstrip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.interfaces.LenticularImageInterface;
import com.amazon.missioncontrol.poc.utilities.StringUtils;

public abstract class LenticularViewProvider extends ImageFilmstripViewProvider {

    public LenticularViewProvider(Context context,
                                  int layout, ViewGroup carouselList) {
        super(context);
        mFilmstripView =
                LayoutInflater.from(context).inflate(layout, carouselList, false);
        mImageView = (ImageView) mFilmstripView.findViewById(R.id.image);
        mCheckBox = (CheckBox) mFilmstripView.findViewById(R.id.checkbox);
        mLoading = (ProgressBar) mFilmstripView.findViewById(R.id.loading);
    }

    @Override
    protected void setViewsForMenuState(boolean isShareMode, boolean isDeleteMode) {
        super.setViewsForMenuState(isShareMode, isDeleteMode);

        // In share mode the cell is dimmed to 0.3 alpha and disabled. In every other state,
        // delete mode included, it is opaque and enabled, while the checkbox visibility still
        // follows the base rule.
        if (isShareMode) {
            disableView();
        } else {
            enableView();
        }
    }

    private void disableView(){
        // Disabling the view as well as dimming it stops the default click handling while share
        // mode is active.
        mFilmstripView.setAlpha(DIMMED_VIDEOS_ALPHA);
        mFilmstripView.setEnabled(false);
    }

    private void enableView(){
        // Alpha 1 is fully opaque, which undoes the 0.3 dim.
        mFilmstripView.setAlpha(1);
        mFilmstripView.setEnabled(true);
    }

    @Override
    protected void setContentDescription() {
        // The cast requires the bound object to be a LenticularImageInterface.
        mFilmstripView.setContentDescription(StringUtils.formatLenticularPhrase(mContext, (LenticularImageInterface) mMedia));
    }
}
