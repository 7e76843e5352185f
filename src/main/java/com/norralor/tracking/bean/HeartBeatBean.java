package com.norralor.tracking.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.norralor.tracking.sync.DeviceUtils;

public class HeartBeatBean extends BaseInfoBean {

    public Long uid;

    @SerializedName(value = "local_time")
    public String localTIme;


    /**
     * Sets uid and local_time first, then the shared device fields from loadInfo.
     */
    public void loadHb(Context context){
        uid = DeviceUtils.getLong3(context, "uid", 0L);
        localTIme = DeviceUtils.getTimestamp();

        loadInfo(context);
    }
}
