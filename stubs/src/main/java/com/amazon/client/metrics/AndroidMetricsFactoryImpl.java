// Stand-in for the device metrics service client: records each event by writing it to the log
// (tag "Metrics"), as there is no metrics service to upload to.
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

public class AndroidMetricsFactoryImpl extends NullMetricsFactory {
    private static final String TAG = "Metrics";
    private static AndroidMetricsFactoryImpl sInstance;

    public static synchronized MetricsFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    @Override
    public void record(MetricEvent event) {
        record(event, Priority.NORMAL);
    }

    @Override
    public void record(MetricEvent event, Priority priority) {
        Log.i(TAG, priority + " " + event);
    }
}
