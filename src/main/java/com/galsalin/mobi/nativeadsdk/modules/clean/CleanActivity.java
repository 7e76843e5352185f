/*
 * Shows a full-screen memory clean: a water ball of memory use, a background memory release,
 * animated before and after figures and a native ad. onCreate reads the memory figures, builds the
 * views hidden, requests an ad and schedules autoCloseTask. onLoaded restarts that timer and
 * showAdView inserts the ad, then showCleanPanel reveals the panel, updates show counters and
 * starts the memory task that drains and refills the ball. The close button, ad clicks, the
 * privacy icon and the timer end through closeClean, while a failed ad load and screen off call
 * finish directly.
 */
package com.galsalin.mobi.nativeadsdk.modules.clean;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.galsalin.mobi.nativeadsdk.R;
import com.galsalin.mobi.nativeadsdk.observer.ScreenObserver;
import com.galsalin.mobi.nativeadsdk.component.BaseActivity;
import com.galsalin.mobi.nativeadsdk.modules.clean.ui.CleanBallView;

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

import java.util.ArrayList;
import java.util.List;

public class CleanActivity extends BaseActivity implements ScreenObserver.ScreenListener,AdViewListener {

    /**
     * Usage percent read at creation; it is the drain's starting value and the "before" figure for
     * the memory-freed figure.
     */
    private int memoryPercentage;

    private BallAnimator ballAnimator;

    /**
     * Total memory in megabytes, shown first as the available figure and used as the start of its
     * count.
     */
    private int totalMemoryMb;
    private LinearLayout adContainer;

    private ScreenObserver screenObserver;
    private RelativeLayout container;
    private ImageView closeButton;
    private View adWidget;
    private String adTag;

    private AdWrapper loadedAd;
    private Context appContext;
    private AsyncTask memoryTask;
    private RelativeLayout contentView;
    private MemoryUsage memoryInfo;
    private TextView availableMemoryText;
    private TextView replaceMemoryText;
    /**
     * Created as the activity is built, so posted tasks such as autoCloseTask run on the main
     * thread.
     */
    private Handler handler = new Handler();
    private ImageView adImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppContext.getContext();
        memoryPercentage = CleanHelper.getMemoryPercentage(appContext);
        // Bytes to megabytes: 4294967296 bytes gives 4096.
        totalMemoryMb = Math.round(CleanHelper.getTotalMemoryBytes(appContext) / 1024 / 1024);
        initViews(appContext);
        // The result arrives through this activity's AdViewListener methods, onLoaded or onError.
        AdManager.loadNativeAdView(HybridAdPlacement.clean_ad, this);
        screenObserver = new ScreenObserver(this, this);
        // postDelayed takes milliseconds, so displayTime is read as milliseconds.
        handler.postDelayed(autoCloseTask, AdManager.getLoader().getConfig().getCleanConfig().displayTime);
        Analytics.trackEvent("Show_Clean_View");
    }

    // Closes the screen once the display time has run out
    private Runnable autoCloseTask = new Runnable() {
        @Override
        public void run() {
            closeClean();
        }
    };

    /**
     * Only a running task is cancelled. Dropping ballAnimator also makes a later onPostExecute
     * return early, since it checks for null.
     */
    public void cancelPending() {
        if (memoryTask != null && memoryTask.getStatus() == AsyncTask.Status.RUNNING) {
            memoryTask.cancel(true);
        }
        if (ballAnimator != null) {
            ballAnimator.cancelFillAnimation();
            ballAnimator = null;
        }
    }


    private void initViews(Context context) {
        setContentView(R.layout.clean_ad_activity_layout);
        container = (RelativeLayout) findViewById(R.id.clean_container);

        contentView = (RelativeLayout) View.inflate(context, R.layout.clean_layout, null);
        // The ball panel is given a fixed height of 165 dp.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppInfo.dpToPx(context, 165));
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        availableMemoryText = (TextView) contentView.findViewById(R.id.avalible_memory_text);
        replaceMemoryText = (TextView) contentView.findViewById(R.id.replace_memory_number);
        // These starting texts are where animateMemoryNumbers begins counting from.
        availableMemoryText.setText(String.valueOf(totalMemoryMb) + "M");
        replaceMemoryText.setText("0M");

        adImage = (ImageView) contentView.findViewById(R.id.feature_ad_image);


        closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeClean();
            }
        });


        CleanBallView ballView = (CleanBallView) contentView.findViewById(R.id.ballview);
        ballView.setMemoryPercentage(memoryPercentage);
        // The ball starts at the current level, so the drain started by loadMemoryInfo begins from
        // what is already shown.
        ballView.setWaterLevelRatio(memoryPercentage / 100f);
        ballView.setBorder(0, 0, AppInfo.dpToPx(context, 5), Color.parseColor("#c4e9ff"));
        ballView.setBackgroundColor(0);
        ballView.setTextStyle(Color.parseColor("#7292cc"), 32);

        ballView.setShowWave(true);
        ballView.setWaveColors(Color.parseColor("#403cb3ff"), Color.parseColor("#804db9f1"));
        ballAnimator = new BallAnimator(ballView);
        container.addView(contentView, llp);
        // Inflated here but only added to the container in showAdView.
        adContainer = (LinearLayout) View.inflate(appContext, R.layout.clean_ad_layout, null);

        // Both stay hidden until showCleanPanel reveals them; if no ad is shown, autoCloseTask
        // closes the screen.
        container.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);

    }

    private void showAdView(AdWrapper view) {
        // Without an ad view the content only gets a white rounded background, and the panel is
        // not revealed here.
        if (view == null || view.getView() == null) {
            setBackgroundCompat(contentView, createRoundedBackground(appContext, Color.WHITE));
            return;
        }

        // A view still attached to another parent, such as a cached ad, is detached first.
        if (view.getView().getParent() != null) {
            ((ViewGroup) view.getView().getParent()).removeView(view.getView());
        }
        loadedAd = view;
        adWidget = loadedAd.getView();
        adTag = loadedAd.getLabel();
        // Clears any earlier ad so the container holds one ad view.
        adContainer.removeAllViewsInLayout();
        adContainer.addView(view.getView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.BELOW, R.id.boost_success_layout);

        view.setAdClickListener(new AdClickListener() {
            @Override
            public void onAdClicked() {
                Analytics.trackEvent("Click_Clean_Ad");
                closeClean();
            }
        });

        // loadedAd is the same wrapper as view, so this sets its click listener again, adding the
        // network-specific log.
        loadedAd.setAdClickListener(new AdClickListener() {
            @Override
            public void onAdClicked() {
                Logger.logInfo("on clean ad click");
                Analytics.trackEvent("Click_Clean_Ad");
                closeClean();

                // AdView is the Google Mobile Ads view; any other view type is logged under the
                // other network's label.
                if (loadedAd.getView() instanceof AdView) {
                    AdManager.log("Lock_Clean_Admob_Click");

                } else {
                    AdManager.log("Lock_Clean_Facebook_Click");
                }
            }
        });
        if (view.getView() instanceof AdView) {
            AdManager.log("Lock_Clean_Admob_Impression");

        } else {
            AdManager.log("Lock_Clean_Facebook_Impression");
        }

        view.setPrivacyIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeClean();
            }
        });
        try {
            // addView throws if adContainer already has a parent, as on a second load; the error
            // is logged and the panel is still shown.
            container.addView(adContainer, llp);
        } catch (Exception e) {
            Logger.logDebug(e);
        }


        showCleanPanel();

    }

    // -1 slides the view in from below, any other value slides it out downwards
    private Animation createVisibilityAnimation(int type) {
        Logger.logInfo("animVisible");
        TranslateAnimation animation;
        if (type == -1) {
            Logger.logInfo("ANIM_TYPE_VISITLE");
            // Offsets are fractions of the view's own height: a Y delta from 1 to 0 starts one
            // full height below its place and ends in it.
            animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
        } else {
            Logger.logInfo("ANIM_TYPE_invisible");
            animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1);
        }

        // 400 ms for both slide directions.
        animation.setDuration(400);
        return animation;
    }



    private void animateMemoryNumbers(MemoryUsage info) {
        List<Animator> animators = new ArrayList<>();

        // Freed memory is the percent drop times total memory: from 70 to 60 percent of 4096 MB
        // gives 10 × 4096 / 100, about 409 MB.
        int displayReplaceMemoryMb = Math.round((memoryPercentage - info.getPercent()) * info.total / 1024 / 1024 / 100);
        // Free bytes to megabytes, the figure the available text counts toward.
        int displayAvailableMemoryMb = Math.round((info.free / 1024 / 1024));
        // Below 20 MB, including negative values, a random figure from 10 to 19 is shown. The
        // available figure then becomes the free memory plus that figure.
        if (displayReplaceMemoryMb < 20) {
            displayReplaceMemoryMb = (int) (Math.random() * 10 + 10);
            Logger.logInfo(displayReplaceMemoryMb);
            displayAvailableMemoryMb = displayAvailableMemoryMb + displayReplaceMemoryMb;
        }
        ValueAnimator availableMemoryAnim = new ValueAnimator();
        // Counts from the total toward the new available figure over one second, with the text
        // updated on each frame.
        availableMemoryAnim.setObjectValues(totalMemoryMb, displayAvailableMemoryMb);
        availableMemoryAnim.setDuration(1000);
        availableMemoryAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                availableMemoryText.setText(animation.getAnimatedValue() + "M");
            }
        });
        animators.add(availableMemoryAnim);

        ValueAnimator replaceMemoryAnim = new ValueAnimator();
        // Counts the freed figure up from 0 over the same second, so both numbers settle together.
        replaceMemoryAnim.setObjectValues(0, displayReplaceMemoryMb);
        replaceMemoryAnim.setDuration(1000);
        replaceMemoryAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                replaceMemoryText.setText(animation.getAnimatedValue() + "M");
            }
        });
        animators.add(replaceMemoryAnim);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void closeClean() {
        try {
            // Cancels the timer so it cannot close the screen a second time.
            handler.removeCallbacks(autoCloseTask);
        } catch (Exception e) {
            Logger.logInfo(e);
        }
        // Detaches the panel and ad views before the activity finishes.
        container.removeAllViewsInLayout();
        // Stops the memory task and fill animation, which would otherwise keep running against a
        // closing screen.
        cancelPending();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats closeClean's cleanup for paths that call finish directly, such as onError and
        // onScreenOff.
        cancelPending();
        handler.removeCallbacks(autoCloseTask);
        if (screenObserver != null) {
            screenObserver.stop();
        }
    }

    public void showCleanPanel() {
        // Only logs the configured interval; nothing here uses it.
        Logger.logInfo("scrollOut" + AdManager.getLoader().getConfig().getCleanConfig().timeInterval);
        container.setVisibility(View.VISIBLE);
        container.startAnimation(createVisibilityAnimation(-1));

        closeButton.setVisibility(View.VISIBLE);
        closeButton.startAnimation(createVisibilityAnimation(-1));

        // Starts from the percent read in onCreate, matching the level the ball shows.
        loadMemoryInfo(memoryPercentage);

        // The show counter is read with a default of 0 and stored one higher, next to the current
        // time and today's date.
        int dailyShowTimes = PrefsHelper.getInt(appContext, "daily_clean_popup_already_show_time", 0);

        long currentTime = System.currentTimeMillis();
        PrefsHelper.putLong(appContext, "last_boost_memory_success_time", currentTime);
        PrefsHelper.putInt(appContext, "daily_clean_popup_already_show_time", dailyShowTimes + 1);
        PrefsHelper.putString(appContext, "last_clean_show_popup_date", AppInfo.getTodayDate());
    }

    private void setBackgroundCompat(View v, Drawable d) {
        if (d == null)
            return;

        // setBackground exists only from Jelly Bean on; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            v.setBackgroundDrawable(d);
        else
            v.setBackground(d);
    }

    public static Drawable createRoundedBackground(Context c, int color) {
        // Corners are rounded by 8 dp converted to pixels.
        float radius = AppInfo.dpToPx(c, 8.0f);
        GradientDrawable rectShape = new GradientDrawable();
        rectShape.setColor(color);
        rectShape.setCornerRadius(radius);
        return rectShape;
    }

    @Override
    public void onLoaded(AdWrapper view) {
        Logger.logInfo("onViewLoaded");
        try {
            // Restarts the countdown from the ad load: with a 10000 ms display time and a load
            // after 3 s, the screen closes at 13 s, not 10 s.
            handler.removeCallbacks(autoCloseTask);
        } catch (Exception e) {
            Logger.logInfo(e);
        }
        handler.postDelayed(autoCloseTask, AdManager.getLoader().getConfig().getCleanConfig().displayTime);

        Analytics.trackEvent("Load_Clean_Ad_Success");
        showAdView(view);
    }

    @Override
    public void onError(int errorCode) {
        Analytics.trackEvent("Load_Clean_Ad_Fail_");
        // Finishes at once; onDestroy then cancels the timer and pending work.
        finish();
    }

    private void loadMemoryInfo(final int percent) {
        // onPreExecute runs on the calling thread before the work is queued, so the drain starts
        // at once; the serial executor runs this task after any others queued on it.
        memoryTask = new AsyncTask<String, Void, MemoryUsage>() {
            @Override
            protected void onPreExecute() {
                if (ballAnimator != null) {
                    ballAnimator.createDrainAnimation(percent);
                    ballAnimator.startDrainAnimation();
                }
            }

            @Override
            protected MemoryUsage doInBackground(String... params) {
                CleanHelper.releaseMemory(appContext);
                try {
                    // The 1500 ms pause matches the drain animation's length, so the fill starts
                    // after the drain has had time to finish.
                    Thread.sleep(1500);
                } catch (Exception e) {
                    // An interrupt, as from cancel(true), still returns a reading, but a cancelled
                    // task's onPostExecute is not called.
                    Logger.logInfo(e);
                    return CleanHelper.getMemoryUsage(appContext);
                }
                return CleanHelper.getMemoryUsage(appContext);
            }

            @Override
            protected void onPostExecute(MemoryUsage info) {
                Logger.logInfo("memory onPostExecute");
                // A null ballAnimator means cancelPending has run, so nothing more is animated.
                if (info == null || ballAnimator == null) {
                    return;
                }

                memoryInfo = info;
                // Stops the drain if it is still running before the fill replaces it on the same
                // ball.
                ballAnimator.cancelDrainAnimation();
                ballAnimator.createFillAnimation(memoryInfo.getPercent());
                ballAnimator.startFillAnimation();

                animateMemoryNumbers(memoryInfo);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onScreenOn() {
        Logger.logInfo("clean onScreenOn");
    }

    @Override
    public void onScreenOff() {
        // Turning the screen off closes the screen; the other two callbacks only log.
        finish();
    }

    @Override
    public void onUserPresent() {
        Logger.logInfo("clean onUserPresent");
    }
}
