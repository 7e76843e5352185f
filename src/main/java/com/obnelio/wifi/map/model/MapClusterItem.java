/*
 * Cluster-manager item for one access point, drawn from its own pool of up to 100 instances. Items
 * are filled either by the copy constructor or by copyFrom a MapAccessPoint. Both overwrite every
 * field, so a pooled instance carries nothing over from its earlier use.
 */
package com.obnelio.wifi.map.model;

import android.support.v4.util.Pools;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapClusterItem implements ClusterItem {

    /**
     * The wifi name
     */
    public String ssid;

    /**
     * The mac address
     */
    public String bssid;

    public String capabilities;

    public String encryption;

    public int level;

    public LatLng position;

    private static final Pools.SynchronizedPool<MapClusterItem> pool =
            new Pools.SynchronizedPool<MapClusterItem>(100);

    @Override
    public LatLng getPosition() {
        return position;
    }

    public MapClusterItem() {
    }

    /**
     * Copies field by field; position shares the same LatLng reference, which is immutable.
     */
    public MapClusterItem(MapClusterItem point) {
        position = point.getPosition();
        ssid = point.ssid;
        capabilities = point.capabilities;
        encryption = point.encryption;
        level = point.level;
        bssid = point.bssid;
    }

    public void copyFrom(MapAccessPoint point) {
        position = point.getPosition();
        ssid = point.getSsid();
        capabilities = point.getCapabilities();
        encryption = point.getEncryption();
        level = point.getLevel();
        bssid = point.getBssid();
    }

    public static MapClusterItem obtain() {
        MapClusterItem instance = pool.acquire();
        return instance != null ? instance : new MapClusterItem();
    }

    /**
     * Exceptions from releasing, such as a second release of the same instance, are ignored.
     */
    public void recycle() {
        try {
            pool.release(this);
        } catch (Exception ex) {
            //do nothing
        }
    }
}
