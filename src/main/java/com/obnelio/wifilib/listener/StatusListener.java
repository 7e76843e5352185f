package com.obnelio.wifilib.listener;

/** A password download: onStart on success, onMessage with the reason on failure. */
public interface StatusListener {
    void onStart();

    void onMessage(String message);
}
