/*
 * A RelativeLayout that listens for screen events and reports its own dismissal to one listener.
 * Turning the screen off dispatches dismissed with adClicked false. releaseAd stops and drops the
 * screen observer, and clearListener drops the listener, so later dispatches do nothing.
 */
package com.galsalin.mobi.nativeadsdk.modules.inappfloatad;

import android.widget.RelativeLayout;

import com.galsalin.mobi.nativeadsdk.observer.ScreenObserver;

public class FloatingAdView extends RelativeLayout implements ScreenObserver.ScreenListener {

    private ScreenObserver screenObserver;
    private FloatingAdDismissListener dismissListener;


    public void clearListener() {
        dismissListener = null;
    }

    public void releaseAd() {
        if (screenObserver != null) {
            screenObserver.stop();
        }

        screenObserver = null;
    }

    public void dispatchDismissed(boolean adClicked) {
        if (dismissListener != null) {
            dismissListener.onDismissed(adClicked);
        }
    }


    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
        dispatchDismissed(false);
    }

    @Override
    public void onUserPresent() {
    }

    protected FloatingAdView() {
        super(null);
    }
}
