/*
 * Loads a Facebook native ad for one placement and either turns it into an ad view or only reports
 * that ads are ready, handing the request to the next ad source when Facebook fails. The two entry
 * points share one NativeAdListener; each clears the other's callback, so onError can tell which
 * path to continue. When ads are already cached, the caller is answered from the cache and a
 * listener-less FbNativeAdLoader only refills it; otherwise that loader reports through the shared
 * listener.
 */
package hybrid.modules.facebook;

import android.content.Context;

import braneno.analytics.Analytics;
import braneno.util.Logger;

import hybrid.AdManager;
import hybrid.AdWrapper;
import hybrid.ad.AdViewFactory;
import hybrid.api.AdLoadListener;
import hybrid.api.AdViewListener;
import hybrid.api.HybridNativeAd;
import hybrid.api.NativeAdListener;
import hybrid.api.PlacementKey;
import hybrid.cache.AdCache;

import java.util.ArrayList;
import java.util.List;

public class FbAdViewLoader {

    private PlacementKey placement;
    private Context context;
    private String placementId;
    private int attempt;
    private int maxAds;
    private String adType;

    public FbAdViewLoader(Context context, PlacementKey placement, String placementId, int attempt, int cardId, int maxAds, String adType) {
        this.context = context;
        this.placement = placement;
        this.placementId = placementId;
        this.attempt = attempt;
        // Values above 5 or at most 0 become 1, so 8 gives 1, 0 gives 1 and 3 stays 3.
        this.maxAds = maxAds > 5 || maxAds <= 0 ? 1 : maxAds;
        this.adType = adType;
    }

    public void loadAdView(final AdViewListener callback) {
        fallbackCallback = null;
        loadCallback = callback;
        List<HybridNativeAd> cachedAds = new ArrayList<>();
        // At most one ad is taken from the cache, so cachedAds holds 0 or 1 entries and the cache
        // path below is taken only when maxAds is 1; with maxAds 3 and one cached ad, 1 < 3 sends
        // the request to the network path.
        HybridNativeAd nativeAd = AdCache.getInstance().pollNativeAd(placement);
        if (nativeAd != null) {
            cachedAds.add(nativeAd);
        }
        Logger.logInfo(maxAds);
        Logger.logInfo(cachedAds.size());
        // Serve from the cache when possible and refill it without a listener
        if (cachedAds != null && cachedAds.size() >= maxAds) {
            Logger.logInfo("cache not null");
            listener.onNativeAdsLoaded(cachedAds);
            FbNativeAdLoader loader = new FbNativeAdLoader(context, null, placement, placementId, maxAds, false);
            loader.load();
        } else {
            Logger.logInfo("cache is null");
            FbNativeAdLoader loader = new FbNativeAdLoader(context, listener, placement, placementId, maxAds, false);
            loader.load();
        }
    }


    public void loadAd(AdLoadListener fallbackCallback) {
        loadCallback = null;
        this.fallbackCallback = fallbackCallback;
        FbNativeAdLoader loader;
        // With cached ads, report ready at once and only refill the cache
        if (!AdCache.getInstance().isEmptyFor(placement)) {
            if (this.fallbackCallback != null) {
                this.fallbackCallback.onLoaded();
            }
            loader = new FbNativeAdLoader(context, null, placement, placementId, maxAds, true);
        } else {
            loader = new FbNativeAdLoader(context, listener, placement, placementId, maxAds, true);
        }
        loader.load();
    }

    private AdLoadListener fallbackCallback;
    private AdViewListener loadCallback;
    private NativeAdListener listener = new NativeAdListener() {
        @Override
        public void onNativeAdsLoaded(List<HybridNativeAd> ads) {
            // Empty or null ads give error 1004 and a factory returning no view gives 1001; both
            // go through onError and so to the next source.
            if (context != null) {
                Logger.logInfo("onNativeAdLoaded");
                if (ads != null && ads.size() > 0) {
                    AdWrapper adView = AdViewFactory.getInstance().createAdView(context, ads, placement, adType);
                    if (adView != null) {
                        Logger.logInfo("onViewLoaded");
                        // Only reached with loadCallback set, because ads are delivered only on
                        // the loadAdView path, which is the one that sets it.
                        loadCallback.onLoaded(adView);
                        Analytics.sendZoomEvent("Load_Facebook_Adview_Success", placement.getKey());
                    } else {
                        Logger.logInfo("error 1001");
                        onError(1001);
                    }
                } else {
                    Logger.logInfo("error 1004");
                    onError(1004);
                }
            }
        }

        @Override
        public void onLoaded() {
            if (fallbackCallback != null) {
                fallbackCallback.onLoaded();
            }
        }

        @Override
        public void onError(int error) {
            // Hand the request on to the next ad source
            if (loadCallback != null) {
                AdManager.getLoader().loadAdView(context, loadCallback, placement, attempt + 1);
            } else if (fallbackCallback != null) {
                AdManager.getLoader().loadAd(context, fallbackCallback, placement, attempt + 1);
            } else {
                AdManager.getLoader().loadAd(context, null, placement, attempt + 1);
            }
            Analytics.sendZoomEvent("Load_Facebook_Adview_Error_" + error, placement.getKey());
        }
    };
}
