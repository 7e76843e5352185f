/*
 * Robolectric tests of the SDK's full-screen clean screen, the clean overlay popup and the
 * floating ad, with ads served by the stub servers. The clean screens report freed memory as the
 * free memory after showing minus the free memory before, both faked through ActivityManager. The
 * tests move time forward on the main looper to see each screen close on its own timer or on its
 * close button.
 */
package com.galsalin.mobi.nativeadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.galsalin.mobi.nativeadsdk.modules.clean.CleanActivity;
import com.galsalin.mobi.nativeadsdk.modules.clean.CleanViewManager;
import com.galsalin.mobi.nativeadsdk.modules.inappfloatad.FloatingAdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    /**
     * Bytes per mebibyte, since MemoryInfo counts bytes.
     */
    private static final long MB = 1024 * 1024;

    @Rule
    public final StubServersRule servers = new StubServersRule("open");
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's memory as ActivityManager reports it. */
    private void memory(long totalMb, long freeMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMb * MB;
        info.availMem = freeMb * MB;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Lets time pass on the main thread until the condition holds, for at most five seconds. */
    private static void passUntil(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 20 ms of real time for background work and advances the looper 50 ms,
        // so 100 rounds cover five seconds of looper time and two seconds of real time.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more so that a condition still false after the last round fails the test.
        assertTrue(condition.call());
    }

    @Test
    public void cleanScreenShowsFreedMemoryWithAnAdAndClosesAfterItsTime() throws Exception {
        // Free memory is 1024 MB when the screen opens and 2048 MB after, so the screen should
        // show 2048 - 1024 = 1024M freed and 2048M available.
        memory(4096, 1024);
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        memory(4096, 2048);
        final TextView freed = activity.getWindow().getDecorView().findViewById(R.id.replace_memory_number);
        final TextView available = activity.getWindow().getDecorView().findViewById(R.id.avalible_memory_text);
        passUntil(() -> "1024M".equals(freed.getText().toString()) && "2048M".equals(available.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_container).getVisibility());
        // The container is expected to hold exactly two children once the ad has loaded.
        assertTrue(((ViewGroup) activity.findViewById(R.id.clean_container)).getChildCount() == 2);

        // Eight seconds on the looper are enough for the screen to finish by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cleanScreenClosesOnItsCloseButton() throws Exception {
        memory(4096, 1024);
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        passUntil(() -> activity.findViewById(R.id.close_btn).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cleanPopupIsAnOverlayUntilClosed() throws Exception {
        memory(4096, 1024);
        CleanViewManager manager = CleanViewManager.getInstance(app);
        manager.show(app, 75, 4096);
        assertTrue(manager.isCleanViewVisible());
        memory(4096, 2048);
        // The popup is a view added to the window manager, not an activity, so its views are found
        // there as the first added view.
        View popup = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        final TextView freed = popup.findViewById(R.id.replace_memory_number);
        passUntil(() -> "1024M".equals(freed.getText().toString()));
        // Closing through onDismiss clears the visible state the manager reports.
        manager.onDismiss(false);
        assertFalse(manager.isCleanViewVisible());
    }

    @Test
    public void floatingAdShowsAfterAConnectAndClosesOnItsButtonOrAfterFifteenSeconds() throws Exception {
        Intent afterConnect = new Intent(app, FloatingAdActivity.class).putExtra("float_type", 0);
        ActivityController<FloatingAdActivity> controller = Robolectric.buildActivity(FloatingAdActivity.class, afterConnect).setup();
        FloatingAdActivity activity = controller.get();
        ViewGroup ad = activity.findViewById(R.id.ad_unit);
        passUntil(() -> ad.getChildCount() == 1 && ad.getVisibility() == View.VISIBLE);
        assertEquals("Ad 0 of fb-floating", ((TextView) ad.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());

        FloatingAdActivity waiting = Robolectric.buildActivity(FloatingAdActivity.class, afterConnect).setup().get();
        // A second screen is left untouched: it is still open after 14 s and finished by 16 s, so
        // it closes between those marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(waiting.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waiting.isFinishing());
    }
}
