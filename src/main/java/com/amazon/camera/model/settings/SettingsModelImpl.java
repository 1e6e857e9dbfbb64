package com.amazon.camera.model.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.camera.CameraPreference;
import com.amazon.camera.DeviceFragmentCapabilitiesProviderInterface;
import com.amazon.camera.ListPreference;
import com.amazon.camera.PreferenceGroup;
import com.amazon.camera.Util;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.common.R;
import com.amazon.camera.model.CameraModel;

/**
 * Implementation of shared settings. It abstracts Panaroma,
 * Lenticular, and HDR settings. its up to the caller to disable these settings or
 * hide them in the UI if need be.
 */

public class SettingsModelImpl {
    //Number of row possible and setup in the xml settings
    private static final int NUM_POSSIBLE_SETTINGS = 6;
    // Preferences
    private ListPreference mRewindPreference;
    private ListPreference mHdrPreference;
    protected ListPreference mFlashPreference;
    private ListPreference mVideoHdrPreference;
    private ListPreference mImageReviewPreference;
    // Settings
    private boolean mDisablePanoramaRow = false;
    private boolean mDisableLenticularRow = false;
    /**
     * Starts at 6 in initialize. Each of the six rows (HDR, video HDR, image review, rewind,
     * panorama, lenticular) that is hidden entirely subtracts one. A row shown disabled still
     * counts.
     */
    private int mSettingsMenuItemCount;
    private boolean mIsIntentMode;
    protected boolean mIsVideoMode;
    protected CameraPreference.OnPreferenceChangedListener mListener;

    private Context mContext;
    private PreferenceGroup mPreferenceGroup;
    private CameraModel mCameraModel;
    private DeviceFragmentCapabilitiesProviderInterface mFragmentCapabilitiesProvider;

    /**
     * @param context - the application's context
     * @param preferenceGroup - the preference group containing all the preferences for
     *    this fragment.
     * @param isVideoMode - whether or not the camera is in video mode
     * @param disablePanoramaRow - whether or not the panorama option is disabled.
     * @param isIntentMode - whether or not the camera is in intent mode.
     */
    public void initialize(Context context, PreferenceGroup preferenceGroup, boolean isVideoMode,
                           boolean disablePanoramaRow, boolean isIntentMode,
                           DeviceFragmentCapabilitiesProviderInterface fragmentCapabilitiesProvider,
                           CameraModel cameraModel) {
        // Set the preference group before initializing the settings.
        setPreferenceGroup(preferenceGroup);
        mContext = context;
        mCameraModel = cameraModel;
        // The count must be set here before initializeSettings runs, because that method only
        // decrements it. Calling initializeSettings again on its own would subtract the hidden
        // rows a second time.
        mSettingsMenuItemCount = NUM_POSSIBLE_SETTINGS;
        mIsIntentMode = isIntentMode;
        mIsVideoMode = isVideoMode;
        mFragmentCapabilitiesProvider = fragmentCapabilitiesProvider;
        initializeSettings(disablePanoramaRow);
    }

    /**
     * HDR and rewind must be looked up before the two reconciliation steps at the end, since both
     * steps read those preferences. Flash never changes the row count.
     */
    public void initializeSettings(boolean disablePanoramaRow) {
        initializeHdrSetting();
        initializeVideoHdrSetting();
        initializeImageReviewSetting();
        initializeRewindSetting();
        initializePanoramaSetting(disablePanoramaRow);
        initializeLenticularSetting();
        initializeFlashSetting();
        // Rewind and HDR are conflicting, always override HDR when Rewind is on.
        overrideHdrWhenConflictingWithRewind();
        // If HDR and Rewind are both off, restore HDR state.
        restoreHdrIfRewindNotActive();
    }

    /**
     * Initializes the flash ListPreference for the current fragment
     */
    protected void initializeFlashSetting() {
        if (mIsVideoMode) {
            // Video and photo modes keep separate flash values under different keys.
            mFlashPreference = findListPreference("pref_camera_video_flashmode_key");
        }
        else {
            mFlashPreference = findListPreference("pref_camera_flashmode_key");
        }
    }

    /**
     * Sets whether or not the Lenticular row is enabled.
     */
    private void initializeLenticularSetting() {
        mDisableLenticularRow = shouldDisableLenticularRow();
        if (mDisableLenticularRow) {
            mSettingsMenuItemCount--;
        }
    }

    private boolean shouldDisableLenticularRow() {
        // Lenticular is off in intent mode even when the device supports it.
        return !mFragmentCapabilitiesProvider.isLenticularAvailable() || mIsIntentMode;
    }

    private void initializePanoramaSetting(boolean disablePanoramaRow) {
        mDisablePanoramaRow = disablePanoramaRow;
        if (mDisablePanoramaRow) {
            mSettingsMenuItemCount--;
        }
    }

    private void initializeImageReviewSetting() {
        if (shouldShowEnabledImageReviewRow()) {
            mImageReviewPreference = findListPreference("pref_camera_image_review_key");
        }
        else {
            mImageReviewPreference = null;
            // A HDR-capable build still shows this row as disabled. Only intent mode or a
            // front-camera-only device removes it from the count.
            if (!shouldShowDisabledImageReviewRow()) {
                mSettingsMenuItemCount--;
            }
        }
    }

    private void initializeVideoHdrSetting() {
        if (shouldShowVideoHdrRow()) {
            mVideoHdrPreference = findListPreference("pref_camera_ae_bracket_video_hdr_key");
        }
        else {
            mVideoHdrPreference = null;
            // Video HDR and rewind have no disabled form, so hiding either always removes a row.
            mSettingsMenuItemCount--;
        }
    }

    private void initializeRewindSetting() {
        if (shouldShowRewindRow()) {
            // Looked up directly rather than through findListPreference, so an override of that
            // helper does not affect this row.
            mRewindPreference = mPreferenceGroup.findPreference("pref_camera_rewind");
        }
        else {
            mRewindPreference = null;
            mSettingsMenuItemCount--;
        }
    }

    private boolean shouldShowVideoHdrRow() {
        return !mIsIntentMode && mIsVideoMode && mFragmentCapabilitiesProvider.isVideoHdrSupported()
            && mCameraModel.isRearFacing();
    }

    private boolean shouldShowRewindRow() {
        return !mIsIntentMode && !mIsVideoMode && mFragmentCapabilitiesProvider.isRewindAvailable();
    }

    private void initializeHdrSetting() {
        if (shouldShowEnabledHdrRow()) {
            mHdrPreference = findListPreference("pref_camera_ae_bracket_hdr_key");
        }
        else {
            mHdrPreference = null;
            if (!shouldShowDisabledHdrRow()) {
                // Same rule as image review: the row disappears only in intent mode or on a
                // front-camera-only device.
                mSettingsMenuItemCount--;
            }
        }
    }

    private void overrideHdrWhenConflictingWithRewind() {
        // isHdrEnabled implies isHdrAvailable, since a matching value is non-null, so overrideHdr
        // cannot throw here.
        if (this.isHdrEnabled() && this.isRewindEnabled()) {
            this.overrideHdr();
        }
    }

    private void restoreHdrIfRewindNotActive() {
        // Runs after the override above, so it is skipped whenever rewind is on. With both off,
        // HDR comes back on only if its override flag is still set.
        if (!isHdrEnabled() && !isRewindEnabled()) {
            this.restoreHdrPreviousState();
        }
    }

    /**
     * Determines whether to show row with HDR options.
     *
     * @return <code>true</code> if it should show <code>false</code> otherwise.
     */
    private boolean shouldShowEnabledHdrRow() {
        return !mIsIntentMode && !mIsVideoMode && mCameraModel.isRearFacing();
    }

    /**
     * Determines whether to show row with image review options.
     *
     * @return <code>true</code> if it should show <code>false</code> otherwise.
     */
    private boolean shouldShowEnabledImageReviewRow() {
        return !mIsIntentMode && !mIsVideoMode;
    }

    /**
     * Determines whether to show disabled HDR settings row. This row will be shown if this is
     * not an intent mode or FFC-only device.
     *
     * @return <code>true</code> if it should show <code>false</code> otherwise.
     */
    private boolean shouldShowDisabledHdrRow() {
        return !mIsIntentMode && !Util.isFfcOnlyDevice();
    }

    /**
     * Determines whether to show disabled Image Review settings row. This row will be shown if this is
     * not an intent mode or FFC-only device.
     *
     * @return <code>true</code> if it should show <code>false</code> otherwise.
     */
    private boolean shouldShowDisabledImageReviewRow() {
        return !mIsIntentMode && !Util.isFfcOnlyDevice();
    }

    /*
     * Getters and Setters
     */

    /**
     * Checks if Panoroma is enabled or not.
     * @return true if panoroma is available,
     *         false otherwise
     */
    public boolean isPanoramaEnabled() {
        return !mDisablePanoramaRow;
    }

    /**
     * Checks if lenticular is enabled or not.
     * @return true if lenticular is available,
     *         false otherwise
     */
    public boolean isLenticularEnabled() {
        return !mDisableLenticularRow;
    }

    /**
     * Check if flash is available in the current mode.
     *
     * @return <code>true</code> if flash is available, <code>false</code> otherwise.
     */
    public boolean isFlashAvailable() {
        // A found preference with a null value is treated as flash not supported.
        return mFlashPreference != null && mFlashPreference.getValue() != null;
    }

    /**
     * Get the current value of the flash preference.
     *
     * @return The current value of the flash preference or null if Flash isn't supported.
     */
    public String getFlashMode() {
        return (mFlashPreference == null)? null : mFlashPreference.getValue();
    }

    /**
     * Set the current value of the flash setting
     * @param flashValue the new flash mode value
     */
    public void setFlashMode(String flashValue){
      // Ignored without error when there is no flash preference, unlike the HDR and rewind
      // setters.
      if(mFlashPreference != null) {
        mFlashPreference.setValue(flashValue);
      }
    }

    /**
     * Check if HDR is available in the current mode. This is not the same as HDR
     * being on/off. This method is used to check whether HDR mode is available
     * or not.
     *
     * @return <code>true</code> if HDR is available, <code>false</code> otherwise.
     */
    public boolean isHdrAvailable() {
        return mHdrPreference != null && mHdrPreference.getValue() != null;
    }

    /**
     * Check if Lenticular is supported in video mode.
     * @return <code>true</code> if Lenticular is supported in video mode <code>false</code> otherwise.
     */
    public boolean isVideoLenticularAvailable() {
        return mFragmentCapabilitiesProvider.isVideoLenticularAvailable();
    }

    /**
     * Sets whether or not HDR mode is enabled. This is not the same as whether
     * HDR mode is available in the current mode. If {@link #isHdrAvailable()}
     * returns false, an {@link IllegalStateException} is thrown.
     *
     * @param isEnabled true to enable, false to disable.
     */
    public void setHdrEnabled(boolean isEnabled) {
        if (!isHdrAvailable()) {
            throw new IllegalStateException("HDR is not available.");
        }

        String hdrPreferenceValue = isEnabled ?
                mContext.getResources().getString(R.string.pref_camera_ae_bracket_hdr_value_hdr) :
                mContext.getResources().getString(R.string.pref_camera_ae_bracket_hdr_value_off);

        // Save the previous flash state.
        if (isEnabled && mFlashPreference != null) {
            // Stored in the default shared preferences, not in the preference group's store that
            // holds the override flags. It is saved only when turning HDR on.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.putString("pref_prev_flash_state", mFlashPreference.getValue());
            preferenceEditor.apply();
        }

        // Every explicit set clears the override flag, so a later restore will not turn HDR back
        // on.
        resetHdrOverride();
        mHdrPreference.setValue(hdrPreferenceValue);
        // Listeners receive the requested state, not a re-read of the stored value.
        commitChange(mHdrPreference, isEnabled);
    }

    public static enum SettingType {
        HDR,
        PANORAMA,
        LENTICULAR,
        IMAGE_REVIEW,
        VIDEO_HDR,
        REWIND,
    }

    /**
     * Save and Set the override of the provided setting.
     */
    public void overrideType(SettingType type) {
        // Only HDR and REWIND can be overridden; other types are a no-op.
        if (type == SettingType.HDR) {
            this.overrideHdr();
        }
        else if (type == SettingType.REWIND) {
            this.overrideRewind();
        }
    }

    /**
     * Restores the state had before the setting was overridden.
     * @return true if the state was restored
     */
    public boolean restorePreviousState(SettingType type) {
        // Types other than HDR and REWIND always report false.
        boolean wasStateRestored = false;
        if (type == SettingType.HDR) {
            wasStateRestored = restoreHdrPreviousState();
        }
        else if (type == SettingType.REWIND) {
            wasStateRestored = restoreRewindPreviousState();
        }
        return wasStateRestored;
    }

    /**
     * Override the Rewind setting and save the old setting to allow be restored
     * later.
     */
    private void overrideRewind() {
       if (!isRewindAvailable()) {
           throw new IllegalStateException("Rewind is not available.");
       }
       // A second call while already overridden does nothing, so the saved state is not replaced
       // by off.
       if (isRewindEnabled() && !isRewindOverridden()) {
           setRewindEnabled(false);
           // Must follow setRewindEnabled, which clears the flag.
           setRewindOverride();
       }
    }

    /**
     * Has the Rewind Setting been overridden?
     * @return true if the rewind setting had been overridden?
     */
    private boolean isRewindOverridden() {
        // The flag lives in the group's shared preferences, so it outlives this object. It reads
        // false when it was never written.
        return mPreferenceGroup.getSharedPreferences().getBoolean("pref_prev_rewind_state", false);
    }

    /**
     * Save the override of the Rewind Setting
     */
    private void setRewindOverride() {
        SharedPreferences preferences = mPreferenceGroup.getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_prev_rewind_state", true);
        editor.apply();
    }

    /**
     * Reset the override of rewind setting
     */
    private void resetRewindOverride() {
        SharedPreferences preferences = mPreferenceGroup.getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_prev_rewind_state", false);
        editor.apply();
    }

    /**
     * Restores the previous state of the rewind setting.
     * @return true if the state was restored
     */
    private boolean restoreRewindPreviousState() {
        boolean wasSettingRestored = false;

        // If we are a mode with rewind and we've already overridden it, restore its value.
        if (isRewindAvailable() && this.isRewindOverridden()) {
            // setRewindEnabled clears the flag, so each override is restored at most once.
            setRewindEnabled(true);
            wasSettingRestored = true;
        }
        return wasSettingRestored;
    }

    /**
     * Overrides the HDR setting. It will save the old state
     * if it hasn't already been saved previously and turn off the state.
     *
     * @exception IllegalStateException if Hdr is not available
     */
    private void overrideHdr() {
        if (!isHdrAvailable()) {
            throw new IllegalStateException("HDR is not available.");
        }

        // When already overridden, the existing flag is kept and HDR is not set again.
        if (isHdrEnabled() && !isHdrOverridden()) {
            // Ensure that HDR is off, but also remember if it was on before.
            setHdrEnabled(false);
            // Must follow setHdrEnabled(false), because that call resets the flag to false.
            this.setHdrOverride();
        }
    }

    /**
     * Has the HDR Setting been overridden?
     * @return true if the HDR setting had been overridden?
     */
    private boolean isHdrOverridden() {
        return mPreferenceGroup.getSharedPreferences().getBoolean("pref_prev_hdr_state", false);
    }

    /**
     * Save the override of the HDR Setting
     */
    private void setHdrOverride() {
        SharedPreferences preferences = mPreferenceGroup.getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_prev_hdr_state", true);
        editor.apply();
    }

    /**
     * Reset the override of HDR setting
     */
    private void resetHdrOverride() {
        SharedPreferences preferences = mPreferenceGroup.getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_prev_hdr_state", false);
        editor.apply();
    }

    /**
     * Restores the previous state of the hdr setting.
     * @return true if the state was restored
     */
    private boolean restoreHdrPreviousState() {
        boolean wasSettingRestored = false;
        // If we are a mode with exposure bracket and we've already overridden it, restore its value.
        if (isHdrAvailable() && this.isHdrOverridden()) {
            // setHdrEnabled clears the flag and saves the current flash value, so each override is
            // restored at most once.
            setHdrEnabled(true);
            wasSettingRestored = true;
        }
        return wasSettingRestored;
    }

    /**
     * Check if HDR mode is currently on or not. If {@link #isHdrAvailable()}
     * returns false, this method will always return false.
     *
     * @return <code>true</code> if the current mode has HDR on, <code>false</code>
     * otherwise.
     */
    public boolean isHdrEnabled() {
        // Compared against the resource string, so a null or any other value reads as off.
        return mHdrPreference != null && mContext.getResources().getString(
                R.string.pref_camera_ae_bracket_hdr_value_hdr).equals(
                mHdrPreference.getValue());
    }

    /**
     * Check if video HDR is available in the current mode. This is not the same as HDR
     * being on/off. This method is used to check whether HDR mode is available
     * or not.
     *
     * @return <code>true</code> if HDR is available, <code>false</code> otherwise.
     */
    public boolean isVideoHdrAvailable() {
        return mVideoHdrPreference != null && mVideoHdrPreference.getValue() != null;
    }

    /**
     * Sets whether or not Video HDR mode is enabled. This is not the same as whether
     * HDR mode is available in the current mode. If {@link #isVideoHdrAvailable()}
     * returns false, an {@link IllegalStateException} is thrown.
     *
     * @param isEnabled true to enable, false to disable.
     */
    public void setVideoHdrEnabled(boolean isEnabled) {
        if (!isVideoHdrAvailable()) {
            throw new IllegalStateException("Video HDR is not available.");
        }

        String videoHdrPreferenceValue = isEnabled ?
                mContext.getResources().getString(R.string.pref_camera_ae_bracket_hdr_value_hdr) :
                mContext.getResources().getString(R.string.pref_camera_ae_bracket_hdr_value_off);
        mVideoHdrPreference.setValue(videoHdrPreferenceValue);
        commitChange(mVideoHdrPreference, isEnabled);

    }

    /**
     * Check if Video HDR mode is currently on or not. If {@link #isVideoHdrAvailable()}
     * returns false, this method will always return false.
     *
     * @return <code>true</code> if the current mode has Video HDR on, <code>false</code>
     * otherwise.
     */
    public boolean isVideoHdrEnabled() {
        return mVideoHdrPreference != null && mContext.getResources().getString(
                R.string.pref_camera_ae_bracket_hdr_value_hdr).equals(
                mVideoHdrPreference.getValue());
    }

    /**
     * Check if Image Review is available in the current mode. This is not the same as
     * Image Review being on/off. This method is used to check whether
     * Image Review is available or not.
     *
     * @return <code>true</code> if Image Review is available, <code>false</code> otherwise.
     */
    public boolean isImageReviewAvailable() {
        return mImageReviewPreference != null && mImageReviewPreference.getValue() != null;
    }

    /**
     * Sets whether or not Image Review is enabled. This is not the same as whether
     * Image Review is available in the current mode.
     * If {@link #isImageReviewAvailable()} returns false, an
     * {@link IllegalStateException} is thrown.
     *
     * @param isEnabled true to enable, false to disable.
     */
    public void setImageReviewEnabled(boolean isEnabled) {
        if (!isImageReviewAvailable()) {
            throw new IllegalStateException("Image Review is not available.");
        }

        String imageReviewPreferenceValue = isEnabled ?
                mContext.getResources().getString(R.string.pref_camera_image_review_on) :
                mContext.getResources().getString(R.string.pref_camera_image_review_off);

        mImageReviewPreference.setValue(imageReviewPreferenceValue);
        commitChange(mImageReviewPreference, isEnabled);
    }

    /**
     * Checks if Image Review is currently on or not. If {@link #isImageReviewAvailable}
     * returns false, this method will always return false.
     *
     * @return <code>true</code> if the current mode has Image Review on, <code>false</code>
     * otherwise.
     */
    public boolean isImageReviewEnabled() {
        return mImageReviewPreference != null && mContext.getResources().getString(
                R.string.pref_camera_image_review_on).equals(
                mImageReviewPreference.getValue());
    }

    /**
     * Check if Rewind is available in the current mode. This is not the same as
     * Rewind being on/off. This method is used to check whether
     * Rewind is available or not.
     *
     * @return <code>true</code> if Rewind is available, <code>false</code> otherwise.
     */
    public boolean isRewindAvailable() {
        return mRewindPreference != null && mRewindPreference.getValue() != null;
    }

    /**
     * Sets whether or not Rewind is enabled. This is not the same as whether Rewind
     * is available in the current mode. If {@link #isRewindAvailable()}
     * returns false, an {@link IllegalStateException} is thrown.
     *
     * @param isEnabled true to enable, false to disable.
     */
    public void setRewindEnabled(boolean isEnabled) {
        if (!isRewindAvailable()) {
            throw new IllegalStateException("Rewind is not available.");
        }
        String rewindPreferenceValue = isEnabled ?
                mContext.getResources().getString(R.string.pref_camera_rewind_on) :
                mContext.getResources().getString(R.string.pref_camera_rewind_off);
        mRewindPreference.setValue(rewindPreferenceValue);
        // Every explicit set clears the override flag. overrideRewind sets it again afterwards.
        this.resetRewindOverride();
        commitChange(mRewindPreference, isEnabled);
    }

    /**
     * Check if Rewind mode is currently on or not. If {@link #isRewindAvailable()}
     * returns false, this method will always return false.
     *
     * @return <code>true</code> if the current mode has Rewind on, <code>false</code>
     * otherwise.
     */
    public boolean isRewindEnabled() {
        return mRewindPreference != null && mContext.getResources().getString(
                R.string.pref_camera_rewind_on).equals(
                mRewindPreference.getValue());
    }

    /**
     * Determine whether this settings menu has any rows in the list.
     *
     * @return true if the settings menu has at least one setting, false
     *   otherwise
     */
    public boolean hasSettingsMenuItems() {
        // Counts disabled rows too, so this can be true while no setting is usable.
        return mSettingsMenuItemCount > 0;
    }

    public void setPreferenceGroup(PreferenceGroup preferenceGroup) {
        mPreferenceGroup = preferenceGroup;
    }

    public void onModeChanged(Mode newMode) {
        if(mListener != null) {
            mListener.onCameraModeChange(newMode);
        }
    }

    /**
     * Needs to be called after changing a key in the sharedPreferences
     */
    public void reloadPreferences() {
        mPreferenceGroup.reloadValue();
    }

    public void setListener(CameraPreference.OnPreferenceChangedListener listener) {
        mListener = listener;
    }

    /**
     * Helper method for finding a ListPreference for a preference key
     * in the shared preference manager
     * @param preferenceKey - The preference key for which a preference is wanted
     * @return a list preference containing the specified preference key.
     *    null if the preference key does not exist in the shared preference manager.
     * @throws ClassCastException - if the preference does not return a ListPreference class
     */
    protected ListPreference findListPreference(String preferenceKey) throws ClassCastException {
        return mPreferenceGroup.findPreference(preferenceKey);
    }

    public ListPreference getHdrPreference() {
        return mHdrPreference;
    }

    /**
     * Helper method to commit the setting change to the system and observers.
     * @param changedPreference the ListPreference whose value was changed.
     * @param isEnabled true if the setting was enabled (e.g. HDR on) and false
     *        if it was disabled (e.g. HDR off).
     *
     */
    private void commitChange(ListPreference changedPreference, boolean isEnabled) {
        // The group is reloaded even when no listener is set; the listener is notified only after
        // the reload.
        reloadPreferences();
        if (mListener != null) {
            mListener.onSharedPreferenceChanged(changedPreference, isEnabled);
        }
    }
}
