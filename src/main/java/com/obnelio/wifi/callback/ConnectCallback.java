package com.obnelio.wifi.callback;

/**
 * 连接结果回调
 *
 */
public interface ConnectCallback {

    /**
     * 连接结果的回调
     *
     * @param ssid
     * @param password
     * @param isConnected
     */
    public void onConnectResult(String ssid, String password, boolean isConnected);
}
