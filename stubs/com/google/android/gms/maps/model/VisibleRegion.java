/* Stand-in for Google Maps' visible region; e is its bounds. */
package com.google.android.gms.maps.model;

public class VisibleRegion {
    public final LatLngBounds e;

    public VisibleRegion(LatLngBounds bounds) {
        this.e = bounds;
    }
}
