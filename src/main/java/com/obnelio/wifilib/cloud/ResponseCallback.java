package com.obnelio.wifilib.cloud;

/** The answer of a server request: the parsed body, or an error code and message. */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
