/*
 * Static geometry helpers for the map screen: a coarse same-position test, great-circle distance
 * in kilometres with a text form, and a check that every item of a cluster sits at one rounded
 * position.
 */
package com.obnelio.wifi.map.control;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.obnelio.common.util.Logger;
import com.obnelio.wifi.map.model.MapClusterItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MapUtils {

    private static class GoogleServiceState {
        public boolean enabled = false;
    }

    public static GoogleServiceState serviceState = new GoogleServiceState();

    /**
     * Rounds each coordinate half-up to three decimals, about 111 m of latitude, and compares the
     * rounded values; 31.2304 and 31.2296 both become 31.230, so they count as the same.
     */
    public static boolean isSamePosition(com.google.android.gms.maps.model.LatLng latLng1,
                                         com.google.android.gms.maps.model.LatLng latLng2) {
        BigDecimal dec1 = new BigDecimal(latLng1.latitude).setScale(3, BigDecimal.ROUND_HALF_UP);
        double lat1 = dec1.doubleValue();
        BigDecimal dec2 = new BigDecimal(latLng2.latitude).setScale(3, BigDecimal.ROUND_HALF_UP);
        double lat2 = dec2.doubleValue();
        BigDecimal dec3 = new BigDecimal(latLng1.longitude).setScale(3, BigDecimal.ROUND_HALF_UP);
        double lng1 = dec3.doubleValue();
        BigDecimal dec4 = new BigDecimal(latLng2.longitude).setScale(3, BigDecimal.ROUND_HALF_UP);
        double lng2 = dec4.doubleValue();
        return lat1 == lat2 && lng1 == lng2;
    }

    /**
     * Truncates rather than rounds: 0.8567 km gives "856 m" and 2.9 km gives "2 km". A null input
     * yields a distance of 0 and so "0 m".
     */
    public static String distanceText(com.google.android.gms.maps.model.LatLng latLng1,
                                      com.google.android.gms.maps.model.LatLng latLng2) {
        String distance = "";
        double km = distanceKm(latLng1, latLng2);
        Logger.info("map", "distance" + km);
        if (km < 1) {
            int m = (int) (km * 1000);
            distance = m + " m";
        } else {
            int kmi = (int) km;
            distance = kmi + " km";
        }
        return distance;
    }

    /**
     * Spherical law of cosines on a sphere of radius 6371 km, with degrees converted to radians
     * first; returns 0 when either point is null.
     */
    public static double distanceKm(com.google.android.gms.maps.model.LatLng latLng1,
                                    com.google.android.gms.maps.model.LatLng latLng2) {
        double distance = 0;
        if (null != latLng1 && null != latLng2) {
            double Lat1r = latLng1.latitude * (Math.PI / 180);
            double Lat2r = latLng2.latitude * (Math.PI / 180);
            double Lon1r = latLng1.longitude * (Math.PI / 180);
            double Lon2r = latLng2.longitude * (Math.PI / 180);
            // Rounding can take the cosine sum just above 1, where acos has no value.
            distance = (Math.acos(Math.min(1, Math.sin(Lat1r) * Math.sin(Lat2r) + Math.cos(Lat1r)
                    * Math.cos(Lat2r) * Math.cos(Lon2r - Lon1r))) * 6371);
        }
        return distance;
    }

    /**
     * Compares each item only with the one before it; since equality of rounded coordinates is
     * transitive, this still means every item shares one rounded position. An empty or single-item
     * cluster returns true.
     */
    public static boolean isAllSameLocation(Cluster<MapClusterItem> cluster) {
        ArrayList<MapClusterItem> list = new ArrayList<>(cluster.getItems());
        MapClusterItem last = null;
        for (MapClusterItem item : list) {
            if (last != null) {
                if (!MapUtils.isSamePosition(last.getPosition(), item.getPosition())) {
                    return false;
                } else {
                    last = item;
                }
            } else {
                last = item;
            }
        }
        return true;
    }
}
