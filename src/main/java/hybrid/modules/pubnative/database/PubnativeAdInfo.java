/*
 * Adapts one parsed ad to HybridNativeAd. The constructor copies the ad's text and URLs and pulls
 * out the impression beacon URL and the store package. registerViewForInteraction then fires the
 * impression request and installs click handlers. These either pass CPA clicks to AdClickHandler
 * or open the click URL, and they notify the AdClickListener set through setAdClickListener.
 * Features this source does not supply answer with null or 0.
 */
package hybrid.modules.pubnative.database;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import braneno.network.HttpRequester;
import braneno.util.AppContext;
import braneno.util.AppInfo;
import braneno.util.Logger;

import hybrid.api.AdClickListener;
import hybrid.api.HybridNativeAd;
import hybrid.database.AdCacheStore;
import hybrid.modules.adclick.AdClickHandler;

/**
 * HybridNativeAd built from one parsed ad. Clicks and impressions are reported through the URLs
 * copied here.
 */
public class PubnativeAdInfo implements HybridNativeAd {

    public String title;
    public String description;
    public String clickUrl;
    public String iconUrl;
    public String bannerUrl;
    public String ctaText;
    public String points;
    /**
     * Stays an empty string, not null, when the ad has no store id.
     */
    public String packageName = "";
    public String impressionUrl;
    public String revenueModel;
    public String cid;

    private View mAdView;
    private AdClickListener mListener;

    /**
     * Leaves every field at its default; packageName is the only one given a value.
     */
    public PubnativeAdInfo() {

    }

    public PubnativeAdInfo(PubNativeBean.PubnativeAd ad) {
        Logger.logInfo("PubnativeAdInfo");
        title = ad.title;
        description = ad.description;
        clickUrl = ad.click_url;
        iconUrl = ad.icon_url;
        bannerUrl = ad.banner_url;
        ctaText = ad.cta_text;
        points = ad.points;
        // If several beacons have type impression, the URL of the last one is kept.
        for (PubNativeBean.Beacon beacon : ad.beacons) {
            if (beacon.type.equals("impression")) {
                impressionUrl = beacon.url;
            }
        }
        if (ad.app_details != null) {
            if (!TextUtils.isEmpty(ad.app_details.store_id)) {
                packageName = ad.app_details.store_id;
                Logger.logInfo(packageName);
            }
        }
        revenueModel = ad.revenue_model;
        cid = ad.cid;
    }

    public long getStartRequestTime() {
        return 0L;
    }

    @Override
    public String getCoverImageUrl() {
        return bannerUrl;
    }

    @Override
    public String getIconImageUrl() {
        return iconUrl;
    }

    @Override
    public String getSubtitle() {
        return description;
    }

    public double getStarRating() {
        return 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getCallToActionText() {
        return ctaText;
    }

    public Object getAdObject() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override public void registerViewForInteraction(View adView, View alternateAdView) {

        // The impression request goes out on every call with a non-empty URL, whether or not
        // adView is null.
        if (!TextUtils.isEmpty(impressionUrl)) {
            Logger.logInfo("do impression");
            //Send impression callback
            HttpRequester.getInstance().fetch(impressionUrl, new HttpRequester.ResultCallback() {
                @Override public void getResult(int responseCode, Object result) {
                    Logger.logInfo(responseCode);
                }
            });
        }

        if (adView != null) {

            mAdView = adView;
            mAdView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // An empty click URL makes the click do nothing, including no listener
                    // callback.
                    if (!TextUtils.isEmpty(clickUrl)) {

                        // CPA clicks go through AdClickHandler with the package and cid and remove
                        // the ad from the cache. Other models, or none, only open the URL.
                        if ("CPA".equalsIgnoreCase(revenueModel)) {

                            AdClickHandler.create(AppContext.getContext())
                                    .handleAdClick(clickUrl, "Pubnative", packageName, cid);
                            // Only a CPA click on the main view removes the ad from the cache. For
                            // other models the ad stays and can be served again.
                            AdCacheStore.getInstance(AppContext.getContext()).deleteAd(PubnativeAdInfo.this);
                        } else {
                            AppInfo.openUrl(AppContext.getContext(), clickUrl);
                        }
                        if (mListener != null) {
                            Logger.logInfo("listener not null");
                            mListener.onAdClicked();
                        }
                    }
                }
            });

            if (alternateAdView != null) {
                alternateAdView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        if (!TextUtils.isEmpty(clickUrl)) {

                            if ("CPA".equalsIgnoreCase(revenueModel)) {
                                AdClickHandler.create(AppContext.getContext())
                                        .handleAdClick(clickUrl, "Pubnative", packageName, cid);
                            } else {
                                AppInfo.openUrl(AppContext.getContext(), clickUrl);
                            }
                            // Unlike the main view, the alternate view removes the ad from the
                            // cache whatever the revenue model.
                            AdCacheStore.getInstance(AppContext.getContext()).deleteAd(PubnativeAdInfo.this);
                            if (mListener != null) {
                                Logger.logInfo("listener not null");
                                mListener.onAdClicked();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public String getPrivacyInformationIconUrl() {
        return null;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return null;
    }

    @Override
    public void handlePrivacyIconClick(Context context, View adView) {
    }

    @Override
    public void setAdClickListener(AdClickListener listener) {
        // The listener is read when a click happens, so it can be set before or after
        // registerViewForInteraction.
        mListener = listener;
    }

    @Override
    public void setAdTouchListener(View.OnTouchListener adTouchListener) {
        // Only the main view gets the touch listener, and only if registerViewForInteraction has
        // already stored it. An earlier call has no effect.
        if (mAdView != null) {
            mAdView.setOnTouchListener(adTouchListener);
        }
    }

    @Override
    public void setPrivacyIconClickListener(View.OnClickListener privacyIconClickListener) {

    }

    public String getSessionID() {
        return null;
    }
}
