/*
 * Adds publisher and utm campaign fields to the inherited device snapshot. Each value is read from
 * storage through DeviceUtils.getString, and an empty string is the default when the key is
 * missing.
 */
package com.norralor.tracking.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.norralor.tracking.sync.DeviceUtils;

public class ConversionBean extends BaseInfoBean {
    @SerializedName(value = "pub_id")
    public String pubid;

    @SerializedName(value = "utm_source")
    public String utmSource;

    @SerializedName(value = "utm_term")
    public String utmTerm;

    @SerializedName(value = "utm_medium")
    public String utmMedium;

    @SerializedName(value = "utm_content")
    public String utmContent;

    @SerializedName(value = "utm_campaign")
    public String utmCampaign;

    /**
     * Reads the six attribution values first, then calls loadInfo so the device fields are filled
     * on the same object. pubid comes from the stored key "af_siteid", while the utm fields use
     * keys that match their JSON names.
     */
    public void loadConversionBean(Context context) {
        pubid = DeviceUtils.getString(context, "af_siteid", "");
        utmSource = DeviceUtils.getString(context, "utm_source", "");
        utmTerm = DeviceUtils.getString(context, "utm_term", "");
        utmMedium = DeviceUtils.getString(context, "utm_medium", "");
        utmContent = DeviceUtils.getString(context, "utm_content", "");
        utmCampaign = DeviceUtils.getString(context, "utm_campaign", "");

        loadInfo(context);
    }
}
