// Stand-in for the device metrics library's NullMetricsFactory: hands out events and records nothing.
package com.amazon.client.metrics;

public class NullMetricsFactory implements MetricsFactory {
    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new BasicMetricEvent(program, source);
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source, MetricEventType type,
            boolean allowRunningTimers) {
        return new BasicMetricEvent(program, source);
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(String program, String source,
            MetricEventType type, boolean allowRunningTimers) {
        return new BasicMetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
    }

    @Override
    public void record(MetricEvent event, Priority priority) {
    }
}
