// Stand-in for the device metrics library's event implementation: keeps counters, timers and strings
// in memory. The concurrent variant is the same object with synchronized access.
package com.amazon.client.metrics;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BasicMetricEvent implements MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final Map<String, Double> mCounters = new LinkedHashMap<String, Double>();
    private final Map<String, Double> mTimers = new LinkedHashMap<String, Double>();
    private final Map<String, Long> mRunningTimers = new HashMap<String, Long>();
    private final Map<String, String> mStrings = new LinkedHashMap<String, String>();

    public BasicMetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    @Override
    public synchronized void addCounter(String name, double value) {
        mCounters.put(name, value);
    }

    @Override
    public synchronized void incrementCounter(String name, double value) {
        Double old = mCounters.get(name);
        mCounters.put(name, (old == null ? 0.0 : old) + value);
    }

    @Override
    public synchronized void addTimer(String name, double milliseconds) {
        mTimers.put(name, milliseconds);
    }

    @Override
    public synchronized void startTimer(String name) {
        mRunningTimers.put(name, SystemClock.elapsedRealtime());
    }

    @Override
    public synchronized void stopTimer(String name) {
        Long start = mRunningTimers.remove(name);
        if (start != null) {
            Double old = mTimers.get(name);
            mTimers.put(name, (old == null ? 0.0 : old) + (SystemClock.elapsedRealtime() - start));
        }
    }

    @Override
    public synchronized void removeTimer(String name) {
        mRunningTimers.remove(name);
        mTimers.remove(name);
    }

    @Override
    public synchronized void addString(String name, String value) {
        mStrings.put(name, value);
    }

    @Override
    public synchronized List<DataPoint> getAsDataPoints() {
        List<DataPoint> points = new ArrayList<DataPoint>();
        for (Map.Entry<String, Double> e : mCounters.entrySet()) {
            points.add(new DataPoint(e.getKey(), String.valueOf(e.getValue())));
        }
        for (Map.Entry<String, Double> e : mTimers.entrySet()) {
            points.add(new DataPoint(e.getKey(), String.valueOf(e.getValue())));
        }
        for (Map.Entry<String, String> e : mStrings.entrySet()) {
            points.add(new DataPoint(e.getKey(), e.getValue()));
        }
        return points;
    }

    @Override
    public String toString() {
        return mProgram + "/" + mSource + " " + getAsDataPoints();
    }
}
