// Stand-in for the device metrics library's DataPoint: one named value of a metric event.
package com.amazon.client.metrics;

public class DataPoint {
    private final String mName;
    private final String mValue;

    public DataPoint(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
