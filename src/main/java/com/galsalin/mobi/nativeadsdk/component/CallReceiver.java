package com.galsalin.mobi.nativeadsdk.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import braneno.util.AppContext;
import braneno.util.Logger;

import com.galsalin.mobi.nativeadsdk.modules.battery.BatteryWindowManager;

public class CallReceiver extends BroadcastReceiver {


    public boolean inCall;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logTagged("csc","call onReceive");
        TelephonyManager telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:{
                if (inCall == false) {
                    inCall = true;
                    Logger.logTagged("csc","remove call");
                    if (BatteryWindowManager.getInstance(AppContext.getContext()).isBatteryActive()) {
                        Logger.logTagged("csc","remove call 1");
                        BatteryWindowManager.getInstance(AppContext.getContext()).dismiss(false);
                    }
                }
            }break;
            case TelephonyManager.CALL_STATE_IDLE : {
                if (inCall == true) {
                    inCall = false;
                }
            } break;
            default:break;
        }

    }
}
