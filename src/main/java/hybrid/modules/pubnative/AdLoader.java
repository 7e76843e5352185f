/*
 * Turns a placement request into a ready ad view. load records the view listener and starts an
 * AdManager wired to loadCallback. Ads that arrive are built into a view by AdViewFactory and
 * handed to the listener. An empty result, or a view the factory could not build, goes to onError,
 * which restarts loading through hybrid.AdManager's loader with the same context and slot.
 */
package hybrid.modules.pubnative;

import android.content.Context;

import hybrid.AdWrapper;
import hybrid.ad.AdViewFactory;
import hybrid.api.AdLoadListener;
import hybrid.api.AdViewListener;
import hybrid.api.HybridNativeAd;
import hybrid.api.NativeAdListener;
import hybrid.api.PlacementKey;

import braneno.util.Logger;

import java.util.List;

/**
 * Loads one native ad view for a placement. Every failure re-enters hybrid.AdManager's loader with attempt +
 * 1, so the next source for the same slot is tried.
 */
public class AdLoader {

    private Context context;
    private PlacementKey adSlot;
    private int attempt = 0;
    private AdViewListener adListener;
    private String adType;
    private AdLoadListener fallbackCallback;

    private NativeAdListener loadCallback = new NativeAdListener() {

        @Override
        public void onNativeAdsLoaded(List<HybridNativeAd> ads) {
            // With no view listener set, a loaded result is dropped and no retry is made.
            if (adListener != null) {
                if (ads != null && ads.size() > 0) {
                    AdWrapper view = AdViewFactory.getInstance().createAdView(context, ads, adSlot, adType);
                    if (view != null) {
                        Logger.logInfo("onViewLoaded");
                        adListener.onLoaded(view);
                    } else {
                        onError(1001);
                    }
                } else {
                    onError(1004);
                }
            }
        }

        @Override
        public void onLoaded() {
        }

        @Override
        public void onError(int errorCode) {
            // fall through to the next attempt for this placement
            if (adListener != null) {
                // The error code is not read: every failure retries the same way, and a view
                // listener takes precedence over the load callback.
                hybrid.AdManager.getLoader().loadAdView(context, adListener, adSlot, attempt + 1);
            } else if (fallbackCallback != null) {
                hybrid.AdManager.getLoader().loadAd(context, fallbackCallback, adSlot, attempt + 1);
            } else {
                hybrid.AdManager.getLoader().loadAd(context, null, adSlot, attempt + 1);
            }
        }
    };

    public AdLoader(Context context, PlacementKey slot, int attempt, String adType) {
        // Keeps the application context so the loader does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.adSlot = slot;
        this.attempt = attempt;
        this.adType = adType;
    }

    public void load(AdViewListener adViewListener) {
        this.adListener = adViewListener;
        new AdManager(context, loadCallback, adSlot).loadAds();
    }

}
