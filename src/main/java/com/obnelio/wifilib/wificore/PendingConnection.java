package com.obnelio.wifilib.wificore;

public class PendingConnection {

    public String url;
    public boolean enabled;

    public PendingConnection(String url, boolean enabled) {
        this.url = url;
        this.enabled = enabled;
    }
}
