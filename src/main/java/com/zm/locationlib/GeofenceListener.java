/*
 * Callback that receives a single geofence event result.
 */
package com.zm.locationlib;

import com.zm.locationlib.geofencing.model.GeofenceEvent;

public interface GeofenceListener {

    void onGeofenceEvent(GeofenceEvent eventResult);
}
