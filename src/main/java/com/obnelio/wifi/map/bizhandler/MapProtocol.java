package com.obnelio.wifi.map.bizhandler;

import com.google.gson.annotations.SerializedName;
import com.obnelio.wifilib.bean.ApIdentityBean;
import com.obnelio.wifilib.bean.BaseResponse;

import java.util.List;

/** The free-Wi-Fi map points request and answer. */
public class MapProtocol {

    /** Where to look: a point, a radius in metres and how many points at most. */
    public static class LocationBean {
        @SerializedName("latitude")
        public double latitude;
        @SerializedName("longitude")
        public double longitude;
        @SerializedName("radius")
        public int radius;
        @SerializedName("count")
        public int count;
    }

    /** A shared access point with its position; its SSID travels as hex. */
    public static class MapAccessPointBean extends ApIdentityBean {
        @SerializedName("latitude")
        public double latitude;
        @SerializedName("longitude")
        public double longitude;
    }

    static class PointsResponse extends BaseResponse {
        @SerializedName("points")
        List<MapAccessPointBean> points;
    }
}
