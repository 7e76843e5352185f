package com.obnelio.wifilib.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WifiListBean extends BaseResponse {
    /**
     * Gson leaves wifis null when the response has no such key.
     */
    @SerializedName("wifis")
    public List<AccessPointBean> wifis;
}
