package com.obnelio.wifi;

import java.lang.reflect.Field;

/**
 * The app under test: every test starts it on a fresh device, so the singletons a previous test's
 * Application made in this JVM are dropped before the real onCreate runs.
 */
public class TestWifiApplication extends WifiApplication {
    private static final String[] SINGLETONS = {
            "com.obnelio.wifilib.wificore.ZoomyWifiManager", "com.obnelio.wifilib.ZoomyWifiFacade",
            "com.obnelio.wifilib.database.DatabaseManager", "com.obnelio.wifilib.cloud.UsageReporter",
            "com.zm.locationlib.LocationHelper", "com.zm.locationlib.location.check.LocationChecker",
            "com.obnelio.wifi.db.WifiRecordDao", "com.obnelio.wifi.db.WifiDbHelper",
            "com.norralor.tracking.db.EventDbHelper", "hybrid.database.DatabaseHelper",
            "hybrid.database.AdCacheStore", "com.obnelio.wifi.db2.AppLockDbHelper",
            "com.obnelio.wifi.manager.AppLockDao",
    };

    @Override
    public void onCreate() {
        for (String name : SINGLETONS) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                            && field.getType().getName().equals(name.equals("com.obnelio.wifilib.ZoomyWifiFacade")
                            ? "com.obnelio.wifilib.wificore.ZoomyWifiManager" : name)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                // a part not in the build yet
            }
        }
        super.onCreate();
    }
}
