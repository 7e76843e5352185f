package com.obnelio.wifilib.bean;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obnelio.wifilib.util.WifiHelper;

/**
 * Wifi最基础信息，不推荐使用系统类型
 */
public class BaseAccessPoint implements Parcelable {
    protected String ssid;
    protected String bssid;
    protected int rssi = 0;
    protected int security;
    /**
     * -1 means no system network id; reset() and hasNetworkId() depend on this value.
     */
    protected int networkId = -1;

    public BaseAccessPoint() {

    }

    protected BaseAccessPoint(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        rssi = in.readInt();
        security = in.readInt();
        networkId = in.readInt();
    }

    /**
     * Strings become "" rather than null, so getters and equals see empty values.
     */
    public void reset() {
        ssid = "";
        bssid = "";
        security = 0;
        networkId = -1;
        rssi = 0;
    }

    public void copyFrom(BaseAccessPoint target) {
        this.ssid = target.getSsid();
        this.bssid = target.getBssid();
        this.rssi = target.getRssi();
        this.security = target.getSecurity();
        this.networkId = target.getNetworkId();
    }

    public void update(String ssid, String bssid, int security, int networkId) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.security = security;
        this.networkId = networkId;
    }

    @SuppressWarnings("deprecation")
    public void updateFromConfig(WifiConfiguration wifiConfig) {
        // A config with a different security type is ignored entirely, so networkId is left as it
        // was.
        if (WifiHelper.configSecurityType(wifiConfig) != security) {
            return;
        }

        // 注意ssid与bssid的优先级
        if (TextUtils.isEmpty(ssid))
            ssid = WifiHelper.stripQuotes(wifiConfig.SSID);
        if (TextUtils.isEmpty(bssid))
            bssid = wifiConfig.BSSID;

        // we should uses networkId in WifiConfiguration
        networkId = wifiConfig.networkId;
    }

    public String getSsid() {
        // Never returns null; a null field reads as "".
        return ssid == null ? "" : ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid == null ? "" : bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        // Only values from -99 to -1 are stored. Anything else, e.g. 0 or -100, is ignored and the
        // previous value is kept. Direct field writes in subclasses bypass this check.
        if (rssi > -100 && rssi < 0) {
            this.rssi = rssi;
        }
    }

    public boolean hasValidIdentity() {
        return WifiHelper.isValidSsid(ssid) && WifiHelper.isValidBssid(bssid);
    }

    @Override
    public boolean equals(Object obj) {
        // Both sides need a valid SSID and BSSID. An instance with invalid identity is not equal
        // even to itself.
        BaseAccessPoint objAp = (BaseAccessPoint) obj;
        return objAp != null && hasValidIdentity() && objAp.hasValidIdentity() &&
                getSsid().equals(objAp.getSsid()) && getBssid().equals(objAp.getBssid());
    }

    @Override
    public String toString() {
        return "BaseAccessPoint{" +
                "ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", rssi=" + rssi +
                ", security=" + security +
                ", networkId=" + networkId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match BaseAccessPoint(Parcel), and these fields come before any
        // subclass fields.
        dest.writeString(this.ssid);
        dest.writeString(this.bssid);
        dest.writeInt(this.rssi);
        dest.writeInt(this.security);
        dest.writeInt(this.networkId);
    }

    public static final Creator<BaseAccessPoint> CREATOR = new Creator<BaseAccessPoint>() {
        public BaseAccessPoint readBaseAccessPoint(Parcel in) {
            return new BaseAccessPoint(in);
        }

        public BaseAccessPoint[] newBaseAccessPointArray(int size) {
            return new BaseAccessPoint[size];
        }

        @Override
        public BaseAccessPoint createFromParcel(Parcel in) {
            return readBaseAccessPoint(in);
        }

        @Override
        public BaseAccessPoint[] newArray(int size) {
            return newBaseAccessPointArray(size);
        }
    };
}
