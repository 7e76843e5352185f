package com.obnelio.wifilib.listener;

/** A background page load has finished. */
public interface TaskListener {
    void onComplete();
}
