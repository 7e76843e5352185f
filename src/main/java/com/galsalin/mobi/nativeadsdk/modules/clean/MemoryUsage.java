package com.galsalin.mobi.nativeadsdk.modules.clean;

/** A reading of the device's memory, in bytes. */
public class MemoryUsage {
    public long total;
    public long free;

    public MemoryUsage(long total, long free) {
        this.total = total;
        this.free = free;
    }

    /** Memory in use, in percent of the total. */
    public int getPercent() {
        return total <= 0 ? 0 : (int) ((total - free) * 100 / total);
    }
}
