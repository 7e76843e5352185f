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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** Camera animation finished or cancelled. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Info-window adapter. */
    public interface InfoWindowAdapter {
    }

    /** Camera change. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Info-window click. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Marker click; true consumes it. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** My-location change. */
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private static final int WIDTH_PX = 1080;
    private static final int HEIGHT_PX = 1920;

    private final Context context;
    private final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private boolean traffic;
    private OnMyLocationChangeListener myLocationListener;
    private OnCameraChangeListener cameraListener;
    private OnInfoWindowClickListener infoWindowListener;
    private OnMarkerClickListener markerListener;
    private InfoWindowAdapter infoWindowAdapter;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationListener != null) {
                myLocationListener.onMyLocationChange(location);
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

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Turns my-location on or off. */
    public void setMyLocationEnabled(boolean enabled) {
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
    public Location getMyLocation() {
        // Unlike the real map, which reports its own location source, this picks the newest
        // last-known fix of any enabled provider.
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
    public void clear() {
        markers.clear();
    }

    /** Traffic layer. */
    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Unlike the real map, the region comes from a fixed 1080 by 1920 pixel screen at 256 pixels
     * per world tile, not from the map view's size, and latitude is scaled by the cosine of the
     * target's latitude instead of by a Mercator projection; at zoom 2 the longitude span is 360 ×
     * 1080 / 1024 ≈ 379.7 degrees, more than the whole world.
     */
    public Projection getProjection() {
        double lngSpan = 360.0 * WIDTH_PX / (256.0 * Math.pow(2, camera.zoom));
        double latSpan = lngSpan * HEIGHT_PX / WIDTH_PX * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng southwest = new LatLng(camera.target.latitude - latSpan / 2, camera.target.longitude - lngSpan / 2);
        LatLng northeast = new LatLng(camera.target.latitude + latSpan / 2, camera.target.longitude + lngSpan / 2);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Moves the camera; like the real map, the camera listener hears of it afterwards. */
    public void moveCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** Animates the camera; the stand-in arrives at once, then reports the change and the finish. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        camera = update.applyTo(camera);
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(moved);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The duration is ignored here, while the real map animates over durationMs.
        animateCamera(update, callback);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** A tap on a marker, as the user makes it. */
    public boolean clickMarker(Marker marker) {
        // The real map has no such method; a false result does nothing further here, where the
        // real map would centre the marker and open its info window.
        return markerListener != null && markerListener.onMarkerClick(marker);
    }
}
