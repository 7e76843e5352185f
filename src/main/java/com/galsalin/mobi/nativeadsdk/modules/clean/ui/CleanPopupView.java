/*
 * Shows a popup that frees memory, animates the result on a water-ball gauge and two megabyte
 * counters, and can host an ad whose feature image slides in afterwards. show() slides the panel
 * in, starts scanMemory() and posts the auto-hide; the background task frees memory, waits, and
 * reads usage. When that finishes, onPostExecute switches the ball from draining to filling and
 * runs animateMemoryCount(), which reveals the ad image 1.5 s after the counters stop. The close
 * button, the ad privacy icon, an ad click, the auto-hide runnable and screen-off all end in
 * notifyCleanListener(), most of them after the slide-out in setLayoutGone(). release() stops the
 * task, the ball animation and the screen observer.
 */
package com.galsalin.mobi.nativeadsdk.modules.clean.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import com.squareup.picasso.Picasso;
import com.galsalin.mobi.nativeadsdk.R;
import com.galsalin.mobi.nativeadsdk.observer.ScreenObserver;
import com.galsalin.mobi.nativeadsdk.modules.clean.BallAnimator;
import com.galsalin.mobi.nativeadsdk.modules.clean.CleanDismissListener;
import com.galsalin.mobi.nativeadsdk.modules.clean.CleanHelper;
import com.galsalin.mobi.nativeadsdk.modules.clean.MemoryUsage;

import hybrid.AdManager;
import hybrid.AdWrapper;
import hybrid.api.AdClickListener;

import java.util.ArrayList;
import java.util.List;

public class CleanPopupView extends RelativeLayout implements ScreenObserver.ScreenListener {

    private Context context;
    private RelativeLayout cleanContainer;
    private RelativeLayout cleanLayout;
    private TextView availableMemoryText, replaceMemoryText;
    private BallAnimator ballAnimator;
    private ImageView closeButton;
    private ImageView adImage;
    private LinearLayout adLayout;
    private MemoryUsage cleanInfo;
    private CleanDismissListener cleanListener;
    private Handler handler;
    private AdWrapper adHolder;
    private String adImageUrl, adDescription;
    private View adView;
    private ScreenObserver screenObserver;

    private int memoryPercentage, totalMemory;
    /**
     * Held so release() can cancel the scan; it is null until show() has called scanMemory().
     */
    private AsyncTask cleanTask;
    /**
     * Posted by show() with the configured display time; it passes false because an automatic hide
     * is never an ad click.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            setLayoutGone(false);
        }
    };

    public CleanPopupView(Context context, int percent, int memory) {
        super(context);
        handler = new Handler();
        // All inflation and later work use this application-level context, not the constructor
        // argument, which only reaches super().
        this.context = AppContext.getContext();
        // Both values are stored before initViews() because it reads them for the initial "M"
        // label and the ball level.
        memoryPercentage = percent;
        totalMemory = memory;
        initViews(this.context);
        // Registers this view for screen events; onScreenOff() dismisses the popup, and release()
        // stops the observer.
        screenObserver = new ScreenObserver(this.context, this);
        Analytics.trackEvent("Show_Clean_View");
    }

    public void release() {
        if (cleanTask != null) {
            // Only a task still in RUNNING state is cancelled; a finished one is left as is.
            if (cleanTask.getStatus() == AsyncTask.Status.RUNNING) {
                cleanTask.cancel(true);
            }
        }
        if (ballAnimator != null) {
            ballAnimator.cancelFillAnimation();
            ballAnimator = null;
        }
        if (screenObserver != null) {
            screenObserver.stop();
        }
    }

    public void setCleanListener(CleanDismissListener cleanListener) {
        this.cleanListener = cleanListener;
    }

    public void clearCleanListener() {
        this.cleanListener = null;
    }

    private void initViews(Context context) {
        cleanContainer = new RelativeLayout(this.context);
        // A fixed id is needed so the close button's ABOVE rule can point at the container.
        cleanContainer.setId(123456789);
        // The panel is 330 dp tall, centred, with 20 dp side margins; cleanLayout takes 165 dp of
        // that height.
        RelativeLayout.LayoutParams cleanParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppInfo.dpToPx(context, 330));
        cleanParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cleanParams.setMargins(AppInfo.dpToPx(context, 20), 0, AppInfo.dpToPx(context, 20), 0);
        addView(cleanContainer, cleanParams);
        cleanLayout = (RelativeLayout) View.inflate(context, R.layout.clean_layout, null);
        adImage = (ImageView) cleanLayout.findViewById(R.id.feature_ad_image);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppInfo.dpToPx(context, 165));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        availableMemoryText = (TextView) cleanLayout.findViewById(R.id.avalible_memory_text);
        replaceMemoryText = (TextView) cleanLayout.findViewById(R.id.replace_memory_number);
        availableMemoryText.setText(totalMemory + "M");
        replaceMemoryText.setText("0M");
        closeButton = new ImageView(this.context);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.close_btn_press));
        // The empty state set matches every state, so it must be added after the pressed entry or
        // the pressed image would never show.
        drawable.addState(new int[0], getResources().getDrawable(R.drawable.close_btn_normal));
        closeButton.setImageDrawable(drawable);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(AppInfo.dpToPx(context, 25), AppInfo.dpToPx(context, 25));
        closeParams.addRule(RelativeLayout.ABOVE, cleanContainer.getId());
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The negative margin pulls the button 5 dp down so it overlaps the panel's top edge.
        closeParams.bottomMargin = -AppInfo.dpToPx(this.context, 5);
        addView(closeButton, closeParams);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayoutGone(false);
            }
        });

        CleanBallView ballView = (CleanBallView) cleanLayout.findViewById(R.id.ballview);
        ballView.setMemoryPercentage(memoryPercentage);
        // The level is the percentage as a fraction, e.g. 72 gives 0.72 of the ball filled.
        ballView.setWaterLevelRatio(memoryPercentage / 100f);
        ballView.setBorder(0, 0, AppInfo.dpToPx(context, 5), Color.parseColor("#c4e9ff"));
        ballView.setBackgroundColor(0);
        ballView.setTextStyle(Color.parseColor("#7292cc"), 32);
        ballView.setShowWave(true);
        ballView.setWaveColors(Color.parseColor("#403cb3ff"), Color.parseColor("#804db9f1"));

        // The animator drives the ball's drain and fill; release() sets it to null, which
        // onPostExecute checks.
        ballAnimator = new BallAnimator(ballView);

        cleanContainer.addView(cleanLayout, layoutParams);
        // adLayout is inflated now but only attached to the container by showAd().
        adLayout = (LinearLayout) View.inflate(this.context, R.layout.clean_ad_layout, null);
        // Both views stay hidden until show() makes them visible and slides them in.
        cleanContainer.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    public void showAd(final AdWrapper ad) {
        // Without a usable ad view the content panel gets a plain white rounded background and
        // nothing else changes.
        if (ad == null || ad.getView() == null) {
            setBackgroundCompat(cleanLayout, createRoundedBackground(context, Color.WHITE));
        } else {
            if (ad.getView().getParent() != null) {
                ((ViewGroup) ad.getView().getParent()).removeView(ad.getView());
            } else {
                // adHolder and adImageUrl are only set on this branch, so a non-empty adImageUrl
                // later means adHolder is set too.
                adHolder = ad;
                adLayout.removeAllViewsInLayout();
                Logger.logInfo("clean add view");
                adLayout.addView(adHolder.getView(), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adLayoutParams.addRule(RelativeLayout.BELOW, R.id.boost_success_layout);
                ad.setPrivacyIconClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setLayoutGone(false);
                    }
                });
                // addView throws IllegalStateException when adLayout already has a parent, e.g. on
                // a second showAd call; the error is only logged.
                try {
                    Logger.logInfo("add clean view to layout");
                    cleanContainer.addView(adLayout, adLayoutParams);
                } catch (Exception e) {
                    Logger.logDebug(e);
                }
                adView = adHolder.getView();
                adDescription = adHolder.getLabel();
                adHolder.registerAdView(adLayout);
                adHolder.setAdClickListener(new AdClickListener() {
                    @Override
                    public void onAdClicked() {
                        Logger.logInfo("on clean ad click");
                        Analytics.trackEvent("Click_Clean_Ad");
                        // An ad click slides the popup out and reports true to the dismiss
                        // listener.
                        setLayoutGone(true);
                        // Clicks and impressions are logged as AdMob when the view is an AdView
                        // and under the other label for any other view type.
                        if(ad.getView() instanceof AdView) {
                            AdManager.log("Lock_Clean_Admob_Click");
                        }else{
                            AdManager.log("Lock_Clean_Facebook_Click");
                        }
                    }
                });
                if (ad.getView() instanceof AdView) {
                    Analytics.trackEvent("Impression_Admob_Adview_Clean");
                    AdManager.log("Impression_Admob_Adview_Clean");
                    AdManager.log("Lock_Clean_Admob_Impression");
                    ((AdView) adView).resume();
                }else{
                    AdManager.log("Lock_Clean_Facebook_Impression");
                }
                // A non-empty URL loads the image now, hidden, and makes animateMemoryCount()
                // reveal it later.
                adImageUrl = ad.getFeaturePicUrl();
                if (!TextUtils.isEmpty(adImageUrl)) {
                    Picasso.with(context).load(adImageUrl).into(adImage);
                }
            }
        }
    }

    /**
     * -1 slides the view up from one own height below into place; any other value slides it from
     * place down by its own height. Both take 400 ms.
     */
    private Animation createSlideAnimation(int scrollDirection) {
        TranslateAnimation slideAnimation;
        if (scrollDirection == -1) {
            slideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
        } else {
            slideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
        }
        slideAnimation.setDuration(400);
        return slideAnimation;
    }

    private void animateMemoryCount(MemoryUsage memory) {
        List<Animator> animatorList = new ArrayList<>();

        // Freed megabytes come from the drop in percentage times total: 80 before, 60 after and
        // total 2147483648 give 20 * 2147483648 / 1048576 / 100, about 409.
        int replaceMem = Math.round((memoryPercentage - memory.getPercent()) * memory.total / 1024 / 1024 / 100);
        int availMem = Math.round(memory.free / 1024 / 1024);
        // Too little freed: show a random amount between 10M and 20M instead
        if (replaceMem < 20) {
            // Math.random() is below 1, so the cast yields 10 to 19.
            replaceMem = (int) (10 + Math.random() * 10);
            Logger.logInfo(replaceMem);
            // Available memory is then derived from the starting figure so both counters agree,
            // e.g. 500 and 14 animate 500 to 514 and 0 to 14.
            availMem = totalMemory + replaceMem;
        }
        ValueAnimator availMemAnimator = new ValueAnimator();
        // Without a fallback, available memory counts from the initial label value to the measured
        // free megabytes.
        availMemAnimator.setObjectValues(totalMemory, availMem);
        availMemAnimator.setDuration(1000);
        availMemAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                availableMemoryText.setText(animation.getAnimatedValue() + "M");
            }
        });
        animatorList.add(availMemAnimator);

        ValueAnimator replaceMemAnimator = new ValueAnimator();
        replaceMemAnimator.setObjectValues(0, replaceMem);
        replaceMemAnimator.setDuration(1000);
        replaceMemAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                replaceMemoryText.setText(animation.getAnimatedValue() + "M");
            }
        });
        animatorList.add(replaceMemAnimator);

        AnimatorSet memoryAnimator = new AnimatorSet();
        // Both counters run together for 1000 ms.
        memoryAnimator.playTogether(animatorList);
        memoryAnimator.start();
        // The listener is attached after start(); only onAnimationEnd does work, so the start
        // callback is not relied on.
        memoryAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The feature image appears 1.5 s after the counters stop.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(adImageUrl)) {
                            adImage.setVisibility(View.VISIBLE);
                            adImage.startAnimation(createSlideAnimation(-1));
                            // The ad is registered again, now against the whole container holding
                            // the revealed image, after the adLayout registration in showAd().
                            adHolder.registerAdView(cleanContainer);
                        }
                    }
                }, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Stops the pending auto-hide so the popup stays until closed, clicked or dismissed by
     * screen-off.
     */
    public void cancelHide() {
        try {
            handler.removeCallbacks(hideRunnable);
        } catch (Exception e) {
            Logger.logDebug(e);
        }
    }

    /**
     * adClicked is true only when the ad was clicked. The pending auto-hide is removed first so a
     * close or click does not trigger a second slide-out.
     */
    private void setLayoutGone(final boolean adClicked) {

        try {
            handler.removeCallbacks(hideRunnable);
        } catch (Exception e) {
            Logger.logInfo(e);
        }
        // One animation instance is started on both views so the panel and close button move
        // together.
        Animation slideAnimation = createSlideAnimation(1);

        cleanContainer.startAnimation(slideAnimation);
        closeButton.startAnimation(slideAnimation);

        slideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Children are removed before notifying, so the listener sees an emptied
                // container.
                cleanContainer.removeAllViewsInLayout();
                notifyCleanListener(adClicked);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void show() {
        // The two config values read here come from the same clean config: timeInterval is only
        // logged, displayTime sets the auto-hide delay.
        Logger.logInfo("scrollOut" + AdManager.getLoader().getConfig().getCleanConfig().timeInterval);
        cleanContainer.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        cleanContainer.startAnimation(createSlideAnimation(-1));
        closeButton.startAnimation(createSlideAnimation(-1));
        // Starts the drain at once, while the slide-in is still running.
        scanMemory(memoryPercentage);
        // The show counter is read and stored plus one, and the current time and today's date are
        // stored alongside it.
        int todayShowPopup = PrefsHelper.getInt(context, "daily_clean_popup_already_show_time", 0);
        PrefsHelper.putLong(context, "last_boost_memory_success_time", System.currentTimeMillis());
        PrefsHelper.putInt(context, "daily_clean_popup_already_show_time", todayShowPopup + 1);
        PrefsHelper.putString(context, "last_clean_show_popup_date", AppInfo.getTodayDate());
        // setLayoutGone() removes this callback first, so a close or click before the delay means
        // it never fires.
        handler.postDelayed(hideRunnable, AdManager.getLoader().getConfig().getCleanConfig().displayTime);
    }

    private void setBackgroundCompat(View view, Drawable drawable) {
        if (drawable != null) {
            // Before API 16 only setBackgroundDrawable exists; a null drawable leaves the
            // background unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
        }
    }

    public static Drawable createRoundedBackground(Context context, int colorInt) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colorInt);
        // The corner radius is converted from 8 dp to pixels for this context.
        drawable.setCornerRadius(AppInfo.dpToPx(context, 8));
        return drawable;
    }

    private void scanMemory(final int currentPercent) {
        cleanTask = new AsyncTask<String, Void, MemoryUsage>() {
            @Override
            protected MemoryUsage doInBackground(String... params) {
                CleanHelper.releaseMemory(context);
                try {
                    // The pause keeps the drain animation running for at least 1.5 s before the
                    // fill begins.
                    Thread.sleep(1500);
                } catch (Exception e) {
                    Logger.logInfo(e);
                }
                // The reading is taken after releaseMemory(), so it reflects the state after
                // freeing.
                return CleanHelper.getMemoryUsage(context);
            }

            @Override
            protected void onPostExecute(MemoryUsage memoryUsage) {
                Logger.logInfo("memory onPostExecute");
                // A null reading leaves the ball draining and the counters at their start values.
                if (memoryUsage == null) {
                    return;
                }
                // release() nulls the animator, so a result arriving after release is dropped
                // here. A task cancelled by release() gets onCancelled instead of this method.
                if (ballAnimator == null) {
                    return;
                }
                cleanInfo = memoryUsage;
                // The drain is cancelled before the fill is built, so the two animations do not
                // run on the ball at once.
                ballAnimator.cancelDrainAnimation();
                ballAnimator.createFillAnimation(cleanInfo.getPercent());
                ballAnimator.startFillAnimation();
                animateMemoryCount(cleanInfo);
            }

            @Override
            protected void onPreExecute() {
                // This runs on the UI thread before the background work, so the ball starts
                // draining from the current level straight away.
                ballAnimator.createDrainAnimation(currentPercent);
                ballAnimator.startDrainAnimation();
            }
        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        cleanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private void notifyCleanListener(final boolean adClicked) {
        // A listener cleared with clearCleanListener() or never set means the dismissal is
        // silently dropped.
        if (cleanListener != null) {
            cleanListener.onDismiss(adClicked);
        }
    }

    @Override
    public void onScreenOn() {
        Logger.logInfo("clean onScreenOn");
    }

    @Override
    public void onScreenOff() {
        // Screen-off dismisses at once with no slide-out and reports false, as no ad was clicked.
        notifyCleanListener(false);
    }

    @Override
    public void onUserPresent() {
        Logger.logInfo("clean onUserPresent");
    }
}
