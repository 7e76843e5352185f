package com.zm.locationlib;

import android.location.Address;
import android.location.Location;

import java.util.List;

public interface AddressResolveListener {

    /**
     * @param location      Resolved location.
     * @param addresses     Reverse geocoded addresses from given location.
     */
    void onAddressResolved(Location location, List<Address> addresses);

    /**
     * Called instead of onAddressResolved when resolving fails. LocationHelper clears its cached
     * address here.
     */
    void onAddressResolveFail();
}
