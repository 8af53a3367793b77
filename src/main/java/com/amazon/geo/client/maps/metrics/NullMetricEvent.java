/*
 * Implements MetricEvent with no storage. Every add, increment and timer call returns at once, and
 * the event reports an empty list of data points.
 */
package com.amazon.geo.client.maps.metrics;

import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;

import java.util.Collections;
import java.util.List;

/**
 * A MetricEvent that drops every value given to it, for code that needs an event but records
 * nothing.
 */
public class NullMetricEvent implements MetricEvent {
    private final String mSource;

    /**
     * Only the source is kept so that getSource still answers; the program and type are ignored.
     */
    public NullMetricEvent(String program, String source, MetricEventType type) {
        mSource = source;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    @Override
    public void addCounter(String name, double value) {
    }

    @Override
    public void incrementCounter(String name, double value) {
    }

    @Override
    public void addTimer(String name, double milliseconds) {
    }

    @Override
    public void startTimer(String name) {
    }

    @Override
    public void stopTimer(String name) {
    }

    @Override
    public void removeTimer(String name) {
    }

    @Override
    public void addString(String name, String value) {
    }

    @Override
    public List<DataPoint> getAsDataPoints() {
        // Collections.emptyList is immutable, so callers cannot add to the returned list.
        return Collections.emptyList();
    }
}
