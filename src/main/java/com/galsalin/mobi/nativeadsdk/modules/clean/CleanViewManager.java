/*
 * Keeps at most one clean popup on screen as a full-screen overlay window. show builds the popup,
 * registers itself as its dismiss listener and adds it to the WindowManager. onDismiss detaches,
 * releases and removes it, then clears the field, after which show can run again.
 */
package com.galsalin.mobi.nativeadsdk.modules.clean;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import braneno.util.Logger;

import com.galsalin.mobi.nativeadsdk.modules.clean.ui.CleanPopupView;

/** Shows the clean popup as an overlay window and takes it down when it is dismissed. */
public class CleanViewManager implements CleanDismissListener {
    /**
     * One shared manager, created on the first getInstance call.
     */
    private static CleanViewManager instance;

    private final WindowManager windowManager;
    private CleanPopupView view;

    private CleanViewManager(Context context) {
        // The application context is used, so the manager keeps no Activity alive.
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized CleanViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new CleanViewManager(context);
        }
        return instance;
    }

    public boolean isCleanViewVisible() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void show(Context context, int memoryPercentage, int totalMemoryMb) {
        // While a popup exists, further show calls are ignored, so popups never stack.
        if (view != null) {
            return;
        }
        view = new CleanPopupView(context, memoryPercentage, totalMemoryMb);
        view.setCleanListener(this);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ERROR puts the window above other apps; adding it needs the overlay
        // permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // If addView fails, the error is only logged and the view still stays in the field, so
        // onDismiss must still run before another show.
        try {
            windowManager.addView(view, layoutParams);
        } catch (Exception e) {
            Logger.logDebug(e);
        }
        view.show();
    }

    @Override
    public void onDismiss(boolean adClicked) {
        if (view == null) {
            return;
        }
        // The listener is cleared before release so the view no longer calls back into this
        // manager while it is torn down.
        view.clearCleanListener();
        view.release();
        try {
            // getParent is null when addView failed, so removeView is tried only for a view that
            // was really added.
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
        } catch (Exception e) {
            Logger.logDebug(e);
        }
        // Clearing the field is what lets the next show create a popup.
        view = null;
    }
}
