/*
 * A mutable list row for one access point, filled from an AccessPoint or a ConnectAccessPoint and
 * turned back into a new AccessPoint when needed. obtain takes rows from a synchronized pool
 * holding at most 60 and creates a new one when the pool is empty. reset returns every field
 * except listType to its default, so a reused row keeps nothing from its earlier use. itemType
 * places the row in the zoomy, open or password group, while detailedState and apCheckResult mark
 * only the row of the current connection.
 */
package com.obnelio.wifi.db2;

import android.net.NetworkInfo;
import android.support.v4.util.Pools;

import com.obnelio.common.util.Logger;
import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;

public class ApItem {

    public AppConstants.ApItemType itemType;
    public AppConstants.WifiListViewType listType;
    public String ssid;
    public String bssid;
    public int security;
    /**
     * -1 means there is no network id; hasNetworkId and the manager's saved-password grouping both
     * test against it.
     */
    public int networkId = -1;
    public int rssi = 0;
    public ZoomyWifiConstant.WifiType wifiType = ZoomyWifiConstant.WifiType.UNKNOWN;
    public int localConnectCount;
    public NetworkInfo.DetailedState detailedState;
    public ZoomyWifiConstant.APCheckResult apCheckResult;
    /**
     * isShareable can return true only when this is 0; other values are copied from the bound
     * point.
     */
    protected int shareState;

    private static final Pools.SynchronizedPool<ApItem> POOL = new Pools.SynchronizedPool<>(60);

    public static ApItem obtain() {
        ApItem item = POOL.acquire();
        if (item == null) {
            item = new ApItem();
        }
        return item;
    }

    /**
     * listType is set only here and never by reset, so a pooled row keeps the list type it last
     * had.
     */
    public ApItem() {
        listType = AppConstants.WifiListViewType.AP;
        reset();
    }

    public void reset() {
        itemType = AppConstants.ApItemType.UNKOWN;
        ssid = "";
        bssid = "";
        security = 0;
        networkId = -1;
        rssi = 0;
        shareState = 0;
        wifiType = ZoomyWifiConstant.WifiType.UNKNOWN;
        localConnectCount = 0;
        detailedState = null;
        apCheckResult = ZoomyWifiConstant.APCheckResult.UNKNOWN;
    }

    /**
     * Resets first, then picks itemType: isZoomy takes priority over the wifi type, OPEN_WIFI
     * gives OPEN, PASSWORD_WIFI gives PASSWORD, and any other type leaves UNKOWN. The connection
     * fields stay cleared, because only bindConnectPoint sets them.
     */
    public void bindAccessPoint(AccessPoint point) {
        reset();
        if (point.isZoomy()) {
            itemType = AppConstants.ApItemType.ZOOMY;
        } else if (point.getWifiType().equals(ZoomyWifiConstant.WifiType.OPEN_WIFI)) {
            itemType = AppConstants.ApItemType.OPEN;
        } else if (point.getWifiType().equals(ZoomyWifiConstant.WifiType.PASSWORD_WIFI)) {
            itemType = AppConstants.ApItemType.PASSWORD;
        }

        ssid = point.getSsid();
        bssid = point.getBssid();
        security = point.getSecurity();

        networkId = point.getNetworkId();
        rssi = point.getRssi();
        wifiType = point.getWifiType();
        localConnectCount = point.getLocalConnectCount();
        shareState = point.getShareState();

    }

    public void bindConnectPoint(ConnectAccessPoint point) {

        // The base bind resets the row, so the connection fields must be set after it, not before.
        bindAccessPoint(point);

        detailedState = point.getDetailedState();
        apCheckResult = point.getApCheckResult();
        shareState = point.getShareState();
    }

    /**
     * Copies only the scan fields into a new AccessPoint; itemType, shareState, detailedState and
     * apCheckResult are not carried over.
     */
    public AccessPoint toAccessPoint() {
        AccessPoint point = new AccessPoint();
        point.setSsid(ssid);
        point.setBssid(bssid);
        point.setSecurity(security);
        point.setNetworkId(networkId);

        point.setRssi(rssi);
        point.setWifiType(wifiType);
        point.setLocalConnectCount(localConnectCount);
        return point;
    }


    /**
     * True only for a PASSWORD_WIFI row whose shareState is 0. For example, shareState 1 gives
     * false, and so does an open network with shareState 0.
     */
    public boolean isShareable() {
        Logger.info("csc", "isShareAvaliable" + shareState);

        return shareState == 0 && wifiType.equals(ZoomyWifiConstant.WifiType.PASSWORD_WIFI);
    }

    public boolean isPasswordType() {
        return AppConstants.ApItemType.PASSWORD.equals(itemType);
    }

    public boolean isZoomyType() {
        return AppConstants.ApItemType.ZOOMY.equals(itemType);
    }

    public boolean isOpenType() {
        return AppConstants.ApItemType.OPEN.equals(itemType);
    }

    public boolean hasNetworkId() {
        return -1 != networkId;
    }

    /**
     * A row counts as connected whenever it has any detailed state at all. Only bindConnectPoint
     * sets it, and reset or clearConnection clears it.
     */
    public boolean isConnected() {
        return detailedState != null;
    }

    /**
     * Drops only the connection state. The scan fields and itemType stay, so a row the manager
     * promoted to ZOOMY keeps that type.
     */
    public void clearConnection() {
        detailedState = null;
        apCheckResult = ZoomyWifiConstant.APCheckResult.UNKNOWN;
    }


    @Override
    public String toString() {
        return "AccessPointItem{" +
                ", listType=" + listType +
                ", itemType=" + itemType +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", security=" + security +
                ", networkId=" + networkId +
                ", rssi=" + rssi +
                ", wifiType=" + wifiType +
                ", localConnectCount=" + localConnectCount +
                ", detailedState=" + detailedState +
                ", apCheckResult=" + apCheckResult +
                '}';
    }
}
