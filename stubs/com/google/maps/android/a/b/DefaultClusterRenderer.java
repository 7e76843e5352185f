/*
 * Stand-in for android-maps-utils' default cluster renderer, on the maps stand-in: a group of more
 * than four items gets one cluster marker, smaller groups a marker per item; a(marker) tells which
 * group a marker shows.
 */
package com.google.maps.android.a.b;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.a.a_2;
import com.google.maps.android.a.b_2;
import com.google.maps.android.a.c;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterRenderer<T extends b_2> {
    private final com.google.android.gms.maps.c map;
    private final Map<com.google.android.gms.maps.model.c, a_2<T>> shown = new HashMap<>();

    public DefaultClusterRenderer(Context context, com.google.android.gms.maps.c map, c<T> clusterManager) {
        this.map = map;
    }

    protected boolean shouldRenderAsCluster(a_2<T> cluster) {
        return cluster.b().size() > 4;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(a_2<T> cluster, MarkerOptions markerOptions) {
        markerOptions.title(String.valueOf(cluster.b().size()));
    }

    /** The group a marker shows, or null. */
    public a_2<T> a(com.google.android.gms.maps.model.c marker) {
        return shown.get(marker);
    }

    public void render(List<a_2<T>> clusters, List<com.google.android.gms.maps.model.c> itemMarkers,
                       List<com.google.android.gms.maps.model.c> clusterMarkers) {
        for (com.google.android.gms.maps.model.c marker : shown.keySet()) {
            map.removeMarker(marker);
        }
        shown.clear();
        itemMarkers.clear();
        clusterMarkers.clear();
        for (a_2<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.a());
                onBeforeClusterRendered(cluster, options);
                com.google.android.gms.maps.model.c marker = map.addMarker(options);
                shown.put(marker, cluster);
                clusterMarkers.add(marker);
            } else {
                for (T item : cluster.b()) {
                    MarkerOptions options = new MarkerOptions().position(item.a());
                    onBeforeClusterItemRendered(item, options);
                    com.google.android.gms.maps.model.c marker = map.addMarker(options);
                    shown.put(marker, new SingleItem<>(item));
                    itemMarkers.add(marker);
                }
            }
        }
    }

    private static class SingleItem<T extends b_2> implements a_2<T> {
        private final T item;

        SingleItem(T item) {
            this.item = item;
        }

        @Override
        public com.google.android.gms.maps.model.LatLng a() {
            return item.a();
        }

        @Override
        public java.util.Collection<T> b() {
            return Collections.singletonList(item);
        }
    }
}
