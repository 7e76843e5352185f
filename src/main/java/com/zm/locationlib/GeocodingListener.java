/*
 * Callback that receives the addresses found for a location name.
 */
package com.zm.locationlib;

import com.zm.locationlib.geocoding.utils.LocationAddress;

import java.util.List;

public interface GeocodingListener {

    void onAddressesResolved(String locationName, List<LocationAddress> addresses);
}
