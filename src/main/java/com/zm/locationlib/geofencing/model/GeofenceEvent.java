package com.zm.locationlib.geofencing.model;

/** A geofence transition. */
public class GeofenceEvent {
}
