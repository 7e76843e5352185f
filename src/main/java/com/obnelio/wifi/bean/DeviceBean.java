package com.obnelio.wifi.bean;

/** A device found on the Wi-Fi network: its host name and address. */
public class DeviceBean {
    public String wifiName;
    public String wifiIp;
}
