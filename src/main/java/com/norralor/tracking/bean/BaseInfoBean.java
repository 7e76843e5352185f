/*
 * Collects a snapshot of device, locale and app facts into public fields that other beans inherit
 * and that Gson writes under the names given by @SerializedName. loadInfo fills the fields in one
 * pass from DeviceUtils, the platform Build constants, the default TimeZone and Locale, and the
 * Context. Subclasses set their own fields and then call loadInfo.
 */
package com.norralor.tracking.bean;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.norralor.tracking.sync.DeviceUtils;

import java.util.Locale;
import java.util.TimeZone;

public class BaseInfoBean {

    @SerializedName(value = "android_id")
    public String androidId;

    @SerializedName(value = "app_ver")
    public String appversion;

    public String os;

    public String osversion;

    public String model;

    public String carrier;

    public String timezone;

    public String country;

    public String language;

    @SerializedName(value = "install_date")
    public String installDate;

    public String useragent;

    public String ip;

    public String gaid;

    public String imei;

    public String pkgname;

    public int facebook;

    public int gpservice;

    public String mac;

    public String macmd5;

    public String macsha1;

    /**
     * Overwrites every field except ip. Call it again to refresh the snapshot; nothing is cached
     * between calls.
     */
    public void loadInfo(Context context){
        androidId = DeviceUtils.getAndroidId(context);
        os = "android";
        osversion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        carrier = DeviceUtils.getSimOperator(context);
        appversion = DeviceUtils.getAppVersionCode(context);

        // The zone ID, for example "Europe/Berlin", not an offset.
        timezone = TimeZone.getDefault().getID();

        language = Locale.getDefault().getLanguage();
        macmd5 = DeviceUtils.md5(DeviceUtils.getMacAddress(context));
        macsha1 = DeviceUtils.sha1(DeviceUtils.getMacAddress(context));
        gaid = DeviceUtils.getAdvertisingId(context);
        imei = DeviceUtils.getDeviceId(context);
        country = Locale.getDefault().getCountry();
        // Falls back to an empty string when no "user_agent" value is stored.
        useragent = DeviceUtils.getString(context, "user_agent", "");
        pkgname = context.getPackageName();
        installDate = DeviceUtils.getInstallDate(context);

        // Both booleans are sent as 1 for true and 0 for false, not as JSON booleans.
        facebook = DeviceUtils.isFacebookInstalled(context) ? 1 : 0;
        gpservice = DeviceUtils.isGooglePlayInstalled(context) ? 1 : 0;
        mac = DeviceUtils.getMacAddress(context);
    }
}
