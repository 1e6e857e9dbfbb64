/*
 * Fills a carousel cell for a burst group: it inflates the given layout, shows the burst's size in
 * a count label and loads the thumbnail from the burst's first image. The inflated views are bound
 * to the base fields, so the base updateView, cache lookup and checkbox handling work unchanged.
 * The count is written after the base update, so it reflects the burst that was just bound.
 */
package com.amazon.missioncontrol.poc.ui.filmstrip;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.utilities.StringUtils;

public abstract class BurstGroupViewProvider extends ImageFilmstripViewProvider {

    private final TextView mCount;

    public BurstGroupViewProvider(Context context,
                                  int layout, ViewGroup carouselList) {
        super(context);
        mFilmstripView =
                LayoutInflater.from(context).inflate(layout, carouselList, false);
        mCount = (TextView) mFilmstripView.findViewById(R.id.carousel_count);
        mImageView = (ImageView) mFilmstripView.findViewById(R.id.image);
        mCheckBox = (CheckBox) mFilmstripView.findViewById(R.id.checkbox);
        mLoading = (ProgressBar) mFilmstripView.findViewById(R.id.loading);
    }

    @Override
    public void updateView(MediaObjectInterface burst, boolean shareEnable, boolean deleteEnable) {
        super.updateView(burst, shareEnable, deleteEnable);
        mCount.setText(String.valueOf(((BurstInterface) mMedia).getSize()));
    }

    @Override
    protected void setContentDescription() {
        mFilmstripView.setContentDescription(StringUtils.formatBurstPhrase(mContext, (BurstInterface) mMedia));
    }

    @Override
    protected synchronized void updateBitmap() {
        // Cancels any load still running, so a rebound cell does not receive the bitmap of the
        // media it showed before.
        if (mLoadImageWorkerTask != null) {
            mLoadImageWorkerTask.cancel(true);
        }
        mLoadImageWorkerTask = new ImageBitmapWorkerTask();
        // The worker decodes and caches the first image of the burst, not the burst object itself.
        mLoadImageWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ((BurstInterface) mMedia).getFirstImage());
    }
}
