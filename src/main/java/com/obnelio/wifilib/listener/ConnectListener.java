/*
 * Callbacks for each outcome of one connect attempt, each given the access point concerned;
 * onConnected and onPasswordVerified also carry a portal string and a validity time, and
 * onConnectFailed carries an int reason.
 */
package com.obnelio.wifilib.listener;

import com.obnelio.wifilib.bean.ConnectAccessPoint;

/** The steps of a connect, as ZoomyWifiManager reports them. */
public interface ConnectListener {
    void onConnecting(ConnectAccessPoint connectAccessPoint);

    void onConnected(ConnectAccessPoint connectAccessPoint, String portal, long validTime);

    void onPasswordVerified(ConnectAccessPoint connectAccessPoint, String portal, long validTime);

    void onTimeout(ConnectAccessPoint connectAccessPoint);

    void onDisconnected(ConnectAccessPoint connectAccessPoint);

    void onConnectFailed(ConnectAccessPoint connectAccessPoint, int reason);

    void onCancelled(ConnectAccessPoint connectAccessPoint);
}
