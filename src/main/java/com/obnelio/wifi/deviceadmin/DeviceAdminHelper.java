/*
 * Checks and requests device-admin status for the app's WifiDeviceAdminReceiver component through
 * DevicePolicyManager. isSupported always returns true. isAdminActive asks the policy service
 * whether that component is active. requestAdmin starts the system add-admin activity, passing the
 * component and an explanation string.
 */
package com.obnelio.wifi.deviceadmin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obnelio.free.wifi.update.R;

public class DeviceAdminHelper {

    private final Context context;

    public DeviceAdminHelper(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isAdminActive() {
        DevicePolicyManager deviceManger = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName cn = new ComponentName(context, WifiDeviceAdminReceiver.class);
        return deviceManger.isAdminActive(cn);
    }

    public void requestAdmin() {
        ComponentName cn = new ComponentName(context, WifiDeviceAdminReceiver.class);
        String desc = context.getString(R.string.description_device_manager);

        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cn);
        // The system add-admin screen shows this explanation next to the request.
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, desc);
        context.startActivity(intent);
    }
}
