package com.amazon.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.amazon.camera.activity.Mode;

/**
 * The base of the camera's preferences, inflated from the preference screens in res/xml by
 * {@link PreferenceInflater}.
 */
public abstract class CameraPreference {

    private final String mTitle;
    private SharedPreferences mSharedPreferences;
    private final Context mContext;

    /**
     * Receives the changes the settings make.
     */
    public interface OnPreferenceChangedListener {
        /**
         * @param preference the preference whose value was changed
         * @param enabled true if the setting was turned on, false if off
         */
        public void onSharedPreferenceChanged(ListPreference preference, boolean enabled);

        /**
         * A setting that the current scene mode overrides was touched.
         */
        public void onOverriddenPreferencesClicked();

        /**
         * A setting asks for another camera mode.
         */
        public void onCameraModeChange(Mode newMode);
    }

    public CameraPreference(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraPreference, 0, 0);
        mTitle = a.getString(R.styleable.CameraPreference_title);
        a.recycle();
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the preferences the values are stored in: the camera's {@link ComboPreferences}
     *         when the inflater was given them, the app's default preferences otherwise
     */
    public SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = android.preference.PreferenceManager
                    .getDefaultSharedPreferences(mContext);
        }
        return mSharedPreferences;
    }

    void setSharedPreferences(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * Reads the value again from the shared preferences on its next use.
     */
    public abstract void reloadValue();
}
