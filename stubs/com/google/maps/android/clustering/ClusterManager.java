/*
 * Stand-in for android-maps-utils' cluster manager, on the maps stand-in: it keeps the items,
 * groups those that fall in one grid cell at the camera's zoom, has the renderer make the
 * markers, and routes marker clicks to the cluster and item listeners.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

    /** Cluster click; true consumes it. */
    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    /** Cluster info-window click. */
    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    /** Item click; true consumes it. */
    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    /** Item info-window click. */
    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    /** The markers of one kind. */
    public static class Markers {
        final List<Marker> markers = new ArrayList<>();

        public Collection<Marker> getMarkers() {
            return markers;
        }
    }

    private static final int CELL_PX = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final Markers itemMarkers = new Markers();
    private final Markers clusterMarkers = new Markers();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClick;
    private OnClusterInfoWindowClickListener<T> clusterInfoClick;
    private OnClusterItemClickListener<T> itemClick;
    private OnClusterItemInfoWindowClickListener<T> itemInfoClick;
    private float clusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClick = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        clusterInfoClick = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClick = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoClick = listener;
    }

    /** Single-item markers. */
    public Markers getMarkerCollection() {
        return itemMarkers;
    }

    /** Cluster markers. */
    public Markers getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public void addItem(T item) {
        items.add(item);
    }

    /** Clears the items. */
    public void clearItems() {
        items.clear();
    }

    /** Groups the items for the current zoom and renders them. */
    public void cluster() {
        // This runs at once on the calling thread, while the real manager clusters in the
        // background; items share a cluster only when they fall in the same square grid cell of
        // 100 screen pixels, not by the real distance-based algorithm, so two close items on
        // either side of a cell edge stay apart; at zoom 10 a cell is 360 × 100 / 262144 ≈ 0.137
        // degrees.
        float zoom = map.getCameraPosition().zoom;
        clusteredZoom = zoom;
        double cell = 360.0 * CELL_PX / (256.0 * Math.pow(2, zoom));
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            String key = Math.floor(p.latitude / cell) + ":" + Math.floor(p.longitude / cell);
            List<T> members = cells.get(key);
            if (members == null) {
                members = new ArrayList<>();
                cells.put(key, members);
            }
            members.add(item);
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        for (List<T> members : cells.values()) {
            clusters.add(new StaticCluster<>(members));
        }
        renderer.render(clusters, itemMarkers.markers, clusterMarkers.markers);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster == null) {
            return false;
        }
        if (clusterMarkers.markers.contains(marker)) {
            return clusterClick != null && clusterClick.onClusterClick(cluster);
        }
        return itemClick != null && itemClick.onClusterItemClick(cluster.getItems().iterator().next());
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster == null) {
            return;
        }
        if (clusterMarkers.markers.contains(marker)) {
            if (clusterInfoClick != null) {
                clusterInfoClick.onClusterInfoWindowClick(cluster);
            }
        } else if (itemInfoClick != null) {
            itemInfoClick.onClusterItemInfoWindowClick(cluster.getItems().iterator().next());
        }
    }

    static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;

        StaticCluster(List<T> items) {
            this.items = items;
        }

        @Override
        public LatLng getPosition() {
            double lat = 0;
            double lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }
    }
}
