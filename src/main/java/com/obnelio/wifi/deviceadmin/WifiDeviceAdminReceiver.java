package com.obnelio.wifi.deviceadmin;

import android.app.admin.DeviceAdminReceiver;

/** The app's device-admin component, which DeviceAdminDialog asks the user to activate. */
public class WifiDeviceAdminReceiver extends DeviceAdminReceiver {
}
