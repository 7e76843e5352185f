package com.obnelio.wifilib.listener;

import android.location.Location;

/** Where the Wi-Fi core takes the position it stores with scanned access points. */
public interface LocationProvider {
    Location getLocation();
}
