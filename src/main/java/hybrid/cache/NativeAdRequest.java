/*
 * Tracks one native ad request. Once scheduled, it calls onError(-2) on its listener after one
 * minute unless cancelled first. The listener is held weakly, so a collected listener gets no
 * callback. schedule must run before cancel, because timeoutTask is null until then.
 */
package hybrid.cache;

import hybrid.api.NativeAdListener;
import hybrid.api.PlacementKey;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

/**
 * Native ad request api.
 */
public class NativeAdRequest {

    private PlacementKey placement;
    private Future<?> timeoutTask = null;
    /**
     * 1 * 60 * 1000 = 60000 ms, which is one minute.
     */
    private long timeoutMillis = 1 * 60 * 1000;
    String requestId;
    long startTime;
    WeakReference<NativeAdListener> listenerRef;

    public NativeAdRequest(NativeAdListener listener, PlacementKey placement, String requestId) {
        this.listenerRef = new WeakReference<>(listener);
        this.placement = placement;
        this.requestId = requestId;
    }

    public void schedule() {
        timeoutTask = TaskRunner.schedule(new TimeoutTask(), timeoutMillis);
    }

    public void cancel() {
        timeoutTask.cancel(true);
    }

    private class TimeoutTask implements Runnable {
        @Override
        public void run() {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onError(-2);
            }
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
