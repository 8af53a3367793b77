package com.amazon.geo.client.maps.metrics;

import com.amazon.client.metrics.MetricEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * A Named Set of timers, that may be associated with a metricEvent that will
 * be recorded
 * 
 */
public class TimerSet {

    private final Set<TimerName> mTimers = new HashSet<TimerName>();
    private String mCurrentTimer;
    private MetricEvent mEvent;
    private boolean mPaused = false;

    public TimerSet(final TimerName... timerNames) {
        for (TimerName tName : timerNames) {
            mTimers.add(tName);
        }
    }

    /**
     * Sets the metricEvent for this set of timers
     * 
     * @param event
     */
    public void setEvent(final MetricEvent event) {
        mEvent = event;
    }


    /**
     * Starts a new timer if one is currently running, stops the current timer
     * 
     * @param timer
     */
    public void startTimer(final TimerName timer) {
        // Only names given to the constructor may start; any other throws, even when no event is
        // set.
        if (!mTimers.contains(timer)) {
            throw new RuntimeException("Attempting to start invalid timer: " + timer);
        }
        // With no event, the call is ignored and the current timer is unchanged.
        if (mEvent != null) {
            // Only one timer in the set runs at a time; starting another stops the previous one.
            if (mCurrentTimer != null) {
                mEvent.stopTimer(mCurrentTimer);
            }
            mCurrentTimer = timer.toString();
            mEvent.startTimer(mCurrentTimer);
            mPaused = false;
        }
    }

    public void stop() {
        if (mEvent != null && mCurrentTimer != null) {
            mEvent.stopTimer(mCurrentTimer);
            mCurrentTimer = null;
        }
    }

    public void pause() {
        if (mEvent != null && mCurrentTimer != null) {
            // Unlike stop(), mCurrentTimer is kept so resume() restarts the same timer.
            mEvent.stopTimer(mCurrentTimer);
            mPaused = true;
        }
    }

    public void resume() {
        // Resumes only a timer that pause() stopped.
        if (mEvent != null && mCurrentTimer != null && mPaused) {
            mEvent.startTimer(mCurrentTimer);
            mPaused = false;
        }
    }
}
