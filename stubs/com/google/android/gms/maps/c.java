/*
 * Stand-in for the Google Maps map object (a renderer: it draws no map). It keeps the camera and
 * the markers the code sets, works out the visible region from the camera, forwards the device's
 * location fixes while my-location is on, and calls the code's listeners.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class c {
    /** Camera animation finished (a) or cancelled (b). */
    public interface a {
        void a();

        void b();
    }

    /** Info-window adapter. */
    public interface b {
    }

    /** Camera change. */
    public interface c_2 {
        void a(CameraPosition position);
    }

    /** Info-window click. */
    public interface d {
        void b(com.google.android.gms.maps.model.c marker);
    }

    /** Marker click; true consumes it. */
    public interface e {
        boolean a(com.google.android.gms.maps.model.c marker);
    }

    /** My-location change. */
    public interface f {
        void a(Location location);
    }

    private static final int WIDTH_PX = 1080;
    private static final int HEIGHT_PX = 1920;

    private final Context context;
    private final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<com.google.android.gms.maps.model.c> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private boolean traffic;
    private f myLocationListener;
    private c_2 cameraListener;
    private d infoWindowListener;
    private e markerListener;
    private b infoWindowAdapter;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationListener != null) {
                myLocationListener.a(location);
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

    c(Context context) {
        this.context = context.getApplicationContext();
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Turns my-location on or off. */
    public void b(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        LocationManager manager = locationManager();
        if (enabled) {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 1000L, 0f, fixes, Looper.getMainLooper());
            }
        } else {
            manager.removeUpdates(fixes);
        }
    }

    /** The device's last location while my-location is on. */
    public Location c() {
        if (!myLocationEnabled) {
            return null;
        }
        Location best = null;
        LocationManager manager = locationManager();
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** Clears the map's markers. */
    public void b() {
        markers.clear();
    }

    /** Traffic layer. */
    public void a(boolean enabled) {
        traffic = enabled;
    }

    public UiSettings d() {
        return uiSettings;
    }

    public CameraPosition a() {
        return camera;
    }

    public Projection e() {
        double lngSpan = 360.0 * WIDTH_PX / (256.0 * Math.pow(2, camera.zoom));
        double latSpan = lngSpan * HEIGHT_PX / WIDTH_PX * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng southwest = new LatLng(camera.target.latitude - latSpan / 2, camera.target.longitude - lngSpan / 2);
        LatLng northeast = new LatLng(camera.target.latitude + latSpan / 2, camera.target.longitude + lngSpan / 2);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    public void a(f listener) {
        myLocationListener = listener;
    }

    public void a(c_2 listener) {
        cameraListener = listener;
    }

    public void a(d listener) {
        infoWindowListener = listener;
    }

    public void a(e listener) {
        markerListener = listener;
    }

    public void a(b adapter) {
        infoWindowAdapter = adapter;
    }

    /** Moves the camera; like the real map, the camera listener hears of it afterwards. */
    public void a(a_2 update) {
        a(update, null);
    }

    /** Animates the camera; the stand-in arrives at once, then reports the change and the finish. */
    public void a(a_2 update, final a callback) {
        camera = update.applyTo(camera);
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.a(moved);
                }
                if (callback != null) {
                    callback.a();
                }
            }
        });
    }

    public void a(a_2 update, int durationMs, a callback) {
        a(update, callback);
    }

    public com.google.android.gms.maps.model.c addMarker(MarkerOptions options) {
        com.google.android.gms.maps.model.c marker = new com.google.android.gms.maps.model.c(options);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(com.google.android.gms.maps.model.c marker) {
        markers.remove(marker);
    }

    public List<com.google.android.gms.maps.model.c> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** A tap on a marker, as the user makes it. */
    public boolean clickMarker(com.google.android.gms.maps.model.c marker) {
        return markerListener != null && markerListener.a(marker);
    }
}
