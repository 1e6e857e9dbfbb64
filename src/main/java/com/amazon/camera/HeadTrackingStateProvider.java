package com.amazon.camera;

/**
 * Determines whether head tracking features (like smart panorama) are available.
 */
public interface HeadTrackingStateProvider {
    /** @return <code>true</code> if head tracking it available. */
    boolean isHeadTrackingAvailable();
}
