/*
 * Builds a heartbeat payload from the stored uid, a timestamp and the inherited device snapshot.
 */
package com.norralor.tracking.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.norralor.tracking.sync.DeviceUtils;

public class HeartBeatBean extends BaseInfoBean {

    public Long uid;

    @SerializedName(value = "local_time")
    public String localTime;


    /**
     * uid falls back to 0L when none is stored. loadInfo runs last, so it does not overwrite these
     * two fields.
     */
    public void loadHb(Context context){
        uid = DeviceUtils.getLong(context, "uid", 0L);
        localTime = DeviceUtils.getTimestamp();

        loadInfo(context);
    }
}
