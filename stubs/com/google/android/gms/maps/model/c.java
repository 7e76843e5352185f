/* Stand-in for Google Maps' marker (b() is its position); the map keeps the markers it adds. */
package com.google.android.gms.maps.model;

public class c {
    private final LatLng position;
    private final String title;

    public c(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng b() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
