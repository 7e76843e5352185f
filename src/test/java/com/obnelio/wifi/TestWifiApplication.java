package com.obnelio.wifi;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app under test: every test starts it on a fresh device, so the singletons and static state
 * a previous test's Application left in this JVM are dropped before the real onCreate runs.
 */
public class TestWifiApplication extends WifiApplication {
    /** Their static references go back to null and are made again on first use. */
    private static final String[] LAZY = {
            "com.obnelio.wifilib.wificore.ZoomyWifiManager", "com.obnelio.wifilib.ZoomyWifiFacade",
            "com.obnelio.wifilib.database.DatabaseManager", "com.obnelio.wifilib.cloud.UsageReporter",
            "com.zm.locationlib.LocationHelper", "com.zm.locationlib.location.check.LocationChecker",
            "com.obnelio.wifi.db.WifiRecordDao", "com.obnelio.wifi.db.WifiDbHelper",
            "com.norralor.tracking.db.EventDbHelper", "hybrid.database.DatabaseHelper",
            "hybrid.database.AdCacheStore", "hybrid.AdManager",
            "com.obnelio.wifi.db2.AppLockDbHelper", "com.obnelio.wifi.manager.AppLockDao",
            "com.obnelio.wifi.service.ForegroundAppWatcher",
            "com.galsalin.mobi.nativeadsdk.modules.battery.BatteryWindowManager",
            "com.galsalin.mobi.nativeadsdk.modules.inappfloatad.FloatingAdManager",
            "com.galsalin.mobi.nativeadsdk.modules.clean.CleanViewManager",
    };
    /** Made once when loaded: they get a new, empty instance. */
    private static final String[] EAGER = {"hybrid.cache.AdCache", "hybrid.modules.admob.AdViewCache"};

    @Override
    public void onCreate() {
        for (String name : LAZY) {
            reset(name, false);
        }
        for (String name : EAGER) {
            reset(name, true);
        }
        super.onCreate();
    }

    private static void reset(String name, boolean fresh) {
        try {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive() && field.getType() != String.class
                        && (!fresh || field.getType() == type)) {
                    field.setAccessible(true);
                    Object value = null;
                    if (fresh) {
                        Constructor<?> constructor = type.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        value = constructor.newInstance();
                    }
                    field.set(null, value);
                }
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // a part not in the build yet
        }
    }
}
