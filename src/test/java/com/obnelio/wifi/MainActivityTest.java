/*
 * Starts the main screen from its launcher entry against stub servers and a WifiDevice that
 * supplies scan results and reports joins or refusals. launch resolves the launcher activity from
 * the package manager and builds it through setup. rows reads each row's text from the list
 * adapter, and tap clicks a row and idles the main looper. Connection tests follow a tap to the
 * AutoConnectDialogFragment tagged connect and check its success or fail layout, the network the
 * app configured, and the floating ad opened after the tick.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalin.mobi.nativeadsdk.modules.inappfloatad.FloatingAdActivity;
import com.obnelio.free.wifi.update.R;
import com.obnelio.wifi.fragment.AutoConnectDialogFragment;
import com.obnelio.wifi.fragment.WifiBoostFragment;
import com.obnelio.wifi.map.view.MapActivity;
import com.obnelio.wifi.view.dialog.PasswordInputDialog;
import com.obnelio.wifi.view.dialog.PasswordShowDialog;
import com.obnelio.wifilib.WifiDevice;
import com.obnelio.wifilib.cloud.ApSyncManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its wifi field holds the networks the app configures; joined, refused and inRange change
     * what the app sees.
     */
    private final WifiDevice device = new WifiDevice();
    /**
     * Set by launch so a test can drive later lifecycle steps such as pause.
     */
    private ActivityController<? extends Activity> launched;

    /** The app as the launcher starts it, with these networks in range. */
    private MainActivity launch(ScanResult... inRange) throws Exception {
        device.wifi.setWifiEnabled(true);
        shadowOf(device.wifi).setScanResults(new ArrayList<>(Arrays.asList(inRange)));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The first launcher match is cast to MainActivity below, so the app's launcher entry must
        // be that class.
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        launched = Robolectric.buildActivity(start, launcher).setup();
        MainActivity activity = (MainActivity) launched.get();
        // Idled so work the activity posted during start has run before the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.wifi_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes a fresh row per position, and each row must be a TextView.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static void tap(MainActivity activity, int row) {
        ListView list = activity.findViewById(R.id.wifi_list);
        // Position and id are both the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherListsTheScannedNetworksInOrder() throws Exception {
        MainActivity activity = launch(
                WifiDevice.scan("Locked", "10:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40),
                WifiDevice.scan("Cafe", "20:00:00:00:00:01", "[ESS]", -60),
                WifiDevice.scan("FreeBox", "c8:d0:19:00:00:01", "[ESS]", -70));
        // Scanned as locked, open, free, but listed free, open, locked: the list orders by kind,
        // not scan order.
        assertEquals(Arrays.asList("FreeBox · free", "Cafe · open", "Locked · locked"), rows(activity));
    }

    /** The dialog's field and OK are wide enough to be used on the screen. */
    private static void assertUsable(Dialog dialog) {
        int screen = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        // Integer division: on a 720-pixel wide screen, for example, the field must be wider than
        // 240 pixels.
        assertTrue(dialog.findViewById(R.id.et_shave).getWidth() > screen / 3);
        assertTrue(dialog.findViewById(R.id.btn_ok).getWidth() > 0);
    }

    /** Taps the locked row and OK in its password dialog with this password. */
    private static AutoConnectDialogFragment typePassword(MainActivity activity, String password) {
        // The no-free-Wi-Fi row takes position 0, so the locked network is tapped at 1.
        assertEquals(Arrays.asList("No free Wi-Fi in range", "Locked · locked"), rows(activity));
        tap(activity, 1);
        PasswordInputDialog dialog = (PasswordInputDialog) ShadowDialog.getLatestDialog();
        assertUsable(dialog);
        EditText field = dialog.findViewById(R.id.et_shave);
        // Seven characters first, to check OK stays disabled below the length limit.
        field.setText("1234567");
        assertFalse(dialog.findViewById(R.id.btn_ok).isEnabled());
        field.setText(password);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Found by tag only after the idle has run the click's work.
        return (AutoConnectDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("connect");
    }

    /** The connect dialog shows its tick, then opens the floating ad. */
    private void assertTickThenFloatingAd(AutoConnectDialogFragment dialog) throws Exception {
        // The ad must start within one simulated second of the tick.
        StubServersRule.await(() -> dialog.getView().findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent floating = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatingAdActivity.class.getName(), floating.getComponent().getClassName());
        // -1 is only the default for a missing extra, so the extra must be present and 0.
        assertEquals(0, floating.getIntExtra("float_type", -1));
    }

    @Test
    public void typedPasswordConnectsThroughTheConnectDialog() throws Exception {
        MainActivity activity = launch(WifiDevice.scan("Locked", "10:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40));
        AutoConnectDialogFragment dialog = typePassword(activity, "locked-pass");
        // The passphrase is stored in quotes, as WifiConfiguration expects.
        assertEquals("\"locked-pass\"", device.wifi.getConfiguredNetworks().get(0).preSharedKey);

        // joined reports the radio as on that network, which the dialog must turn into its tick.
        device.joined("Locked", "10:00:00:00:00:01");
        assertTickThenFloatingAd(dialog);
    }

    @Test
    public void wrongTypedPasswordEndsInTheFailLayout() throws Exception {
        MainActivity activity = launch(WifiDevice.scan("Locked", "10:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40));
        AutoConnectDialogFragment dialog = typePassword(activity, "wrong-pass");
        // refused rejects the join; the fail layout must show at once, with no clock advanced.
        device.refused("Locked", "10:00:00:00:00:01");
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.fail_layout).getVisibility());
    }

    @Test
    public void openRowConnectsAndTheConnectDialogEndsWithATickAndTheFloatingAd() throws Exception {
        MainActivity activity = launch(WifiDevice.scan("Cafe", "20:00:00:00:00:01", "[ESS]", -60));
        tap(activity, 0);
        AutoConnectDialogFragment dialog = (AutoConnectDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("connect");
        assertEquals("\"Cafe\"", device.wifi.getConfiguredNetworks().get(0).SSID);
        // 600 ms of clock let the dialog add at least one item view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(((ViewGroup) dialog.getView().findViewById(R.id.item_layout)).getChildCount() >= 1);

        device.joined("Cafe", "20:00:00:00:00:01");
        // Marked as soon as the radio joins, with no rescan.
        assertEquals(Arrays.asList("Cafe · connected"), rows(activity));
        assertTickThenFloatingAd(dialog);
    }

    @Test
    public void leavingRightAfterTheTickClosesTheConnectDialogWithoutTheAd() throws Exception {
        MainActivity activity = launch(WifiDevice.scan("Cafe", "20:00:00:00:00:01", "[ESS]", -60));
        tap(activity, 0);
        AutoConnectDialogFragment dialog = (AutoConnectDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("connect");
        device.joined("Cafe", "20:00:00:00:00:01");
        StubServersRule.await(() -> dialog.getView().findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        // Pausing right after the tick must remove the fragment, and no activity may start in the
        // following second.
        launched.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isAdded());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savedRowThatNeverJoinsEndsInTheFailLayout() throws Exception {
        // Saved beforehand as a WPA network, so its row reads saved; with no join reported, 20 s
        // of clock must bring the fail layout.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Home\"";
        saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        device.wifi.addNetwork(saved);
        MainActivity activity = launch(WifiDevice.scan("Home", "60:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50));
        assertEquals(Arrays.asList("Home · saved"), rows(activity));
        tap(activity, 0);
        AutoConnectDialogFragment dialog = (AutoConnectDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("connect");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.fail_layout).getVisibility());
    }

    @Test
    public void freeRowWithADownloadedPasswordConnectsWithIt() throws Exception {
        // The password is shared first, and the wait makes sure the stub holds it before the app
        // starts.
        new ApSyncManager(app).modifyPasswordOrValid("40:00:00:00:00:01", "Office", "office-secret", 2, 1);
        StubServersRule.await(() -> servers.stubs.sharedPasswords.containsKey("40:00:00:00:00:01"));
        MainActivity activity = launch(WifiDevice.scan("Office", "40:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50));
        // The download button fetches shared passwords; the row turns free once one is known for
        // its BSSID.
        activity.findViewById(R.id.btn_download).performClick();
        // rescan always returns false, so each poll that does not see the free row yet also asks
        // for fresh scan results.
        StubServersRule.await(() -> rows(activity).contains("Office · free") || rescan());
        tap(activity, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("connect") instanceof AutoConnectDialogFragment);
        assertEquals("\"office-secret\"", device.wifi.getConfiguredNetworks().get(0).preSharedKey);
    }

    private boolean rescan() {
        com.obnelio.wifilib.ZoomyWifiFacade.getWifiManager().startScan();
        return false;
    }

    @Test
    public void connectedRowShowsItsStoredPassword() throws Exception {
        MainActivity activity = launch(WifiDevice.scan("Home", "60:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50));
        // Connecting with the password and then joining makes Home the current network; the wait
        // shows the password reached the stub.
        com.obnelio.wifilib.ZoomyWifiFacade.getWifiManager().connectShareNetwork("Home", "60:00:00:00:00:01", 2, "home-pass1");
        device.joined("Home", "60:00:00:00:00:01");
        StubServersRule.await(() -> servers.stubs.sharedPasswords.containsKey("60:00:00:00:00:01"));
        // Putting Home in range again refreshes the list so its row reads connected.
        device.inRange(WifiDevice.scan("Home", "60:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50));
        assertEquals("Home · connected", rows(activity).get(0));
        tap(activity, 0);
        // A connected row opens the show-password dialog, not the input one.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordShowDialog);
        assertUsable(ShadowDialog.getLatestDialog());
    }

    @Test
    public void buttonsOpenTheMapAndTheBoost() throws Exception {
        MainActivity activity = launch(WifiDevice.scan("Cafe", "20:00:00:00:00:01", "[ESS]", -60));
        activity.findViewById(R.id.btn_map).performClick();
        // The map button starts MapActivity from the activity itself.
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_boost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WifiBoostFragment boost = (WifiBoostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.boost_container);
        // The rows are kept before the boost closes, since they are checked after the fragment
        // leaves.
        ViewGroup rows = boost.getView().findViewById(R.id.action_layout);
        // Advances the clock 500 ms at a time, at most 40 steps or 20 s, until the container is
        // empty.
        for (int i = 0; i < 40 && activity.getSupportFragmentManager().findFragmentById(R.id.boost_container) != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // All boost rows ran, then the host heard the result and closed the boost.
        assertEquals(8, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's loading image ends with a drawable set.
            assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.iv_loading)).getDrawable());
        }
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.boost_container));
    }
}
