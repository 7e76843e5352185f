package com.zm.locationlib;

import android.location.Location;

import com.zm.locationlib.location.config.LocationType;

/**
 * Delivers either a fix with its source type, or a timeout naming the source that gave none.
 */
public interface LocationUpdateListener {

    void onLocationUpdated(LocationType locationType, Location location);

    void onLocationTimeout(LocationType locationType);
}
