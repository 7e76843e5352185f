/*
 * Groups Event records with the app and device identifiers they are reported under. The
 * constructor reads every identifier once from DeviceUtils and the Context and starts with an
 * empty, mutable events list that callers append to.
 */
package com.norralor.tracking.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.norralor.tracking.sync.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class Events {

    /**
     * uid falls back to 0L when none is stored, so a zero uid means no stored value.
     */
    public Events(Context context) {
        packageVersion = DeviceUtils.getAppVersionCode(context);
        uid = DeviceUtils.getLong(context, "uid", 0L);
        events = new ArrayList<>();
        pkgname = context.getPackageName();
        gaid = DeviceUtils.getAdvertisingId(context);
        imei = DeviceUtils.getDeviceId(context);
        androidId = DeviceUtils.getAndroidId(context);
        imsi = DeviceUtils.getSubscriberId(context);
    }


    /**
     * Boxed Long, so Gson can leave it out when it is null.
     */
    public Long uid;

    @SerializedName(value = "app_ver")
    public String packageVersion;

    public List<Event> events;

    // 应用包名
    public String pkgname;

    // GOOGLE Advertising ID<GAID>
    public String gaid;

    public String imei;

    @SerializedName(value = "android_id")
    public String androidId;

    public String imsi;
}
