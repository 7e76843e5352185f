/*
 * Stand-in for Google Mobile Ads' listener: loaded, opened (a tap on the ad, which the app reports
 * as its click), closed, left the application (these two the app overrides and leaves empty), and
 * failed to load.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
