/*
 * Static helpers over ActivityManager. getMemoryUsage takes a fresh memory reading, and the
 * percentage and total helpers each call it again. releaseMemory kills background processes of
 * other apps' packages, after which a new reading may show more free memory.
 */
package com.galsalin.mobi.nativeadsdk.modules.clean;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Reads the device's memory and frees what background processes hold. */
public class CleanHelper {

    private static ActivityManager activityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static MemoryUsage getMemoryUsage(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager(context).getMemoryInfo(info);
        // totalMem and availMem are in bytes; MemoryUsage turns the pair into a used percentage.
        return new MemoryUsage(info.totalMem, info.availMem);
    }

    public static int getMemoryPercentage(Context context) {
        return getMemoryUsage(context).getPercent();
    }

    public static long getTotalMemoryBytes(Context context) {
        return getMemoryUsage(context).total;
    }

    /** Kills the background processes of other apps; the clean screen then reads memory again. */
    public static void releaseMemory(Context context) {
        ActivityManager manager = activityManager(context);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // The list can be null, in which case nothing is killed.
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Importance values above IMPORTANCE_SERVICE are less important processes, such as
            // cached ones; foreground, visible and service processes are left alone.
            if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                    && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    // Skips this app's own package so it does not kill itself;
                    // killBackgroundProcesses also needs the KILL_BACKGROUND_PROCESSES permission.
                    if (!pkg.equals(context.getPackageName())) {
                        manager.killBackgroundProcesses(pkg);
                    }
                }
            }
        }
    }
}
