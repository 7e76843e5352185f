package com.obnelio.wifilib.bean;

import com.google.gson.annotations.SerializedName;
import com.obnelio.wifilib.database.store.APEntity;

/**
 * 后台采集的张Ap信息
 * ssid使用HEX格式上传
 */

public class AccessPointBean extends ApIdentityBean {
    /**
     * Boxed types let unset fields stay null, and Gson leaves null fields out by default.
     */
    @SerializedName("rssi")
    public Integer rssi;
    @SerializedName("pwd")
    public String password;
    @SerializedName("ip")
    public Integer ipAddress;
    @SerializedName("mac_address")
    public String macAddress;
    @SerializedName("link_speed")
    public Integer linkSpeed;
    @SerializedName("network_id")
    public Integer networkId;//系统id
    @SerializedName("hidden")
    public Integer hidden;
    @SerializedName("security_level")
    public Integer security;
    @SerializedName("is_valid")
    public Integer isValid;
    @SerializedName("up_type")
    public Integer upType;
    @SerializedName("action_time")
    public Long actionTime;
    @SerializedName("is_share")
    public Integer isShare;
    /**
     * category and share_flag are never filled from an entity.
     */
    @SerializedName("category")
    public Integer category;
    @SerializedName("latitude")
    public Double latitude;
    @SerializedName("longitude")
    public Double longitude;
    @SerializedName("share_flag")
    public Integer shareFlag;

    public AccessPointBean() {
    }

    public AccessPointBean(APEntity apEntity) {
        // A null entity leaves every field null.
        if (null != apEntity) {
            rssi = apEntity.getRssi();
            password = apEntity.getPassword();
            ipAddress = apEntity.getIpAddress();
            macAddress = apEntity.getMacAddress();
            linkSpeed = apEntity.getLinkSpeed();
            networkId = apEntity.getNetworkId();
            // Booleans become 1 or 0 in the payload.
            hidden = apEntity.getHidden() ? 1 : 0;
            security = apEntity.getSecurity();
            isValid = apEntity.getIsValid();
            upType = apEntity.getManualAdd() ? 1 : 0;
            // fields inherited from ApIdentityBean
            setSsid(apEntity.getSSID());
            bssid = apEntity.getBSSID();
            actionTime = apEntity.getPwdOrValidModifiedTime();
            // is_share carries the AP tag, and toString labels it apTag.
            isShare = apEntity.getApTag();
            latitude = apEntity.getLatitude();
            longitude = apEntity.getLongitude();
        }
    }

    @Override
    public String toString() {
        return "AccessPointBean{" +
                "rssi=" + rssi +
                ", password='" + password + '\'' +
                ", ipAddress=" + ipAddress +
                ", macAddress='" + macAddress + '\'' +
                ", linkSpeed=" + linkSpeed +
                ", networkId=" + networkId +
                ", hidden=" + hidden +
                ", security=" + security +
                ", isValid=" + isValid +
                ", upType=" + upType +
                ", actionTime=" + actionTime +
                ", apTag=" + isShare +
                ", category=" + category +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", share_flag=" + shareFlag +
                '}';
    }
}
