/*
 * Static holder for one LocationProvider. getLocation forwards to the provider last set, and the
 * field starts null until setLocationSource is called.
 */
package com.obnelio.wifilib;

import android.location.Location;

import com.obnelio.wifilib.listener.LocationProvider;

public class LocationHolder {
	private static LocationProvider locationSource;

	public static void setLocationSource(LocationProvider locationSource) {
		LocationHolder.locationSource = locationSource;
	}

	public static Location getLocation() {
		return locationSource.getLocation();
	}
}
