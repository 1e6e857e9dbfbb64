package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.common.R;
import com.amazon.camera.model.settings.SettingsModelImpl;

/**
 * View with the list of camera settings (HDR, image review, rewind, panorama) that can be turned
 * on and off before capturing an image or video.
 */
public abstract class AbstractSettingsMenu extends RotateLayout {

    protected Listener mListener;

    protected AccessibilityMenuClosingListener mAccessibilityClosingListener;

    protected SettingsModelImpl mSettingsModel;

    protected View mHdrRow;

    protected Switch mHdrSwitch;

    protected View mVideoHdrRow;

    protected Switch mVideoHdrSwitch;

    protected View mImageReviewRow;

    protected Switch mImageReviewSwitch;

    protected View mRewindRow;

    protected Switch mRewindSwitch;

    protected View mPanoramaView;

    protected View mLenticularView;

    protected View mHdrLabelView;

    protected View mVideoHdrLabelView;

    protected View mImageReviewLabelView;

    protected View mRewindLabelView;

    public AbstractSettingsMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void initialize(SettingsModelImpl model);

    public abstract View getAccessibilityFocusTarget();

    /**
     * Sets the listener for setting change.
     * 
     * @param listener the listener in question.
     * 
     * @see #mListener.
     */
    public void setSettingChangedListener(final Listener listener) {
        mListener = listener;
    }

    /**
     * Sets the accessibility close listener.
     * 
     * @param listener the listener in question.
     * 
     * @see #mAccessibilityClosingListener.
     */
    public void setAccessibilityClosedListener(final AccessibilityMenuClosingListener listener) {
        mAccessibilityClosingListener = listener;
    }

    /**
     * Sets the element that receives focus next when leaving this menu downwards, forwards or
     * to the right.
     * 
     * @param id the id of next focus element
     */
    protected void setNextFocusElementFromPopup(final int id) {
        // Down, forward and right all go to the same element, whichever way focus leaves the
        // popup.
        setNextFocusDownId(id);
        setNextFocusForwardId(id);
        setNextFocusRightId(id);
    }

    /**
     * Finds the HDR views (row, label, switch).
     */
    protected void findHdrViews() {
        mHdrRow = findViewById(R.id.hdr_row);
        mHdrLabelView = findViewById(R.id.hdr_text);
        mHdrSwitch = (android.widget.Switch) findViewById(R.id.hdr_switch);
    }

    protected void enableHdrRow() {
        mHdrRow.setVisibility(View.VISIBLE);

        final boolean isHdrEnabled = mSettingsModel.isHdrEnabled();
        // Detach the listener so that restoring the model state does not run HdrOnCheckedListener.
        // That listener would write the same value back, run the rewind override, announce and
        // notify mListener.
        mHdrSwitch.setOnCheckedChangeListener(null);
        mHdrSwitch.setChecked(isHdrEnabled);
        mHdrSwitch.setOnCheckedChangeListener(new HdrOnCheckedListener());
        mHdrSwitch.setEnabled(true);

        mHdrRow.setOnClickListener(new HdrToggleListener());
        updateHdrLabelContentDescription(isHdrEnabled);
    }

    protected void initializeVideoHdrRow() {
        mVideoHdrRow = findViewById(R.id.video_hdr_row);
        mVideoHdrRow.setVisibility(View.VISIBLE);

        mVideoHdrLabelView = findViewById(R.id.video_hdr_text);
        mVideoHdrSwitch = (android.widget.Switch) findViewById(R.id.video_hdr_switch);

        final boolean isChecked = mSettingsModel.isVideoHdrEnabled();
        mVideoHdrSwitch.setOnCheckedChangeListener(null);
        mVideoHdrSwitch.setChecked(isChecked);
        mVideoHdrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton vg, final boolean isChecked) {
                // The model is written only while the switch is enabled. A disabled switch still
                // updates its label and announcement, but it changes no setting and notifies no
                // one.
                if (mVideoHdrSwitch.isEnabled()) {
                    mSettingsModel.setVideoHdrEnabled(isChecked);
                }
                updateVideoHdrLabelContentDescription(isChecked);
                announceForAccessibility(getResources().getString(isChecked ? R.string.accessibility_hdr_mode_on : R.string.accessibility_hdr_mode_off));
                if (mListener != null && mVideoHdrSwitch.isEnabled()) {
                    mListener.onSettingChanged();
                }
            }
        });
        mVideoHdrSwitch.setEnabled(true);
        updateVideoHdrLabelContentDescription(isChecked);
    }

    /**
     * Finds the image review views (row, label, switch).
     */
    protected void findImageReviewViews() {
        mImageReviewRow = findViewById(R.id.image_review_row);
        mImageReviewLabelView = findViewById(R.id.image_review_text);
        mImageReviewSwitch = (android.widget.Switch) findViewById(R.id.image_review_switch);
    }

    protected void enableImageReviewRow() {
        mImageReviewRow.setVisibility(View.VISIBLE);

        mImageReviewRow.setOnClickListener(new ImageReviewToggleListener());
        final boolean isChecked = mSettingsModel.isImageReviewEnabled();
        mImageReviewSwitch.setOnCheckedChangeListener(null);
        mImageReviewSwitch.setChecked(isChecked);
        mImageReviewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mImageReviewSwitch.isEnabled()) {
                    mSettingsModel.setImageReviewEnabled(isChecked);
                }
                updateImageReviewLabelContentDescription(isChecked);
                announceForAccessibility(getResources().getString(isChecked ? R.string.accessibility_image_review_on : R.string.accessibility_image_review_off));
                if (mListener != null && mImageReviewSwitch.isEnabled()) {
                    mListener.onSettingChanged();
                }
            }
        });
        updateImageReviewLabelContentDescription(isChecked);
    }

    protected void findRewindViews() {
        mRewindRow = findViewById(R.id.rewind_setting_row);
        mRewindLabelView = findViewById(R.id.rewind_setting_text);
        mRewindSwitch = (android.widget.Switch) findViewById(R.id.rewind_setting_switch);
    }

    /**
     * Sets up the rewind views (row, labels, switch) with their listeners.
     */
    protected void enableRewindRow() {
        mRewindRow.setVisibility(View.VISIBLE);

        mRewindRow.setOnClickListener(new RewindToggleListener());

        final boolean isRewindEnabled = mSettingsModel.isRewindEnabled();
        mRewindSwitch.setOnCheckedChangeListener(null);
        mRewindSwitch.setChecked(isRewindEnabled);
        mRewindSwitch.setOnCheckedChangeListener(new RewindOnCheckedListener());
        mRewindSwitch.setEnabled(true);

        updateRewindLabelContentDescription(isRewindEnabled);
    }

    /**
     * Updates the HDR switch to reflect the model priority relationship between rewind and HDR.
     * Specifically, if HDR is on and the user turns rewind on, the HDR switch will be turned off.
     * If HDR is off and the user turns rewind off, then the HDR switch be restored to whatever it
     * was before the rewind.
     * 
     * @param isOn the new state of the rewind setting.
     */
    private void handleHdrOverride(final boolean isOn) {
        // HDR is only touched when the model reports it available. Otherwise the rewind change
        // leaves the HDR switch alone.
        if (mSettingsModel.isHdrAvailable()) {
            // A fresh listener is passed because handleSwitchOverride detaches the current one
            // during its silent toggle and must re-attach one.
            handleSwitchOverride(mHdrSwitch, isOn, SettingsModelImpl.SettingType.HDR, new HdrOnCheckedListener());
        }
    }

    /**
     * Updates the rewind switch to reflect the model priority relationship between rewind and HDR.
     * Specifically, if rewind is on and the user turns HDR on, the rewind switch will be turned
     * off. If rewind is off and the user turns HDR off, then the rewind switch be restored to
     * whatever it was before the HDR was turned on.
     * 
     * @param isOn the new state of the HDR setting.
     */
    private void handleRewindOverride(final boolean isOn) {
        // Rewind is only touched when the model reports it available.
        if (mSettingsModel.isRewindAvailable()) {
            handleSwitchOverride(mRewindSwitch, isOn, SettingsModelImpl.SettingType.REWIND, new RewindOnCheckedListener());
        }
    }

    /**
     * Handles conflicting switch states for two features. A switch cannot be on when another
     * switch is on.
     * 
     * @param switchToOverride the switch to toggle
     * @param isSwitchToOverrideOn flag case of other switch selected and corresponding settings
     *            model option is on
     * @param settingType the {@code SettingType} of the button to be removed
     * @param listener the listener that should be removed from the switch under edit
     */
    private void handleSwitchOverride(final Switch switchToOverride, final boolean isSwitchToOverrideOn,
            final SettingsModelImpl.SettingType settingType,
            final android.widget.CompoundButton.OnCheckedChangeListener listener) {
        // A missing or disabled switch is left as is, so the user never sees an unavailable option
        // flip.
        if ((switchToOverride == null) || (!switchToOverride.isEnabled())) {
            // Switch is not currently available so there is no need to confuse the user
            // by toggling it
            return;
        }

        // Both features on: turn this switch off silently, and let the model record that this
        // setting was overridden so it can be restored later.
        if (switchToOverride.isChecked() && isSwitchToOverrideOn) {
            // Handle the case of switch mode selected while other mode was on
            switchToOverride.setOnCheckedChangeListener(null);
            switchToOverride.setChecked(false);
            mSettingsModel.overrideType(settingType);
            switchToOverride.setOnCheckedChangeListener(listener);
        } else if (!switchToOverride.isChecked() && !isSwitchToOverrideOn) {
            // Handle the case of other mode deselected while switch parameter mode was on
            if (mSettingsModel.restorePreviousState(settingType)) {
                switchToOverride.setOnCheckedChangeListener(null);
                switchToOverride.setChecked(true);
                switchToOverride.setOnCheckedChangeListener(listener);
            }
        }
    }

    /**
     * Initializes panorama photomode.
     */
    protected void initializePanoramaRow() {
        mPanoramaView = findViewById(R.id.panorama_row);
        mPanoramaView.setVisibility(View.VISIBLE);
        mPanoramaView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                mSettingsModel.onModeChanged(Mode.PANORAMA);
            }

        });
    }

    /**
     * Initializes lenticular photomode.
     */
    protected void initializeLenticularRow() {
        mLenticularView = findViewById(R.id.lenticular_row);
        mLenticularView.setVisibility(View.VISIBLE);
        mLenticularView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                // Video lenticular is chosen whenever the model reports it available; otherwise
                // plain lenticular.
                mSettingsModel.onModeChanged(mSettingsModel.isVideoLenticularAvailable() ? Mode.VIDEO_LENTICULAR : Mode.LENTICULAR);
            }

        });
    }

    /**
     * Refreshes the HDR and image review switches from the settings model.
     */
    protected void reloadPreferences() {
        // Only available features are refreshed. A switch is unchecked only when it is checked and
        // the model says disabled.
        if (mSettingsModel.isHdrAvailable()) {
            if (mSettingsModel.isHdrEnabled()) {
                mHdrSwitch.setChecked(true);
            } else if (mHdrSwitch.isChecked()) {
                mHdrSwitch.setChecked(false);
            }
        }
        if (mSettingsModel.isImageReviewAvailable()) {
            if (mSettingsModel.isImageReviewEnabled()) {
                mImageReviewSwitch.setChecked(true);
            } else if (mImageReviewSwitch.isChecked()) {
                mImageReviewSwitch.setChecked(false);
            }
        }
    }

    /**
     * Listener for the hdr setting changed.
     */
    private class HdrOnCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final CompoundButton vg, final boolean isChecked) {
            // The model write comes before the rewind override so that the model sees the new HDR
            // state first. The override then runs whether or not this switch is enabled.
            if (mHdrSwitch.isEnabled()) {
                mSettingsModel.setHdrEnabled(isChecked);
            }
            handleRewindOverride(isChecked);
            updateHdrLabelContentDescription(isChecked);
            announceForAccessibility(getResources().getString(isChecked ? R.string.accessibility_hdr_mode_on : R.string.accessibility_hdr_mode_off));
            if (mListener != null && mHdrSwitch.isEnabled()) {
                mListener.onSettingChanged();
            }
        }
    }

    /**
     * Listener for the rewind setting changed.
     */
    private class RewindOnCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Same order as the HDR listener: write the model, then let HDR yield to rewind or be
            // restored.
            if (mRewindSwitch.isEnabled()) {
                mSettingsModel.setRewindEnabled(isChecked);
            }
            handleHdrOverride(isChecked);
            updateRewindLabelContentDescription(isChecked);
            announceForAccessibility(getResources().getString(isChecked ? R.string.accessibility_rewind_mode_on : R.string.accessibility_rewind_mode_off));
            if (mListener != null && mRewindSwitch.isEnabled()) {
                mListener.onSettingChanged();
            }

        }
    }

    protected class HdrToggleListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Toggling the switch runs its checked-change listener, so tapping anywhere on the row
            // behaves like tapping the switch.
            mHdrSwitch.setChecked(!mHdrSwitch.isChecked());
        }
    }

    protected class ImageReviewToggleListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            mImageReviewSwitch.setChecked(!mImageReviewSwitch.isChecked());
        }
    }

    protected class RewindToggleListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            mRewindSwitch.setChecked(!mRewindSwitch.isChecked());
        }
    }

    private void updateHdrLabelContentDescription(final boolean isChecked) {
        mHdrLabelView.setContentDescription(getResources().getString(R.string.pref_accessibility_camera_hdr_entry,
                getResources().getString(isChecked ? R.string.accessibility_hdr_mode_on : R.string.accessibility_hdr_mode_off)));
    }

    private void updateVideoHdrLabelContentDescription(final boolean isChecked) {
        mVideoHdrLabelView.setContentDescription(getResources().getString(R.string.pref_accessibility_camera_hdr_entry,
                getResources().getString(isChecked ? R.string.accessibility_hdr_mode_on : R.string.accessibility_hdr_mode_off)));
    }

    private void updateImageReviewLabelContentDescription(final boolean isChecked) {
        mImageReviewLabelView.setContentDescription(getResources().getString(R.string.pref_accessibility_image_review_title,
                getResources().getString(isChecked ? R.string.accessibility_image_review_on : R.string.accessibility_image_review_off)));
    }

    private void updateRewindLabelContentDescription(final boolean isChecked) {
        mRewindLabelView.setContentDescription(getResources().getString(R.string.pref_accessibility_camera_rewind_entry,
                getResources().getString(isChecked ? R.string.accessibility_rewind_mode_on : R.string.accessibility_rewind_mode_off)));
    }

    /**
     * Children still receive the event through super. Always returning true keeps the event from
     * reaching views beneath the menu.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Absorb all events to prevent the preview from processing them.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Interface which listeners can implemented to receive an event that one of the camera settings
     * was changed.
     */
    public static interface Listener {
        /**
         * Called in response to a change in a camera setting.
         * 
         * @see SettingsModelImpl#setHdrEnabled(boolean)
         */
        void onSettingChanged();
    }

    public interface AccessibilityMenuClosingListener {
        void onPopupHideRequested();
    }
}
