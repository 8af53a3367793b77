/*
 * Names for the counters and strings that MetricSet writes, keyed by toString().
 */
package com.amazon.geo.client.maps.metrics;

public enum MetricName {
    NumberOfRoutes, RouteSelected, SessionsPerRequest, PTEstimatedRouteRate, StartLatLong, EndLatLong
}
