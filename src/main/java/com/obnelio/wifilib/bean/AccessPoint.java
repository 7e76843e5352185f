package com.obnelio.wifilib.bean;

import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.util.WifiHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * wifi 属性，扩展字段
 */
public class AccessPoint extends BaseAccessPoint implements Cloneable, Comparable {
    protected ZoomyWifiConstant.WifiType mWifiType = ZoomyWifiConstant.WifiType.UNKNOWN;
    private Set<String> tagSet = new HashSet<>();
    protected int localConnectCount;
    protected boolean hasValidPassword;//ap有效密码
    protected int apTag;//0没有tag

    /**
     * Shared by every instance; only obtain() and recycle() use it.
     */
    private static final Pools.SynchronizedPool<AccessPoint> POOL = new Pools.SynchronizedPool<>(60);

    @Override
    public int compareTo(Object o) {
        return compareByStrength((AccessPoint) o);
    }

    public AccessPoint() {
    }


    protected AccessPoint(Parcel in) {
        super(in);
        int tmpMWifiType = in.readInt();
        // -1 stands for a null type, mirroring writeToParcel. The value is an enum ordinal, so
        // reordering the WifiType constants changes what each number decodes to.
        mWifiType = tmpMWifiType == -1 ? null : ZoomyWifiConstant.WifiType.values()[tmpMWifiType];
        localConnectCount = in.readInt();
        hasValidPassword = in.readByte() != 0;
        apTag = in.readInt();
    }


    /**
     * Falls back to a new instance when POOL.acquire() yields null. obtain() itself never calls reset(),
     * so callers must set every field they rely on.
     */
    public static AccessPoint obtain() {
        AccessPoint accessPoint = POOL.acquire();
        if (accessPoint == null) {
            return new AccessPoint();
        } else {
            return accessPoint;
        }
    }

    public void recycle() {
        // Any exception from POOL.release(this) is swallowed, so recycle() never throws.
        try {
            POOL.release(this);
        } catch (Exception sne) {
            // Ignore
        }
    }

    /**
     * ap初始化
     *
     * @param record
     */
    public void loadFromEntity(APEntity record) {
        ssid = record.getSSID();
        bssid = record.getBSSID();
        rssi = record.getRssi();
        security = record.getSecurity();
        localConnectCount = record.getLocalConnectCount();
        // hasValidPassword is only ever set to true here, never cleared, and mWifiType is not
        // loaded from the entity.
        if (WifiHelper.isValidWpaKey(record.getPassword()) && record.getIsValid() > 0) {
            hasValidPassword = true;
        }
        apTag = record.getApTag();
    }

    /**
     * 拷贝对象
     *
     * @param another
     */
    public void copyAccessPoint(AccessPoint another) {
        super.copyFrom(another);
        mWifiType = another.getWifiType();
        localConnectCount = another.getLocalConnectCount();
        hasValidPassword = another.isPasswordValid();
        apTag = another.getApTag();
    }

    @Override
    public void reset() {
        super.reset();
        mWifiType = ZoomyWifiConstant.WifiType.UNKNOWN;
        localConnectCount = 0;
        hasValidPassword = false;
        apTag = 0;
    }

    /**
     * Stronger signals sort first, and an rssi of Integer.MAX_VALUE sorts after every other value.
     * Equal signal levels fall back to case-insensitive SSID order.
     */
    public int compareByStrength(AccessPoint other) {
        if (this.rssi != Integer.MAX_VALUE && other.rssi == Integer.MAX_VALUE) {
            return -1;
        }

        if (this.rssi == Integer.MAX_VALUE && other.rssi != Integer.MAX_VALUE) {
            return 1;
        }

        // Invert rssi comparison, because this is increasing signal level
        int res = WifiManager.compareSignalLevel(other.rssi, this.rssi);
        if (0 == res) {
            res = this.ssid.compareToIgnoreCase(other.ssid);
        }
        return res;
    }

    public boolean isPasswordValid() {
        return hasValidPassword;
    }

    public int getApTag() {
        return apTag;
    }

    public void setApTag(int apTag) {
        this.apTag = apTag;
    }

    public void setWifiType(ZoomyWifiConstant.WifiType mWifiType) {
        this.mWifiType = mWifiType;
    }

    public ZoomyWifiConstant.WifiType getWifiType() {
        return mWifiType;
    }

    public boolean isSpecialType(){
        return getWifiType().equals(ZoomyWifiConstant.WifiType.AIRPORT_WIFI)||getWifiType().equals(ZoomyWifiConstant.WifiType.ZOOMY_WIFI)||getWifiType().equals(ZoomyWifiConstant.WifiType.WIFI_ID_WIFI)||getWifiType().equals(ZoomyWifiConstant.WifiType.DOWNLOAD_PASSWORD_WIFI);
    }

    /** A free network: one of the special types. */
    public boolean isZoomy() {
        return isSpecialType();
    }

    public boolean isOpen() {
        return ZoomyWifiConstant.WifiType.OPEN_WIFI.equals(getWifiType());
    }

    /** Whether the password was shared: the AP tag. */
    public int getShareState() {
        return apTag;
    }

    public void setLocalConnectCount(int localConnectCount) {
        this.localConnectCount = localConnectCount;
    }

    public boolean hasNetworkId() {
        return -1 != networkId;
    }

    public int getLocalConnectCount() {
        return localConnectCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order must match AccessPoint(Parcel): base fields, then the type ordinal or -1,
        // the count, the password flag as one byte, and the tag.
        dest.writeInt(this.mWifiType == null ? -1 : this.mWifiType.ordinal());
        dest.writeInt(this.localConnectCount);
        dest.writeByte(this.hasValidPassword ? (byte) 1 : (byte) 0);
        dest.writeInt(this.apTag);
    }

    public static final Creator<AccessPoint> CREATOR = new Creator<AccessPoint>() {
        public AccessPoint readAccessPoint(Parcel in) {
            return new AccessPoint(in);
        }

        public AccessPoint[] newAccessPointArray(int size) {
            return new AccessPoint[size];
        }

        @Override
        public AccessPoint createFromParcel(Parcel in) {
            return readAccessPoint(in);
        }

        @Override
        public AccessPoint[] newArray(int size) {
            return newAccessPointArray(size);
        }
    };
}
