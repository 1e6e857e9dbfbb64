package com.amazon.camera.utils;

import android.content.Context;
import android.location.Location;

import com.ixtator.identifies.data.LocationDataManager;

/**
 * This class implements {@link LocationDataManager} using {@link LocationManager}.
 */
public class CameraLocationDataManager implements LocationDataManager {
    protected final Context mContext;
    private final LocationManager mLocationManager;

    /**
     * Creates the manager backed by a new {@link LocationManager}.
     *
     * @param applicationContext application context
     * @param activityHost listener for GPS activity, may be null
     */
    public CameraLocationDataManager(Context applicationContext, GpsActivityListener activityHost) {
        mContext = applicationContext;
        // This is the LocationManager of this package, not the android.location one.
        mLocationManager = new LocationManager(applicationContext, activityHost);
    }

    /**
     * Starts recording updates about the location of the device, unless location access is
     * blocked for the app.
     */
    public void requestLocationUpdates() {
        if (!isBlackListed()) {
            mLocationManager.recordLocation(true);
        }
    }

    /**
     * Stops recording updates about the location of the device.
     */
    public void stopLocationUpdates() {
        mLocationManager.recordLocation(false);
    }

    /**
     * A convenience method to retrieve the current location of the device.
     *
     * @return The current location of the device.
     */
    @Override
    public Location getCurrentLocation() {
        // Reads straight from the manager; nothing here checks whether recording was started.
        return mLocationManager.getCurrentLocation();
    }

    /**
     * @return whether location access is blocked for the app; devices that can block it override
     *         this
     */
    protected boolean isBlackListed() {
        return false;
    }
}
