/*
 * Stand-in for Facebook Audience Network's ads manager (an ad service): loadAds() makes the asked
 * number of ads for its placement id and reports on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final String placementId;
    private final int maxAds;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int maxAds) {
        this.placementId = placementId;
        this.maxAds = maxAds;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        ads.clear();
        next = 0;
        for (int i = 0; i < maxAds; i++) {
            ads.add(new NativeAd(placementId, i));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Loading fails only when the placement id is missing, and then with 1001, the
                // real no-fill code; otherwise every load fills, while the real manager asks the
                // network and can fail for other reasons.
                if (placementId == null || placementId.isEmpty()) {
                    listener.onAdError(new AdError(1001, "No fill"));
                } else {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        NativeAd ad = ads.get(next % ads.size());
        next++;
        return ad;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
