/*
 * Base activity that records each instance in ActivityStackManager from onCreate until onDestroy
 * and reports resume and pause to MobclickAgent. Pausing also turns off the transition animation.
 * Subclasses must call these super methods so the push/pop and resume/pause pairs stay balanced.
 */
package com.obnelio.wifi.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.obnelio.wifi.manager.ActivityStackManager;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().popActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
        MobclickAgent.onPause(this);
    }

    /**
     * Returns the window's content container, the parent of whatever view was passed to
     * setContentView.
     */
    public View getContentView() {
        return findViewById(android.R.id.content);
    }
}
