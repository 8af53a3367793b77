/*
 * Measures a session's wall-clock time and the part spent in list view, then writes total, list
 * and map time onto one metric event. Suspending stores the elapsed time, and resuming moves the
 * start time back by that amount, so now minus start stays correct across gaps. The list timer
 * works the same way. Construction starts the session, and endSession reads the current values.
 */
package com.amazon.geo.client.maps.metrics;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.client.maps.DebugUtils;

public class SessionTimer {

    private static final String LIST_TIME = "ListTime";
    private static final String MAP_TIME = "MapTime";
    private static final String TOTAL_TIME = "TotalTime";

    private boolean mInListView = false;
    private MetricEvent mMetricEvent;

    /**
     * Starts true so the constructor's setup happens before the session counts as running.
     */
    private boolean mSessionSuspended = true;
    private long mTotalDuration = 0;
    private long mStartTime;

    private Long mListStartTime = null;
    private long mListTimeDuration = 0;

    public SessionTimer(final boolean inListview, final ApplicationMetricEvent appEvent) {
        mInListView = inListview;
        mMetricEvent = appEvent.unwrapAs(MetricEvent.class);
        mStartTime = System.currentTimeMillis();
        if (mInListView) {
            startListTimer();
        }
        mSessionSuspended = false;
    }

    public long getSessionDurationInMillis() {
        // Example: start at 1000 and suspend at 5000, giving 4000. Resume at 9000 moves the start
        // to 5000, so at 10000 this returns 5000, which leaves out the suspended gap.
        return !mSessionSuspended ? System.currentTimeMillis() - mStartTime : mTotalDuration;
    }
    /*
     * is in list view currently? then return the incrementally
     * updated value
     */
    public long getListDurationInMillis() {
        return mInListView && !mSessionSuspended ? System.currentTimeMillis() - mListStartTime : mListTimeDuration;
    }

    /**
     * Stops the exisiting list timer.
     */
    private void pauseListTimer() {
        mListTimeDuration = System.currentTimeMillis()
                - (mListStartTime == null ? 0 : mListStartTime);
    }

    /**
     * Start the list timer from the last resumed (mListTimeDuration) timer
     * value and record the start time.
     */
    private void startListTimer() {
        // Moving the start back by the stored duration continues the count: 3000 already stored
        // and a restart at 20000 give a start of 17000, so 21000 reads 4000.
        mListStartTime = System.currentTimeMillis() - mListTimeDuration;
    }

    public void resume() {
        // The guard makes a repeated resume a no-op, so it cannot move mStartTime twice.
        if (mSessionSuspended) {
            mStartTime = System.currentTimeMillis() - mTotalDuration;
            if (mInListView) {
                startListTimer();
            }
            mSessionSuspended = false;
        }
    }

    public void suspend() {
        // A repeated suspend is ignored, so the stored duration is not overwritten with a later
        // time.
        if (!mSessionSuspended) {
            mTotalDuration = System.currentTimeMillis() - mStartTime;
            if (mInListView) {
                pauseListTimer();
            }
            mSessionSuspended = true;
        }
    }


    public void timeListView() {
        if (!mInListView) {
            mInListView = true;
            startListTimer();
        }
    }

    public void timeMapView() {
        if (mInListView) {
            mInListView = false;
            // While suspended, suspend has already stored the list duration, and pausing again
            // would add the suspended gap to it.
            if (!mSessionSuspended) {
                pauseListTimer();
            }
        }
    }

    public void endSession() {
        long totalSessionTime = getSessionDurationInMillis();
        long timeInList = getListDurationInMillis();
        mMetricEvent.addCounter(DebugUtils.appendIfDebug(TOTAL_TIME), totalSessionTime);
        mMetricEvent.addCounter(DebugUtils.appendIfDebug(LIST_TIME), timeInList);
        // Map time is derived, not measured: 60000 total and 15000 in the list give 45000.
        mMetricEvent.addCounter(DebugUtils.appendIfDebug(MAP_TIME), totalSessionTime - timeInList);
    }
}
