package com.amazon.geo.client.maps.util;

/**
 * Units of measurement.
 */
public enum MetricSystem {
    /**
     * DistanceFields formats any value other than IMPERIAL, including null, in metric units.
     */
    METRIC, IMPERIAL
}
