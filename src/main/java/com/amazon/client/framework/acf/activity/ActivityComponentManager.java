package com.amazon.client.framework.acf.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.ComponentServiceRegistry;
import com.amazon.client.framework.acf.ServiceRegistry;
import com.amazon.client.framework.acf.ServiceRegistryUtil;
import com.amazon.client.framework.acf.ThreadSafeRegistrar;
import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages {@link ActivityResultListener}s, and {@link ActivityComponentLifecycle}{@link ActivityLifecycleStateListener}s.
 *
 */
public class ActivityComponentManager
        implements ActivityComponent, ActivityLifecycleManager, ActivityComponentLifecycle, ServiceRegistry {

    /**
     * Application-wide counter shared by every manager and wrapper caller. The first id handed out
     * is 255, the next 256, and so on. Ids are never reused within the process; past
     * Integer.MAX_VALUE the counter wraps to negative values.
     */
    private static final AtomicInteger sActivityRequestId = new AtomicInteger(255);

    /**
     * Produces a lightweight wrapper, not a manager: no registry, listeners or lifecycle state,
     * and its handler is created immediately instead of on INITIALIZED.
     */
    public static ActivityComponentActivityWrapper wrapActivity(Activity activity, String name) {
        return wrapActivity(activity, new DefaultActivityComponentHandlerFactory(name));
    }

    public static ActivityComponentActivityWrapper wrapActivity(Activity activity, ActivityComponentHandlerFactory handlerFactory) {
        return new ActivityComponentActivityWrapper(activity, handlerFactory);
    }

    /**
     * Handler for metric recording specific for the activity lifecycle
     */
    public static interface MetricEventRecorder {

        /**
         * Record
         *
         * @param component The component the event is originating from
         * @param currentLifecycleEvent The current lifecycle event
         * @param previousLifecycleState
         * @param currentLifecycleState
         * @return The new lifecycle event
         */
        ApplicationMetricEvent onRecordLifecycleStateChangeMetricEvent(ActivityComponentManager component, ApplicationMetricEvent currentLifecycleEvent, ActivityComponentLifecycleState previousLifecycleState, ActivityComponentLifecycleState currentLifecycleState);

        void onLifecycleStateChangeFailure(ActivityComponentManager component, ApplicationMetricEvent currentLifecycleEvent, ActivityComponentLifecycleState currentLifecycleState);

    }

    /**
     * Backing store for registerService and getService. destroy() clears it before the DESTROYED
     * transition.
     */
    private final ComponentServiceRegistry mComponentRegistry = new ComponentServiceRegistry(32);
    private final ActivityComponentHandlerFactory mHandlerFactory;

    // The current activity state. A volatile memory type is required since this is written from the UI thread, but
    // read from a generic worker.
    @ThreadRestricted("Read from any thread. Write only from UI")
    private volatile ActivityComponentLifecycleState mActivityLifecycleState;
    private final Activity mGenericActivity;
    @ThreadRestricted("UI")
    private final ThreadSafeRegistrar<ActivityResultListener> mActivityResultListeners;
    @ThreadRestricted("UI")
    private final UIRegistrar<ActivityComponentLifecycle> mActivityLifecycleListeners;
    @ThreadRestricted("UI")
    private final UIRegistrar<ActivityLifecycleStateListener> mActivityLifecycleStateListeners;
    @ThreadRestricted("UI")
    private ApplicationMetricEvent mLifecycleMetric = null;
    @ThreadRestricted("UI")
    private MetricEventRecorder mMetricRecorder;
    @ThreadRestricted("UI")
    private ActivityComponentHandler mHandler = null;

    /**
     * Create a new {@link ActivityComponentManager} for the given parent activity
     *
     * @param name The name to assign this manager
     * @param genericActivity The parent Activity associated with this component manager
     */
    @ThreadRestricted("UI")
    public ActivityComponentManager(String name, Activity genericActivity) {
        this(name, genericActivity, new DefaultActivityComponentHandlerFactory(name));
    }

    @ThreadRestricted("UI")
    public ActivityComponentManager(String name, Activity genericActivity, ActivityComponentHandlerFactory handlerFactory) {
        super();

        mHandlerFactory = handlerFactory;
        mActivityLifecycleState = ActivityComponentLifecycleState.ACLS_UNINITIALIZED;
        mGenericActivity = genericActivity;
        mActivityResultListeners = new ThreadSafeRegistrar<ActivityResultListener>();
        mActivityLifecycleListeners = new UIRegistrar<ActivityComponentLifecycle>();
        mActivityLifecycleStateListeners = new UIRegistrar<ActivityLifecycleStateListener>();

        // Registers itself under its own interfaces and the Activity under Activity.class, so
        // components can resolve either from this registry. The handler is registered later, in
        // onInitialize, because it does not exist yet.
        ServiceRegistryUtil.register(this, ServiceRegistry.class, this);
        ServiceRegistryUtil.register(this, ActivityComponent.class, this);
        ServiceRegistryUtil.register(this, ActivityLifecycleManager.class, this);
        ServiceRegistryUtil.register(this, Activity.class, mGenericActivity);

    }

    /**
     * Set the metric event recorder
     *
     * @param metricRecorder The metric recorder
     * @param installExceptionHandler True to instruct the component manager to install an {@link java.lang.Thread.UncaughtExceptionHandler}
     *                                which will in turn call onLifecycleStateChangeFailure with the current lifecycle metric
     */
    @ThreadRestricted("UI")
    public void setMetricEventRecorder(MetricEventRecorder metricRecorder, boolean installExceptionHandler) {
        mMetricRecorder = metricRecorder;

        // An exception handler is installed only when a recorder is given and installation is
        // asked for. Every other combination, including a null recorder, unlinks all handlers
        // linked to this manager; destroy() relies on this by passing null.
        if (metricRecorder != null && installExceptionHandler) {
            // The handler holds the manager through a WeakReference, so the installed handler
            // alone does not keep this manager or its activity reachable.
            ActivityComponentUncaughtExceptionHandler.install(new RecordMetricOnUncaughtExceptionHandler(new WeakReference<ActivityComponent>(this)));
        } else {
            ActivityComponentUncaughtExceptionHandler.unlinkAll(this);
        }
    }

    /**
     * Moves the ActivityComponent into the new lifecycle state updating all listeners.
     * {@link ActivityComponentLifecycleState#ACLS_DESTROYED} cannot be set directly through here, only by calling {@link #destroy()}. Additionally,
     * {@link ActivityComponentLifecycleState#ACLS_UNINITIALIZED} is illegal.
     *
     * @param newState  The lifecycle state to move into.
     * @return The new lifecycle state
     */
    @ThreadRestricted("UI")
    public final ActivityComponentLifecycleState moveToActivityState(final ActivityComponentLifecycleState newState) {
        // Only destroy() may reach DESTROYED, so the registry, recorder, listener and handler
        // teardown always goes with that state.
        if (newState == ActivityComponentLifecycleState.ACLS_DESTROYED) {
            throw new IllegalArgumentException("Do not move the state into DESTROYED. Instead call this class's destroy method");
        } else if (newState == ActivityComponentLifecycleState.ACLS_UNINITIALIZED) {
            throw new IllegalArgumentException("Cannot move into an uninitialized state");
        }
        return moveToActivityStateUnsafe(newState);
    }

    /**
     * Sets a new current activity lifecycle metric.
     *
     * @param metric The metric
     */
    @ThreadRestricted("UI")
    public void setCurrentActivityLifecycleMetric(ApplicationMetricEvent metric) {
        mLifecycleMetric = metric;
    }

    ///////////////////////////////////////////////////////////////////
    // Listener Registration. Methods must only be called from the UI thread
    ///////////////////////////////////////////////////////////////////

    /**
     * Register this activity component for lifecycle dispatch methods. This
     * mechanism allows a push-based model of sending these events to other components.
     *
     * @param listener The listener to add
     */
    @ThreadRestricted("UI")
    public void addActivityComponentLifecycle(ActivityComponentLifecycle listener) {
        mActivityLifecycleListeners.add(listener);
    }

    /**
     * @param listener The listener to remove
     * @see #addActivityComponentLifecycle(ActivityComponentLifecycle)
     */
    @ThreadRestricted("UI")
    public void removeActivityComponentLifecycle(ActivityComponentLifecycle listener) {
        mActivityLifecycleListeners.remove(listener);
    }

    /**
     * Destroy the component's enclosed refernces. After calling destroy, the component should not be reused.
     * <p/>
     * <ul>
     * <li>Unlink any auto-registerd {@link ActivityComponentUncaughtExceptionHandler}</li>
     * <li>Clear all {@link ActivityComponentManager} registered services</li>
     * <li>clear {@link #mActivityLifecycleListeners}</li>
     * <li>clear {@link #mActivityResultListeners}</li>
     * </ul>
     */
    @ThreadRestricted("UI")
    public final void destroy() {
        // Services are cleared before the DESTROYED transition, so state listeners notified during
        // it can no longer resolve services here. The recorder is removed only afterwards, so the
        // DESTROYED change is still recorded.
        mComponentRegistry.clearRegisteredServices();

        moveToActivityStateUnsafe(ActivityComponentLifecycleState.ACLS_DESTROYED);
        setMetricEventRecorder(null, false); // ensure unlink of any active exception handlers

        mActivityLifecycleListeners.clear();
        mActivityResultListeners.clear();

        // The handler exists only if the manager reached INITIALIZED; a manager destroyed before
        // that has none.
        if (mHandler != null) {
            mHandler.destroy();
        }
    }

    //
    // ActivityResultManager
    //

    /**
     * Add a listener to receive onActivityResults. This manager is passed along as the source.
     *
     * @param listener The listener to register
     */
    @Override
    public void addActivityResultListener(ActivityResultListener listener) {
        mActivityResultListeners.add(listener);
    }

    @Override
    public void removeActivityResultListener(ActivityResultListener listener) {
        mActivityResultListeners.remove(listener);
    }

    //
    // ActivityLifecycleManager
    //

    /**
     * Add a listener to receive lifecycle state events. This manager is passed along as the source.
     *
     * @param listener The listener to register
     */
    @Override
    public void addActivityLifecycleStateListener(ActivityLifecycleStateListener listener) {
        mActivityLifecycleStateListeners.add(listener);
    }

    public void removeActivityLifecycleStateListener(ActivityLifecycleStateListener listener) {
        mActivityLifecycleStateListeners.remove(listener);
    }

    @Override
    public ApplicationMetricEvent getCurrentActivityLifecycleMetric() {
        return mLifecycleMetric;
    }

    /**
     * Gets the current Activity lifecycle state. The value returned by this method may differ
     * from the {@link android.app.Activity}'s own view of its lifecycle state.
     *
     * @return The most current lifecycle state
     */
    @Override
    public ActivityComponentLifecycleState getCurrentActivityLifecycleState() {
        return mActivityLifecycleState;
    }

    //
    // ActivityComponent
    //

    /**
     * @return The context associated with the Activity
     */
    @Override
    public Activity getActivityContext() {
        return mGenericActivity;
    }

    /**
     * Get the next activity request. This request id will be unique amongst all
     * ActivityComponents since it is taken from an application-wide counter
     *
     * @return The next unqiue activity request id
     */
    @Override
    public int getNextActivityRequestId() {
        // Comes from the application-wide counter, so two managers never hand out the same request
        // id.
        return getNextActivityRequestIdForApplication();
    }

    ///////////////////////////////////////////////////////////////////
    // External generation of lifecycle events
    ///////////////////////////////////////////////////////////////////


    /**
     * Activity lifecycle event called by the enclosing {@link android.app.Activity}'s {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}.
     *
     * @param requestCode The action's request code
     * @param resultCode  The result of the action
     * @param data        The data associated with the action
     * @return Whether or not the message was handled
     */
    public final boolean onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Listeners are tried in registration order, and the first to return true stops the loop;
        // later listeners never see that result. With no listeners the result is false.
        boolean handled = false;
        for (ActivityResultListener listener : mActivityResultListeners) {
            if (listener.onActivityResult(this, requestCode, resultCode, data)) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    /**
     * Activity lifecycle event called by the enclosing {@link android.app.Activity}'s {@link android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)}.
     *
     * @param menu     The context menu that is being built
     * @param v        The view for which the context menu is being built
     * @param menuInfo Extra information about the item for which the context menu should be shown.
     *                 This information will vary depending on the class of v
     * @return Whether or not the execution was handled;
     */
    public final boolean onActivityCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        boolean handled = false;
        // Context menu callbacks share the result listener list; only entries that also implement
        // ActivityComponentContextMenuListener take part, others are skipped.
        for (ActivityResultListener listener : mActivityResultListeners) {
            if (!(listener instanceof ActivityComponentContextMenuListener)) {
                continue;
            }
            ActivityComponentContextMenuListener contextMenuListener = (ActivityComponentContextMenuListener) listener;
            if (contextMenuListener.onActivityCreateContextMenu(this, menu, v, menuInfo)) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    /**
     * Activity lifecycle event called by the enclosing {@link android.app.Activity}'s {@link android.app.Activity#onContextItemSelected(android.view.MenuItem)}.
     *
     * @param item The item selected
     * @return Whether or not the execution was handled;
     */
    public final boolean onActivityContextItemSelected(MenuItem item) {
        // Same first-true-wins rule as onActivityResult, over context menu listeners only.
        boolean result = false;
        for (ActivityResultListener listener : mActivityResultListeners) {
            if (!(listener instanceof ActivityComponentContextMenuListener)) {
                continue;
            }
            ActivityComponentContextMenuListener contextListener = (ActivityComponentContextMenuListener) listener;
            if (contextListener.onActivityContextItemSelected(this, item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Activity lifecycle event called by the enclosing {@link android.app.Activity}'s {@link Activity#onContextMenuClosed(android.view.Menu)}.
     *
     * @param menu The context menu that is being closed
     */
    public final void onActivityContextMenuClosed(Menu menu) {
        // Unlike create and select, close is delivered to every context menu listener; there is no
        // handled result to stop on.
        for (ActivityResultListener listener : mActivityResultListeners) {
            if (!(listener instanceof ActivityComponentContextMenuListener)) {
                continue;
            }
            ActivityComponentContextMenuListener contextListener = (ActivityComponentContextMenuListener) listener;
            contextListener.onActivityContextMenuClosed(this, menu);
        }
    }

    ///////////////////////////////////////////////////////////////////
    // ActivityLifecycle listener
    ///////////////////////////////////////////////////////////////////

    /**
     * From: {@link ActivityComponentLifecycle#onActivityCreate(Bundle)}
     */
    @Override
    public final void onActivityCreate(Bundle savedInstanceState) {
        // Setup callbacks (create, start, resume and the others above pause) iterate the listeners
        // with for-each in registration order.
        for (ActivityComponentLifecycle lifecycler : mActivityLifecycleListeners) {
            lifecycler.onActivityCreate(savedInstanceState);
        }
    }

    /**
     * From: {@link ActivityComponentLifecycle#onActivityRestoreInstanceState(Bundle)}
     */
    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        for (ActivityComponentLifecycle lifecycler : mActivityLifecycleListeners) {
            lifecycler.onActivityRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * From: {@link ActivityComponentLifecycle#onActivityStart()}
     */
    @Override
    public final void onActivityStart() {
        for (ActivityComponentLifecycle lifecycler : mActivityLifecycleListeners) {
            lifecycler.onActivityStart();
        }
    }

    /**
     * From: {@link ActivityComponentLifecycle#onActivityPostCreate(Bundle)}
     */
    @Override
    public final void onActivityPostCreate(Bundle savedInstanceState) {
        for (ActivityComponentLifecycle lifecycler : mActivityLifecycleListeners) {
            lifecycler.onActivityPostCreate(savedInstanceState);
        }
    }


    /**
     * From: {@link ActivityComponentLifecycle#onActivityNewIntent(android.content.Intent)}
     */
    @Override
    public final void onActivityNewIntent(Intent newIntent) {
        for (ActivityComponentLifecycle lifecycler : mActivityLifecycleListeners) {
            lifecycler.onActivityNewIntent(newIntent);
        }
    }

    /**
     * From: {@link ActivityComponentLifecycle#onActivityResume()}
     */
    @Override
    public final void onActivityResume() {
        for (ActivityComponentLifecycle lifecycler : mActivityLifecycleListeners) {
            lifecycler.onActivityResume();
        }
    }

    /**
     * Forwards restart to every lifecycle listener in registration order.
     */
    @Override
    public final void onActivityRestart() {
        for (ActivityComponentLifecycle lifecycler : mActivityLifecycleListeners) {
            lifecycler.onActivityRestart();
        }
    }

    /**
     * From: {@link ActivityComponentLifecycle#onActivityConfigurationChanged(android.content.res.Configuration)}
     */
    @Override
    public final void onActivityConfigurationChanged(Configuration newConfig) {
        for (ActivityComponentLifecycle lifecycler : mActivityLifecycleListeners) {
            lifecycler.onActivityConfigurationChanged(newConfig);
        }
    }

    /**
     * From: {@link ActivityComponentLifecycle#onActivityTrimMemory(int)}
     */
    @Override
    public final void onActivityTrimMemory(int level) {
        for (ActivityComponentLifecycle lifecycler : mActivityLifecycleListeners) {
            lifecycler.onActivityTrimMemory(level);
        }
    }

    /**
     * From: {@link ActivityComponentLifecycle#onActivityAttachedToWindow()}
     */
    @Override
    public final void onActivityAttachedToWindow() {
        for (ActivityComponentLifecycle lifecycler : mActivityLifecycleListeners) {
            lifecycler.onActivityAttachedToWindow();
        }
    }

    /**
     * From: {@link ActivityComponentLifecycle#onActivityPause()}
     */
    @Override
    public final void onActivityPause() {
        // Teardown callbacks (pause, stop, save, destroy) iterate through rback() rather than the
        // for-each order used by the setup callbacks; keep new callbacks consistent with their
        // group.
        Iterator<ActivityComponentLifecycle> lifecyclers = mActivityLifecycleListeners.rback();
        while (lifecyclers.hasNext()) {
            lifecyclers.next().onActivityPause();
        }
    }

    /**
     * From: {@link ActivityComponentLifecycle#onActivityStop()}
     */
    @Override
    public final void onActivityStop() {
        Iterator<ActivityComponentLifecycle> lifecyclers = mActivityLifecycleListeners.rback();
        while (lifecyclers.hasNext()) {
            lifecyclers.next().onActivityStop();
        }
    }

    /**
     * From: {@link ActivityComponentLifecycle#onActivitySaveInstanceState(android.os.Bundle)}
     */
    @Override
    public final void onActivitySaveInstanceState(Bundle outState) {
        Iterator<ActivityComponentLifecycle> lifecyclers = mActivityLifecycleListeners.rback();
        while (lifecyclers.hasNext()) {
            lifecyclers.next().onActivitySaveInstanceState(outState);
        }
    }

    /**
     * From: {@link ActivityComponentLifecycle#onActivityDestroy()}
     */
    @Override
    public final void onActivityDestroy() {
        Iterator<ActivityComponentLifecycle> lifecyclers = mActivityLifecycleListeners.rback();
        while (lifecyclers.hasNext()) {
            lifecyclers.next().onActivityDestroy();
        }
        // Exception handlers linked to this manager are unlinked once every listener has seen the
        // destroy, whether or not destroy() is called later.
        ActivityComponentUncaughtExceptionHandler.unlinkAll(this);
    }

    /**
     * Gets the next unqiue activity request id. This request offers as an offset to prevent
     * collision with other {@link android.app.Activity} id spaces and {@link ActivityComponent} internal id sets
     *
     * @return The next unqiue activity request id
     */
    static int getNextActivityRequestIdForApplication() {
        return sActivityRequestId.getAndIncrement();
    }

    ///////////////////////////////////////////////////////////////////
    // Private utility methods
    ///////////////////////////////////////////////////////////////////

    @ThreadRestricted("UI")
    private final ActivityComponentLifecycleState moveToActivityStateUnsafe(final ActivityComponentLifecycleState newState) {
        // Moving to the current state does nothing: no initialization, metric or listener call,
        // though newState is still returned.
        final ActivityComponentLifecycleState oldState = mActivityLifecycleState;
        if (newState != oldState) {
            // The state is written before any callback, so onInitialize, the recorder and
            // listeners all read the new state from getCurrentActivityLifecycleState.
            mActivityLifecycleState = newState;
            if (newState == ActivityComponentLifecycleState.ACLS_INITIALIZED) {
                // Reaching INITIALIZED a second time throws from onInitialize, since the first
                // handler is still set.
                onInitialize();
            }

            // The event the recorder returns replaces the current metric, and that metric is what
            // the uncaught exception handler reports if something later fails.
            final MetricEventRecorder recorder = mMetricRecorder;
            if (recorder != null) {
                mLifecycleMetric = recorder.onRecordLifecycleStateChangeMetricEvent(this, mLifecycleMetric, oldState, newState);
            }

            // Listeners are told RESTARTED for a RESTARTING to STARTED move, while the stored
            // state and the recorder still get STARTED.
            ActivityComponentLifecycleState newStateAdjusted = adjustActivityState(newState, oldState);

            for (ActivityLifecycleStateListener listener : mActivityLifecycleStateListeners) {
                listener.onActivityLifecycleStateChange(this, oldState, newStateAdjusted);
            }
        }

        return newState;
    }

    /**
     * Only the pair old RESTARTING, new STARTED is mapped, to RESTARTED; every other new state
     * passes through unchanged.
     */
    @ThreadRestricted("UI")
    private static ActivityComponentLifecycleState adjustActivityState(final ActivityComponentLifecycleState newState, final ActivityComponentLifecycleState oldState) {
        return ((ActivityComponentLifecycleState.ACLS_STARTED == newState && ActivityComponentLifecycleState.ACLS_RESTARTING == oldState) ? ActivityComponentLifecycleState.ACLS_RESTARTED : newState);
    }

    @ThreadRestricted("UI")
    private void onInitialize() {
        // A second handler would replace the first without destroying it, leaving its pending
        // messages and callbacks alive.
        if (mHandler != null) {
            throw new IllegalStateException("mHandler was not null when initializing the component manager.");
        }

        mHandler = mHandlerFactory.createHandler(mGenericActivity);
        // The handler can be resolved from this registry only after the manager has reached
        // INITIALIZED.
        ServiceRegistryUtil.register(this, ActivityComponentHandler.class, mHandler);
    }

    @Override
    public Object registerService(String name, Object service) {
        return mComponentRegistry.registerService(name, service);
    }

    @Override
    public Object getService(String name) {
        return mComponentRegistry.getService(name);
    }

    private static class RecordMetricOnUncaughtExceptionHandler extends ActivityComponentUncaughtExceptionHandler {

        RecordMetricOnUncaughtExceptionHandler(WeakReference<ActivityComponent> component) {
            super(component);
        }

        @Override
        public void onHandleUncaughtException(ActivityComponent component, Thread t, Throwable e) {
            // The weak reference can yield any ActivityComponent; only a manager has a recorder
            // and a metric to report.
            if (component instanceof ActivityComponentManager) {
                final ActivityComponentManager manager = (ActivityComponentManager) component;
                // Nothing is reported unless both a recorder and a current metric are set, so a
                // failure before the first recorded transition goes unreported.
                if (manager.mMetricRecorder != null && manager.mLifecycleMetric != null) {
                    manager.mMetricRecorder.onLifecycleStateChangeFailure(manager, manager.mLifecycleMetric, manager.mActivityLifecycleState);
                }
            }
        }
    }
}
