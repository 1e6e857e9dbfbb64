package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.camera.CameraPreference;
import com.amazon.camera.ListPreference;
import com.amazon.camera.PreferenceGroup;
import com.amazon.camera.common.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The bar of the second level settings: a back item that leaves the bar, then one item per
 * setting key, showing the setting's value. An item of a setting that the current mode overrides
 * shows the override and tells the listener when it is tapped.
 */
public class SecondLevelIndicatorControlBar extends LinearLayout implements Rotatable {
    private OnIndicatorEventListener mOnIndicatorEventListener;
    private CameraPreference.OnPreferenceChangedListener mListener;
    private PreferenceGroup mPreferenceGroup;
    /** Overriding values by key; a key absent or mapped to null is not overridden. */
    private final HashMap<String, String> mOverrides = new HashMap<String, String>();
    private boolean mFilterEnabled = true;

    public SecondLevelIndicatorControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnIndicatorEventListener(OnIndicatorEventListener listener) {
        mOnIndicatorEventListener = listener;
    }

    public void setListener(CameraPreference.OnPreferenceChangedListener listener) {
        mListener = listener;
    }

    /**
     * Builds the items: the back item, then one per key of keys found in the group. The keys of
     * the other settings are not shown on this bar.
     */
    public void initialize(Context context, PreferenceGroup group, String[] keys,
            HashMap<Integer, String[]> otherSettingKeys) {
        mPreferenceGroup = group;
        removeAllViews();

        final TextView back = new TextView(context, null, 0, R.style.SecondLevelBarBackButton);
        back.setText(R.string.accessibility_back_to_first_level);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnIndicatorEventListener != null) {
                    mOnIndicatorEventListener.onIndicatorEvent(
                            OnIndicatorEventListener.EVENT_LEAVE_SECOND_LEVEL_INDICATOR_BAR);
                }
            }
        });
        addView(back);

        for (final String key : keys) {
            if (group.findPreference(key) == null) {
                continue;
            }
            final TextView item = new TextView(context);
            item.setTag(key);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOverrides.get(key) != null && mListener != null) {
                        mListener.onOverriddenPreferencesClicked();
                    }
                }
            });
            addView(item);
        }
        reloadPreferences();
    }

    /** Reads the settings again and shows their values. */
    public void reloadPreferences() {
        if (mPreferenceGroup == null) {
            return;
        }
        mPreferenceGroup.reloadValue();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final String key = (String) child.getTag();
            if (key != null) {
                final String override = mOverrides.get(key);
                final ListPreference preference = mPreferenceGroup.findPreference(key);
                ((TextView) child).setText(override != null ? override : preference.getValue());
            }
        }
    }

    /**
     * @param keyvalues pairs of a key and the value that overrides it, or null to end the
     *            override
     */
    public void overrideSettings(String... keyvalues) {
        for (int i = 0; i + 1 < keyvalues.length; i += 2) {
            mOverrides.put(keyvalues[i], keyvalues[i + 1]);
        }
        reloadPreferences();
    }

    /**
     * @param keyValues the keys whose items are disabled; the others are enabled
     */
    public void enableItems(String... keyValues) {
        final List<String> disabled = Arrays.asList(keyValues);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final String key = (String) child.getTag();
            if (key != null) {
                child.setEnabled(isEnabled() && !disabled.contains(key));
                updateFilter(child);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
            updateFilter(getChildAt(i));
        }
    }

    /**
     * @param enable {@code true} to dim the disabled items
     */
    public void setupFilter(boolean enable) {
        mFilterEnabled = enable;
        for (int i = 0; i < getChildCount(); i++) {
            updateFilter(getChildAt(i));
        }
    }

    private void updateFilter(View child) {
        child.setAlpha((mFilterEnabled && !child.isEnabled()) ? 0.4f : 1.0f);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setRotation(-orientation);
        }
    }

    /** This bar opens no popup of its own. */
    public View getActiveSettingPopup() {
        return null;
    }

    /** This bar opens no popup of its own: nothing to dismiss. */
    public boolean dismissSettingPopup() {
        return false;
    }
}
