package com.obnelio.wifi.map.inter;

import com.google.android.gms.maps.model.LatLng;
import com.obnelio.wifi.map.model.MapAccessPoint;

/** What the map's data helper offers the map screen. */
public interface IMapDataHelper {
    void loadServerData(LatLng center, boolean refresh);

    MapAccessPoint findAccessPoint(String ssid, String bssid);
}
