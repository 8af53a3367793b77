package com.amazon.geo.client.maps.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Collects counters, strings and two timer sets into one metric event per start() and end() cycle.
 * detailTimers() and overallTimers() must be called before start, pause, resume, end or cancel,
 * since those use both sets without a null check.
 */
public class MetricSet {

    private static String TAG = MapsLog.getTag(MetricSet.class);
    private static boolean DEBUG = false;

    private final MapsMetricFactory mFactory;
    private ApplicationMetricEvent mAppMetricEvent;
    private MetricEvent mMetricEvent;

    private final HashSet<MetricName> mCounters;
    private final HashSet<MetricName> mPositiveCounters;
    private final HashMap<MetricName, Double> mDelayedCounters;
    private TimerSet mDetailTimers;
    private TimerSet mOverallTimers;

    public MetricSet(final Context context) {
        mFactory = Required.from(context, MapsMetricFactory.class);

        mCounters = new HashSet<MetricName>();
        mPositiveCounters = new HashSet<MetricName>();
        mDelayedCounters = new HashMap<MetricName, Double>();
    }

    /**
     * always adds a counter of the given metric names to each new metriceEvent
     * 
     * @param metricNames
     */
    public void countAlways(final MetricName... metricNames) {
        createCounterSet(mCounters, metricNames);
    }

    /**
     * Positive counts adds the counter to the metricEvent only once it is
     * counted
     * 
     */
    public void countPositives(final MetricName... metricNames) {
        createCounterSet(mPositiveCounters, metricNames);
    }

    public void countLast(final MetricName... metricNames) {
        // Replaces any earlier delayed set, and each delayed counter starts at 0.0.
        mDelayedCounters.clear();
        for (int i = 0; i < metricNames.length; i++) {
            mDelayedCounters.put(metricNames[i], 0.0);
        }
    }

    private void createCounterSet(HashSet<MetricName> set, final MetricName... metricNames) {
        // The set is cleared first, so a second call replaces the names instead of adding to them.
        set.clear();
        for (int i = 0; i < metricNames.length; i++) {
            set.add(metricNames[i]);
        }
    }

    /**
     * Detail timers start and stop as new ones are started
     * 
     * @param timerNames
     */
    public void detailTimers(final TimerName... timerNames) {
        mDetailTimers = new TimerSet(timerNames);
    }

    /**
     * Sets the overall timers
     * 
     * @param overallNames
     */
    public void overallTimers(final TimerName... overallNames) {
        mOverallTimers = new TimerSet(overallNames);
    }

    public TimerSet getOverallTimers() {
        return mOverallTimers;
    }

    public TimerSet getDetailTimers() {
        return mDetailTimers;
    }

    public void stopTimers() {
        mOverallTimers.stop();
        mDetailTimers.stop();
    }

    /**
     * Creates a new MetricEvent and attaches it to the detail and overall
     * timers. Must be called before timers start.
     * 
     * @param eventName
     */
    public void start(final String eventName) {
        mAppMetricEvent = mFactory.createMetricEvent(DebugUtils.appendIfDebug(eventName));
        // mMetricEvent is used for the direct calls, while mAppMetricEvent is the wrapper that
        // record() takes.
        mMetricEvent = mAppMetricEvent.unwrapAs(MetricEvent.class);
        mDetailTimers.setEvent(mMetricEvent);
        mOverallTimers.setEvent(mMetricEvent);

        // Only always-counters are added as 0.0 up front; positive counters appear only once
        // count() is called for them.
        for (MetricName metric : mCounters) {
            mMetricEvent.addCounter(metric.toString(), 0.0);
        }

    }

    /**
     * Pauses the timers with the MetricsEvent. If timers are valid, stops the
     * current detail and overall timers, and remembers their state.
     */
    public void pause() {
        mDetailTimers.pause();
        mOverallTimers.pause();
    }

    /**
     * Resumes the detail and overall timers that were paused.
     */
    public void resume() {
        mDetailTimers.resume();
        mOverallTimers.resume();
    }

    /**
     * Stops all currently running timers, attaches delayed counters, sends
     * metric to the MetricFactory, and resets state.
     */
    public void end() {
        // Timers are stopped first so their durations are in the event before it is recorded.
        stopTimers();

        // Without a started event, end() only stops timers; nothing is recorded and nothing is
        // reset.
        if (mMetricEvent != null) {
            // Each delayed counter is added once with its last value, so count(X, 2) then count(X,
            // 5) records 5.
            for (Map.Entry<MetricName, Double> entry : mDelayedCounters.entrySet()) {
                mMetricEvent.addCounter(entry.getKey().toString(), entry.getValue());
            }
            if (DEBUG) {
                debugLog();
            }
            mFactory.record(mAppMetricEvent);
            reset();
        }
    }

    /**
     * Cancels any currently running timers, and resets state
     */
    public void cancel() {
        stopTimers();
        reset();
    }

    /**
     * Clears the metric event, detaches the timers from it and zeroes the
     * delayed counters.
     */
    private void reset() {
        mMetricEvent = null;
        mAppMetricEvent = null;
        mDetailTimers.setEvent(null);
        mOverallTimers.setEvent(null);

        // The keys are kept and only their values zeroed, so the countLast() setup carries over to
        // the next event.
        for (MetricName name : mDelayedCounters.keySet()) {
            mDelayedCounters.put(name, 0.0);
        }
    }

    /**
     * Counts a metric. Delayed counters are only attached to the MetricsEvent
     * when end() is called.
     */
    public void count(final MetricName metricName, final double count) {
        // Counting before start() or after end() is ignored, even for names that were never
        // configured.
        if (mMetricEvent != null) {
            if (mCounters.contains(metricName) || mPositiveCounters.contains(metricName)) {
                // These counters accumulate: count(X, 1) twice adds 2 to the event.
                mMetricEvent.incrementCounter(metricName.toString(), count);
            } else if (mDelayedCounters.containsKey(metricName)) {
                // Delay the counting of this metric until the end() is called,
                // in case the
                // value of the count must be changed
                mDelayedCounters.put(metricName, count);
            } else {
                // A name set by none of countAlways, countPositives or countLast is treated as a
                // programming error.
                throw new RuntimeException("counting uninitialized metric name");
            }
        }
    }

    /**
     * Adds the string to the metric event
     * 
     * @param name
     * @param string
     */
    public void addString(MetricName name, String string) {
        if (mMetricEvent != null) {
            mMetricEvent.addString(name.toString(), string);
        }
    }

    public void debugLog() {

        if (mMetricEvent != null) {
            Log.d(TAG, "metric  " + mMetricEvent.getSource());
            for (DataPoint pt : mMetricEvent.getAsDataPoints()) {
                Log.d(TAG, "datapoint " + pt.getName() + " = " + pt.getValue());
            }
        } else {
            Log.d(TAG, "null metric event! ");
        }
    }
}
