// Stand-in for the platform's TRAPZ trace logger: numbers trace names and, when log output is
// enabled, writes each trace event (l = low, h = high priority) to the Android log.
package com.amazon.android.trapz;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TLogger {
    private final String mCategory;
    private final Map<String, Integer> mTraceIds = new HashMap<String, Integer>();
    private boolean mLog;

    TLogger(String category) {
        mCategory = category;
    }

    public TLogger enableLog(boolean enable) {
        mLog = enable;
        return this;
    }

    public TLogger enableTrapz(boolean enable) {
        return this;
    }

    public synchronized int getTraceId(String traceName) {
        Integer id = mTraceIds.get(traceName);
        if (id == null) {
            id = mTraceIds.size() + 1;
            mTraceIds.put(traceName, id);
        }
        return id;
    }

    public void l(int traceId, int event, int arg1, int arg2, int arg3) {
        trace("l", traceId, event, arg1, arg2, arg3);
    }

    public void h(int traceId, int event, int arg1, int arg2, int arg3) {
        trace("h", traceId, event, arg1, arg2, arg3);
    }

    private void trace(String level, int traceId, int event, int arg1, int arg2, int arg3) {
        if (mLog) {
            Log.d(mCategory, level + " trace=" + traceId + " event=" + event + " " + arg1 + " " + arg2
                    + " " + arg3);
        }
    }
}
