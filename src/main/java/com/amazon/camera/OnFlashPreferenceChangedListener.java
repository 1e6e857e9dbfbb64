package com.amazon.camera;

/**
 * Used to pass Flash Preference changes to the appropriate listener
 */
public interface OnFlashPreferenceChangedListener {
    /**
     * The new flash setting arrives as its preference string, not as a parsed type.
     */
    void onFlashPreferenceChanged(String flashPreference);
}
