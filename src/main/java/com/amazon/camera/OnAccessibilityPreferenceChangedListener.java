package com.amazon.camera;

/**
 *  Callback interface for being notified of accessibility setting changes.
 */
public interface OnAccessibilityPreferenceChangedListener {

    /**
     *  Called when the Screen reader that's controlling asynchronous accessibility
     *  announcements has been turned on.
     */
    void enableAsyncAccessibilityAnnoucements();

    /**
     * called when the Screen reader that's controlling asynchronous accessibility
     * announcements has been turned off.
     */
    void disableAsyncAccessibilityAnnoucements();
}
