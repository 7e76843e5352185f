/*
 * Stand-in for Facebook Audience Network's native ad (an ad service): its texts and image links are
 * made from the placement id and its index, and a click on a registered view reports to the
 * listener.
 */
package com.facebook.ads;

import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private final int index;
    private AdListener adListener;
    private View.OnTouchListener touchListener;
    private List<View> registered = Collections.emptyList();

    /**
     * Package-private here, so only the manager makes ads; the real class has a public constructor
     * taking a context and a placement id.
     */
    NativeAd(String placementId, int index) {
        this.placementId = placementId;
        this.index = index;
    }

    private String link(String name) {
        return "http://ads.example/fb/" + placementId + "/" + index + "/" + name;
    }

    public String getId() {
        return placementId + "#" + index;
    }

    public String getAdTitle() {
        return "Ad " + index + " of " + placementId;
    }

    public String getAdSubtitle() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public Image getAdCoverImage() {
        return new Image(link("cover.png"));
    }

    public Image getAdIcon() {
        return new Image(link("icon.png"));
    }

    public Image getAdChoicesIcon() {
        return new Image(link("adchoices.png"));
    }

    public String getAdChoicesLinkUrl() {
        return link("adchoices");
    }

    /**
     * Always 4 on a scale of 5 here, while the real ad gives the rating the ad service sends, or
     * null when there is none.
     */
    public Rating getAdStarRating() {
        return new Rating(4, 5);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        for (View view : registered) {
            view.setOnTouchListener(touchListener);
        }
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View container, List<View> clickableViews) {
        registered = clickableViews;
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
            if (touchListener != null) {
                view.setOnTouchListener(touchListener);
            }
        }
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Rating {
        private final double value;
        private final double scale;

        Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }
}
