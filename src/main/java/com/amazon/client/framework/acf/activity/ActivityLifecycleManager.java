package com.amazon.client.framework.acf.activity;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadSafe;

/**
 * Manages the lifecycle of components with the hosting activity.
 */
@RegisteredComponent("comp.activity.acf.ActivityLifecycleManager")
public interface ActivityLifecycleManager extends ActivityComponent {
    /**
     * The lower bound on non-conflicting `custom` activity request ids.
     */
    int MINIMUM_CUSTOM_ACTIVITY_REQUEST_ID = 0xFF;

    /**
     * Describes the activity's mapped component lifecycle state from its own lifecycle.
     */
    enum ActivityComponentLifecycleState {
        /**
         * ComponentisedActivity itself never moves to this state.
         */
        ACLS_DETACHED,

        ACLS_UNINITIALIZED,

        /**
         * Set before super.onCreate, so the base activity and onLocalCreate run while this state
         * is current.
         */
        ACLS_INITIALIZED,   /// <== Set at the start of onCreate.

        ACLS_CREATED,       /// <== Set at the end of onCreate.
        /**
         * Also set after a restart, because onStart follows onRestart.
         */
        ACLS_STARTED,       /// <== Set at the end of onStart.
        /**
         * ComponentisedActivity itself never moves to this state.
         */
        ACLS_RESTARTED,

        /**
         * Components have already handled onResume when this state is set.
         */
        ACLS_RUNNING,       /// <== Set at the end of onResume.
        /**
         * Set after the components, the local handler and super.onPause have all run.
         */
        ACLS_PAUSED,        /// <== Set at the end of onPause.
        /**
         * Set after the components, the local handler and super.onStop have all run.
         */
        ACLS_STOPPED,       /// <== Set at the end of onStop.

        /**
         * Transient: the onStart that follows moves the state to ACLS_STARTED.
         */
        ACLS_RESTARTING,    /// <== Set at the end of onRestart.

        /**
         * ComponentisedActivity itself never moves to this state; onDestroy sets no state.
         */
        ACLS_DESTROYED,
    }

    /**
     * The recorder records metric events for when lifecycle state changes.
     */
    interface MetricEventRecorder {
        /**
         * Called by the activity lifecycle manager upon state transition.
         */
        ApplicationMetricEvent onRecordLifecycleStateChangeMetricEvent(
            ActivityComponentManager activityComponentManager,
            ApplicationMetricEvent arrivalEvent,
            ActivityComponentLifecycleState oldState,
            ActivityComponentLifecycleState newState);

        /**
         * Called by the activity lifecycle manager if related state change fails.
         */
        void onLifecycleStateChangeFailure(
            ActivityComponentManager activityComponentManager,
            ApplicationMetricEvent arrivalEvent,
            ActivityComponentLifecycleState state);
    }

    /**
     * Gets the metric associated with the current activity lifecycle state.
     */
    ApplicationMetricEvent getCurrentActivityLifecycleMetric();

    /**
     * Registers an activity lifecycle state listener.
     */
    void addActivityLifecycleStateListener(ActivityLifecycleStateListener listener);

    /**
     * Removes an activity lifecycle state listener.
     */
    void removeActivityLifecycleStateListener(ActivityLifecycleStateListener listener);

    /**
     * Can be called safely from non-UI threads to query the life-cycle state.
     */
    @ThreadSafe
    ActivityComponentLifecycleState getCurrentActivityLifecycleState();

    /**
     * Returns the next request id to use with startActivityForResult.
     */
    @ThreadSafe
    int getNextActivityRequestId();

    /**
     * Registers the target activity result listener.
     */
    @ThreadSafe
    void addActivityResultListener(ActivityResultListener componentImpl);

    /**
     * Removes the target activity result listener.
     */
    @ThreadSafe
    void removeActivityResultListener(ActivityResultListener componentImpl);
}
