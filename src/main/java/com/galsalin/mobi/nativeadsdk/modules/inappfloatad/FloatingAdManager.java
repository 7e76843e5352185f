/*
 * Keeps one process-wide instance holding the window manager, the screen size and the current
 * floating view, which is attached as a window. isShowing reports whether that view exists and is
 * visible. dismiss stops the view's screen observer, drops its listener, detaches it and clears
 * the view and layout params. As the view's dismiss listener, onDismissed runs dismiss and then
 * stores the click time, or -1 when the ad was not clicked.
 */
package com.galsalin.mobi.nativeadsdk.modules.inappfloatad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import braneno.util.AppContext;
import braneno.util.Logger;
import braneno.util.PrefsHelper;

public class FloatingAdManager implements FloatingAdDismissListener {

    private static FloatingAdManager sInstance;
    private WindowManager windowManager;

    /**
     * Pixel size of the display, read once in the constructor and not refreshed afterwards.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;

    private FloatingAdView floatingView;
    private WindowManager.LayoutParams layoutParams;


    private FloatingAdManager(Context context) {

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Double-checked creation. The first caller's context fixes the window manager and screen
     * size; contexts passed by later callers are ignored.
     */
    public static FloatingAdManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FloatingAdManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatingAdManager(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isShowing() {
        Logger.logInfo("floating ad is isShowing" + (floatingView != null && floatingView.getVisibility() == View.VISIBLE));
        return floatingView != null && floatingView.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {

        try {
            if (floatingView != null) {

                floatingView.releaseAd();
                floatingView.clearListener();

                // Removes the view only if it is attached, since removeView on a view that was not
                // added throws; any exception is logged anyway.
                if (floatingView.getParent() != null) {
                    windowManager.removeView(floatingView);
                }
                floatingView = null;
                //remove layout params
                layoutParams = null;

            }

        } catch (Exception e) {
            Logger.logDebug(e);
        }
    }


    @Override
    public void onDismissed(boolean adClicked) {

        dismiss();

        if (adClicked) {
            // update pref
            PrefsHelper.putLong(AppContext.getContext(), "last_floating_click_time",
                    System.currentTimeMillis());
        } else {
            PrefsHelper.putLong(AppContext.getContext(), "last_floating_click_time",
                    -1L);
        }

    }

}
