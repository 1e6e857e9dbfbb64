package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.camera.TouchToExploreInfoProvider;
import com.amazon.camera.TouchToExploreInfoProviderImpl;
import com.amazon.camera.common.R;
import com.amazon.camera.model.settings.SettingsModelImpl;

/**
 * View that shows camera options to user
 */
public class SettingsMenu extends AbstractSettingsMenu {

    /**
     * Maximum number of rows before settings label is removed in portrait
     */
    private static final int MAX_PORTRAIT_MENU_ROWS = 10;

    /**
     * Maximum number of rows before settings label is removed in landscape
     */
    private static final int MAX_LANDSCAPE_MENU_ROWS = 6;

    /**
     * Info provider used to check if touch to explore is on
     */
    private final TouchToExploreInfoProvider mTouchToExploreInfoProvider;

    /**
     * View displaying the settings title.
     */
    private View mSettingsTitleView;

    /** The top row from the settings menu. If all rows aren't present, this may be the only row */
    private View mTopRow;

    /** The bottom row from the settings menu. If all rows aren't present, this may be the only row */
    private View mBottomRow;

    /** The number of rows in the menu  */
    private int mMenuRows = 0;

    public SettingsMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mTouchToExploreInfoProvider = new TouchToExploreInfoProviderImpl(context);
    }

    /** {@inheritDoc} */
    @Override
    public void initialize(final SettingsModelImpl settingsModel) {
        // SettingsControl calls this on every show, so the row count is reset here to keep it from
        // adding up across calls.
        mSettingsModel = settingsModel;

        // Reset row count
        mMenuRows = 0;
        mTopRow = null;
        mBottomRow = null;

        // The title is optional; every later use checks for null.
        mSettingsTitleView = findViewById(R.id.setting_title);

        if (mSettingsTitleView != null) {
            mSettingsTitleView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View view) {
                    // skip the following action in case TouchToExplore is not enabled
                    if (mAccessibilityClosingListener != null
                            && mTouchToExploreInfoProvider.isTouchToExploreEnabled()) {
                        mAccessibilityClosingListener.onPopupHideRequested();
                    }
                }
            });
        }

        // Must run before the focus wiring below, because it sets mTopRow and mBottomRow.
        initializeSettings(mSettingsModel);

        // Wrap focus navigation between the first and last rows
        if (mTopRow != null) {
            mTopRow.setNextFocusUpId(mBottomRow.getId());
            // Both rows are null here when initializeSettings marked no row.
            mBottomRow.setNextFocusDownId(mTopRow.getId());
        }

        reloadPreferences();
    }

    /**
     * Sets a given row as one of the top or bottom rows.
     * @param currentRow The row to set.
     */
    private void setTopOrBottomSettingsRow(final View currentRow) {
        // The first marked row stays the top; every call moves the bottom. With a single row, both
        // refer to the same view.
        if (mTopRow == null) {
            mTopRow = currentRow;
        }
        mBottomRow = currentRow;
    }

    /**
     * Loads the settings options from the model and updates the view.
     *
     * @param settingsModel The model used to determine the available settings
     */
    private void initializeSettings(final SettingsModelImpl settingsModel) {
        // Rows are checked in display order. The first enabled HDR, video HDR, image review,
        // rewind or lenticular row takes focus when leaving the popup.
        boolean isFirstFocusItemSet = false;
        // Load HDR settings
        findHdrViews();
        boolean hdrEnabled = settingsModel.isHdrAvailable();
        if (hdrEnabled) {
            enableHdrRow();
            setNextFocusElementFromPopup(R.id.hdr_switch);
            isFirstFocusItemSet = true;
            setTopOrBottomSettingsRow(mHdrRow);
            mMenuRows++;
        } else {
            findViewById(R.id.hdr_row).setVisibility(View.GONE);
        }

        // Load Video HDR settings
        boolean videoHdrEnabled = settingsModel.isVideoHdrAvailable();
        if (videoHdrEnabled) {
            initializeVideoHdrRow();
            if (!isFirstFocusItemSet) {
                setNextFocusElementFromPopup(R.id.video_hdr_switch);
                isFirstFocusItemSet = true;
            }
            setTopOrBottomSettingsRow(mVideoHdrRow);
            mMenuRows++;
        } else {
            findViewById(R.id.video_hdr_row).setVisibility(View.GONE);
        }

        // Load image review settings
        findImageReviewViews();
        boolean imageReviewEnabled = settingsModel.isImageReviewAvailable();
        if (imageReviewEnabled) {
            enableImageReviewRow();
            if (!isFirstFocusItemSet) {
                setNextFocusElementFromPopup(R.id.image_review_switch);
                isFirstFocusItemSet = true;
            }
            setTopOrBottomSettingsRow(mImageReviewRow);
            mMenuRows++;
        } else {
            findViewById(R.id.image_review_row).setVisibility(View.GONE);
        }

        // Load rewind settings
        findRewindViews();
        boolean rewindEnabled = settingsModel.isRewindAvailable();
        if (rewindEnabled) {
            enableRewindRow();
            if (!isFirstFocusItemSet) {
                setNextFocusElementFromPopup(R.id.rewind_setting_switch);
                isFirstFocusItemSet = true;
            }
            setTopOrBottomSettingsRow(mRewindRow);
            mMenuRows++;
        } else {
            findViewById(R.id.rewind_setting_row).setVisibility(View.GONE);
        }

        // Load lenticular setting
        boolean lenticularEnabled = settingsModel.isLenticularEnabled();
        if (lenticularEnabled) {
            initializeLenticularRow();
            if (!isFirstFocusItemSet) {
                setNextFocusElementFromPopup(R.id.lenticular_row);
            }
            setTopOrBottomSettingsRow(mLenticularView);
            mMenuRows++;
        } else {
            findViewById(R.id.lenticular_row).setVisibility(View.GONE);
        }

        // Load panorama settings
        boolean panoramaEnabled = settingsModel.isPanoramaEnabled();
        if (panoramaEnabled) {
            initializePanoramaRow();
            setTopOrBottomSettingsRow(mPanoramaView);
            mMenuRows++;
        } else {
            findViewById(R.id.panorama_row).setVisibility(View.GONE);
        }

        // Hide the settings title if no settings are available
        if (mSettingsTitleView != null) {
            // The title counts as a row. HDR, image review and panorama plus both titles give 5
            // rows.
            if (!hasSettings()) {
                mSettingsTitleView.setVisibility(View.GONE);
            } else {
                mSettingsTitleView.setVisibility(View.VISIBLE);
                mMenuRows++;
            }
        }

        // Hide the mode title if no modes are available
        final View modesTitle = findViewById(R.id.modes_title);
        if (modesTitle != null) {
            if (!hasModes()) {
                modesTitle.setVisibility(View.GONE);
            } else {
                modesTitle.setVisibility(View.VISIBLE);
                mMenuRows++;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public View getAccessibilityFocusTarget() {
        // SettingsControl requests focus on this view once the enter animation ends.
        return mSettingsTitleView;
    }

    /** {@inheritDoc} */
    @Override
    public void reloadPreferences() {
        // Keep UI in sync with setting
        if (mSettingsModel.isVideoHdrAvailable()) {
            // Checks whenever video HDR is on, but unchecks only when currently checked.
            if (mSettingsModel.isVideoHdrEnabled()) {
                mVideoHdrSwitch.setChecked(true);
            } else if (mVideoHdrSwitch.isChecked()) {
                mVideoHdrSwitch.setChecked(false);
            }
        }
        super.reloadPreferences();
    }

    /** {@inheritDoc} */
    @Override
    public void setOrientation(final int orientation, final boolean animation) {
        super.setOrientation(orientation, animation);

        // Only adjusted while the title has settings to head; otherwise it stays as
        // initializeSettings left it.
        if (mSettingsTitleView != null
                && hasSettings()) {

            // Use a lower row limit in landscape
            final int maxRows = (orientation % 180 == 0) ? MAX_PORTRAIT_MENU_ROWS : MAX_LANDSCAPE_MENU_ROWS;
            // Orientation 0 or 180 allows 10 rows and 90 or 270 allows 6. For example, 7 rows hide
            // the title in landscape but keep it in portrait.
            if (mMenuRows > maxRows) {
                mSettingsTitleView.setVisibility(View.GONE);
            } else {
                mSettingsTitleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Does the settings popup have a setting row */
    private boolean hasSettings() {
        // The title shows only for HDR, video HDR or image review rows.
        return mSettingsModel.isImageReviewAvailable()
                || mSettingsModel.isVideoHdrAvailable()
                || mSettingsModel.isHdrAvailable();
    }

    /** Does the settings popup have a row for modes */
    private boolean hasModes() {
        return mSettingsModel.isPanoramaEnabled()
                || mSettingsModel.isLenticularEnabled();
    }

}
