package com.obnelio.wifilib.wificore;

public class ProbeTarget {

    public String url;
    public boolean enabled;

    public ProbeTarget(String url, boolean enabled) {
        this.url = url;
        this.enabled = enabled;
    }
}
