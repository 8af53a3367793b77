/*
 * Creates metric events tagged with one fixed program name and records them through a wrapped
 * MetricsFactory, using a NullMetricsFactory when none is given. Events go out as
 * ApplicationMetricEvent wrappers from the create methods. They come back to record, which unwraps
 * them to the underlying MetricEvent before passing them to the factory. The Context constructor
 * takes the factory from AndroidMetricsFactoryImpl and uses the app's package name as the program
 * name.
 */
package com.amazon.geo.client.maps.metrics;

import android.content.Context;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.NullMetricsFactory;
import com.amazon.client.metrics.Priority;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Wrapper around a MetricsFactory that creates and records metric events for
 * this program. Falls back to a NullMetricsFactory when the system has none.
 * 
 */
@RegisteredComponent("comp.app.geo.metricsFactory")
public class MapsMetricFactory extends ApplicationComponentAdapter implements MetricsRecorder {
    /**
     * Gates the debug log written when no factory is supplied.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = MapsLog.getTag(MapsMetricFactory.class);

    private final String mProgramName;
    private final MetricsFactory mMetricsFactory;

    public MapsMetricFactory(MetricsFactory factory, String programName) {
        mProgramName = programName;
        // Substituting a NullMetricsFactory here lets every later create and record call use
        // mMetricsFactory without a null check.
        if (factory == null) {
            if (DEBUG) {
                MapsLog.debug(TAG, DEBUG, "System does not support metrics logging");
            }
            mMetricsFactory = new NullMetricsFactory();
        } else {
            mMetricsFactory = factory;
        }
    }

    public MapsMetricFactory(final Context context) {
        // The package name becomes the program name stamped on every event this instance creates.
        this(AndroidMetricsFactoryImpl.getInstance(context), context.getPackageName());
    }

    public String getProgram() {
        return mProgramName;
    }

    public MetricsFactory getFactory() {
        return mMetricsFactory;
    }

    public ApplicationMetricEvent createMetricEvent(final String moduleName) {
        // Each event pairs the fixed program name with the caller's module name.
        MetricEvent result = mMetricsFactory.createMetricEvent(mProgramName, moduleName);
        return ApplicationMetricEvent.wrap(result);
    }

    public ApplicationMetricEvent createMetricEvent(String moduleName, MetricEventType eventType,
            boolean allowRunningTimers) {
        return ApplicationMetricEvent.wrap(mMetricsFactory.createMetricEvent(mProgramName, moduleName,
                eventType, allowRunningTimers));
    }

    public ApplicationMetricEvent createConcurrentMetricEvent(String moduleName,
            MetricEventType eventType, boolean allowRunningTimers) {

        return ApplicationMetricEvent.wrap(mMetricsFactory.createConcurrentMetricEvent(
                mProgramName, moduleName, eventType, allowRunningTimers));
    }

    @Override
    public void record(final ApplicationMetricEvent appMetricEvent) {
        // A SecurityException from unwrapping or recording is caught and dropped, so it does not
        // reach the caller.
        try {
            MetricEvent metricEvent = appMetricEvent.unwrapAs(MetricEvent.class);
            // A wrapper that does not unwrap to a MetricEvent is skipped rather than handed to the
            // factory.
            if (metricEvent != null) {
                mMetricsFactory.record(metricEvent);
            }
        } catch (SecurityException e) {
        }

    }

    @Override
    public void record(final ApplicationMetricEvent appMetricEvent, Priority priority) {
        try {
            MetricEvent metricEvent = appMetricEvent.unwrapAs(MetricEvent.class);
            if (metricEvent != null) {
                // The priority is passed to the factory unchanged.
                mMetricsFactory.record(metricEvent, priority);
            }
        } catch (SecurityException e) {
        }
    }
}
