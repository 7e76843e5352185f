/*
 * Shows a native ad from the floating_ad placement in an activity that turns the screen on and
 * keeps it on, then closes itself. onCreate hides the ad container and close button, requests the
 * ad, starts a screen observer and schedules closeTask to finish after 15 seconds. When the ad
 * loads, loadAd puts its view in the container, records the show in preferences, logs impression
 * events chosen by the view type and floatType, and slides the container in. A load error, an ad
 * click or the user unlocking the device goes through closeAd, which cancels the timer before
 * finishing.
 */
package com.galsalin.mobi.nativeadsdk.modules.inappfloatad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.galsalin.mobi.nativeadsdk.R;
import com.galsalin.mobi.nativeadsdk.component.BaseActivity;
import com.galsalin.mobi.nativeadsdk.observer.ScreenObserver;

import braneno.analytics.Analytics;
import braneno.util.AppContext;
import braneno.util.AppInfo;
import braneno.util.Logger;
import braneno.util.PrefsHelper;

import hybrid.AdManager;
import hybrid.AdWrapper;
import hybrid.HybridAdPlacement;
import hybrid.api.AdClickListener;
import hybrid.api.AdViewListener;

public class FloatingAdActivity extends BaseActivity implements ScreenObserver.ScreenListener {

    private LinearLayout adContainer;

    private Handler handler;

    private ScreenObserver screenObserver;
    private ImageView closeButton;

    private Context appContext;

    /**
     * Read from the float_type intent extra, default 0. Only 0 and 1 pick an impression or click
     * log name for non-AdView ads; any other value logs nothing there.
     */
    private int floatType;

    /**
     * Removes the pending closeTask from handler so the 15-second timer no longer fires; any
     * exception is only logged.
     */
    public void cancelAutoClose() {
        try {
            handler.removeCallbacks(closeTask);
        } catch (Exception e) {
            Logger.logDebug(e);
        }
    }

    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * The Handler is built with no looper argument, so it binds to the looper of the thread that
     * constructs the activity, and closeTask later runs on that thread.
     */
    public FloatingAdActivity() {
        handler = new Handler();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        floatType = getIntent().getIntExtra("float_type", 0);

        appContext = AppContext.getContext();

        setContentView(R.layout.inapp_ad_activity_layout);

        // Turns the screen on when the activity appears and keeps it on while its window is
        // visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        adContainer = (LinearLayout) findViewById(R.id.ad_unit);

        closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The close button and the container stay hidden until playShowAnimation runs after a
        // successful load, so nothing shows while the ad loads or if loading fails.
        closeButton.setVisibility(View.GONE);

        adContainer.setVisibility(View.GONE);

        loadAd();

        screenObserver = new ScreenObserver(this, this);

        // Auto-close after 15000 ms (1000 * 15). closeAd and onDestroy remove this callback, so it
        // does not fire after an earlier finish.
        handler.postDelayed(closeTask, 1000 * 15);

        Analytics.trackEvent("Show_Floating_View");

    }

    @Override
    protected void onDestroy() {

        Logger.logInfo("onDestroy()");

        super.onDestroy();
        handler.removeCallbacks(closeTask);
        // screenObserver is assigned in onCreate, so it is set by the time onDestroy runs.
        screenObserver.stop();
    }


    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {

    }

    /**
     * Unlocking the device closes the activity; screen on and off events are ignored.
     */
    @Override
    public void onUserPresent() {

        closeAd();
    }


    public void loadAd() {
        AdManager.loadNativeAdView(HybridAdPlacement.floating_ad, new AdViewListener() {
            @Override
            public void onLoaded(final AdWrapper ad) {

                Logger.logInfo("floating loadad");

                // A null ad leaves the container and close button hidden, so the screen stays
                // blank until the timer, an unlock or another finish closes the activity.
                if (ad != null) {
                    // Detaches the ad view from any earlier parent first, because a View can have
                    // only one parent and addView would otherwise throw.
                    if (ad.getView().getParent() != null) {
                        ((ViewGroup) ad.getView().getParent()).removeView(ad.getView());
                    }
                    adContainer.removeAllViewsInLayout();

                    Analytics.trackEvent("Load_Floating_Ad_Success");

                    savePrefData();

                    ViewGroup.LayoutParams nativeParams = new ViewGroup.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    View v = ad.getView();
                    v.setLayoutParams(nativeParams);
                    adContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Impression naming: an AdView counts as AdMob. Otherwise floatType 0 logs the
                    // Connect_Sucess Facebook event and 1 logs the Gift_Box one.
                    if (ad.getView() instanceof AdView) {
                        Analytics.trackEvent("Impression_Admob_Adview_Float");
                        AdManager.log("Connect_Sucess_Admob_Impression");
                    } else {
                        if(floatType == 0){
                            AdManager.log("Connect_Sucess_Facebook_Impression");
                        }else{
                            if(floatType==1){
                                AdManager.log("Gift_Box_Facebook_Impression");
                            }
                        }
                    }

                    ad.registerAdView(adContainer);

                    ad.setAdClickListener(new AdClickListener() {
                        @Override
                        public void onAdClicked() {

                            Logger.logInfo("on floating ad click");

                            Analytics.trackEvent("Click_Floating_Ad");

                            // closeAd runs before the click logging. finish only schedules the
                            // activity's end, so the logging below still executes.
                            closeAd();

                            if (ad.getView() instanceof AdView) {
                                Analytics.trackEvent("Click_Admob_Adview_Float");
                                AdManager.log("Connect_Sucess_Admob_Click");
                            } else {

                                if(floatType == 0){
                                    AdManager.log("Connect_Sucess_Facebook_Click");
                                }else{
                                    if(floatType==1){
                                        AdManager.log("Gift_Box_Facebook_Click");
                                    }
                                }
                            }
                        }
                    });

                    playShowAnimation();
                }
            }

            @Override
            public void onError(int errorCode) {
                Logger.logDebug("onViewLoadFailed");
                Analytics.trackEvent("Load_Floating_Ad_Fail_");
                closeAd();
            }
        });

    }

    private void closeAd() {
        cancelAutoClose();
        finish();
    }


    /**
     * Records one successful show by incrementing the daily counter, storing the current time in
     * milliseconds and storing today's date string. The counter only goes up here, for example
     * from 2 to 3; nothing in this class resets it.
     */
    private void savePrefData() {

        Logger.logInfo("updatePrefData" + System.currentTimeMillis());

        int last = PrefsHelper.getInt(appContext, "daily_floating_ad_popup_already_show_time", 0);

        PrefsHelper.putLong(appContext, "last_floating_ad_success_time",
                System.currentTimeMillis());
        PrefsHelper.putInt(appContext, "daily_floating_ad_popup_already_show_time",
                last + 1);

        PrefsHelper.putString(appContext, "last_floating_ad_popup_date",
                AppInfo.getTodayDate());
    }


    private void playShowAnimation() {

        Logger.logInfo("flaoting playShowAnimation");

        adContainer.setVisibility(View.VISIBLE);

        // Slides the container up from one full height of itself below its place (Y goes from 1.0
        // to 0.0, relative to self) to its layout position over 400 ms; X stays at 0.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(400);

        adContainer.startAnimation(animation);

        closeButton.setVisibility(View.VISIBLE);

    }

}
