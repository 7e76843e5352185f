/*
 * Pooled value object for one Wi-Fi access point: name, hardware address and map position, plus
 * fields read only through getters.
 */
package com.obnelio.wifi.map.model;

import android.support.v4.util.Pools;

import com.google.android.gms.maps.model.LatLng;

public class MapAccessPoint {

    /**
     * The wifi name
     */
    public String ssid;

    /**
     * The mac address
     */
    private String bssid;

    private String capabilities;

    private String encryption;

    private int level;

    public LatLng position;//wifi定位点


    /**
     * Holds up to 100 released instances in one synchronized pool shared by all threads.
     */
    private static final Pools.SynchronizedPool<MapAccessPoint> pool =
            new Pools.SynchronizedPool<MapAccessPoint>(100);

    /**
     * Returns a released instance when one is available, so callers must overwrite its old values,
     * as setValues does for ssid, bssid and position.
     */
    public static MapAccessPoint obtain() {
        MapAccessPoint instance = pool.acquire();
        return instance != null ? instance : new MapAccessPoint();
    }

    public void recycle() {
        // Any exception from release, such as releasing an instance already in the pool, is
        // swallowed.
        try {
            pool.release(this);
        } catch (Exception ex) {
            //do nothing
        }
    }

    public void setValues(String ssid, String bssid, LatLng position) {
        this.position = position;
        this.bssid = bssid;
        this.ssid = ssid;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public String getEncryption() {
        return encryption;
    }

    public int getLevel() {
        return level;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public LatLng getPosition() {
        return position;
    }
}
