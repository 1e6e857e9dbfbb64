/*
 * Carousel cell for a single still image. It inflates the given layout and binds the image,
 * checkbox and progress views that the base class uses. It describes the cell for accessibility
 * from the image's details and leaves bitmap loading to the inherited task, which tries EXIF first
 * and then loads from disk.
 */
package com.amazon.missioncontrol.poc.ui.filmstrip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.utilities.StringUtils;

public abstract class ImageViewProvider extends ImageFilmstripViewProvider {

    public ImageViewProvider(Context context,
                             int layout, ViewGroup carouselList) {
        super(context);
        mFilmstripView =
                LayoutInflater.from(context).inflate(layout, carouselList, false);
        mImageView = (ImageView) mFilmstripView.findViewById(R.id.image);
        mCheckBox = (CheckBox) mFilmstripView.findViewById(R.id.checkbox);
        mLoading = (ProgressBar) mFilmstripView.findViewById(R.id.loading);
    }

    @Override
    protected void setContentDescription() {
        mFilmstripView.setContentDescription(StringUtils.formatPhotoPhrase(mContext, (ImageInterface) mMedia));
    }

}
