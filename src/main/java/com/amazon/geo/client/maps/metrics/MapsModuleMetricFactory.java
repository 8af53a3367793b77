/*
 * Wraps a MapsMetricFactory for one module. It adds that module's name, event type, running-timer
 * flag and priority to every event it creates or records. Events come from createMetricEvent or
 * createConcurrentMetricEvent and, once filled, go back through record.
 */
package com.amazon.geo.client.maps.metrics;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.Priority;

/**
 * Creates and records the metric events of one module through the app's MapsMetricFactory, with
 * the event type, timer rule and priority given once for the module.
 */
public class MapsModuleMetricFactory implements MetricsRecorder {
    private final MapsMetricFactory mFactory;
    private final String mModuleName;
    private final MetricEventType mEventType;
    private final boolean mAllowRunningTimers;
    private final Priority mPriority;

    public MapsModuleMetricFactory(MapsMetricFactory factory, String moduleName) {
        // Leaves the type and priority null and running timers off. Events then come from the
        // factory's name-only method, and record uses the factory's own default priority.
        this(factory, moduleName, null, false, null);
    }

    public MapsModuleMetricFactory(MapsMetricFactory factory, String moduleName,
            MetricEventType eventType, boolean allowRunningTimers, Priority priority) {
        mFactory = factory;
        mModuleName = moduleName;
        mEventType = eventType;
        mAllowRunningTimers = allowRunningTimers;
        mPriority = priority;
    }

    public ApplicationMetricEvent createMetricEvent() {
        // With no type set, the factory picks the type itself and the running-timer flag is not
        // passed on.
        if (mEventType == null) {
            return mFactory.createMetricEvent(mModuleName);
        }
        return mFactory.createMetricEvent(mModuleName, mEventType, mAllowRunningTimers);
    }

    public ApplicationMetricEvent createConcurrentMetricEvent() {
        // Unlike createMetricEvent, a missing type here becomes AGGREGATING rather than being left
        // to the factory.
        return mFactory.createConcurrentMetricEvent(mModuleName,
                mEventType == null ? MetricEventType.AGGREGATING : mEventType, mAllowRunningTimers);
    }

    @Override
    public void record(ApplicationMetricEvent appMetricEvent) {
        // Without a module priority, the factory's one-argument record is used.
        if (mPriority == null) {
            mFactory.record(appMetricEvent);
        } else {
            mFactory.record(appMetricEvent, mPriority);
        }
    }

    @Override
    public void record(ApplicationMetricEvent appMetricEvent, Priority priority) {
        // An explicit priority is passed through as given, and the module's priority plays no
        // part.
        mFactory.record(appMetricEvent, priority);
    }
}
