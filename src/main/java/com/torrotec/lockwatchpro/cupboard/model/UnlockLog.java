/*
 * Holds one unlock as epoch milliseconds plus its usage duration in milliseconds, keyed by _id.
 */
package com.torrotec.lockwatchpro.cupboard.model;

public class UnlockLog {
    public Long _id;
    public long unlockTime;
    public long usageTime;

    public UnlockLog() {
        this.unlockTime = 0;
    }

    public UnlockLog(long unlockTime, long usageTime) {
        this.unlockTime= unlockTime;
        this.usageTime = usageTime;
    }
}
