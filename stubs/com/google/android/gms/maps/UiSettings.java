/* Stand-in for Google Maps' UI settings: compass, zoom controls, gestures. */
package com.google.android.gms.maps;

public class UiSettings {
    public boolean compass = true;
    public boolean zoomControls = true;
    public boolean gestures = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }
}
