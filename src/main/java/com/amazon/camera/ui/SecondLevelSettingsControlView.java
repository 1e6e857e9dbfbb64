package com.amazon.camera.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.camera.common.R;

/**
 * Component for second level settings control, it contains a {@link RotateImageView}
 * button which entering the second level settings control, and an instance of
 * {@link SecondLevelIndicatorControlBar} which for setting items selection.
 */
public class SecondLevelSettingsControlView
        extends SecondLevelSettingsControl implements Rotatable, View.OnClickListener {
    private RotateImageView mSecondLevelSettingsIcon;

    public SecondLevelSettingsControlView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Sets the bar field that the parent delegates to. It can only run once the layout's
        // children exist.
        mSecondLevelSettingsIcon = (RotateImageView) findViewById(R.id.second_level_settings_icon);
        mSecondLevelSettingsIcon.setOnClickListener(this);

        mSecondLevelIndicatorControlBar = (SecondLevelIndicatorControlBar) findViewById(
                R.id.second_level_indicator_bar);
        mSecondLevelIndicatorControlBar.setOnIndicatorEventListener(this);

        // The entry icon is shown only when Build.TYPE is "eng". Elsewhere it is GONE and no click
        // opens the bar.
        if (!"eng".equals(Build.TYPE)) {
            mSecondLevelSettingsIcon.setVisibility(GONE);
        }
    }

    @Override
    public void setOrientation(final int orientation, final boolean animation) {
        super.setOrientation(orientation, animation);
        mSecondLevelSettingsIcon.setOrientation(orientation, animation);
    }

    @Override
    public void onClick(final View v) {
        // Dismiss any open setting popup before entering the second level settings.
        dismissSettingPopup();
        // EVENT_ENTER_SECOND_LEVEL_INDICATOR_BAR shows the bar with its fade-in.
        onIndicatorEvent(EVENT_ENTER_SECOND_LEVEL_INDICATOR_BAR);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        mSecondLevelSettingsIcon.setEnabled(enabled);
    }
}
