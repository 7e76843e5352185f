/*
 * Callback that hands one string key and its string value to a listener.
 */
package com.obnelio.wifi.callback;

/**
 * key，value通用回调
 */

public interface KeyValueCallback {

    public void onKeyValue(String key, String value);
}
