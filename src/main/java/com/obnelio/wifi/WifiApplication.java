package com.obnelio.wifi;

import android.app.Application;

import braneno.util.AppContext;

public class WifiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
