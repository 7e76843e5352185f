/*
 * Stand-in for android-maps-utils' default cluster renderer, on the maps stand-in: a group of more
 * than four items gets one cluster marker, smaller groups a marker per item; getCluster(marker)
 * tells which group a marker shows.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each render call removes every marker it placed before and adds fresh ones, mapping each marker
 * to its group (a lone item wrapped in a one-item group) so getCluster can answer; unlike the
 * library's renderer, it draws at once, with no animation.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<Marker, Cluster<T>> shown = new HashMap<>();

    /**
     * The context and cluster manager are ignored here; the library's renderer uses them for its
     * icons and its marker listeners.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getItems().size() > 4;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        // Only the title gets the count here; the library's renderer draws the count on the
        // marker's icon instead.
        markerOptions.title(String.valueOf(cluster.getItems().size()));
    }

    /** The group a marker shows, or null. */
    public Cluster<T> getCluster(Marker marker) {
        return shown.get(marker);
    }

    public void render(List<Cluster<T>> clusters, List<Marker> itemMarkers,
                       List<Marker> clusterMarkers) {
        for (Marker marker : shown.keySet()) {
            map.removeMarker(marker);
        }
        shown.clear();
        itemMarkers.clear();
        clusterMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = map.addMarker(options);
                shown.put(marker, cluster);
                clusterMarkers.add(marker);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    shown.put(marker, new SingleItem<>(item));
                    itemMarkers.add(marker);
                }
            }
        }
    }

    private static class SingleItem<T extends ClusterItem> implements Cluster<T> {
        private final T item;

        SingleItem(T item) {
            this.item = item;
        }

        @Override
        public LatLng getPosition() {
            return item.getPosition();
        }

        @Override
        public Collection<T> getItems() {
            return Collections.singletonList(item);
        }
    }
}
