/* Stand-in for Google Maps' camera update factory: a(zoom) and a(target, zoom). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class b {
    public static a_2 a(float zoom) {
        return new a_2(null, zoom);
    }

    public static a_2 a(LatLng target, float zoom) {
        return new a_2(target, zoom);
    }
}
