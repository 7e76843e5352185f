/* Stand-in for android-maps-utils' cluster: a() its position, b() its items. */
package com.google.maps.android.a;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface a_2<T extends b_2> {
    LatLng a();

    Collection<T> b();
}
