/*
 * Accepts finished metric events, either under the recorder's own priority rule or with an
 * explicit Priority.
 */
package com.amazon.geo.client.maps.metrics;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.metrics.Priority;

/**
 * Records finished metric events.
 */
public interface MetricsRecorder {
    void record(ApplicationMetricEvent appMetricEvent);

    void record(ApplicationMetricEvent appMetricEvent, Priority priority);
}
