/*
 * Shows a staged boost screen. On start, a rocket layout slides up and its flame pulses, while a
 * main-thread handler adds one status row to a scrolling list every 600 to 999 ms. Each run of
 * stepRunnable marks the previous row done, adds a row whose text depends on stepIndex, and posts
 * itself again. Once eight rows exist, it calls stopBoost, which flies the rocket off the top.
 * When that exit animation ends, the time and the current SSID go to Prefs, and the host activity,
 * cast to ConnectCallback in onCreate, gets the result.
 */
package com.obnelio.wifi.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import braneno.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.NetworkUtils;
import com.obnelio.common.util.Prefs;
import com.obnelio.free.wifi.update.R;
import com.obnelio.wifi.base.BaseFragment;
import com.obnelio.wifi.callback.ConnectCallback;
import com.obnelio.wifi.manager.AnimatorEndListener;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WifiBoostFragment extends BaseFragment {


    /**
     * Inflates the layout with no parent and caches the four views that the runnable and the
     * animations use. It is called from onCreateView, so these fields stay null until the view
     * exists.
     */
    private View initView() {
        Logger.info("initView");
        View view = View.inflate(getContext(), R.layout.layout_wifiboost_fragment, null);
        actionLayout = (LinearLayout) view.findViewById(R.id.action_layout);
        rocketLayout = (LinearLayout) view.findViewById(R.id.rocket_layout);
        rocketFire = (ImageView) view.findViewById(R.id.rocket_fire);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        return view;
    }

    /**
     * Bound to the main looper so posted steps can change views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout actionLayout;
    private LinearLayout rocketLayout;
    private ImageView rocketFire;
    private AnimatorSet animatorSet;
    /**
     * Set in onCreate by casting the host activity, so a host that does not implement
     * ConnectCallback makes that cast throw ClassCastException.
     */
    private ConnectCallback resultListener;
    private ScrollView scrollView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onStart first posts stepRunnable, which adds to this list.
        rowViews = new ArrayList<>();
        resultListener = (ConnectCallback) getActivity();

    }

    /**
     * Counts the rows added so far and picks the text of the next row.
     */
    private int stepIndex;
    private Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info("run");
            // Stop case: stepIndex has reached 8 and rows 0 through 7 exist, which happens on the
            // ninth run. Row 6, the last row with text, swaps its spinner for the point icon.
            if (stepIndex > 7 && rowViews != null && rowViews.size() > 7 && rowViews.get(7) != null) {
                ViewHolder holder = (ViewHolder) rowViews.get(6).getTag();
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.point_ico));
                // stopBoost removes the pending posts and starts the exit animation, so this
                // runnable is not posted again.
                stopBoost();
            } else {
                // Marks the previous row finished: hides its spinner, dims its text and shows its
                // icon. This is skipped for the first row, which has no previous row, and when
                // stepIndex is 7, so row 6 keeps its spinner until the stop case handles it.
                if (rowViews != null && rowViews.size() > 0 && stepIndex != 0 && rowViews.get(stepIndex - 1) != null && stepIndex != 7) {
                    ViewHolder oldHolder = (ViewHolder) rowViews.get(stepIndex - 1).getTag();
                    oldHolder.progressBar.setVisibility(View.INVISIBLE);
                    oldHolder.statusText.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                    oldHolder.statusIcon.setVisibility(View.VISIBLE);
                }
                // The row is inflated with no parent so it can be added to actionLayout below. Its
                // child views are kept in a ViewHolder tag so the next run can reach them.
                View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_autoconnect_dialog_item, null);
                ViewHolder holder = new ViewHolder();
                holder.progressBar = (ProgressBar)  view.findViewById(R.id.pr_loading);
                holder.statusText = (TextView)  view.findViewById(R.id.tv_loading);
                holder.statusIcon = (ImageView)  view.findViewById(R.id.iv_loading);
                view.setTag(holder);
                rowViews.add(view);
                if (stepIndex == 0) {
                    holder.statusText.setText(getResources().getString(R.string.getting_wifi_module));
                    holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
                } else if (stepIndex == 1) {
                    holder.statusText.setText(getResources().getString(R.string.checking_wifi_drive_info));
                    holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
                } else if (stepIndex == 2) {
                    holder.statusText.setText(getResources().getString(R.string.loading_wifi_driver));
                    holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
                } else if (stepIndex == 3) {
                    holder.statusText.setText(getResources().getString(R.string.optimizing_wifi_setting));
                    holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
                } else if (stepIndex == 4) {
                    holder.statusText.setText(getResources().getString(R.string.boosting_wifi_devices));
                    holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
                } else if (stepIndex == 5) {
                    holder.statusText.setText(getResources().getString(R.string.removing_junk_files));
                    holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
                } else if (stepIndex == 6) {
                    holder.statusText.setText(getResources().getString(R.string.boosting_wifi_speed));
                    holder.statusText.setTextColor(getResources().getColor(R.color.newscolor));
                } else {
                    // stepIndex 7 adds a row with all three children hidden, leaving an empty
                    // spacer after the last text row.
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);
                    holder.statusIcon.setVisibility(View.INVISIBLE);
                }
                actionLayout.addView(view);
                // Scrolls so the newest row is visible.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                stepIndex++;
                // Removing before posting again keeps at most one pending stepRunnable, even
                // though onStart also posts it.
                removeStepCallbacks();
                Random random = new Random();
                // Delay is 600 plus 0 to 399 ms. For example, nextInt returning 150 gives 750 ms
                // before the next row.
                handler.postDelayed(this, random.nextInt(400) + 600);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        startRocketAnimation();
        // post runs the first step on the next main-loop pass, so row 0 appears at once rather
        // than after a delay.
        handler.post(stepRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the endless flame loop and any running exit animation when the fragment leaves the
        // screen. removeStepCallbacks then stops further rows.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        if (exitAnimator != null && exitAnimator.isRunning()) {
            exitAnimator.cancel();
        }
        removeStepCallbacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void stopBoost() {
        removeStepCallbacks();
        startExitAnimation();

    }

    /**
     * removeCallbacks drops every pending post of stepRunnable. Any exception is logged, not
     * thrown.
     */
    private void removeStepCallbacks() {
        try {
            handler.removeCallbacks(stepRunnable);
        } catch (Exception e) {
            Logger.info(e);
        }
    }

    /**
     * Moves rocketLayout's y from 240 dp plus its height to its current y plus 44 dp plus the
     * status bar height, over 500 ms. Then it repeats the flame's vertical scale 1, 0.5, 1 each
     * second with no end. playSequentially starts the flame only after the slide ends.
     */
    private void startRocketAnimation() {
        animatorSet = new AnimatorSet();
        // The flame scales vertically about a pivot set to its current y coordinate.
        rocketFire.setPivotY(rocketFire.getY());
        ObjectAnimator rocketLayoutAnimator = ObjectAnimator.ofFloat(rocketLayout, "y", NetworkUtils.dpToPx(getContext(), 240.0F) + rocketLayout.getHeight(),
                rocketLayout.getY() + NetworkUtils.dpToPx(getContext(), 44.0F) + NetworkUtils.getStatusBarHeight(getContext()));
        rocketLayoutAnimator.setDuration(500);
        rocketLayoutAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator rocketFlameAnimator = ObjectAnimator.ofFloat(rocketFire, "scaleY", 1, 0.5f, 1);
        rocketFlameAnimator.setDuration(1000);
        rocketFlameAnimator.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.playSequentially(rocketLayoutAnimator, rocketFlameAnimator);
        animatorSet.start();
    }

    /**
     * Kept as a field so onStop can cancel it.
     */
    private ObjectAnimator exitAnimator;

    /**
     * Cancels the rocket set first, so its slide stops writing rocketLayout's y and the flame loop
     * ends. It then moves the layout from its current y to minus its height over one second,
     * accelerating, which leaves it just above the top edge.
     */
    private void startExitAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        exitAnimator = ObjectAnimator.ofFloat(rocketLayout, "y", rocketLayout.getY(), -rocketLayout.getHeight());
        exitAnimator.setDuration(1000);
        exitAnimator.setInterpolator(new AccelerateInterpolator());
        exitAnimator.start();
        // Animator calls onAnimationEnd after a cancel too, so this also runs when onStop cancels
        // the exit animation.
        exitAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info("start result fragment");
                if (resultListener != null) {
                    Logger.info("not null");
                    // Saves the boost time in ms and the connected access point's SSID under
                    // last_boost_time and last_boost_ssid. It then reports to the host with two
                    // empty strings and false.
                    ConnectAccessPoint connected = ZoomyWifiManager.getInstance(getContext()).getConnectAccessPoint();
                    Prefs.putLong("last_boost_time", System.currentTimeMillis());
                    Prefs.putString("last_boost_ssid", connected.getSsid());
                    resultListener.onConnectResult("", "", false);
                }
            }
        });
    }

    /**
     * Child views of one status row, stored as that row's tag.
     */
    public final class ViewHolder {
        public ProgressBar progressBar;
        public TextView statusText;
        public ImageView statusIcon;
    }

    /**
     * Rows in the order they were added, so each index equals the stepIndex that created the row.
     */
    private List<View> rowViews;

}
