/*
 * Receives merged access points, the load outcome and the rezoom flag.
 */
package com.obnelio.wifi.map.inter;

import com.obnelio.wifi.map.model.MapAccessPoint;

import java.util.List;

public interface IMapFragment {

    public void showAccessPoints(boolean success, boolean adjustZoom, List<MapAccessPoint> accessPoints);

}
