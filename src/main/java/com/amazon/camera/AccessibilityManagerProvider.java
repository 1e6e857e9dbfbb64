package com.amazon.camera;

/**
 * Interface for providers of the accessibility announcement manager.
 *
 */
public interface AccessibilityManagerProvider {
    /**
     * Get the accessibility manager.
     *
     * @return The AccessibilityAsyncAnnouncementManager in use
     */
    AccessibilityAsyncAnnouncementManager getAccessibilityManager();
}
