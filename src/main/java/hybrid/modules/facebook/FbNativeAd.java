/*
 * Wraps one Facebook NativeAd as a HybridNativeAd: text is passed through, missing images become
 * empty URLs, a five-star rating is fixed at construction, and clicks and privacy-icon taps are
 * routed to listeners. registerViewForInteraction and setAdClickListener both set the NativeAd's
 * ad listener, so the later call decides which one is in place; setAdClickListener has to come
 * after registerViewForInteraction for clicks to reach the AdClickListener.
 */
package hybrid.modules.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import braneno.analytics.Analytics;
import braneno.util.Logger;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import hybrid.AdManager;
import hybrid.api.AdClickListener;
import hybrid.api.HybridNativeAd;
import hybrid.api.PlacementKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts a Facebook NativeAd to HybridNativeAd for one placement.
 */
public class FbNativeAd implements HybridNativeAd {
    private NativeAd nativeAd;
    private PlacementKey placement;
    /**
     * The 4.5 default is always replaced in the constructor.
     */
    private double rating = 4.5;
    private long loadTime;
    private String placementId;
    private View.OnClickListener privacyIconClickListener;

    public FbNativeAd(NativeAd ad, PlacementKey placement, long loadTime, String placementId) {
        this.nativeAd = ad;
        this.placement = placement;
        this.loadTime = loadTime;
        this.placementId = placementId;
        NativeAd.Rating starRating = nativeAd.getAdStarRating();
        // Without a real rating, pick a random one of at least 3 stars
        if (starRating == null) {
            rating = Math.random() * 5;
            if (rating < 3) {
                rating = 3 + Math.random() * 2;
            }
        } else {
            // Rescales to five stars: value 8 on scale 10 gives 4.0, and value 4 on scale 5 stays
            // 4.0.
            rating = starRating.getValue() * 5 / starRating.getScale();
        }
    }


    @Override
    public String getCoverImageUrl() {
        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        return coverImage != null ? coverImage.getUrl() : "";
    }

    @Override
    public String getIconImageUrl() {
        NativeAd.Image iconImage = nativeAd.getAdIcon();
        return iconImage != null ? iconImage.getUrl() : "";

    }


    @Override
    public String getSubtitle() {
        return nativeAd.getAdSubtitle();
    }


    @Override
    public String getTitle() {
        return nativeAd.getAdTitle();
    }


    @Override
    public String getCallToActionText() {
        return nativeAd.getAdCallToAction();
    }


    @Override
    public String getId() {
        return nativeAd.getId();
    }


    @Override
    public void registerViewForInteraction(View clickView, View iconView) {
        Logger.logInfo("registerViewForInteraction");
        // With both views, iconView is the registered view and both become clickable; with one,
        // only that view is registered, and with neither nothing is registered.
        if (clickView != null && iconView != null) {
            List<View> views = new ArrayList<>();
            views.add(clickView);
            views.add(iconView);
            nativeAd.registerViewForInteraction(iconView, views);
        } else if (clickView != null) {
            nativeAd.registerViewForInteraction(clickView);
        } else if (iconView != null) {
            nativeAd.registerViewForInteraction(iconView);
        }
        // Replaces any listener set earlier, including one from setAdClickListener, with callbacks
        // that do nothing.
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
    }


    @Override
    public String getPrivacyInformationIconUrl() {
        // An ad without an AdChoices icon gives an empty string rather than null.
        return nativeAd.getAdChoicesIcon() != null ? nativeAd.getAdChoicesIcon().getUrl() : "";
    }

    public String getPrivacyLinkUrl() {
        return nativeAd.getAdChoicesLinkUrl();
    }

    @Override
    public void handlePrivacyIconClick(final Context ctx, View view) {
        // Overwrites any click listener already on the view; the listener from
        // setPrivacyIconClickListener, read at click time, runs before the AdChoices link opens.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyIconClickListener != null) {
                    privacyIconClickListener.onClick(v);
                }
                String adChoicesLinkUrl = getPrivacyLinkUrl();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(adChoicesLinkUrl));
                // NEW_TASK lets ctx be a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    public void setAdClickListener(final AdClickListener listener) {
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // The caller's listener is told first, then the click is reported to analytics and
                // the manager log.
                listener.onAdClicked();
                Analytics.sendZoomEvent("Click_Facebook_Adview", placement.getKey());
                AdManager.log("Click_Facebook_Adview");
            }
        });
    }

    @Override
    public void setAdTouchListener(View.OnTouchListener listener) {
        nativeAd.setOnTouchListener(listener);
    }

    @Override
    public void setPrivacyIconClickListener(View.OnClickListener listener) {
        this.privacyIconClickListener = listener;
    }
}
