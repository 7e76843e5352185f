/*
 * Stand-in for android-maps-utils' cluster manager, on the maps stand-in: it keeps the items,
 * groups those that fall in one grid cell at the camera's zoom, has the renderer make the
 * markers, and routes marker clicks to the cluster and item listeners.
 */
package com.google.maps.android.a;

import android.content.Context;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.a.b.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class c<T extends b_2> implements com.google.android.gms.maps.c.c_2, com.google.android.gms.maps.c.d,
        com.google.android.gms.maps.c.e {

    /** Cluster click; true consumes it. */
    public interface b<T extends b_2> {
        boolean a(a_2<T> cluster);
    }

    /** Cluster info-window click. */
    public interface c_2<T extends b_2> {
        void b(a_2<T> cluster);
    }

    /** Item click; true consumes it. */
    public interface d<T extends b_2> {
        boolean a(T item);
    }

    /** Item info-window click. */
    public interface e<T extends b_2> {
        void b(T item);
    }

    /** The markers of one kind (b() lists them). */
    public static class Markers {
        final List<com.google.android.gms.maps.model.c> markers = new ArrayList<>();

        public Collection<com.google.android.gms.maps.model.c> b() {
            return markers;
        }
    }

    private static final int CELL_PX = 100;

    private final com.google.android.gms.maps.c map;
    private final List<T> items = new ArrayList<>();
    private final Markers itemMarkers = new Markers();
    private final Markers clusterMarkers = new Markers();
    private DefaultClusterRenderer<T> renderer;
    private b<T> clusterClick;
    private c_2<T> clusterInfoClick;
    private d<T> itemClick;
    private e<T> itemInfoClick;
    private float clusteredZoom = -1;

    public c(Context context, com.google.android.gms.maps.c map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void a(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void a(b<T> listener) {
        clusterClick = listener;
    }

    public void a(c_2<T> listener) {
        clusterInfoClick = listener;
    }

    public void a(d<T> listener) {
        itemClick = listener;
    }

    public void a(e<T> listener) {
        itemInfoClick = listener;
    }

    /** Single-item markers. */
    public Markers a() {
        return itemMarkers;
    }

    /** Cluster markers. */
    public Markers b() {
        return clusterMarkers;
    }

    public void a(T item) {
        items.add(item);
    }

    /** Clears the items. */
    public void d() {
        items.clear();
    }

    /** Groups the items for the current zoom and renders them. */
    public void e() {
        float zoom = map.a().zoom;
        clusteredZoom = zoom;
        double cell = 360.0 * CELL_PX / (256.0 * Math.pow(2, zoom));
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.a();
            String key = Math.floor(p.latitude / cell) + ":" + Math.floor(p.longitude / cell);
            List<T> members = cells.get(key);
            if (members == null) {
                members = new ArrayList<>();
                cells.put(key, members);
            }
            members.add(item);
        }
        List<a_2<T>> clusters = new ArrayList<>();
        for (List<T> members : cells.values()) {
            clusters.add(new StaticCluster<>(members));
        }
        renderer.render(clusters, itemMarkers.markers, clusterMarkers.markers);
    }

    @Override
    public void a(CameraPosition position) {
        if (position.zoom != clusteredZoom) {
            e();
        }
    }

    @Override
    public boolean a(com.google.android.gms.maps.model.c marker) {
        a_2<T> cluster = renderer.a(marker);
        if (cluster == null) {
            return false;
        }
        if (clusterMarkers.markers.contains(marker)) {
            return clusterClick != null && clusterClick.a(cluster);
        }
        return itemClick != null && itemClick.a(cluster.b().iterator().next());
    }

    @Override
    public void b(com.google.android.gms.maps.model.c marker) {
        a_2<T> cluster = renderer.a(marker);
        if (cluster == null) {
            return;
        }
        if (clusterMarkers.markers.contains(marker)) {
            if (clusterInfoClick != null) {
                clusterInfoClick.b(cluster);
            }
        } else if (itemInfoClick != null) {
            itemInfoClick.b(cluster.b().iterator().next());
        }
    }

    static class StaticCluster<T extends b_2> implements a_2<T> {
        private final List<T> items;

        StaticCluster(List<T> items) {
            this.items = items;
        }

        @Override
        public LatLng a() {
            double lat = 0;
            double lng = 0;
            for (T item : items) {
                lat += item.a().latitude;
                lng += item.a().longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> b() {
            return items;
        }
    }
}
