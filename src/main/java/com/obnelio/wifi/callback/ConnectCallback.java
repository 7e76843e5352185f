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
     * @param passoword
     * @param isConnected
     */
    public void onConnectResult(String ssid, String passoword, boolean isConnected);
}
