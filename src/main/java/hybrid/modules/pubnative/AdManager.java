/*
 * Serves one native ad at a time from a local cache and refreshes the cache over the network when
 * it is empty or stale. loadAds answers from the cache while the last delivered fetch is under 15
 * minutes old, rotating through cached ads with an index and a show count kept in preferences.
 * Otherwise requestAds runs AdRequester on TaskRunner, which downloads ads, stores them and posts
 * a ResultNotifier to the main thread to deliver the first cached ad or an error. appContext and
 * adsCallback are static, so each constructor call replaces them for every pending request.
 */
package hybrid.modules.pubnative;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import braneno.util.AppContext;
import braneno.util.AppInfo;
import braneno.util.Logger;
import braneno.util.PrefsHelper;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import hybrid.api.HybridNativeAd;
import hybrid.api.NativeAdListener;
import hybrid.api.PlacementKey;
import hybrid.cache.TaskRunner;
import hybrid.database.AdCacheStore;
import hybrid.modules.pubnative.database.PubNativeBean;
import hybrid.modules.pubnative.database.PubnativeAdInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdManager {

    /**
     * Posting to the main looper makes ResultNotifier, and so the callbacks of a network load, run
     * on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context appContext;
    private static NativeAdListener adsCallback;

    private PlacementKey adSlot;
    private AdRequester requester;

    public AdManager(Context context, NativeAdListener callback, PlacementKey slot) {
        Logger.logInfo("ClinkAdLoader");
        adSlot = slot;
        adsCallback = callback;
        appContext = context.getApplicationContext();
        requester = new AdRequester(appContext);
    }

    public void loadAds() {
        Logger.logInfo("loadAds");
        List<PubnativeAdInfo> cachedAds =
                AdCacheStore.getInstance(appContext).getCachedAds(10);
        long lastSuccessLoad =
                PrefsHelper.getLong(appContext, "last_pubnative_load_success_time", -1L);
        // 15 minutes is 900,000 ms. The default of -1 for the success time makes the difference
        // far larger than that, so a device with no recorded success always goes to the network
        // even with ads cached.
        if (cachedAds != null && cachedAds.size() > 0 && (System.currentTimeMillis() - lastSuccessLoad < 1000 * 60 * 15)) {
            if (adsCallback != null) {
                int index = PrefsHelper.getInt(appContext, "pubnative_ad_index", 0);
                int lastShowCount = PrefsHelper.getInt(appContext, "pubnative_ad_show_time", 0);
                Logger.logInfo("showCount" + lastShowCount);
                Logger.logInfo(index);
                // move on to the next cached ad once the current one has been shown twice
                if (lastShowCount > 1) {
                    index++;
                    PrefsHelper.putInt(appContext, "pubnative_ad_index", index);
                    PrefsHelper.putInt(appContext, "pubnative_ad_show_time", 0);
                }
                Logger.logInfo(index);
                // Wraps the rotation. With three cached ads, index 2 and a show count of 2, the
                // index steps to 3, which is out of range, so both counters restart at 0.
                if (index >= cachedAds.size()) {
                    index = 0;
                    PrefsHelper.putInt(appContext, "pubnative_ad_index", 0);
                    PrefsHelper.putInt(appContext, "pubnative_ad_show_time", 0);
                }
                List<HybridNativeAd> toShow = new ArrayList<>();
                toShow.add(cachedAds.get(index));
                // Counting after the serve makes each ad go out twice: counts 0 and 1 serve the
                // same index, and at 2 the check above advances it.
                PrefsHelper.putInt(appContext, "pubnative_ad_show_time", PrefsHelper.getInt(appContext, "pubnative_ad_show_time", 0) + 1);
                // This path calls back on the caller's thread before loadAds returns.
                adsCallback.onNativeAdsLoaded(toShow);
            }
            return;
        }
        requestAds();
    }

    public void requestAds() {
        TaskRunner.submit(requester);
    }

    /**
     * Success only means a 2xx response arrived. The ad itself is read back from the cache, so it
     * can be an older cached ad when the response held none or failed to parse.
     */
    private static class ResultNotifier implements Runnable {

        private boolean success;

        public ResultNotifier(boolean success) {
            this.success = success;
        }

        public void run() {
            if (success) {
                List<PubnativeAdInfo> ads =
                        AdCacheStore.getInstance(appContext).getCachedAds(10);
                if (ads != null && ads.size() > 0) {
                    if (adsCallback != null) {
                        List<HybridNativeAd> toShow = new ArrayList<>();
                        toShow.add(ads.get(0));
                        adsCallback.onNativeAdsLoaded(toShow);
                        PrefsHelper.putInt(appContext, "pubnative_ad_show_time", 1);
                        // The success time is stamped only when an ad was actually delivered, and
                        // that stamp opens the 15-minute cache window in loadAds.
                        PrefsHelper.putLong(appContext, "last_pubnative_load_success_time", System.currentTimeMillis());
                        return;
                    }
                }
            }
            if (adsCallback != null) {
                adsCallback.onError(4444);
            }
        }

    }

    /**
     * Runs off the main thread on TaskRunner. The IOException, non-2xx and 2xx paths each post one
     * ResultNotifier.
     */
    private static class AdRequester implements Runnable {

        private final Context context;
        private static final OkHttpClient httpClient =
                new OkHttpClient();

        private Response response;

        private PubNativeBean bean;

        public AdRequester(Context context) {
            this.context = context;
        }

        public void run() {
            String adId = AppInfo.getAdvertisingId();
            // Asks for ten ads, the same count that loadAds and ResultNotifier read back from the
            // cache.
            int size = 10;
            StringBuilder builder = new StringBuilder();
            builder.append("https://api.pubnative.net/api/partner/v2/promotions/native?app_token=YOUR_APP_TOKEN")
                    .append("&bundle_id=")
                    .append("com.example.app")
                    .append("&icon_size=80")
                    .append("x80")
                    .append("&banner_size=1200")
                    .append("x627")
                    .append("&os=android")
                    .append(String.format("&os_version=%s", AppInfo.getOsVersion()))
                    .append(String.format("&device_model=%s", AppInfo.getDeviceModel()))
                    .append(String.format("&ad_count=%s", size));
            // Without an advertising id, the request carries no_user_id=1 in place of
            // android_advertiser_id.
            if (TextUtils.isEmpty(adId)) {
                builder.append("&no_user_id=1");
            } else {
                builder.append(String.format("&android_advertiser_id=%s", adId));
            }
            String requestUrl = builder.toString();
            // noStore keeps OkHttp from storing the response in an HTTP cache.
            Request request =
                    new Request.Builder().cacheControl(new CacheControl.Builder().noStore()
                            .build()).get().url(requestUrl).build();
            try {
                response = httpClient.newCall(request).execute();
            } catch (IOException e) {
                Logger.logDebug(e);
                mainHandler.post(new ResultNotifier(false));
                return;
            }
            // A non-2xx response is closed here and reported as a failure. A 2xx body is closed by
            // string() below.
            if (response != null && response.isSuccessful()) {
                bean = null;
                try {
                    String jsonStr = response.body().string();
                    Logger.logInfo("jsonStr" + jsonStr);
                    bean = new Gson().fromJson(jsonStr, PubNativeBean.class);
                } catch (Exception e) {
                    Logger.logDebug(e);
                }

                if (bean != null) {
                    // Ads are stored only for an ok status with a non-empty list, but a 2xx
                    // response is still reported as success either way.
                    if (bean.status.equalsIgnoreCase("ok")) {
                        if (bean.ads != null && bean.ads.size() > 0) {
                            List<PubnativeAdInfo> adsToStore = new ArrayList<>();
                            for (PubNativeBean.PubnativeAd ad : bean.ads) {
                                PubnativeAdInfo info = new PubnativeAdInfo(ad);
                                adsToStore.add(info);
                                // Prefetches the icon and banner into Picasso's cache so the view
                                // can show them without waiting.
                                Picasso.with(AppContext.getContext()).load(ad.icon_url).fetch();
                                Picasso.with(AppContext.getContext()).load(ad.banner_url).fetch();
                                AdCacheStore.getInstance(context).saveAd(info);
                            }
                            AdCacheStore.getInstance(context).removeStaleAds(adsToStore);
                        }
                    }
                }
                mainHandler.post(new ResultNotifier(true));
            } else {
                if (response != null) {
                    response.close();
                }
                mainHandler.post(new ResultNotifier(false));
            }
        }

    }

}
