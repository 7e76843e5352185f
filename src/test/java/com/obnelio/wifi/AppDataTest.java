/*
 * Covers the app's local data and helpers under Robolectric: the locked-app list in AppLockDao
 * merged into the launcher apps by AppUtils, the lock settings, the foreground-app watcher, the
 * device scan, session records in WifiRecordDao and the restart through ActivityStackManager.
 * installLauncherApp registers a package in the shadow package manager as a launcher entry with a
 * label. The code under test then finds it the way it finds installed apps.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.obnelio.common.util.Prefs;
import com.obnelio.wifi.bean.AppModel;
import com.obnelio.wifi.bean.DeviceBean;
import com.obnelio.wifi.db.WifiRecord;
import com.obnelio.wifi.db.WifiRecordDao;
import com.obnelio.wifi.manager.ActivityStackManager;
import com.obnelio.wifi.manager.AppLockDao;
import com.obnelio.wifi.manager.AppLockSettings;
import com.obnelio.wifi.service.ForegroundAppWatcher;
import com.obnelio.wifi.utils.AppUtils;
import com.obnelio.wifi.utils.DeviceScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers packageName + ".Main" with a MAIN/LAUNCHER filter so launcher queries resolve it,
     * then sets the label on the package's application info.
     */
    private void installLauncherApp(String packageName, String label) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, launcher);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = label;
    }

    @Test
    public void launcherAppsAreListedWithTheLockedOnesMarked() {
        // A launcher entry whose label is styled text.
        ResolveInfo chat = new ResolveInfo();
        // Chat is added straight as a resolve info whose label carries a bold span over all four
        // characters, so the label is a Spanned rather than a plain String.
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        SpannableString styled = new SpannableString("Chat");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        chat.nonLocalizedLabel = styled;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), chat);
        installLauncherApp("com.example.bank", "Bank");
        AppModel bank = new AppModel();
        bank.setPackageName("com.example.bank");
        bank.setLabel("Bank");
        // Only the bank is locked, so only it may come back selected.
        AppLockDao.getInstance(app).addApp(bank);

        ArrayList<AppModel> apps = AppUtils.getLauncherApps(app, AppLockDao.getInstance(app).getAllApps());
        // Two entries: the chat resolve info and the bank activity.
        assertEquals(2, apps.size());
        for (AppModel model : apps) {
            assertEquals(model.getPackageName().equals("com.example.bank"), model.getIsSelected());
        }
        // The query has a leading space and is lower case, yet Chat must be the first hit, so the
        // search must cope with both.
        assertEquals("Chat", AppUtils.searchApps(" cha", apps).get(0).getLabel());

        AppLockDao.getInstance(app).removeApp("com.example.bank");
        assertTrue(AppLockDao.getInstance(app).getAllApps().isEmpty());
    }

    @Test
    public void lockPinAndPatternAreKept() {
        AppLockSettings settings = AppLockSettings.getInstance();
        // Before anything is set, the PIN reads as an empty string, not null.
        assertEquals("", settings.getPinPassword());
        settings.setPinPassword("2468");
        settings.setPatternPassword("0-4-8");
        settings.setUsingIndex(1);
        assertEquals("2468", settings.getPinPassword());
        assertEquals("0-4-8", settings.getPatternPassword());
        assertEquals(1, settings.getUsingIndex());
    }

    @Test
    public void foregroundAppIsReportedToTheListenersAsAUserApp() throws Exception {
        installLauncherApp("com.example.game", "Game");
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo();
        game.processName = "com.example.game";
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // processState is set through reflection; the value 2 is written as it stands.
        Field state = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        state.setInt(game, 2);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(game));
        // The listener may be called off the test thread, so the list it fills is synchronized.
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        ForegroundAppWatcher watcher = ForegroundAppWatcher.getInstance(app);
        // Each call is recorded as the package and the user-app flag joined by a space, the form
        // the wait below looks for.
        watcher.addListener((packageName, isUserApp) -> heard.add(packageName + " " + isUserApp));
        watcher.start();
        try {
            StubServersRule.await(() -> heard.contains("com.example.game true"));
        } finally {
            watcher.stop();
        }
    }

    @Test
    public void devicesOnTheWifiListTheOwnAddressFirst() {
        // A subnet scan ran a minute ago: the ARP table is read without pinging again. Names are
        // resolved from the test JVM's hosts file only.
        Prefs.putString("pinAddr", "127.0.0.1");
        Prefs.putLong("pinTime", System.currentTimeMillis() - 60 * 1000L);
        List<DeviceBean> devices = new DeviceScanner().scanDevices(app);
        assertEquals("127.0.0.1", devices.get(0).wifiIp);
        assertEquals("localhost", devices.get(0).wifiName);
    }

    @Test
    public void sessionRecordsAreSavedUpdatedListedAndDeleted() {
        // One row with uid 100 is saved; each update then picks the row by uid and sets one column
        // by name.
        WifiRecordDao records = WifiRecordDao.getInstance(app);
        WifiRecord record = new WifiRecord();
        record.setUid(100);
        record.setSsid("FreeBox");
        record.setLoginTime("2026-12-16 10:00:00");
        records.saveRecord(record);
        records.updateStatus(100, "loginData", 5000);
        records.updateStatus(100, "status", 2);
        // Sets a text column and a number column in one call: the logout time and the exit data.
        records.updateStatusAndTime(100, "logout_time", "2026-12-16 11:00:00", "exitData", 9000);

        WifiRecord stored = records.loadAll().get(0);
        assertEquals("FreeBox", stored.getSsid());
        assertEquals(5000L, stored.getLoginData());
        assertEquals(2, stored.getStatus());
        assertEquals(9000L, stored.getExitData());
        assertEquals("2026-12-16 11:00:00", stored.getLogoutTime());
        records.deleteByUid(100);
        // With its only row deleted, loadAll gives null rather than an empty list.
        assertNull(records.loadAll());
    }

    @Test
    public void restartOpensTheLauncherScreenInANewTask() {
        ActivityStackManager.getInstance().restartApp(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flag is tested by masking, since the intent may carry other flags too.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
