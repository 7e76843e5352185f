/*
 * Static wrapper over two single-thread executors. One runs submitted tasks one at a time in
 * submission order; the other runs tasks after a delay. Each executor sits in a holder class, so
 * it is created only when first used. submit behaves exactly like execute.
 */
package hybrid.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on single background threads.
 */
public class TaskRunner {

    private static ExecutorService executor() {
        return ExecutorHolder.instance;
    }

    private static ScheduledExecutorService scheduler() {
        return SchedulerHolder.instance;
    }

    public static final ScheduledFuture<?> schedule(Runnable r, long delayMillis) {
        return scheduler().schedule(r, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void execute(Runnable runnable) {
        executor().execute(runnable);
    }

    public static void submit(Runnable task) {
        execute(task);
    }

    // one thread that runs submitted tasks in order
    private static class ExecutorHolder {
        /**
         * Created during initialization of the holder class, which happens only once, on the first
         * call to executor().
         */
        private static ExecutorService instance = Executors.newSingleThreadExecutor();
    }

    // creates one thread to exec tasks scheduled
    private static class SchedulerHolder {
        private static ScheduledExecutorService instance = Executors.newSingleThreadScheduledExecutor();
    }
}
