package com.obnelio.wifilib.bean;

import android.annotation.SuppressLint;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import com.obnelio.common.util.Logger;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.util.WifiHelper;

/**
 * 已连接wifi实体类
 */
@SuppressLint("ParcelCreator")
public class ConnectAccessPoint extends AccessPoint {
    /**
     * This class does not override writeToParcel, so the fields below are never written to a
     * Parcel.
     */
    private NetworkInfo.DetailedState detailedState;
    private ZoomyWifiConstant.APCheckResult apCheckResult = ZoomyWifiConstant.APCheckResult.UNKNOWN;
    private boolean connectByApp;
    // -1 means connect time and traffic are not yet known.
    private long connectTime = -1;
    private long connectTraffic = -1;

    @Override
    public void reset() {
        super.reset();
        detailedState = null;
        apCheckResult = ZoomyWifiConstant.APCheckResult.UNKNOWN;
        connectByApp = false;
        // -1 means connect time and traffic are not yet known.
        connectTime = -1;
        connectTraffic = -1;
    }

    public void updateFromWifiInfo(WifiInfo wifiInfo) {
        // Clears all state first, including apCheckResult, connectByApp and apTag, so set those
        // after this call. rssi is assigned directly, which bypasses the range check in setRssi.
        reset();
        ssid = WifiHelper.stripQuotes(wifiInfo.getSSID());
        bssid = wifiInfo.getBSSID();
        rssi = wifiInfo.getRssi();
        detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
    }

    public void updateStates(NetworkInfo.DetailedState detailedState, ZoomyWifiConstant.APCheckResult apCheckResult) {
        // A null state keeps the previous one, but a null check result resets to UNKNOWN.
        if (null != detailedState)
            this.detailedState = detailedState;
        if (null != apCheckResult) {
            this.apCheckResult = apCheckResult;
        } else {
            this.apCheckResult = ZoomyWifiConstant.APCheckResult.UNKNOWN;
        }
        Logger.info(toString());
    }

    /**
     * ！注意此处不一定是Wifi完成认证后的连接
     */
    public boolean isConnected() {
        return detailedState == NetworkInfo.DetailedState.CONNECTED;
    }

    public boolean isConnectedAndVerified() {
        return (detailedState == NetworkInfo.DetailedState.CONNECTED)
                && (apCheckResult == ZoomyWifiConstant.APCheckResult.SUCCESS);
    }

    public boolean isShareAvailable() {
        Logger.info("dev","isShareAvaliable"+apTag);
        Logger.info("dev",getWifiType());
        // Only PASSWORD_WIFI networks with apTag 0 qualify.
        return apTag == 0&&getWifiType().equals(ZoomyWifiConstant.WifiType.PASSWORD_WIFI);
    }

    public NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    public ZoomyWifiConstant.APCheckResult getApCheckResult() {
        return apCheckResult;
    }

    public void setApCheckResult(ZoomyWifiConstant.APCheckResult apCheckResult) {
        this.apCheckResult = apCheckResult;
    }

    public boolean isConnectByApp() {
        return connectByApp;
    }

    public void setConnectByApp(boolean connectByApp) {
        this.connectByApp = connectByApp;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public long getConnectTraffic() {
        return connectTraffic;
    }

    public void setConnectTraffic(long connectTraffic) {
        this.connectTraffic = connectTraffic;
    }

    @Override
    public String toString() {
        return "ConnectAccessPoint{" +
                super.toString() +
                ", detailedState=" + detailedState +
                ", apCheckResult=" + apCheckResult +
                ", connectByApp=" + connectByApp +
                ", connectTime=" + connectTime +
                ", connectTraffic=" + connectTraffic +
                '}';
    }
}
