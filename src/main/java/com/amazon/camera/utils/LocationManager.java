/*
 * Keeps the latest fix from the GPS and network providers while recording is on, and tells an
 * optional listener when GPS fixes start or stop arriving. recordLocation(true) registers both
 * ProviderListener objects with the platform location service, and recordLocation(false)
 * unregisters them and clears their fixes. Each listener stores a copy of every fix it receives.
 * getCurrentLocation walks the listeners in array order, so a GPS fix wins over a network one.
 * Only the GPS listener's changes between holding and not holding a fix reach the
 * GpsActivityListener.
 */
package com.amazon.camera.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Records the device location from the platform's GPS and network providers while recording is
 * on. The GPS fix is preferred to the network one.
 */
public class LocationManager {
    private static final String TAG = "LocationManager";
    /** Minimum time between two updates from one provider. */
    private static final long MIN_UPDATE_INTERVAL_MS = 1000;
    /**
     * Zero means updates are limited by time only, not by how far the device has moved.
     */
    private static final float MIN_UPDATE_DISTANCE_M = 0;

    private final Context mContext;
    private final GpsActivityListener mListener;
    /**
     * Array order is lookup order in getCurrentLocation: GPS is asked before network.
     */
    private final ProviderListener[] mProviderListeners = new ProviderListener[] {
            new ProviderListener(android.location.LocationManager.GPS_PROVIDER),
            new ProviderListener(android.location.LocationManager.NETWORK_PROVIDER)
    };
    /**
     * Fetched lazily on the first start and kept for later starts and stops.
     */
    private android.location.LocationManager mPlatformManager;
    /**
     * True between recordLocation(true) and recordLocation(false); while it is false
     * getCurrentLocation returns null, even if a listener still holds a fix.
     */
    private boolean mRecordLocation;

    /**
     * @param context context to reach the platform's location service
     * @param listener told about GPS activity, may be null
     */
    public LocationManager(Context context, GpsActivityListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * @return the latest location, GPS first, or null when not recording or none arrived
     */
    public Location getCurrentLocation() {
        if (!mRecordLocation) {
            return null;
        }
        for (ProviderListener providerListener : mProviderListeners) {
            final Location location = providerListener.getLocation();
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /**
     * Starts or stops recording the location.
     */
    public synchronized void recordLocation(boolean recordLocation) {
        // A repeated value returns here, so the listeners are never registered twice and never
        // removed twice.
        if (mRecordLocation == recordLocation) {
            return;
        }
        mRecordLocation = recordLocation;
        if (recordLocation) {
            startReceivingLocationUpdates();
        } else {
            stopReceivingLocationUpdates();
        }
    }

    private void startReceivingLocationUpdates() {
        if (mPlatformManager == null) {
            mPlatformManager = (android.location.LocationManager)
                    mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        // With no location service nothing is registered, yet mRecordLocation stays true, so
        // getCurrentLocation keeps returning null.
        if (mPlatformManager == null) {
            return;
        }
        for (ProviderListener providerListener : mProviderListeners) {
            // Each provider is tried on its own. A refused permission or a missing provider is
            // logged and the loop moves on, so network fixes can still arrive when GPS fails.
            try {
                mPlatformManager.requestLocationUpdates(providerListener.mProvider,
                        MIN_UPDATE_INTERVAL_MS, MIN_UPDATE_DISTANCE_M, providerListener,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w(TAG, "No permission for location provider " + providerListener.mProvider, e);
            } catch (IllegalArgumentException e) {
                // The device lacks this provider.
                Log.d(TAG, "Location provider missing: " + providerListener.mProvider);
            }
        }
    }

    private void stopReceivingLocationUpdates() {
        if (mPlatformManager != null) {
            for (ProviderListener providerListener : mProviderListeners) {
                mPlatformManager.removeUpdates(providerListener);
                // Clearing after removal keeps a stale fix from outliving recording. For GPS, a
                // held fix turns into onGpsActivityChanged(false).
                providerListener.invalidate();
            }
        }
    }

    /**
     * Holds the latest location from one provider.
     */
    private class ProviderListener implements LocationListener {
        final String mProvider;
        private Location mLastLocation;

        ProviderListener(String provider) {
            mProvider = provider;
        }

        synchronized Location getLocation() {
            return mLastLocation;
        }

        void invalidate() {
            setLocation(null);
        }

        private void setLocation(Location location) {
            final boolean hadLocation;
            synchronized (this) {
                hadLocation = mLastLocation != null;
                mLastLocation = location;
            }
            // Only a change between holding and not holding a fix, and only on the GPS listener,
            // is reported. A second GPS fix while one is held notifies nothing, and neither does
            // any network fix.
            if (mListener != null && hadLocation != (location != null)
                    && android.location.LocationManager.GPS_PROVIDER.equals(mProvider)) {
                mListener.onGpsActivityChanged(location != null);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // Stores a copy made by the Location copy constructor, so later changes to the passed
            // object don't alter the stored fix.
            setLocation(new Location(location));
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // A disabled provider drops its fix, so getCurrentLocation falls back to the other
            // provider's.
            setLocation(null);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
