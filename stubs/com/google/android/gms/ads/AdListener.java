/*
 * Stand-in for Google Mobile Ads' listener, under the names this app calls: a() loaded, b() opened
 * (a tap on the ad, which the app reports as its click); c() and d() the app overrides and leaves
 * empty.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
