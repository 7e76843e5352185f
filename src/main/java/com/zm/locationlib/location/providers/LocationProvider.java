/*
 * start seeds lastLocation with the newest last-known fix, registers one LocationListener on each
 * enabled provider and posts a one-minute timeout. The first live fix cancels that timeout and is
 * passed on to the listener. stop removes both the timeout and the updates. A last-known fix only
 * fills lastLocation: it neither reaches the listener nor cancels the timeout.
 */
package com.zm.locationlib.location.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zm.locationlib.LocationUpdateListener;
import com.zm.locationlib.location.config.LocationType;

/**
 * Fixes from Android's LocationManager, over every enabled provider, reported as ANDROID. With no
 * fix in the first minute the listener hears a timeout.
 */
public class LocationProvider {
    private static final long TIMEOUT_MS = 60 * 1000L;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because fixes are written on the main thread while getLastLocation may be called
     * from another thread.
     */
    private volatile Location lastLocation;
    private LocationUpdateListener listener;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only the first fix finds the timeout still pending; later fixes just replace
            // lastLocation.
            handler.removeCallbacks(timeout);
            lastLocation = location;
            if (listener != null) {
                listener.onLocationUpdated(LocationType.ANDROID, location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationTimeout(LocationType.ANDROID);
            }
        }
    };

    public LocationProvider(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void start(LocationUpdateListener listener) {
        this.listener = listener;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location known = locationManager.getLastKnownLocation(provider);
                // Keeps the fix with the greatest time across providers: with network at time 2000
                // and GPS at 1000, network wins whichever provider is listed first.
                if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                    lastLocation = known;
                }
                // Asks for updates at least 60 s and 50 m apart, delivered on the main looper.
                locationManager.requestLocationUpdates(provider, 60 * 1000L, 50f, fixes, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // A missing location permission ends start here with an immediate timeout, and no
            // delayed timeout is posted.
            listener.onLocationTimeout(LocationType.ANDROID);
            return;
        }
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(fixes);
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
