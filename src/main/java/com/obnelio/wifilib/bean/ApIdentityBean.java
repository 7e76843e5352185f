package com.obnelio.wifilib.bean;

import com.google.gson.annotations.SerializedName;
import com.obnelio.common.util.NetworkUtils;

/**
 * BaseAccessPoint to 后台使用的bean
 */

public class ApIdentityBean {
    @SerializedName("bssid")
    public String bssid;
    /**
     * The SSID is stored as hex of its UTF-8 bytes, so Gson reads and writes hex. The accessors
     * encode and decode it.
     */
    @SerializedName("ssid")
    private String ssid;

    public String getSsid() {
        return NetworkUtils.hexToString(ssid);
    }

    public void setSsid(String ssid) {
        this.ssid = NetworkUtils.stringToHex(ssid, "UTF-8");
    }
}
