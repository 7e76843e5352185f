/*
 * Tests BackService's reactions to device broadcasts: a battery screen drawn as a window overlay
 * while charging, and the clean screen opened on every Nth unlock. Each test begins from the
 * service start the app itself requested. It then sets a stored config, sticky battery state and
 * broadcasts, and idles the main looper so receivers run before checks. Battery views are found
 * among the window manager's views, and clean launches among the activities the app started.
 */
package com.galsalin.mobi.nativeadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import braneno.util.PrefsHelper;

import com.galsalin.mobi.nativeadsdk.component.BackService;
import com.galsalin.mobi.nativeadsdk.modules.battery.BatteryLockView;
import com.galsalin.mobi.nativeadsdk.modules.battery.BatteryWindowManager;
import com.galsalin.mobi.nativeadsdk.modules.clean.CleanActivity;

import hybrid.AdManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class BackServiceTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");
    private final Application app = RuntimeEnvironment.getApplication();

    /** The config the SDK stored last: battery and clean functions with these settings. */
    static void useConfig(boolean batteryOpen, boolean cleanOpen, int dailyLimit, int everyNthUnlock) {
        // Written under the key the SDK reads its config from, then applied by updateConfig.
        // probability is the unlock interval, and timeInterval 600 is the seconds required between
        // battery screens.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "500_300", "{\"version\":9,\"adconfig\":{"
                + "\"battery_ad\":{\"open_status\":true,\"num\":1,\"flows\":[{\"key\":\"fb-battery\",\"type\":\"native\"}]},"
                + "\"clean_ad\":{\"open_status\":true,\"num\":1,\"flows\":[{\"key\":\"fb-clean\",\"type\":\"native\"}]}},"
                + "\"battery_config\":{\"isFunctionOpen\":" + batteryOpen + ",\"timeInterval\":600},"
                + "\"clean_config\":{\"isFunctionOpen\":" + cleanOpen + ",\"dailyLimit\":" + dailyLimit
                + ",\"probability\":" + everyNthUnlock + ",\"displayTime\":8000,\"timeInterval\":1800}}");
        AdManager.updateConfig();
    }

    private void charger(boolean charging) {
        // Sticky, so later registrations for ACTION_BATTERY_CHANGED still see it; level 50 of
        // scale 100 is the 50 shown on screen.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void device(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling runs the receivers the broadcast reached before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no battery overlay is attached.
     */
    private BatteryLockView batteryView() {
        List<View> views = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view instanceof BatteryLockView) {
                return (BatteryLockView) view;
            }
        }
        return null;
    }

    @Before
    public void startService() {
        // The app is expected to have started BackService already; the test builds the service
        // from that same intent and runs create and one start command.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BackService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void serviceKeepsItsRestartAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        boolean restart = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Looks for an alarm that restarts BackService every 300000 ms, which is five minutes.
            restart |= BackService.class.getName().equals(intent.getComponent().getClassName()) && alarm.interval == 300000L;
        }
        assertTrue(restart);
    }

    @Test
    public void screenOnWhileChargingShowsTheBatteryScreenAndACallDismissesIt() throws Exception {
        useConfig(true, true, 5, 3);
        charger(true);
        device(Intent.ACTION_SCREEN_ON);

        BatteryLockView view = batteryView();
        assertTrue(BatteryWindowManager.getInstance(app).isBatteryActive());
        // The level is read after a further battery broadcast reaches the screen that is showing.
        charger(true);
        assertEquals("50", ((TextView) view.findViewById(R.id.battery_level)).getText().toString());
        assertFalse(((TextView) view.findViewById(R.id.current_time)).getText().toString().isEmpty());
        StubServersRule.await(() -> ((LinearLayout) view.findViewById(R.id.ad_unit)).getChildCount() == 1);

        // A ringing phone-state change removes the overlay and clears the active flag.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        device(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertNull(batteryView());
        assertFalse(BatteryWindowManager.getInstance(app).isBatteryActive());
    }

    @Test
    public void swipeOrUnpluggingDismissesTheBatteryScreen() throws Exception {
        useConfig(true, true, 5, 3);
        charger(true);
        device(Intent.ACTION_SCREEN_ON);
        // The ad dragged left is put back, not taken as a tap.
        LinearLayout unit = batteryView().findViewById(R.id.ad_unit);
        StubServersRule.await(() -> unit.getChildCount() == 1);
        View ad = unit.getChildAt(0);
        // Down at x 300, then move and up at x 100: a 200 px drag left that leaves the overlay in
        // place.
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 10, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 10, 0));
        assertNotNull(batteryView());

        View function = batteryView().findViewById(R.id.function_layout);
        int width = BatteryWindowManager.getInstance(app).screenWidth;
        // Dragging the function layout right by half the screen width, then 300 ms on the looper,
        // removes the overlay.
        function.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        function.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, width / 2f, 10, 0));
        function.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, width / 2f, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(batteryView());

        // A last success time of -1 puts the 600 s interval long past, so the next screen-on shows
        // the screen again, and unplugging then removes it.
        PrefsHelper.putLong(app, "last_Battery_success_time", -1L);
        device(Intent.ACTION_SCREEN_ON);
        assertTrue(BatteryWindowManager.getInstance(app).isBatteryActive());
        charger(false);
        assertNull(batteryView());
    }

    @Test
    public void batteryScreenWaitsForConfigAndInterval() {
        // With the charger in, a closed battery function still shows nothing.
        charger(true);
        useConfig(false, true, 5, 3);
        device(Intent.ACTION_SCREEN_ON);
        assertNull(batteryView());

        useConfig(true, true, 5, 3);
        // 500 s since the last success is under the 600 s interval, so nothing shows; 601 s is
        // over it, so the screen shows.
        PrefsHelper.putLong(app, "last_Battery_success_time", System.currentTimeMillis() - 500 * 1000L);
        device(Intent.ACTION_SCREEN_ON);
        assertNull(batteryView());
        PrefsHelper.putLong(app, "last_Battery_success_time", System.currentTimeMillis() - 601 * 1000L);
        device(Intent.ACTION_SCREEN_ON);
        assertTrue(batteryView() != null);
    }

    private Intent unlock() {
        // One unlock is the user-present broadcast, one second on the looper, then the next
        // started activity, or null if there is none.
        device(Intent.ACTION_USER_PRESENT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void everyThirdUnlockOpensTheCleanScreenWithinTheDailyLimit() {
        // With an interval of 3, unlocks 1 and 2 start nothing and unlock 3 starts CleanActivity.
        useConfig(true, true, 1, 3);
        assertNull(unlock());
        assertNull(unlock());
        assertEquals(CleanActivity.class.getName(), unlock().getComponent().getClassName());

        // The screen counts its show for today; the daily limit of one is then reached.
        PrefsHelper.putInt(app, "daily_clean_popup_already_show_time", 1);
        PrefsHelper.putString(app, "last_clean_show_popup_date", braneno.util.AppInfo.getTodayDate());
        // Unlocks 4 to 6 make 6 the next third unlock, but today's count already equals the limit
        // of one, so it starts nothing.
        unlock();
        unlock();
        assertNull(unlock());

        // With the clean function closed, the counter is reset to 0, yet unlock 9, the next third
        // one, still opens nothing.
        useConfig(true, false, 5, 3);
        PrefsHelper.putInt(app, "daily_clean_popup_already_show_time", 0);
        unlock();
        unlock();
        assertNull(unlock());
    }
}
