/* Stand-in for android-maps-utils' cluster item: a() is its position. */
package com.google.maps.android.a;

import com.google.android.gms.maps.model.LatLng;

public interface b_2 {
    LatLng a();
}
