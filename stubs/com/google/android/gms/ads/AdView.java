/*
 * Stand-in for Google Mobile Ads' banner view (an ad service): a plain box of the ad size labelled
 * with its ad unit, that reports loaded on the main thread (no fill, code 3, without an ad unit);
 * a tap opens the ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xe0, 0xe0, 0xe0));
        setClickable(true);
    }

    /** A tap opens the ad: the listener hears onAdOpened(). */
    @Override
    public boolean performClick() {
        if (adListener != null) {
            adListener.onAdOpened();
        }
        return super.performClick();
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText("Ad " + adUnitId);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        addView(label, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty()) {
                    adListener.onAdFailedToLoad(3);
                } else {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /** Resumes the ad once it is shown. */
    public void resume() {
        setVisibility(VISIBLE);
    }
}
