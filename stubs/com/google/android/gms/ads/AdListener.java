/*
 * Stand-in for Google Mobile Ads' listener, under the names this app calls: a() loaded, b() closed,
 * c() opened, d() left the app.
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
