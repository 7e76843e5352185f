/*
 * Clustered markers keep the library's default drawing. The only change is to single items, whose
 * marker title is set to the item's SSID before the marker is first rendered.
 */
package com.obnelio.wifi.map.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.obnelio.wifi.map.model.MapClusterItem;

/** Markers of the free Wi-Fi map: a single point is titled with its SSID. */
public class WifiAccessPointRenderer extends DefaultClusterRenderer<MapClusterItem> {

    public WifiAccessPointRenderer(Context context, GoogleMap map, ClusterManager<MapClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapClusterItem item, MarkerOptions markerOptions) {
        // Only the title is set on the marker options. Any other marker option keeps whatever
        // value the options already carry.
        markerOptions.title(item.ssid);
    }
}
