// Stand-in for the device metrics library's MetricEvent: one named event (program/source) holding
// counters, timers and strings until a MetricsFactory records it.
package com.amazon.client.metrics;

import java.util.List;

public interface MetricEvent {
    String getSource();

    void addCounter(String name, double value);

    void incrementCounter(String name, double value);

    void addTimer(String name, double milliseconds);

    void startTimer(String name);

    void stopTimer(String name);

    void removeTimer(String name);

    void addString(String name, String value);

    List<DataPoint> getAsDataPoints();
}
