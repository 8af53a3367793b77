// Stand-in for the device metrics library's MetricsFactory: creates metric events and records them.
package com.amazon.client.metrics;

public interface MetricsFactory {
    MetricEvent createMetricEvent(String program, String source);

    MetricEvent createMetricEvent(String program, String source, MetricEventType type,
            boolean allowRunningTimers);

    MetricEvent createConcurrentMetricEvent(String program, String source, MetricEventType type,
            boolean allowRunningTimers);

    void record(MetricEvent event);

    void record(MetricEvent event, Priority priority);
}
