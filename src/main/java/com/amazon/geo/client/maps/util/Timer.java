package com.amazon.geo.client.maps.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs how long the named steps of a piece of work take: each step() logs the time since the
 * previous step (or since construction) and the total so far, indented by the nesting depth.
 */
public class Timer {
    private final String mTag;
    private final String mIndent;
    private final int mPriority;
    private final long mStart;
    private long mLast;

    public Timer(String tag, int depth) {
        this(tag, depth, Log.VERBOSE);
    }

    public Timer(String tag, int depth, int priority) {
        mTag = tag;
        final StringBuilder indent = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            indent.append("  ");
        }
        mIndent = indent.toString();
        mPriority = priority;
        mStart = SystemClock.elapsedRealtime();
        mLast = mStart;
    }

    /**
     * Logs the step and returns its time in milliseconds.
     */
    public long step(String name) {
        final long now = SystemClock.elapsedRealtime();
        final long elapsed = now - mLast;
        mLast = now;
        MapsLog.println(mPriority, mTag,
                mIndent + name + ": " + elapsed + " ms (total " + (now - mStart) + " ms)");
        return elapsed;
    }
}
