/*
 * Builds the label for one map point as a white, centered, vertical stack. The SSID is shown in
 * large dark text, and below it is a lighter line with the distance from the given current
 * position to the item's position, as formatted by MapUtils.distanceText.
 */
package com.obnelio.wifi.map.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obnelio.wifi.map.control.MapUtils;
import com.obnelio.wifi.map.model.MapClusterItem;

/** A free Wi-Fi point on the map: its name and how far it is from here. */
public class MarkerView extends LinearLayout {

    public MarkerView(Context context, MapClusterItem item, LatLng here) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        TextView ssid = new TextView(context);
        ssid.setText(item.ssid);
        ssid.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        ssid.setTextSize(18);
        addView(ssid);
        TextView distance = new TextView(context);
        // The distance is computed once, from the position passed at construction. If the user
        // moves, the view has to be built again to show a new distance.
        distance.setText(MapUtils.distanceText(item.getPosition(), here));
        distance.setTextColor(Color.rgb(0x61, 0x61, 0x61));
        addView(distance);
    }
}
