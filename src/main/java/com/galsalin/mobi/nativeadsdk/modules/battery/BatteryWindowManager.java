package com.galsalin.mobi.nativeadsdk.modules.battery;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import braneno.util.Logger;
import braneno.util.PrefsHelper;

public class BatteryWindowManager implements BatteryDismissListener{

    private static BatteryWindowManager instance;

    public int screenWidth = 0;
    public int screenHeight = 0;

    private WindowManager windowManager;
    private BatteryLockView view;
    private WindowManager.LayoutParams layoutParams;

    private BatteryWindowManager(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    public static BatteryWindowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BatteryWindowManager.class) {
                if (instance == null) {
                    instance = new BatteryWindowManager(context);
                }
            }
        }
        return instance;
    }

   public boolean isBatteryActive(){
       Logger.logInfo("isBatteryActive"+isRecentlyClicked());
       Logger.logInfo("isBatteryActive"+isBatteryViewVisible());
       return isBatteryViewVisible() || isRecentlyClicked();
   }

    private boolean isBatteryViewVisible() {
        return view!=null && view.getVisibility() == View.VISIBLE;
    }

    // An ad click within the last minute still counts as active
    private boolean isRecentlyClicked(){
        long lastClickTime = PrefsHelper.getLong(braneno.util.AppContext.getContext(), "last_battery_click_time", -1L);
        long interval = System.currentTimeMillis() - lastClickTime;
        return (interval < DateUtils.MINUTE_IN_MILLIS);
    }


    public void show(Context context, boolean isAlreadyCharging) {
       if (view == null) {
           createBatteryView(context, isAlreadyCharging);
       }
        view.setVisibility(View.VISIBLE);
       applySystemUiFlags();
       if (view.getParent() == null){
          try {
              windowManager.addView(view, layoutParams);
          }catch (Exception e){
              Logger.logDebug(e);
              view.setVisibility(View.GONE);
          }
        }
        view.setListener(this);
    }

    private void applySystemUiFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

    }

    private void createBatteryView(Context context, boolean isAlreadyCharging) {
        if (view == null) {
            Logger.logInfo("createBatteryView");
            view = new BatteryLockView(context, isAlreadyCharging, screenWidth);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    public void dismiss(boolean isAdClicked) {
        Logger.logInfo("dismissBatteryWindow");
        try {
            if (view != null) {
                view.destroy(isAdClicked);
                if(view.getParent()!=null){
                    windowManager.removeView(view);
                }
                view = null;
                layoutParams = null;
            }
        } catch (Exception e) {
           Logger.logDebug(e);
        }
    }

    @Override
    public void onDismiss(boolean isAdClicked) {
        dismiss(isAdClicked);
        if (isAdClicked) {
            PrefsHelper.putLong(braneno.util.AppContext.getContext(), "last_battery_click_time", System.currentTimeMillis());
        }else{
            PrefsHelper.putLong(braneno.util.AppContext.getContext(), "last_battery_click_time", -1L);
        }
    }

    @Override
    public void onKeyguardLocked() {
        if (view!=null && view.getParent()!=null) {
            windowManager.removeView(view);
        }
    }
}
