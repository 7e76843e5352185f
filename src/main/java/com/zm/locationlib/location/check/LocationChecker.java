/*
 * Lazily creates one shared LocationChecker around the system LocationManager, and isAvailable
 * answers by checking whether the GPS or the network provider is enabled.
 */
package com.zm.locationlib.location.check;

import android.content.Context;
import android.location.LocationManager;

/** Tells whether the device can give a location: some location provider is on. */
public class LocationChecker {
    private static LocationChecker instance;
    private final LocationManager locationManager;

    private LocationChecker(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized so that two first calls cannot build two instances; the context passed on any
     * later call is ignored.
     */
    public static synchronized LocationChecker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationChecker(context);
        }
        return instance;
    }

    public boolean isAvailable() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
