package com.obnelio.wifilib.listener;

/** onStart when there is nothing to report, onMessage with the answer. */
public interface MessageListener {
    void onStart();

    void onMessage(String message);
}
