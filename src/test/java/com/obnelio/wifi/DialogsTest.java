/*
 * Shows each dialog on a plain Activity built through setup and drives it through its views. It
 * then reads back what the dialog left in the shadow Wi-Fi manager, preferences, the clipboard or
 * the queue of started activities. point builds an AccessPoint by calling reset before update with
 * the SSID, BSSID and security value.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obnelio.common.util.Prefs;
import com.obnelio.free.wifi.update.R;
import com.obnelio.wifi.deviceadmin.DeviceAdminDialog;
import com.obnelio.wifi.deviceadmin.WifiDeviceAdminReceiver;
import com.obnelio.wifi.view.dialog.NotificationDialog;
import com.obnelio.wifi.view.dialog.PasswordInputDialog;
import com.obnelio.wifi.view.dialog.PasswordShowDialog;
import com.obnelio.wifi.view.dialog.UpdateDialog;
import com.obnelio.wifilib.WifiDevice;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.database.DatabaseManager;
import com.obnelio.wifilib.database.store.APEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static AccessPoint point(String ssid, String bssid, int security) {
        AccessPoint point = new AccessPoint();
        point.reset();
        point.update(ssid, bssid, security, -1);
        return point;
    }

    @Test
    public void typedPasswordConnectsFromEightCharacters() {
        // The scan puts in range the same SSID and BSSID the dialog's point carries.
        WifiDevice device = new WifiDevice().inRange(WifiDevice.scan("Locked", "10:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40));
        PasswordInputDialog dialog = new PasswordInputDialog(activity, point("Locked", "10:00:00:00:00:01", 2));
        dialog.show();
        EditText password = dialog.findViewById(R.id.et_shave);
        TextView ok = dialog.findViewById(R.id.btn_ok);
        // Seven characters keep OK disabled and eight enable it.
        password.setText("1234567");
        assertFalse(ok.isEnabled());
        password.setText("12345678");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // WifiConfiguration keeps the SSID in double quotes.
        assertEquals("\"Locked\"", device.wifi.getConfiguredNetworks().get(0).SSID);
        // The BSSID is also kept in preferences under Wifi_Share_Bssid.
        assertEquals("10:00:00:00:00:01", Prefs.getString("Wifi_Share_Bssid", ""));
    }

    @Test
    public void storedPasswordIsShownAndCopied() {
        // The password goes straight into the access point table under the BSSID the dialog is
        // given, where the dialog must find it.
        APEntity stored = new APEntity("60:00:00:00:00:01");
        stored.setSSID("Home");
        stored.setPassword("home-pass1");
        DatabaseManager.getInstance(activity).getSession().getAPEntityDao().insert(stored);
        PasswordShowDialog dialog = new PasswordShowDialog(activity, point("Home", "60:00:00:00:00:01", 2), null);
        dialog.show();
        assertEquals("home-pass1", ((TextView) dialog.findViewById(R.id.et_shave)).getText().toString());
        // OK copies the shown password into the clipboard's primary clip.
        dialog.findViewById(R.id.btn_ok).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("home-pass1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deviceAdminIsAskedAtMostEveryThirtyMinutes() {
        // With no time stored yet, the dialog is due.
        assertTrue(DeviceAdminDialog.shouldShow(activity));
        // Once the dialog has been created, shouldShow is false at once.
        DeviceAdminDialog dialog = new DeviceAdminDialog(activity);
        assertFalse(DeviceAdminDialog.shouldShow(activity));
        // 29 minutes ago is still inside the 30-minute gap; 31 minutes ago, set next, is past it.
        Prefs.putLong("device_manager_dialog_last_time", System.currentTimeMillis() - 29 * 60 * 1000L);
        assertFalse(DeviceAdminDialog.shouldShow(activity));
        Prefs.putLong("device_manager_dialog_last_time", System.currentTimeMillis() - 31 * 60 * 1000L);
        assertTrue(DeviceAdminDialog.shouldShow(activity));

        dialog.show();
        // OK asks for device admin, naming WifiDeviceAdminReceiver as the component in the extra.
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
        assertEquals(new ComponentName(activity, WifiDeviceAdminReceiver.class),
                asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
    }

    @Test
    public void promptsReportEachButtonToTheirListeners() {
        final List<String> heard = new ArrayList<>();
        NotificationDialog notification = new NotificationDialog(activity);
        notification.setConfirmListener(v -> heard.add("notification ok"));
        notification.setCancelListener(v -> heard.add("notification cancel"));
        notification.setCloseListener(v -> heard.add("notification close"));
        notification.show();
        // Each button reports once to its own listener, in click order.
        notification.findViewById(R.id.btn_ok).performClick();
        notification.findViewById(R.id.btn_no).performClick();
        notification.findViewById(R.id.iv_delete).performClick();

        UpdateDialog update = new UpdateDialog(activity);
        update.setConfirmListener(v -> heard.add("update ok"));
        update.setCancelListener(v -> heard.add("update cancel"));
        update.show();
        update.findViewById(R.id.btn_ok).performClick();
        update.findViewById(R.id.btn_no).performClick();
        // No close listener is set here, so the delete icon adds nothing; after the three clicks
        // the dialog is no longer showing.
        update.findViewById(R.id.iv_delete).performClick();
        assertFalse(update.isShowing());
        assertEquals(List.of("notification ok", "notification cancel", "notification close", "update ok", "update cancel"), heard);
    }
}
