/*
 * Immutable value holding an activity-detection interval in milliseconds, built through a nested
 * Builder. equals and hashCode compare only that interval, so two instances with the same millis
 * are interchangeable.
 */
package com.zm.locationlib.activity.interval;

public class ActivityInterval {

    /**
     * Shared default interval of 500 ms.
     */
    public static final ActivityInterval DEFAULT = new ActivityInterval.Builder().setIntervalMillis(500).build();

    private long intervalMillis;

    /**
     * Package-private, so code outside this package must use the Builder.
     */
    ActivityInterval(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof ActivityInterval)) return false;

        ActivityInterval that = (ActivityInterval) object;

        return intervalMillis == that.intervalMillis;

    }

    @Override
    public int hashCode() {
        // XORs the high 32 bits into the low 32 bits before truncating, the same folding
        // Long.hashCode uses. For example, 500 hashes to 500.
        return (int) (intervalMillis ^ (intervalMillis >>> 32));
    }

    public static class Builder {

        /**
         * Left at 0 if setIntervalMillis is never called, so build() then yields a 0 ms interval.
         */
        private long intervalMillis;

        public Builder setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public ActivityInterval build() {
            return new ActivityInterval(intervalMillis);
        }
    }
}
