/* Stand-in for Google Maps' UI settings: a() compass, b() zoom controls, c() gestures. */
package com.google.android.gms.maps;

public class UiSettings {
    public boolean compass = true;
    public boolean zoomControls = true;
    public boolean gestures = true;

    public void a(boolean enabled) {
        compass = enabled;
    }

    public void b(boolean enabled) {
        zoomControls = enabled;
    }

    public void c(boolean enabled) {
        gestures = enabled;
    }
}
