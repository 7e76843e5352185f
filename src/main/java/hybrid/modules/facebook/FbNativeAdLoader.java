/*
 * Runs one NativeAdsManager request for a placement, adding each new ad to the shared AdCache and
 * then, if a listener was given, delivering one cached ad, reporting readiness, or passing on the
 * error code. A NativeAdRequest is scheduled when load starts and cancelled by either callback.
 * With a null listener the request only refills the cache. The constructor wires the callbacks,
 * and load starts the request, unless the network is down, in which case it fails at once.
 */
package hybrid.modules.facebook;

import android.content.Context;

import braneno.analytics.Analytics;
import braneno.util.AppContext;
import braneno.util.AppInfo;
import braneno.util.Logger;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;

import hybrid.HybridAdPlacement;
import hybrid.api.HybridNativeAd;
import hybrid.api.NativeAdListener;
import hybrid.api.PlacementKey;
import hybrid.cache.AdCache;
import hybrid.cache.NativeAdRequest;

import java.util.ArrayList;
import java.util.List;

public class FbNativeAdLoader {
    private String placementId;
    private PlacementKey placement;
    private NativeAdListener listener;
    private long loadTime;
    private NativeAdRequest adRequest = null;
    private NativeAdsManager adsManager;

    public FbNativeAdLoader(Context context, NativeAdListener listener, PlacementKey placementKey
            , String placementId, int maxAds, boolean onlyReportReady) {
        Logger.logInfo("FbNativeAdLoader");
        this.placement = placementKey;
        this.placementId = placementId;
        // The request gets the same possibly null listener as this loader.
        adRequest = new NativeAdRequest(listener, placementKey, this.placementId);
        this.listener = listener;
        // maxAds sets how many ads this one request asks for.
        adsManager = new NativeAdsManager(context, placementId, maxAds);
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Stops the request scheduled in load, on success and on error alike.
                adRequest.cancel();
                int newAdCount = adsManager.getUniqueNativeAdCount();
                for (int i = 0; i < newAdCount; i++) {
                    NativeAd ad = adsManager.nextNativeAd();
                    // Cover images are prefetched with Picasso only for the battery and floating
                    // placements, so they are already in Picasso's cache when the ad is shown.
                    if ((placement == HybridAdPlacement.battery_ad
                            || placement == HybridAdPlacement.floating_ad)
                            && ad.getAdCoverImage() != null) {
                        Picasso.with(AppContext.getContext()).load(ad.getAdCoverImage().getUrl()).fetch();
                    }

                    // loadTime is written in load right after loadAds, so ads from a callback that
                    // arrives later carry the request start time.
                    FbNativeAd nativeAd = new FbNativeAd(ad, placement, loadTime, FbNativeAdLoader.this.placementId);
                    // The check keeps an ad already cached for this placement from being added a
                    // second time.
                    if (!AdCache.getInstance().containsNativeAd(placement, nativeAd)){
                        AdCache.getInstance().addNativeAd(placement, nativeAd);
                    }
                }
                if (listener != null) {
                    Logger.logInfo(onlyReportReady);
                    // Unless only readiness is reported, one ad is polled from the cache, not
                    // necessarily from this batch. Otherwise ads stay cached and only onLoaded is sent.
                    if (!onlyReportReady) {
                        List<HybridNativeAd> nativeAdList = new ArrayList<>();
                        nativeAdList.add(AdCache.getInstance().pollNativeAd(placement));
                        listener.onNativeAdsLoaded(nativeAdList);
                    } else {
                        listener.onLoaded();
                    }
                }
                Analytics.trackEvent("Load_Facebook_Ad_Success");
                Analytics.sendZoomEvent("Load_Facebook_Ad_Success", placementKey.getKey());
            }

            @Override
            public void onAdError(AdError adError) {
                Logger.logInfo(adError);
                Logger.logInfo(adError.getErrorMessage());
                adRequest.cancel();
                if (listener != null) {
                    // The listener gets Facebook's own error code, which FbAdViewLoader reports in
                    // its error event name.
                    listener.onError(adError.getErrorCode());
                }
                Analytics.trackEvent("Load_Facebook_Ad_Error_" + adError.getErrorCode());
                Analytics.sendZoomEvent("Load_Facebook_Ad_Error_" + adError.getErrorCode(), placementKey.getKey());
            }
        });
    }


    public void load() {
        // Offline, the listener gets code 4444 and neither the request nor any analytics event is
        // made.
        if (!AppInfo.isNetworkAvailable(AppContext.getContext())) {
            if (listener != null) {
                listener.onError(4444);
            }
            return;
        }
        // The request is scheduled before loadAds so it already exists when a callback cancels it.
        adRequest.schedule();
        adsManager.loadAds();
        loadTime = System.currentTimeMillis();
        adRequest.setStartTime(loadTime);
    }
}
