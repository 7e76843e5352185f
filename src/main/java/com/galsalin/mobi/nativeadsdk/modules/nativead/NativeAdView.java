package com.galsalin.mobi.nativeadsdk.modules.nativead;

import android.content.Context;

import hybrid.ad.CleanAdView;

/**
 * The card of the tools placement: the clean card's icon, title, subtitle and call to action.
 */
public class NativeAdView extends CleanAdView {

    public NativeAdView(Context context, String adType) {
        super(context, adType);
    }
}
