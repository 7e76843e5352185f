package com.obnelio.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The main thread, a worker pool and a timer shared by the app and the Wi-Fi core. */
public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService workers = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);

    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void executeAsync(Runnable task) {
        workers.execute(task);
    }

    public static Future<?> submitAsync(Runnable task) {
        return workers.submit(task);
    }

    /** Runs the task on the main thread after the delay; posting it again replaces a pending copy. */
    public static void postTimerTask(Runnable task, long delayMillis) {
        mainHandler.removeCallbacks(task);
        mainHandler.postDelayed(task, delayMillis);
    }

    public static ScheduledFuture<?> scheduleDelayed(Runnable task, long delayMillis) {
        return timer.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
