// Stand-in for the device metrics library's MetricEventType: how repeated values of one event add up.
package com.amazon.client.metrics;

public enum MetricEventType {
    AGGREGATING,
    AVERAGING
}
