package com.ixtator.identifies.data;

import android.location.Location;

/**
 * Source of the device location. Updates arrive between requestLocationUpdates and
 * stopLocationUpdates.
 */
public interface LocationDataManager {
    /**
     * Returns the computed current location.
     */
    public Location getCurrentLocation();

    /**
     * Requests for the location updates from the provider.
     */
    public void requestLocationUpdates();
    
    /**
     * Stops receiving any further location updates for this provider
     */
    public void stopLocationUpdates();
}
