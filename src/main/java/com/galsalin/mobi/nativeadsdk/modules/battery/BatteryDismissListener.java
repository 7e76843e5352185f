package com.galsalin.mobi.nativeadsdk.modules.battery;

public interface BatteryDismissListener {
    public void onDismiss(boolean isAdClicked);
    public void onKeyguardLocked();
}
