package com.obnelio.wifilib.cloud;

/** The answer of a password-cloud call: a result, or the reason it failed. */
public interface ResultCallback<T> {
    void onResult(T result);

    void onError(String message);
}
