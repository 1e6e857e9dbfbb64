package com.amazon.camera.utils;

/**
 * Told by {@link LocationManager} when GPS fixes start and stop arriving, e.g. to show a GPS
 * indicator.
 */
public interface GpsActivityListener {

    /**
     * @param active true when a GPS fix arrived while none was held, false when the fixes stop
     *            (GPS disabled or recording stopped)
     */
    void onGpsActivityChanged(boolean active);
}
