package com.amazon.camera;

import android.content.Context;
import android.location.Location;

import com.ixtator.identifies.data.LocationDataManager;

/**
 * This class implements {@link LocationDataManager} using {@link LocationManager}.
 */
public class CameraLocationDataManager implements LocationDataManager {
    private final LocationManager mLocationManager;

    /**
     * Creates the manager backed by a new {@link LocationManager}.
     */
    public CameraLocationDataManager(Context applicationContext) {
        // This is the LocationManager of this package, not the android.location one. Its second
        // argument is passed as null.
        mLocationManager = new LocationManager(applicationContext, null);
    }

    /**
     * Starts recording updates about the location of the device.
     */
    public void requestLocationUpdates() {
        mLocationManager.recordLocation(true);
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
}
