package com.amazon.client.framework.acf.activity;

import android.content.Context;

import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;

/**
 * Provides access to data and services provided by the activity. The Activity written by a client
 * should provide an ActivityComponent which shares the same lifecycle as that activity.
 *
 * After moving into the initialized state, the component
 * should register itself with an appropriate service registry.
 *
 * It is best practice to make sure that the following components are registered:
 *
 * <ul>
 * <li>{@link ActivityComponent}, the parent of all activity component.</li>
 * <li>The activity this component belongs to.</li>
 * </ul>
 *
 */
@RegisteredComponent("comp.activity.acf.ActivityComponent")
@ThreadRestricted("UI")
public interface ActivityComponent {

    /**
     *
     * @return The context of the activity this component should bind with
     */
    @ThreadSafe
    Context getActivityContext();
}
