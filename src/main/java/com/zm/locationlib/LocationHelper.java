/*
 * Process-wide entry point that starts location updates and keeps the latest reverse-geocoded
 * address. getInstance lazily builds the one instance with the application context and a
 * LocationProvider. startLocating hands that provider to a new LocationClient. Each non-null
 * update is logged by source and passed to resolveAddress, which stores the first geocoded Address
 * in lastAddress or clears it on failure. getLocation reads the provider's last location directly,
 * so it does not depend on geocoding having finished.
 */
package com.zm.locationlib;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.zm.locationlib.location.config.LocationType;
import com.zm.locationlib.location.providers.LocationProvider;
import braneno.util.AppContext;
import com.obnelio.common.util.Logger;

import java.util.List;

public class LocationHelper {

    private Context context;
    private LocationProvider locationProvider;
    /**
     * Created on the first getInstance call. Later calls return the same object.
     */
    private static LocationHelper instance;

    /**
     * Written only from the geocoding callbacks. It keeps the previous value when geocoding
     * returns an empty list and becomes null on failure.
     */
    private Address lastAddress;

    /**
     * Read once from the resource configuration locale at construction, so later locale changes
     * are not reflected.
     */
    private final String countryCode;

    public Location getLocation() {
        return locationProvider != null ? locationProvider.getLastLocation() : null;
    }

    public static LocationHelper getInstance() {
        if (instance == null)
            instance = new LocationHelper(AppContext.getContext());
        return instance;
    }

    private LocationHelper(Context context) {
        this.context = context;

        locationProvider = new LocationProvider(this.context);
        countryCode = this.context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Builds a new LocationClient on every call, using the shared locationProvider, so repeated
     * calls start separate update sessions.
     */
    public void startLocating() {
        Logger.info("location", "start location 1");
        new LocationClient.Builder(context).build().location(locationProvider).start(new LocationUpdateListener() {
            @Override
            public void onLocationUpdated(LocationType locationType, Location location) {
                Logger.info("location", "onLocationUpdated:" + location);
                // Null updates are ignored, so they neither trigger geocoding nor clear
                // lastAddress.
                if (location != null) {
                    // The switch only logs which source produced the fix. Both GOOGLE and ANDROID
                    // updates go on to geocoding.
                    switch (locationType) {
                        case GOOGLE:
                            Logger.info("google");
                            break;
                        case ANDROID:
                            Logger.info("android");
                            break;
                    }
                    resolveAddress(location);
                }
            }

            @Override
            public void onLocationTimeout(LocationType locationType) {
                Logger.error("location", "onLocationTimeout:" + locationType);
            }
        });

    }

    /**
     * Also public, so a caller can geocode any Location. The result is delivered asynchronously
     * through the listener.
     */
    public void resolveAddress(Location location) {
        LocationClient.with(context).geocoding().reverse(location, new AddressResolveListener() {
            @Override
            public void onAddressResolved(Location location, List<Address> addresses) {
                // Only the first address is kept, for example addresses.get(0) out of three
                // results.
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    lastAddress = address;
                    Logger.info("location", "onAddressResolved:" + address.toString());
                }
            }

            @Override
            public void onAddressResolveFail() {
                Logger.info("location", "onAddressResolvedFail");
                lastAddress = null;
            }
        });
    }
}
