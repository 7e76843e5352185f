/*
 * Starts the whole app the way the launcher would. The launcher activity is found by querying the
 * package manager for MAIN with LAUNCHER in the app's own package and is built through setup. The
 * main looper is then idled so posted work is done before the list is read. Each Wi-Fi row's text
 * is printed, then the decor view is drawn into an ARGB_8888 bitmap and written as PNG.
 */
package com.obnelio.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.free.wifi.update.R;
import com.obnelio.wifilib.WifiDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServers;

/**
 * The start: the stub servers come up, Android starts the Application and then the launcher
 * activity, the device has a few networks in range, and the first screen is saved as
 * target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started by hand rather than by the rule, so the finally block must stop the servers
        // whatever fails.
        StubServers servers = StubServers.start("open");
        try {
            WifiDevice device = new WifiDevice();
            // Wi-Fi is switched on and the scan results set before the activity is built, so its
            // first list comes from them.
            device.wifi.setWifiEnabled(true);
            shadowOf(device.wifi).setScanResults(new java.util.ArrayList<>(java.util.Arrays.asList(
                    WifiDevice.scan("Airport Free", "c8:d0:19:12:34:56", "[ESS]", -48),
                    WifiDevice.scan("Cafe Guest", "20:aa:bb:cc:dd:01", "[ESS]", -61),
                    WifiDevice.scan("Home Office", "10:aa:bb:cc:dd:02", "[WPA2-PSK-CCMP][ESS]", -55),
                    WifiDevice.scan("Neighbour", "30:aa:bb:cc:dd:03", "[WPA-PSK-TKIP][ESS]", -80))));
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(device.app.getPackageName());
            String name = device.app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            ListView list = activity.findViewById(R.id.wifi_list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("Wi-Fi list: " + ((TextView) list.getAdapter().getView(i, null, list)).getText());
            }
            View screen = activity.getWindow().getDecorView();
            // The decor view must already be laid out, as its size sets the bitmap's; NATIVE
            // graphics mode makes drawing produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Relative to the working directory; target must exist, or FileOutputStream throws.
            File out = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("First screen saved to " + out.getAbsolutePath());
        } finally {
            servers.stop();
        }
    }
}
