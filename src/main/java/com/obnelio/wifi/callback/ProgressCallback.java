package com.obnelio.wifi.callback;

/**
 * 进度的回调
 *
 */
public interface ProgressCallback {

    /**
     * 进度值回调
     *
     * @param progress
     */
    public void onProgress(int progress);

}
