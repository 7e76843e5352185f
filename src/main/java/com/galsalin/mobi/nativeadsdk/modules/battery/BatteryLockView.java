package com.galsalin.mobi.nativeadsdk.modules.battery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import braneno.analytics.Analytics;
import braneno.util.AppContext;
import braneno.util.AppInfo;
import braneno.util.Logger;
import braneno.util.PrefsHelper;

import com.google.android.gms.ads.AdView;
import com.galsalin.mobi.nativeadsdk.R;
import com.galsalin.mobi.nativeadsdk.observer.BatteryInfoObserver;
import com.galsalin.mobi.nativeadsdk.observer.ScreenObserver;
import com.galsalin.mobi.nativeadsdk.observer.TimeTickObserver;
import com.galsalin.mobi.nativeadsdk.modules.battery.shimmer.ShimmerAnimator;
import com.galsalin.mobi.nativeadsdk.modules.battery.shimmer.ShimmerTextView;

import hybrid.HybridAdPlacement;
import hybrid.api.AdClickListener;
import hybrid.api.AdViewListener;
import hybrid.AdWrapper;
import hybrid.AdManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BatteryLockView extends RelativeLayout implements BatteryInfoObserver.BatteryListener, ScreenObserver.ScreenListener, TimeTickObserver.TickListener {

    private BatteryDismissListener listener;
    private Context context;
    private LinearLayout slideUnlockLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout functionLayout;
    private BubbleView bubbleLayout;
    private ImageView speedImage;
    private ImageView continuousImage;
    private ImageView trickleImage;
    private TextView dateText;
    private TextView timeText;
    private TextView batteryLevelText;
    private TextView timeLeftText;
    private TextView timeLeftLabel;
    private Drawable speedIconTinted;
    private Drawable speedIconWhite;
    private Drawable continuousIconTinted;
    private Drawable continuousIconWhite;
    private Drawable trickleIconTinted;
    private Drawable trickleIconWhite;
    private LinearLayout adLayout;

    private BatteryInfoObserver batteryObserver;
    private TimeTickObserver timeTickObserver;
    private ScreenObserver screenObserver;
    private View adView;
    private float downX;
    private float currentX;
    private boolean unlockPending;
    private int screenWidth;
    private AdWrapper loadedAd;

    public void setListener(BatteryDismissListener listener) {
        this.listener = listener;
    }

    public BatteryLockView(Context context, boolean isAlreadyCharging, int screenWidth) {
        super(context);
        this.context = AppContext.getContext();
        initViews(isAlreadyCharging);
        loadAd();

        this.screenWidth = screenWidth;
        AppInfo.sendBroadcast(this.context, "com.zoommobi.nativeadsdk.show_battery_action");
        batteryObserver = new BatteryInfoObserver(this.context, this);
        timeTickObserver = new TimeTickObserver(this.context, this);
        screenObserver = new ScreenObserver(this.context, this);
        Analytics.trackEvent("Show_Battery_View");
    }

    private void initViews(boolean isAlreadyCharging) {
        this.speedIconTinted = context.getResources().getDrawable(R.drawable.speed_ico_t);
        this.speedIconWhite = context.getResources().getDrawable(R.drawable.speed_ico_w);
        this.continuousIconTinted = context.getResources().getDrawable(R.drawable.continuous_ico_t);
        this.continuousIconWhite = context.getResources().getDrawable(R.drawable.continuous_ico_w);
        this.trickleIconTinted = context.getResources().getDrawable(R.drawable.trickle_ico_t);
        this.trickleIconWhite = context.getResources().getDrawable(R.drawable.trickle_ico_w);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentLayout = (RelativeLayout) inflater.inflate(R.layout.battery_activity_layout, null);

        addView(contentLayout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        slideUnlockLayout = (LinearLayout) findViewById(R.id.slide_unlock_layout);
        functionLayout = (RelativeLayout) findViewById(R.id.function_layout);
        speedImage = (ImageView) findViewById(R.id.speed_img);
        continuousImage = (ImageView) findViewById(R.id.continuos_img);
        trickleImage = (ImageView) findViewById(R.id.trickle_img);

        ShimmerTextView shimmerTextView = (ShimmerTextView) findViewById(R.id.shimmer_tv);
        ShimmerAnimator shimmerAnimator = new ShimmerAnimator();
        shimmerAnimator.startShimmer(shimmerTextView);

        functionLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.logInfo("onTouch" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        currentX = event.getRawX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        currentX = event.getRawX();
                        Logger.logInfo(currentX - downX);
                        moveContent(currentX - downX);
                        break;

                    case MotionEvent.ACTION_UP:
                        Logger.logInfo("ACTION_UP");

                        if ((currentX - downX) > (screenWidth / 3)) {
                            animateSlide(v, currentX - downX, false);
                        } else {
                            if (contentLayout != null)
                                contentLayout.setX(0);
                        }
                        break;
                }
                return true;
            }
        });
        slideUnlockLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.logInfo("onTouch" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        currentX = event.getRawX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        currentX = event.getRawX();
                        Logger.logInfo(currentX - downX);
                        moveContent(currentX - downX);
                        break;

                    case MotionEvent.ACTION_UP:
                        Logger.logInfo("ACTION_UP");

                        if ((currentX - downX) > (screenWidth / 3)) {
                            animateSlide(v, currentX - downX, false);
                        } else {
                            if (contentLayout != null)
                                contentLayout.setX(0);
                        }
                        break;
                }
                return true;
            }
        });

        adLayout = (LinearLayout) findViewById(R.id.ad_unit);
        dateText = (TextView) findViewById(R.id.current_date);
        timeText = (TextView) findViewById(R.id.current_time);
        batteryLevelText = (TextView) findViewById(R.id.battery_level);
        timeLeftText = (TextView) findViewById(R.id.time_left_text);
        timeLeftLabel = (TextView) findViewById(R.id.time_left_string);
        bubbleLayout = (BubbleView) findViewById(R.id.bubble_layout);

        long time = System.currentTimeMillis();
        String dayOfWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(time);
        String date = new SimpleDateFormat("MM/dd", Locale.ENGLISH).format(time);
        String timeOfDay = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(time);
        dateText.setText(dayOfWeek + " " + date);
        timeText.setText(timeOfDay);
        bubbleLayout.setVisibility(VISIBLE);
    }


    private void moveContent(float posX) {
        if (contentLayout == null || (contentLayout.getX() <= 0 && posX <= 0))
            return;
        contentLayout.setX(posX);
    }

    private void moveAd(float posX) {
        if (contentLayout == null || (adLayout.getX() <= 0 && posX <= 0))
            return;
        adLayout.setX(posX);
    }

    public void loadAd() {
        AdManager.loadNativeAdView(HybridAdPlacement.battery_ad, new AdViewListener() {
            @Override
            public void onLoaded(final AdWrapper adWrapper) {
                Logger.logDebug("onViewLoaded");
                if (adWrapper != null && adWrapper.getView() != null && adLayout != null) {
                    Analytics.trackEvent("Load_Battery_Ad_Success");
                    loadedAd = adWrapper;
                    adView = adWrapper.getView();
                    adWrapper.setAdClickListener(new AdClickListener() {
                        @Override
                        public void onAdClicked() {
                            Logger.logInfo("onAdClicked");
                            if (adView instanceof AdView) {
                                Analytics.trackEvent("Click_Admob_Adview_Battery");
                                AdManager.log("Charge_Admob_Click");
                                dismissView(true);
                            } else {
                                AdManager.log("Charge_Facebook_Click");
                            }
                        }
                    });

                    adWrapper.registerAdView(adLayout);
                    adWrapper.setAdTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    downX = event.getRawX();
                                    currentX = event.getRawX();
                                    break;

                                case MotionEvent.ACTION_MOVE:
                                    currentX = event.getRawX();
                                    Logger.logInfo(currentX - downX);
                                    moveAd(currentX - downX);
                                    break;

                                case MotionEvent.ACTION_UP:
                                    Logger.logInfo("ACTION_UP");

                                    if ((currentX - downX) > (screenWidth / 4)) {
                                        animateSlide(v, currentX - downX, true);
                                    } else if (Math.abs(currentX - downX) < 10) {
                                        handleAdClick(v);

                                    } else {
                                        if (adLayout != null)
                                            adLayout.setX(0);
                                    }
                                    break;
                            }
                            return true;
                        }
                    });

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    adView.setLayoutParams(params);
                    try {
                        adLayout.removeAllViewsInLayout();
                    } catch (Exception e) {
                        Logger.logDebug(e);
                    }
                    adLayout.addView(adView);

                    PrefsHelper.putLong(context, "last_Battery_success_time", System.currentTimeMillis());
                    if (adView instanceof AdView) {
                        Analytics.trackEvent("Impression_Admob_Adview_Battery");
                        ((AdView) adView).resume();
                        AdManager.log("Charge_Admob_Impression");
                    } else {
                        AdManager.log("Charge_Facebook_Impression");
                    }

                } else {
                    Logger.logInfo("battery ad is null");
                }
            }

            @Override
            public void onError(int errorCode) {
                Analytics.trackEvent("Load_Battery_Ad_Fail_" + errorCode);
                Logger.logDebug("onViewLoadFailed");
            }
        });
    }


    private void animateSlide(final View target, float posX, boolean isAd) {
        if (posX <= 0) return;
        ObjectAnimator anim = new ObjectAnimator();
        if (isAd) {
            anim = ObjectAnimator.ofFloat(target, "x", posX, screenWidth);
        } else if (contentLayout != null) {
            anim = ObjectAnimator.ofFloat(contentLayout, "x", posX, screenWidth);
        }
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.logInfo("onAnimationStart");

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.logInfo("onAnimationEnd");
                if (isAd) {
                    handleAdClick(target);
                } else {
                    Analytics.trackEvent("Slide_Battery_Ad_Close");
                    dismissView(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (contentLayout != null) {
            anim.start();
        }
    }

    private void handleAdClick(View v) {
        if (v == null) return;
        if (v instanceof AdView) {
            dismissView(true);
        } else {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                Logger.logInfo("locked");
                unlockPending = true;
                if (listener!=null){
                    listener.onKeyguardLocked();
                }
            } else {
                Logger.logInfo("not locked");
                Analytics.trackEvent("Click_Battery_Ad");
                v.performClick();
                unlockPending = false;
                dismissView(true);
            }
        }
    }

    private void dismissView(boolean isAdClicked) {
        Logger.logInfo("onFinish");
        AppInfo.sendBroadcast(AppContext.getContext(), "com.galsalin.mobi.nativeadsdk.dismiss_battery_action");
        if (listener != null) {
            listener.onDismiss(isAdClicked);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * onDestroy
     */
    public void destroy(boolean isAdClicked) {
        Logger.logInfo("onDestroy()");
        try {
            contentLayout = null;
            batteryObserver.stop();
            timeTickObserver.stop();
            screenObserver.stop();
            batteryObserver = null;
            timeTickObserver = null;
            screenObserver = null;
            adView = null;
            adLayout = null;
            loadedAd = null;
        } catch (Exception e) {
            Logger.logDebug(e);
        }
    }


    @Override
    public void onBatteryChanged(int level, int scale) {
        if (level == -1 && scale == -1) {
            Logger.logInfo("not plugin");
            dismissView(false);
        }
        updateTimeLeft(level, scale);
        batteryLevelText.setText("" + Math.round(((float) level / scale) * 100));
        if (Math.round(((float) level / scale) * 100) < 80) {
            speedImage.setImageDrawable(speedIconWhite);
            continuousImage.setImageDrawable(continuousIconTinted);
            trickleImage.setImageDrawable(trickleIconTinted);
        } else if (Math.round(((float) level / scale) * 100) >= 80 && Math.round(((float) level / scale) * 100) != 100) {
            speedImage.setImageDrawable(speedIconWhite);
            continuousImage.setImageDrawable(continuousIconWhite);
            trickleImage.setImageDrawable(trickleIconTinted);
        } else if (Math.round(((float) level / scale) * 100) == 100) {
            speedImage.setImageDrawable(speedIconWhite);
            continuousImage.setImageDrawable(continuousIconWhite);
            trickleImage.setImageDrawable(trickleIconWhite);
        }
    }

    private void updateTimeLeft(int level, int scale) {
        double timeLeft = 120 * 60 * (1 - ((double) level / scale));
        if (timeLeft / 60 > 60) {
            DecimalFormat decimalFormat = new DecimalFormat(".0");
            String str = decimalFormat.format(timeLeft / 60 / 60);
            timeLeftText.setText(str);
            timeLeftLabel.setText("HOUR");
        } else {
            timeLeftText.setText("" + (int) timeLeft / 60);
            timeLeftLabel.setText("MIN");
        }

    }

    @Override
    public void onTimeTick() {
        long time = System.currentTimeMillis();
        String dayOfWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(time);
        String date = new SimpleDateFormat("MM/dd", Locale.ENGLISH).format(time);
        String timeOfDay = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(time);
        dateText.setText(dayOfWeek + " " + date);
        timeText.setText(timeOfDay);
    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {
        dismissView(false);
    }

    @Override
    public void onUserPresent() {
        Logger.logInfo("onUserPresent");
        if (unlockPending && adView != null) {
            Logger.logInfo("perform click");
            try {
                Analytics.trackEvent("Click_Battery_Ad");
                adView.performClick();
                unlockPending = false;
                dismissView(true);
            } catch (Exception e) {
                Logger.logDebug(e);
            }
        } else if (!unlockPending) {
            dismissView(false);
        }
    }

}
