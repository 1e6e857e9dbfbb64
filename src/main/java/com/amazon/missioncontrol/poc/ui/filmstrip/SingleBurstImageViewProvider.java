/*
 * Carousel cell for one frame of an expanded burst, showing its position as index over burst size,
 * for example 3/5. Frames sit flush: left padding is always zero and the left border appears only
 * on the first frame. The right border, right padding and contract button appear only on the last
 * frame, so the burst reads as one framed strip. The contract button shows only outside share and
 * delete modes, and its click handler is supplied through onContractButtonClickListener.
 */
package com.amazon.missioncontrol.poc.ui.filmstrip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.interfaces.BurstImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.utilities.StringUtils;

public abstract class SingleBurstImageViewProvider extends ImageFilmstripViewProvider {
    private final TextView mIndex;
    private final TextView mCount;
    private final ImageView mContractButton;

    public SingleBurstImageViewProvider(Context context,
                                        int layout, ViewGroup carouselList) {
        super(context);
        mFilmstripView =
                LayoutInflater.from(context).inflate(layout, carouselList, false);
        mImageView = (ImageView) mFilmstripView.findViewById(R.id.image);
        mCheckBox = (CheckBox) mFilmstripView.findViewById(R.id.checkbox);
        mLoading = (ProgressBar) mFilmstripView.findViewById(R.id.loading);
        mIndex = (TextView) mFilmstripView.findViewById(R.id.carousel_index);
        mCount = (TextView) mFilmstripView.findViewById(R.id.carousel_count);
        mContractButton = (ImageView) mFilmstripView.findViewById(R.id.contract);
    }

    @Override
    public void updateView(MediaObjectInterface obj, boolean isShareMode, boolean isDeleteMode) {
        // The cast requires every object bound here to be a BurstImageInterface. The base update
        // runs first, so mMedia and the image are set before the labels, and the left padding it
        // applies is reset to zero at the end of this method.
        BurstImageInterface burst = (BurstImageInterface) obj;
        super.updateView(burst, isShareMode, isDeleteMode);
        // The index label carries the slash and the size goes in its own label; for example, index
        // 3 of a 5-frame burst shows 3/ and 5.
        mIndex.setText(String.valueOf(burst.getIndex()).concat("/"));
        mCount.setText(String.valueOf(burst.getParent().getSize()));

        //setting the border for first and last image of the burst
        if (burst.getIndex() == 1) {
            mFilmstripView.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
        } else {
            mFilmstripView.findViewById(R.id.left_border).setVisibility(View.GONE);
        }

        //setting right border and right padding
        if (burst.getIndex() == burst.getParent().getSize()) {
            // Indices run from 1, so the frame whose index equals the burst size is the last one
            // and gets the closing border and the divider-width right padding.
            mFilmstripView.findViewById(R.id.right_border).setVisibility(View.VISIBLE);
            mFilmstripView.setPadding(mFilmstripView.getPaddingLeft(), mFilmstripView.getPaddingTop(),
                    mContext.getResources().getDimensionPixelOffset(R.dimen.carousel_divider_width), mFilmstripView.getPaddingBottom());
        } else {
            mFilmstripView.findViewById(R.id.right_border).setVisibility(View.GONE);
            mFilmstripView.setPadding(mFilmstripView.getPaddingLeft(), mFilmstripView.getPaddingTop(),
                    0, mFilmstripView.getPaddingBottom());
        }

        //setting the left padding
        mFilmstripView.setPadding(0, mFilmstripView.getPaddingTop(),
                mFilmstripView.getPaddingRight(), mFilmstripView.getPaddingBottom());
    }

    @Override
    protected void setViewsForMenuState(boolean isShareMode, boolean isDeleteMode) {
        super.setViewsForMenuState(isShareMode, isDeleteMode);

        // In share or delete mode the contract button is hidden on every frame, so it cannot be
        // tapped while items are being selected.
        if (isShareMode || isDeleteMode) {
            mContractButton.setVisibility(View.INVISIBLE);
        } else {
            BurstImageInterface burst = (BurstImageInterface) mMedia;
            if (burst.getIndex() == burst.getParent().getSize()) {
                mContractButton.setVisibility(View.VISIBLE);
            } else {
                mContractButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void setContentDescription() {
        mFilmstripView.setContentDescription(StringUtils.formatBurstImagePhrase(mContext, (BurstImageInterface) mMedia));
    }

    public void onContractButtonClickListener(View.OnClickListener onClickListener) {
        // Only the button's listener is set; the caller decides what contracting the burst does.
        mContractButton.setOnClickListener(onClickListener);
    }

}
