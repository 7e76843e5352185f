package com.galsalin.mobi.nativeadsdk.component;

import android.app.Activity;
import android.view.KeyEvent;

import braneno.analytics.Analytics;
import braneno.util.Logger;

public class BaseActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        boolean status = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                Logger.logInfo("KEYCODE_BACK");
                status = true;
                break;
            default:
                status = super.onKeyDown(keyCode, event);
                break;

        }
        return status;

    }
}
