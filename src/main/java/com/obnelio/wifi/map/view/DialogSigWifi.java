/*
 * Untitled dialog with a transparent window that shows a MarkerView for one access point beside
 * the user's location.
 */
package com.obnelio.wifi.map.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.maps.model.LatLng;
import com.obnelio.common.util.NetworkUtils;
import com.obnelio.wifi.map.model.MapClusterItem;

public class DialogSigWifi extends Dialog {
    private Location location;
    private MapClusterItem item;

    /**
     * With a null location no content view is set, so the dialog is empty. The item is copied
     * first, so later copyFrom or recycle calls on the pooled original leave the dialog unchanged;
     * the size comes from 250 by 204 passed through dpToPx.
     */
    public DialogSigWifi(Context context, MapClusterItem clusterItem, Location location) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (location != null) {
            this.item = new MapClusterItem(clusterItem);
            this.location = location;
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            MarkerView view = new MarkerView(context, this.item, latLng);
            int height = NetworkUtils.dpToPx(context, 204.0F);
            int width = NetworkUtils.dpToPx(context, 250.0F);
            setContentView(view, new ViewGroup.LayoutParams(width, height));
        }

    }
}
