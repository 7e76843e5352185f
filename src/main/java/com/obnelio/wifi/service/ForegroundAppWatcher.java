/*
 * Polls on a background thread, every 200 ms by default, for the package in the foreground and
 * passes it to each listener together with whether it is in a set of user-installed launcher apps.
 * getInstance builds one shared watcher. start registers a package-added receiver and starts the
 * polling thread; stop clears the shared running flag so the thread leaves its loop after its
 * current sleep. On Lollipop and later the lookup tries running processes and then recent usage
 * stats; before that it reads the top running task. The user-app set is rebuilt whenever a package
 * is added and swapped in whole through a volatile field that the polling thread reads.
 */
package com.obnelio.wifi.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;

import com.obnelio.common.util.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ForegroundAppWatcher {

    public static final String lockFilePath = Environment
            .getExternalStorageDirectory() + "/.avfilelock";
    private static ForegroundAppWatcher instance;
    private static int defaultPollInterval = 200;
    /**
     * Static, so every instance shares it; volatile, so the polling thread sees the write made by
     * stop().
     */
    private static volatile boolean running;
    private Context context;
    private FileLock lock;
    private int pollInterval = defaultPollInterval;
    private IntentFilter packageFilter;
    private volatile HashSet<String> userPackages = new HashSet<>();
    private volatile Thread pollingThread;
    /**
     * Runs on the main thread when a package is added or installed, so a new app counts as a user
     * app from the next poll on.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent
                    .ACTION_PACKAGE_INSTALL.equals(action)) {
                refreshUserPackages(context);
            }
        }
    };
    private List<ForegroundListener> listeners;

    private ForegroundAppWatcher(Context context) {
        // Storing the application context means the long-lived singleton keeps no reference to the
        // caller's activity or service; the first refresh below still uses the given context.
        this.context = context.getApplicationContext();
        listeners = new ArrayList<>();
        refreshUserPackages(context);

        packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        // Package broadcasts carry a package: URI, and without this scheme the filter would match
        // none of them.
        packageFilter.addDataScheme("package");
    }

    /**
     * Synchronized, so only one watcher is ever built; the context of the first call is kept and
     * later contexts are ignored.
     */
    public static synchronized ForegroundAppWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new ForegroundAppWatcher(context);
        }

        return instance;
    }

    public synchronized void start() {
        if ( ! running) {
            // A failed registration is swallowed, so polling still starts but the user-app set is
            // no longer refreshed.
            try { context.registerReceiver(packageReceiver, packageFilter); }
            catch (Exception e) { }

            running = true;
            // The new thread is assigned before it starts, so an older thread still in its loop
            // sees it has been replaced and ends.
            pollingThread = new PollingThread();
            pollingThread.start();
        }
    }

    public void stop() {
        // The thread notices only at its next loop check, up to one poll interval later;
        // unregistering a receiver that was never registered throws, and that is ignored.
        running = false;
        try { context.unregisterReceiver(packageReceiver); }
        catch (Exception e) { }
    }

    private void notifyListeners() {
        // Called on the polling thread on every loop, so listeners get the same package again and
        // again, not only when it changes; a null or empty package is never in the set and reports
        // false.
        String packageName = getCurrentPackage();
        boolean isUserPackage = userPackages.contains(packageName);

        for (ForegroundListener l : listeners) {
            l.onForegroundChanged(packageName, isUserPackage);
        }
    }

    private String getCurrentPackage() {
        String forePackage = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            forePackage = getRunningProcessPackage();

            if (forePackage == null) {
                forePackage = getUsageStatsPackage();
            }
        } else {
            forePackage = getRunningTaskPackage();
        }

        return forePackage;
    }


    private String getRunningProcessPackage() {
        String forePackage = null;
        Field field = null;

        // If the lookup fails, field stays null, the getInt call below throws for every process,
        // each one is skipped, and the usage-stats fallback answers instead.
        try { field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState"); }
        catch (Exception e) { }

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes =
                    activityManager.getRunningAppProcesses();

            if (processes != null) {

                for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                    // A match needs foreground importance, an unknown importance reason and a
                    // processState that reads 2; the first such process wins and the loop stops.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcess.importanceReasonCode == ActivityManager.RunningAppProcessInfo
                            .REASON_UNKNOWN) {

                        Integer value = null;

                        try { value = Integer.valueOf(field.getInt(appProcess)); }
                        catch (Exception e) { }

                        if (value != null && value == 2) {
                            if (appProcess != null) {
                                // The process name is returned as the package.
                                forePackage = appProcess.processName;
                            }
                            break;
                        }
                    }

                }
            }
        }

        return forePackage;
    }

    private String getRunningTaskPackage() {
        String packageName = null;

        try {
            ActivityManager.RunningTaskInfo task = null;
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for a single task, the top one; any exception, including a null manager or top
            // activity, gives null.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

            if (tasks != null && tasks.size() != 0) {
                task = tasks.get(0);
            }

            if (task != null) {
                packageName = task.topActivity.getPackageName();
            }
        } catch (Exception e) { }

        return packageName;
    }

    @SuppressLint("NewApi")
    String getUsageStatsPackage() {

        UsageStatsManager usm = (UsageStatsManager)context.getSystemService(Context
                .USAGE_STATS_SERVICE);
        long currentTime = System.currentTimeMillis();
        long INTERVAL_IN_MILLISECOND = 1000 * 60;
        // Looks back one minute from now.
        long beginTime = currentTime - INTERVAL_IN_MILLISECOND;

        // 取得近期使用情况的统计
        List<UsageStats> stats;

        try {
            stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, currentTime);
            // Sort the stats by the last time used
            if (stats != null) {
                // Keyed by last-used time, so lastKey is the most recent app; entries with equal
                // times overwrite each other, and the one later in the list is kept.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    return mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } catch(Exception e) {
            Logger.error(e);
        }
        // An empty result or any exception gives an empty string, not null.
        return "";
    }

    /**
     * Builds a new set of launcher apps that are neither system nor updated system apps, leaving
     * out this app, and then puts it in place of the shared one; a failure keeps the old set.
     */
    private void refreshUserPackages(Context context) {
        final HashSet<String> packages = new HashSet<>();

        try {
            String ownPackage = context.getPackageName();
            PackageManager packMan = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> pkgAppsList = packMan.queryIntentActivities(mainIntent, 0);

            if (pkgAppsList != null) {
                for (int i = 0; i < pkgAppsList.size(); i++) {
                    ResolveInfo info = pkgAppsList.get(i);
                    String packageName = info.activityInfo.packageName;
                    ApplicationInfo appInfo = packMan.getApplicationInfo(packageName, 0);

                    // Each mask gives 0 when its bit is clear, so only apps with neither flag set
                    // are kept.
                    if ( (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 &&
                            (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) <= 0 &&
                            ! ownPackage.equals(packageName)) {

                        packages.add(packageName);
                    }
                }
            }
            // Swapping the whole reference, and not editing the set in place, means the polling
            // thread sees either the complete old set or the complete new one.
            userPackages = packages;

        } catch (Exception e) { }
    }

    public void addListener(ForegroundListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice on each poll.
        if (listener != null && listeners != null) {
            listeners.add(listener);
        }
    }


    public interface ForegroundListener {
        void onForegroundChanged(String packageName, boolean isUserApp);
    }

    private class PollingThread extends Thread {
        private void pauseInterval() {
            // An interrupt is logged and the loop goes on; only the running flag or a replacing
            // thread ends it.
            try { sleep(pollInterval); }
            catch (InterruptedException e) { e.printStackTrace(); }
        }

        public void run() {
            // A thread replaced by a later start ends too.
            while (running && pollingThread == this) {
                notifyListeners();
                pauseInterval();
            }

            if (lock != null) {
                try { lock.release(); }
                catch (IOException e) { e.printStackTrace(); }
            }
        }
    }
}
