/*
 * Callback that passes a rate, as a double, to a listener.
 */
package com.obnelio.wifi.callback;

/**
 * 百分比的回调
 *
 */
public interface RateCallback {

    public void onRate(double rate);

}
