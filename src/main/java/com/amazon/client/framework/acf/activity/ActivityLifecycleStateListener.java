package com.amazon.client.framework.acf.activity;

/**
 * Interface to be implemented by a client interested in state transitions on an activity.
 */
public interface ActivityLifecycleStateListener {
    /**
     * Given the old and current states, handle the transition.
     */
    void onActivityLifecycleStateChange(ActivityComponent component,
                                        ActivityLifecycleManager.ActivityComponentLifecycleState oldState,
                                        ActivityLifecycleManager.ActivityComponentLifecycleState newState);
}
