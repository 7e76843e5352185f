package com.obnelio.wifilib.listener;

/** The outcome of a network-configuration change, with a message. */
public interface TextListener {
    void onSuccess(String message);

    void onFailure(String message);
}
