package com.amazon.camera.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.camera.ComboPreferences;
import com.amazon.camera.common.R;

/**
 * CameraContext that wraps the activity as the delegate
 * Android Context object.
 */
public class CameraActivityContext implements CameraContext {
    private final Activity mActivityContext;

    /*
     * Constructs CameraContext via an activity
     * @param activityContext The base Android context, used to access resources
     * and the default shared preferences.
     */
    public CameraActivityContext(Activity activityContext){
        mActivityContext = activityContext;
    }

    @Override
    public Context getBaseContext() {
        return mActivityContext;
    }

    /**
     * Sets the CameraContext shared preferences
     * to be from an instance of ComboPreferences.
     * @param cameraID The ID of the camera to retreive
     * preferences for.
     * @return The preferences
     */
    public SharedPreferences getCameraPreferences(int cameraID) {
        // A new ComboPreferences is built on every call; nothing is cached here.
        ComboPreferences sharedPreferences = new ComboPreferences(mActivityContext);
        // Binds the preferences to the requested camera id before they are handed out.
        sharedPreferences.setLocalId(mActivityContext, cameraID);
        return sharedPreferences;
    }

    private SharedPreferences getDefaultSharedPreferences(){
        return PreferenceManager.getDefaultSharedPreferences(mActivityContext);
    }

    /**
     * Store FlashMode temporarily
     * @param flashMode
     */
    public void shelveFlashMode(String flashMode){
        SharedPreferences sharedPrefs = getDefaultSharedPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // getShelvedFlashMode reads this same key. Both use the default shared preferences, not
        // the per-camera ones.
        editor.putString("pref_prev_flash_state", flashMode);
        // apply() writes to disk asynchronously, but a read right after this in the same process
        // already sees the new value.
        editor.apply();
    }

    /**
     * Get shelved FlashMode
     */
    public String getShelvedFlashMode(){
        SharedPreferences pref_saved = getDefaultSharedPreferences();
        // Falls back to the flash mode default resource when nothing has been shelved yet.
        return pref_saved.getString("pref_prev_flash_state",
                getString(R.string.pref_camera_flashmode_default));
    }

    public int getDefaultBurstFrameInterval(){
        return getInteger(R.integer.camera_burst_interval_default);
    }

    public int getMaxZoomRatioForFacing(int facingId){
        // Any facing other than 0, including unknown values, gets the front-facing limit.
        final int maxRatioResourceId;
        // facing 0 is the rear facing camera
        if (facingId == 0) {
            maxRatioResourceId = R.integer.rfc_max_zoom_ratio;
        } else {
            maxRatioResourceId = R.integer.ffc_max_zoom_ratio;
        }
        return mActivityContext.getResources().getInteger(maxRatioResourceId);
    }

    /* Retrieves a String using the CameraContext's resource id. */
    public String getString(int id){
        return mActivityContext.getString(id);
    }

    /* Checks the value of  a boolean resource using the CameraContext's resource id. */
    public boolean getBoolean(int id){
        return mActivityContext.getResources().getBoolean(id);
    }

    /* Retrieves an integer using the CameraContext's resource id. */
    public int getInteger(int id){
        return mActivityContext.getResources().getInteger(id);
    }

    /* Returns dimension using the CameraContext's resource id. */
    public int getDimensionPixelSize(int resource_id){
        return mActivityContext.getResources().getDimensionPixelSize(resource_id);
    }
}
