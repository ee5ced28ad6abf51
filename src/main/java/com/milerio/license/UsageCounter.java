/*
 * Rations calls to checkUsage: while counting applies, each call uses up one unit of a random
 * allowance of 8 to 14 (8 plus nextInt(7)). The call that overruns the allowance returns false and
 * draws a fresh one. Counting applies when expiry is below 5000, which includes the default -2, or
 * when checkTime is set and expiry has passed.
 */
package com.milerio.license;

import java.util.Random;

public final class UsageCounter {
    private static final Random random;
    private int baseCount;
    private int jitter;
    private int remaining;
    private long expiry;
    private boolean checkTime;

    static {
        random = new Random();
    }

    private UsageCounter() {
        this.baseCount = 8;
        this.jitter = 7;
        this.remaining = this.nextLimit();
        this.expiry = -2L;
        this.checkTime = false;
    }

    public UsageCounter(final byte ignored) {
        this();
    }

    public void setExpiry(final long expiry) {
        this.expiry = expiry;
    }

    private int nextLimit() {
        return this.baseCount + UsageCounter.random.nextInt(this.jitter);
    }

    public boolean checkUsage() {
        // Example: with remaining 8, eight calls return true and leave 0; the ninth call makes it
        // -1, returns false and draws a new allowance.
        if (this.expiry < 5000L || (this.checkTime && this.expiry < System.currentTimeMillis())) {
            --this.remaining;
            if (this.remaining < 0) {
                this.remaining = this.nextLimit();
                return false;
            }
        }
        return true;
    }
}
