package com.amazon.missioncontrol.poc.ui.filmstrip;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.adapters.CarouselHorizListAdapter;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;
import com.amazon.missioncontrol.poc.utilities.StringUtils;
import com.amazon.missioncontrol.poc.utilities.VideoUtils;

/**
 * View provider to provide a view and help populate it for a video {@link MediaObjectInterface} to be displayed in the
 * filmstrip.
 */
public abstract class VideoViewProvider extends FilmstripViewProvider {
    /**
     * -1 means the duration has not been loaded yet, and setContentDescription does nothing in
     * that state. 0 is treated as an unreadable file: the overlay text is left unchanged and the
     * description reports a corrupt file.
     */
    private double mDurationTime = -1;
    private final TextView mDuration;
    private final ImageView mErrorView;
    private final View mGradient;
    private AsyncTask<Void, Void, Void> mLoaderTask;
    private VideoBitmapWorkerTask mBitmapLoaderTask;

    /**
     * Constructor for filmstrip view provider for video based {MediaObjectInterface} implementations
     *
     * @param context This is the context from which the view will be inflated
     * @param resourceId Definition for the filmstrip view, should have ids matching FilmstripViewProvider
     * @param parent ViewGroup from the parent for use in inflation of the view
     */
    public VideoViewProvider(Context context, int resourceId, ViewGroup parent) {
        super(context);
        mFilmstripView = LayoutInflater.from(context).inflate(resourceId, parent, false);
        mImageView = (ImageView) mFilmstripView.findViewById(R.id.image);
        mCheckBox = (CheckBox) mFilmstripView.findViewById(R.id.checkbox);
        mLoading = (ProgressBar) mFilmstripView.findViewById(R.id.loading);
        mDuration = (TextView) mFilmstripView.findViewById(R.id.duration_overlay);
        mErrorView = (ImageView) mFilmstripView.findViewById(R.id.error);
        mGradient = mFilmstripView.findViewById(R.id.gradient);
    }

    /**
     * Will set the filmstrip item with the contents of media
     *
     * @param media Media object which contains metadata for the {@link android.graphics.Bitmap}
     * @param isShareMode Whether the filmstrip is in share mode
     * @param isDeleteMode Whether the filmstrip is in delete mode
     */
    @Override
    public synchronized void updateView(MediaObjectInterface media, boolean isShareMode, boolean isDeleteMode) {
        // Stop work already in progress on the view
        if (mBitmapLoaderTask != null && !mBitmapLoaderTask.isCancelled()) {
            // Views are reused for other media, so a thumbnail still loading for the previous item
            // must not be drawn here. onPostExecute checks isCancelled for this reason.
            mBitmapLoaderTask.cancel(true);
        }

        if (mLoaderTask != null && !mLoaderTask.isCancelled()) {
            // The same applies to the duration lookup: a cancelled task skips both the overlay and
            // the description update.
            mLoaderTask.cancel(true);
        }

        mDurationTime = -1;
        mFilmstripView.setContentDescription(null);
        super.updateView(media, isShareMode, isDeleteMode);
        mLoaderTask = new AsyncTask<Void, Void, Void>() {
            private double mLoadedDuration = -1;

            @Override
            protected Void doInBackground(Void... voids) {
                // This runs on a pool thread, so the result is kept in the task and is only
                // applied to the field and views in onPostExecute on the UI thread.
                mLoadedDuration = VideoUtils.getDuration(mContext, (VideoInterface) mMedia);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!isCancelled()) {
                    super.onPostExecute(aVoid);
                    mDurationTime = mLoadedDuration;

                    // A zero duration keeps whatever text the overlay already had instead of
                    // showing "0".
                    if (mDurationTime != 0) {
                        mDuration.setText(StringUtils.getFormattedDuration(mDurationTime));
                    }
                    setContentDescription();
                }
            }
        };

        // Uses the thread pool rather than execute(), whose default serial executor would make
        // this wait behind other AsyncTasks such as thumbnail loads.
        mLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets views based on the current menu state. Video views are disabled while in share mode.
     *
     * @param isShareMode Whether the filmstrip is in share mode
     * @param isDeleteMode Whether the filmstrip is in delete mode
     */
    @Override
    protected void setViewsForMenuState(boolean isShareMode, boolean isDeleteMode) {
        super.setViewsForMenuState(isShareMode, isDeleteMode);
        if (isShareMode) {
            disableView();
        } else {
            enableView();
        }
    }

    /**
     * Prepares a content description that will populate the value in
     * {@link android.view.View#setContentDescription(CharSequence)}
     */
    @Override
    protected void setContentDescription() {
        // Skipped until the duration task finishes, which calls this again once mDurationTime is
        // set.
        if (mDurationTime != -1) {
            String description;
            if (mDurationTime != 0) {
                description = StringUtils.formatVideoPhrase(mContext, (VideoInterface) mMedia, mDurationTime);
            } else {
                description = mContext.getResources().getString(R.string.accessibility_corrupt_file);
            }

            mFilmstripView.setContentDescription(description);
        }
    }

    /**
     * Draws the bitmap to the view and sets error view hidden
     *
     * @param result Bitmap to draw
     */
    @Override
    protected void setImageView(Bitmap result) {
        super.setImageView(result);
        mErrorView.setVisibility(View.GONE);
        mGradient.setVisibility(View.VISIBLE);
    }

    @Override
    protected synchronized void updateBitmap() {
        // Start async task to get thumbnail for video
        mBitmapLoaderTask = new VideoBitmapWorkerTask();
        // The cast requires the bound media to implement VideoInterface, as it does in updateView.
        mBitmapLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (VideoInterface) mMedia);
    }

    @Override
    protected void updateImage(Bitmap result) {
        // The spinner is hidden either way. A null thumbnail swaps the image for the error icon.
        mLoading.setVisibility(View.INVISIBLE);
        if (result != null) {
            setImageView(result);
        } else {
            mImageView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void disableView() {
        // video view's get disabled while the filmstrip is in share mode
        mFilmstripView.setAlpha(DIMMED_VIDEOS_ALPHA);
        mFilmstripView.setEnabled(false);
    }

    private void enableView() {
        // video view's get enabled otherwise
        mFilmstripView.setAlpha(1f);
        mFilmstripView.setEnabled(true);
    }

    private class VideoBitmapWorkerTask extends AsyncTask<VideoInterface, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(VideoInterface... params) {
            // Thumbnails go into the adapter's shared cache keyed by Uri. Null results are not
            // cached, so a failed thumbnail is tried again next time.
            LruCache<Uri, Bitmap> cache = CarouselHorizListAdapter.getCache();
            final VideoInterface media = params[0];
            final Bitmap bitmap = VideoUtils.getVideoThumbnail(mContext, media);
            // Store in the cache
            if (bitmap != null) {
                cache.put(media.getUri(), bitmap);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (!isCancelled()) {
                super.onPostExecute(result);
                updateImage(result);
            }
        }
    }
}
