/*
 * Gson-mapped holder for one JSON field, formatted_address, readable only through its getter.
 */
package com.obnelio.wifi.map.model;

import com.google.gson.annotations.SerializedName;

public class Results {
    @SerializedName("formatted_address")
    private String formattedAddress;

    /**
     * @return The formattedAddress
     */
    public String getFormattedAddress() {
        return formattedAddress;
    }

}
