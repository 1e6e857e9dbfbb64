package com.amazon.camera;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A group of preferences: the root of a preference screen, or a group within one.
 */
public class PreferenceGroup extends CameraPreference {
    private final ArrayList<CameraPreference> mList = new ArrayList<CameraPreference>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChild(CameraPreference child) {
        mList.add(child);
    }

    public void removePreference(int index) {
        mList.remove(index);
    }

    public CameraPreference get(int index) {
        return mList.get(index);
    }

    public int size() {
        return mList.size();
    }

    @Override
    public void reloadValue() {
        for (CameraPreference pref : mList) {
            pref.reloadValue();
        }
    }

    /**
     * Finds the preference with the given key in this group and the groups within it.
     *
     * @return the preference, or null if there is none with this key
     */
    public ListPreference findPreference(String key) {
        for (CameraPreference pref : mList) {
            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                if (listPref.getKey().equals(key)) {
                    return listPref;
                }
            } else if (pref instanceof PreferenceGroup) {
                ListPreference listPref = ((PreferenceGroup) pref).findPreference(key);
                if (listPref != null) {
                    return listPref;
                }
            }
        }
        return null;
    }
}
