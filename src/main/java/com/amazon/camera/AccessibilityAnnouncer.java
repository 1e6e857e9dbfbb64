package com.amazon.camera;

import android.view.View;

/**
 * Interface for something that announces accessibility. Usually an Activity.
 */
public interface AccessibilityAnnouncer {
    /**
     * Sends an accessibility event to make the given view announce the given text.
     * @param view View that should be talking.
     * @param announcement Text to be announced.
     */
    public void announceAsyncAccessibilityEventForView(final View view, final CharSequence announcement);
}
