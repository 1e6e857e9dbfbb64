/*
 * Builds the settings menu from a SettingsModelImpl. Each of the HDR, image review, lenticular and
 * panorama rows is set up through the base class when the model reports it available or enabled,
 * and is set to GONE otherwise. Visible rows are passed in that order to
 * setTopOrBottomSettingsRow, which keeps the first and last of them. initialize then wraps focus
 * between those two rows and reloads preferences last. Unless touch-to-explore is on, the top row
 * is also the accessibility focus target.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.camera.R;
import com.amazon.camera.TouchToExploreInfoProvider;
import com.amazon.camera.TouchToExploreInfoProviderImpl;
import com.amazon.camera.model.settings.SettingsModelImpl;

/**
 * Default view framework of a settings menu.
 */
public class DefaultSettingsMenu extends AbstractSettingsMenu {
    private final TouchToExploreInfoProvider mTouchToExploreInfoProvider;
    private View mBottomRow;
    private View mTopRow;

    public DefaultSettingsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchToExploreInfoProvider = new TouchToExploreInfoProviderImpl(context);
    }

    @Override
    public void initialize(SettingsModelImpl settingsModel) {
        // Only the first visible row, checked in HDR, image review, lenticular order, becomes the
        // focus element reached from the popup. Panorama never claims it.
        boolean isFirstFocusItemSet = false;
        mSettingsModel = settingsModel;

        findHdrViews();

        if (mSettingsModel.isHdrAvailable()) {
            super.enableHdrRow();
            super.setNextFocusElementFromPopup(R.id.hdr_switch);
            isFirstFocusItemSet = true;
            // The order of these calls decides the wrap: with only HDR and panorama visible, HDR
            // becomes the top row and panorama the bottom row.
            setTopOrBottomSettingsRow(mHdrRow);

        } else {
            findViewById(R.id.hdr_row).setVisibility(View.GONE);
        }

        findImageReviewViews();

        if (mSettingsModel.isImageReviewAvailable()) {
            super.enableImageReviewRow();

            if (!isFirstFocusItemSet) {
                super.setNextFocusElementFromPopup(R.id.image_review_switch);
                isFirstFocusItemSet = true;
            }
            setTopOrBottomSettingsRow(mImageReviewRow);
        } else {
            findViewById(R.id.image_review_row).setVisibility(View.GONE);
        }

        if (mSettingsModel.isLenticularEnabled()) {
            super.initializeLenticularRow();
            if (!isFirstFocusItemSet) {
                super.setNextFocusElementFromPopup(R.id.lenticular_row);
            }
            setTopOrBottomSettingsRow(mLenticularView);

        } else {
            findViewById(R.id.lenticular_row).setVisibility(View.GONE);
        }

        if (mSettingsModel.isPanoramaEnabled()) {
            super.initializePanoramaRow();
            setTopOrBottomSettingsRow(mPanoramaView);
        } else {
            findViewById(R.id.panorama_row).setVisibility(View.GONE);
        }

        //wrap focus from one remaining row to the other
        mTopRow.setNextFocusUpId(mBottomRow.getId());
        // With a single visible row, top and bottom are the same view, so focus moving up or down
        // stays on it.
        mBottomRow.setNextFocusDownId(mTopRow.getId());

        // Preferences are reloaded only after every row has been shown or hidden and the focus
        // links are set.
        super.reloadPreferences();
    }

    /*
     * Records the first visible row as the top row and the latest visible row
     * as the bottom row, so that focus can wrap between them.
     */
    private void setTopOrBottomSettingsRow(View topOrBottomRow) {
        // Only the first call sets the top row, while every call overwrites the bottom row, so the
        // bottom row ends as the last row passed in.
        if (mTopRow == null) {
            mTopRow = topOrBottomRow;
        }
        mBottomRow = topOrBottomRow;
    }

    @Override
    public View getAccessibilityFocusTarget() {
        // Returns null while touch-to-explore is on. Otherwise it returns the top row, which is
        // still null until initialize has passed in a visible row.
        return mTouchToExploreInfoProvider.isTouchToExploreEnabled() ? null : mTopRow;
    }

}
