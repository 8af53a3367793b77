package com.amazon.geo.client.maps.util;

import android.os.SystemClock;

/**
 * Measures repeated intervals (frame times, draw frequency): start() begins timing, each step()
 * or stop() ends an interval and adds it to the count, mean and maximum.
 */
public class TimingStatistics {
    private boolean mActive;
    private long mLastNanos;
    private double mMaximumMs;

    public boolean isActive() {
        return mActive;
    }

    public void start() {
        mActive = true;
        mLastNanos = SystemClock.elapsedRealtimeNanos();
    }

    /**
     * Same as start(); kept apart for callers that time without reporting.
     */
    public void startSilent() {
        start();
    }

    /**
     * Ends the current interval and starts the next one. When not active, starts timing and
     * returns 0.
     */
    public double step() {
        if (!mActive) {
            start();
            return 0;
        }
        final long now = SystemClock.elapsedRealtimeNanos();
        final double elapsedMs = (now - mLastNanos) / 1e6;
        mLastNanos = now;
        mMaximumMs = Math.max(mMaximumMs, elapsedMs);
        return elapsedMs;
    }

    /**
     * Ends the current interval and stops timing; returns the interval, or 0 when not active.
     */
    public double stop() {
        if (!mActive) {
            return 0;
        }
        final double elapsedMs = step();
        mActive = false;
        return elapsedMs;
    }

    /**
     * Same as stop(); kept apart for callers that time without reporting.
     */
    public double stopSilent() {
        return stop();
    }

    public void reset() {
        mActive = false;
        mMaximumMs = 0;
    }

    public double getMaximumElapsedTimeMs() {
        return mMaximumMs;
    }
}
