/*
 * Wraps a SecondLevelIndicatorControlBar, passes each settings call straight to it, and shows or
 * hides it with fade animations. Entering makes the bar visible with a fade-in. Leaving only
 * starts the fade-out, and the animation listener sets the bar to GONE when that fade ends. Until
 * then the bar stays VISIBLE, so the popup and dismiss calls still reach it during the fade-out.
 * Every method uses mSecondLevelIndicatorControlBar, so a subclass must assign it first, as
 * SecondLevelSettingsControlView does in onFinishInflate.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.amazon.camera.CameraPreference;
import com.amazon.camera.PreferenceGroup;
import com.amazon.camera.common.R;

import java.util.HashMap;

/**
 * Component for second level settings control, it wraps an instance of
 * {@link SecondLevelIndicatorControlBar} which for setting items selection.
 */
public class SecondLevelSettingsControl extends RelativeLayout implements OnIndicatorEventListener,
        Rotatable, CameraSettingsControl {
    /**
     * Not assigned in this class; a subclass sets it, and every method here dereferences it.
     */
    protected SecondLevelIndicatorControlBar mSecondLevelIndicatorControlBar;

    private Animation mSecondLevelFadeIn;
    private Animation mSecondLevelFadeOut;

    public SecondLevelSettingsControl(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mSecondLevelFadeIn = AnimationUtils.loadAnimation(context, R.anim.second_level_fade_in);
        mSecondLevelFadeOut = AnimationUtils.loadAnimation(context, R.anim.second_level_fade_out);
        // Only the fade-out gets the listener, because only its end has to hide the bar.
        mSecondLevelFadeOut.setAnimationListener(mAnimationListener);
    }

    /**
     * Passes the preference group, the choices and the other-setting key map to the bar.
     */
    public void initialize(final Context context, final PreferenceGroup group,
            final boolean recordingMode, final String[] choices, HashMap<Integer, String[]> secondLevelOtherSettingKeys) {
        mSecondLevelIndicatorControlBar.initialize(context, group, choices, secondLevelOtherSettingKeys);
    }

    @Override
    public void setOrientation(final int orientation, final boolean animation) {
        mSecondLevelIndicatorControlBar.setOrientation(orientation, animation);
    }

    /**
     * Starts the fade-out only when the bar is shown, so repeated calls do not restart it.
     */
    public void dismissSecondLevelIndicator() {
        if (mSecondLevelIndicatorControlBar.getVisibility() == VISIBLE) {
            leaveSecondLevelIndicator();
        }
    }

    @Override
    public void onIndicatorEvent(final int eventId) {
        // EVENT_ENTER_SECOND_LEVEL_INDICATOR_BAR enters the bar and
        // EVENT_LEAVE_SECOND_LEVEL_INDICATOR_BAR leaves it. Any other id is ignored.
        switch (eventId) {
            case EVENT_ENTER_SECOND_LEVEL_INDICATOR_BAR: // enter the second level indicator bar
                // The fade-in starts first and the bar is then made visible, so it appears already
                // animating.
                mSecondLevelIndicatorControlBar.startAnimation(mSecondLevelFadeIn);
                mSecondLevelIndicatorControlBar.setVisibility(VISIBLE);
                break;
            case EVENT_LEAVE_SECOND_LEVEL_INDICATOR_BAR: // leave the second level indicator bar
                leaveSecondLevelIndicator();
                break;
        }
    }

    @Override
    public View getActiveSettingPopup() {
        // Returns null while the bar is hidden; during a fade-out the bar is still VISIBLE, so its
        // popup is still returned.
        return (mSecondLevelIndicatorControlBar.getVisibility() == VISIBLE) ?
                mSecondLevelIndicatorControlBar.getActiveSettingPopup() : null;
    }

    public void enableFilter(boolean enable) {
        mSecondLevelIndicatorControlBar.setupFilter(enable);
    }
    private void leaveSecondLevelIndicator() {
        // Visibility is not changed here; it switches to GONE only in onAnimationEnd.
        mSecondLevelIndicatorControlBar.startAnimation(mSecondLevelFadeOut);
    }

    @Override
    public void reloadPreferences() {
        mSecondLevelIndicatorControlBar.reloadPreferences();
    }

    @Override
    public void setListener(CameraPreference.OnPreferenceChangedListener listener) {
        mSecondLevelIndicatorControlBar.setListener(listener);
    }

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            // The identity check keeps any other animation from hiding the bar.
            if (animation == mSecondLevelFadeOut) {
                mSecondLevelIndicatorControlBar.setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    @Override
    public boolean dismissSettingPopup() {
        // Reports false without asking the bar while the bar is hidden.
        return (mSecondLevelIndicatorControlBar.getVisibility() == VISIBLE) ? mSecondLevelIndicatorControlBar
                .dismissSettingPopup() : false;
    }

    @Override
    public void overrideSettings(final String... keyvalues) {
        mSecondLevelIndicatorControlBar.overrideSettings(keyvalues);
    }

    @Override
    public void enableItems(final String... keyValues) {
        mSecondLevelIndicatorControlBar.enableItems(keyValues);
    }
    @Override
    public void setEnabled(final boolean enabled) {
        mSecondLevelIndicatorControlBar.setEnabled(enabled);
    }
}
