/*
 * Base for carousel cells that each show one media object. Subclasses inflate the view, set
 * mFilmstripView, mImageView, mCheckBox and mLoading, and supply the bitmap loading and the
 * accessibility text. updateView binds a new object and resets padding and focus. It then shows a
 * cached bitmap, or a progress bar while updateBitmap loads one, and finally sets the checkbox for
 * the menu mode. The first-item and last-item methods override that default formatting, so they
 * must be called after updateView for their changes to stay.
 */
package com.amazon.missioncontrol.poc.ui.filmstrip;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.adapters.CarouselHorizListAdapter;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;

public abstract class FilmstripViewProvider {

    protected static final double DOWNSCALE_FACTOR = 0.5;

    protected static final float DIMMED_VIDEOS_ALPHA = 0.3f;
    protected View mFilmstripView;
    protected Context mContext;

    protected MediaObjectInterface mMedia;
    protected ProgressBar mLoading;
    protected ImageView mImageView;
    protected CheckBox mCheckBox;

    @Deprecated
    public FilmstripViewProvider(Context context, MediaObjectInterface obj) {
        mContext = context;
        mMedia = obj;
    }

    public FilmstripViewProvider(Context context) {
        mContext = context;
    }

    public View getFilmstripView() {
        return mFilmstripView;
    }

    public void updateView(MediaObjectInterface obj, boolean isShareMode, boolean isDeleteMode) {
        // Bound before any other step, since the cache lookup, checkbox state and content
        // description all read mMedia.
        mMedia = obj;
        //setting the padding for each view when updating the view as the padding might change
        //when the item is the first/last item in the carousel
        mFilmstripView.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.carousel_divider_width),
                mFilmstripView.getPaddingTop(), mFilmstripView.getPaddingRight(), mFilmstripView.getPaddingBottom());
        //need to setup NEXT_FOCUS_FORWARD resource ID, if not then the framework will set that for us
        mFilmstripView.setNextFocusForwardId(View.NO_ID);
        updateImageView();
        setContentDescription();
        setViewsForMenuState(isShareMode, isDeleteMode);
    }

    protected void setViewsForMenuState(boolean isShareMode, boolean isDeleteMode) {
        // The checkbox is hidden with INVISIBLE rather than GONE, so it keeps its layout space in
        // normal mode.
        if (isShareMode || isDeleteMode) {
            updateCheckBox(View.VISIBLE);
        } else {
            updateCheckBox(View.INVISIBLE);
        }
    }

    public void setFirstItemFormatting() {
        // Doubles the left padding for the first cell; for example, a divider width of 4 px gives
        // 8 px.
        mFilmstripView.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.carousel_divider_width) * 2,
                mFilmstripView.getPaddingTop(), mFilmstripView.getPaddingRight(), mFilmstripView.getPaddingBottom());
    }

    public void setLastItemFormatting() {
        mFilmstripView.setNextFocusForwardId(R.id.mission_control_icon);
    }

    public void updateCheckBox(int state) {
        mCheckBox.setVisibility(state);
        // Checked state is read from the media object on every call, so a rebound cell shows the
        // state of its current object.
        mCheckBox.setChecked(mMedia.isChecked());
    }

    public void setMedia(MediaObjectInterface mediaObjectInterface) {
        mMedia = mediaObjectInterface;
    }

    public MediaObjectInterface getMedia() {
        return mMedia;
    }

    protected void updateImageView() {
        // The shared cache is keyed by URI; on a miss the progress bar is shown and loading is
        // handed to updateBitmap.
        Bitmap cachedBitmap = CarouselHorizListAdapter.getCache().get(mMedia.getUri());
        if (cachedBitmap != null) {
            setImageView(cachedBitmap);
        } else {
            mLoading.setVisibility(View.VISIBLE);
            updateBitmap();
        }
    }

    protected void setImageView(Bitmap bitmap) {
        mLoading.setVisibility(View.INVISIBLE);
        mImageView.setImageBitmap(bitmap);
    }

    protected void updateImage(Bitmap bitmap) {
        // A null bitmap from a failed load only hides the progress bar and leaves the previous
        // image in place.
        mLoading.setVisibility(View.INVISIBLE);
        if (bitmap != null) {
            setImageView(bitmap);
        }
    }

    protected abstract void updateBitmap();

    protected abstract void setContentDescription();
}
