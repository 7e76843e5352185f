/*
 * Dialog that shows a scripted list of progress rows while the wifi manager connects, then a
 * success or failure panel. onCreateView posts updateRunnable, which adds one status row per run,
 * 100 to 499 ms apart, and marks the previous row done, for four rows in all. The fragment listens
 * for connect events only between onResume and onPause; its callbacks touch views, so they must
 * arrive on the main thread. They stop the row script and finish the last row. Success closes the
 * dialog after one second and opens FloatingAdActivity, failure only closes it after one second,
 * and pausing dismisses it at once.
 */
package com.obnelio.wifi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsalin.mobi.nativeadsdk.modules.inappfloatad.FloatingAdActivity;
import braneno.util.AppContext;
import com.obnelio.common.util.Logger;
import com.obnelio.common.util.NetworkUtils;
import com.obnelio.free.wifi.update.R;
import com.obnelio.wifi.view.TickAnimationView;
import com.obnelio.wifilib.ZoomyWifiFacade;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.ConnectListener;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;


public class AutoConnectDialogFragment extends DialogFragment implements ConnectListener {

    private ZoomyWifiManager wifiManager;
    /**
     * Records the last connect event: 1 connecting, 2 timeout, 3 disconnected, 4 connected; it
     * stays 0 until the first event.
     */
    private int state;
    /**
     * Step counter from 0 to 4 for updateRunnable. Each run adds the row for the current step and
     * then increments it, so row index step - 1 is the row added by the previous run.
     */
    private int step;
    /**
     * Main-looper handler that runs the row script and both one-second closes; onPause clears
     * everything queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private View rootView;
    private ProgressBar progressBar;
    private TextView wifisText;

    private TextView connectingText;

    private LinearLayout itemLayout;

    private ScrollView scrollView;
    /**
     * Rows in the order they were added, each tagged with its ItemViewHolder; the connect
     * callbacks find the row to finish through this list.
     */
    private List<View> itemViews;


    private RelativeLayout successLayout;
    private RelativeLayout failLayout;

    private TickAnimationView tickView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);

        // onCreateView reads the current connect point from this manager, so it must be set here
        // first.
        wifiManager = ZoomyWifiFacade.getWifiManager();


        itemViews = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);


        rootView = inflater.inflate(R.layout.layout_lnit_dialog, container);


        itemLayout = (LinearLayout) rootView.findViewById(R.id.item_layout);

        scrollView = (ScrollView) rootView.findViewById(R.id.main_layout);

        wifisText = (TextView) rootView.findViewById(R.id.tv_wifis);



        connectingText = (TextView) rootView.findViewById(R.id.connecting_text);


        successLayout = (RelativeLayout) rootView.findViewById(R.id.success_layout);
        failLayout = (RelativeLayout) rootView.findViewById(R.id.fail_layout);


        // Shows the ssid of the manager's current connect point, read once when the view is built.
        wifisText.setText(wifiManager.getConnectAccessPoint().getSsid());

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        tickView = (TickAnimationView) rootView.findViewById(R.id.tick_animation_view);


        rootView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Starts the row script at step 0; each later step reschedules itself.
        handler.post(updateRunnable);


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Events fired before the dialog resumes are not delivered to this fragment.
        wifiManager.addConnectListener(this);

        // Fixes the window at 290 by 270 dp, converted to pixels for the current density; by
        // onResume the dialog window exists.
        getDialog().getWindow().setLayout(NetworkUtils.dpToPx(AppContext.getContext(), 290)
                , NetworkUtils.dpToPx(AppContext.getContext(), 270));

        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        wifiManager.removeConnectListener(this);
        stopUpdates();
        // Leaving the screen always closes the dialog, so it never resumes halfway through, and
        // drops the pending close that would open the floating ad from a detached dialog.
        handler.removeCallbacksAndMessages(null);
        stopAndDismiss();
    }

    /**
     * Removes only pending updateRunnable posts; the one-second close runnables stay queued.
     */
    private void stopUpdates() {

        try {
            handler.removeCallbacks(updateRunnable);

        } catch (Exception e) {
            Logger.info(e);
        }
    }

    private void stopAndDismiss() {

        stopUpdates();
        dismiss();
    }

    /**
     * must be running in main thread
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // For steps 1 to 3 this finishes the row added by the run before: spinner hidden, dot
            // icon shown, body text color. At step 4 the row at index 3 is not finished and keeps
            // its spinner, until a connect callback finishes it.
            if (itemViews != null && itemViews.size() > 0 && step != 0 && itemViews.get(step - 1) != null) {
                if (step < 4) {
                    ItemViewHolder viewHolder = (ItemViewHolder) itemViews.get(step - 1).getTag();
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    viewHolder.iconView.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.point_ico));
                    viewHolder.textView.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                }

            }

            // A row is inflated on every run, including step 4, where it is never added.
            View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_autoconnect_dialog_item, null);
            ItemViewHolder viewHolder = new ItemViewHolder();
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pr_loading);
            viewHolder.textView = (TextView) view.findViewById(R.id.tv_loading);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.iv_loading);
            view.setTag(viewHolder);


            // Each step maps to one string: 0 initilalized, 1 obtained_online_pass, 2
            // auto_connect_desc, 3 connecting_with_online_pass.
            if (step == 0) {
                viewHolder.textView.setText(getResources().getString(R.string.initilalized));
            } else {
                if (step == 2) {
                    viewHolder.textView.setText(getResources().getString(R.string.auto_connect_desc));
                } else if (step == 1) {
                    viewHolder.textView.setText(getResources().getString(R.string.obtained_online_pass));
                } else if (step == 3) {
                    viewHolder.textView.setText(getResources().getString(R.string.connecting_with_online_pass));
                }

            }
            Logger.info("csc", step);
            // Only steps 0 to 3 add a row, to the layout and to itemViews. The run at step 4 adds
            // nothing and does not reschedule.
            if (step < 4) {
                Logger.info("csc", "addview");
                itemViews.add(view);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, NetworkUtils.dpToPx(AppContext.getContext(), 40));
                itemLayout.addView(view, params);
                step++;
                // Removing queued copies first leaves only one future run pending. nextInt(400)
                // returns 0 to 399, so the delay is 100 to 499 ms; for example, a draw of 250
                // reruns after 350 ms.
                stopUpdates();
                Random random = new Random();
                handler.postDelayed(this, random.nextInt(400) + 100);
            }

            // Posted so the scroll runs after the pending layout that includes the new row,
            // letting fullScroll reach the true bottom.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    };


    @Override
    public void onConnecting(ConnectAccessPoint connectAccessPoint) {
        state = 1;
        scrollView.fullScroll(View.FOCUS_DOWN);

    }

    @Override
    public void onConnected(ConnectAccessPoint connectAccessPoint, String portal, long validTime) {
        Logger.info("auto onWifiConnected");
        state = 4;
        // Stops the script so no scripted row is added after the connected mark.
        stopUpdates();
        // step > 0 ensures at least one row has been added before the last one is marked
        // connected.
        if (itemViews != null && itemViews.size() > 0 && step > 0 && itemViews.get(itemViews.size() - 1) != null) {
            Logger.info("add1");
            // Finishes the most recently added row, whichever step added it, and relabels it as
            // connected. For example, with three rows added, the auto_connect_desc row at index 2
            // becomes the connected row.
            ItemViewHolder viewHolder = (ItemViewHolder) itemViews.get(itemViews.size() - 1).getTag();
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.textView.setTextColor(getResources().getColor(R.color.colorWifiListBody));
            viewHolder.textView.setText(getResources().getString(R.string.connected));
            viewHolder.iconView.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.point_ico));
            viewHolder.iconView.setVisibility(View.VISIBLE);
        }

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

        showSuccess();


    }


    private void showSuccess() {
        // Hides the row list and the spinner and plays the tick; the success panel stays up until
        // the close posted below runs.
        connectingText.setText("");
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        tickView.startTickAnimation();
        //1s自动消失
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismisses first, then starts FloatingAdActivity with float_type 0 through the
                // fragment, which needs the fragment still attached to its host.
                dismiss();

                Intent intent = new Intent(AppContext.getContext(), FloatingAdActivity.class);
                intent.putExtra("float_type", 0);
                // MULTIPLE_TASK together with NEW_TASK launches the activity into a new task even
                // if a task for it already exists.
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        }, 1000);

    }

    private void showFailure() {

        // Unlike showSuccess, this also hides successLayout and shows failLayout, and its delayed
        // close only dismisses.
        connectingText.setText("");
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);



    }

    @Override
    public void onDisconnected(ConnectAccessPoint connectAccessPoint) {
        Logger.info("onWifiConnectedNotCheck");
        stopUpdates();

        state = 3;
        Logger.info("csc", "mStatus" + step);
        try {
            // With step 0, get(-1) throws. The catch then skips the whole row update, including
            // the new row.
            if (itemViews != null && itemViews.size() > 0 && itemViews.get(step - 1) != null) {
                Logger.info("add2");
                // Only the icon's visibility is set here, not its drawable.
                ItemViewHolder viewHolder = (ItemViewHolder) itemViews.get(step - 1).getTag();
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                viewHolder.iconView.setVisibility(View.VISIBLE);
            }

            // Adds a connected_with_pass row to itemViews as well, so a later onConnected or
            // onConnectFailed finishes this row instead of a scripted one.
            View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_autoconnect_dialog_item, null);
            ItemViewHolder viewHolder = new ItemViewHolder();
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pr_loading);
            viewHolder.textView = (TextView) view.findViewById(R.id.tv_loading);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.iv_loading);
            view.setTag(viewHolder);
            viewHolder.textView.setText(getResources().getString(R.string.connected_with_pass));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NetworkUtils.dpToPx(AppContext.getContext(), 40));

            itemViews.add(view);

            itemLayout.addView(view, params);
        } catch (Exception e) {
            Logger.error(e);
        }

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onCancelled(ConnectAccessPoint connectAccessPoint) {
        // Only logs; the dialog stays open and the row script keeps running.
        Logger.info("auto onWifiDisconnected");
    }

    @Override
    public void onConnectFailed(ConnectAccessPoint connectAccessPoint, int reason) {
        Logger.info("onConnectFreeWifiFailure");
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        // Stopped before either branch, so no scripted row appears after the result.
        stopUpdates();
        // failure reason 1005 is shown as a successful connection
        if (reason == 1005) {
            showSuccess();
        } else {
            // Marks the last added row as failed, with the warning icon. With no rows yet (step 0)
            // only the failure panel appears.
            if (itemViews != null && itemViews.size() > 0 && step > 0 && itemViews.get(itemViews.size() - 1) != null) {
                ItemViewHolder viewHolder = (ItemViewHolder) itemViews.get(itemViews.size() - 1).getTag();
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.colorWifiListBody));
                viewHolder.textView.setText(getResources().getString(R.string.wifi_connect_failed));
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.iconView.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.warning_icon_loading));
            }
            showFailure();
        }

    }

    @Override
    public void onPasswordVerified(ConnectAccessPoint connectAccessPoint, String portal, long validTime) {
        // Shows the failure panel and closes after one second, without changing state or finishing
        // any row.
        showFailure();

    }

    @Override
    public void onTimeout(ConnectAccessPoint connectAccessPoint) {
        Logger.info("auto onWifiDisconnected");
        // Stops the script and shows the failure panel without marking any row.
        state = 2;
        stopUpdates();
        showFailure();

    }



    /**
     * Stored as each row's view tag, so callbacks can reach a row's spinner, text and icon by list
     * index without another findViewById.
     */
    public final class ItemViewHolder {

        public ProgressBar progressBar;
        public TextView textView;
        public ImageView iconView;
    }

}
