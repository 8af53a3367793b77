package com.amazon.client.framework.acf.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.amazon.client.framework.acf.ServiceRegistry;
import com.amazon.client.framework.acf.ServiceRegistryUtil;

/**
 * Extended activity support for IoC via injection of methods for propagating lifecycle events to
 * scoped components.
 *
 * Derived activities cannot override activity delegation methods propagating to components.
 *
 * Override "onLocal" versions instead; these are called alongside the propagation of activity
 * lifecycle events to components.
 */
public abstract class ComponentisedActivity extends Activity {

    /**
     * Each lifecycle callback logs its start and end at DEBUG, tagged with identityHashCode to
     * tell instances apart.
     */
    protected static final String TAG = ComponentisedActivity.class.getSimpleName();

    /**
     * Provides access to component registry when requested by name.
     * Note: This first attempts to load services registered with the activity component manager.
     */
    @Override
    public Object getSystemService(String name) {
        // Attempt to load from ACF services using registry name resolution.
        Object service = mActivityComponentManager != null
            ? mActivityComponentManager.getService(name) : null;

        // Attempt to load from base activity if not overridden.
        if (service == null) {
            // Also reached while the manager field is still null, as when this is called during
            // base-class construction before the field is assigned.
            service = super.getSystemService(name);
        }

        // Fall back to the application context.
        return service == null ? getApplicationContext().getSystemService(name) : service;
    }

    // Manages the components registered at the activity level.
    private final ActivityComponentManager mActivityComponentManager;

    /**
     * Default constructor using a DefaultActivityComponentHandlerFactory.
     */
    public ComponentisedActivity(String name) {
        // Handlers created by this factory are named "handler:" followed by the activity name.
        this(name, new DefaultActivityComponentHandlerFactory(name));
    }

    /**
     * Supports extended constructor with custom handler initialization; can be used to
     * directly customize its associated ActivityComponentHandlerFactory instance.
     */
    public ComponentisedActivity(String name, ActivityComponentHandlerFactory handlerFactory) {
        // Manages communication of activity commands to delegates.
        mActivityComponentManager = new ActivityComponentManager(name, this, handlerFactory);
        ServiceRegistryUtil.register(mActivityComponentManager, ServiceRegistry.class,
            mActivityComponentManager);
    }

    // Whether device-scoped components were already created.
    private boolean mDeviceComponentsCreated;

    /**
     * Creates the device components through onLocalCreateDeviceComponents, once until the
     * activity is destroyed.
     */
    protected final void createDeviceComponents(Bundle savedInstanceState) {
        // Create the components the first time in response to the first create message.
        if (!mDeviceComponentsCreated) {
            // The flag is set only after the call returns, so if creation throws, the next create
            // tries again.
            onLocalCreateDeviceComponents(mActivityComponentManager, savedInstanceState);
            mDeviceComponentsCreated = true;
        }
    }

    /**
     * Container for all components registered at the activity level.
     */
    protected final ActivityComponentManager getManager() {
        return mActivityComponentManager;
    }

    /**
     * Provides the activity component manager with a means to record metric events for activity
     * life cycle changes.
     *
     * @param recorder             instance with implementations to perform the recording
     * @param handlerAsInterceptor if true, uncaught exception handling is enabled as well
     */
    protected final void setMetricEventRecorder
        (ActivityComponentManager.MetricEventRecorder recorder, boolean handlerAsInterceptor) {
        mActivityComponentManager.setMetricEventRecorder(recorder, handlerAsInterceptor);
    }

    /**
     * Allows clients to handle their own memory trimming.
     * Note: Called before components are notified of the trim-memory callback.
     */
    protected void onLocalTrimMemory(int level) {
        // Sink.
    }

    /**
     * Runs after super.onAttachedToWindow and before the components.
     */
    protected void onLocalAttachedToWindow() {
        // Sink.
    }

    /**
     * Return true to consume the result; components and super.onActivityResult then never see it.
     */
    protected boolean onLocalActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    protected void onLocalConfigurationChanged(Configuration newConfig) {
        //Sink.
    }

    protected void onLocalRestoreInstanceState(Bundle savedInstance) {
        // Sink.
    }

    protected void onLocalNewIntent(Intent intent) {
        // Sink.
    }

    protected void onLocalSaveInstanceState(Bundle outState) {
        // Sink.
    }

    /**
     * Return true to keep the components out of menu construction; super has already run by then.
     */
    protected boolean onLocalCreateContextMenu(ContextMenu menu, View v,
                                               ContextMenu.ContextMenuInfo menuInfo) {
        return false;
    }

    /**
     * Return true to consume the item; components and super are then skipped.
     */
    protected boolean onLocalContextItemSelected(MenuItem item) {
        return false;
    }

    protected void onLocalContextMenuClosed(Menu menu) {
        // Sink.
    }

    /**
     * Runs at most once between creation and onDestroy, after onLocalCreate and before the
     * components' onCreate.
     */
    protected void onLocalCreateDeviceComponents(ActivityComponentManager activityComponentManager,
                                                 Bundle icicle) {
        // Sink.
    }

    /**
     * Runs after super.onCreate while the state is ACLS_INITIALIZED, before device components
     * exist.
     */
    protected abstract void onLocalCreate(ActivityComponentManager activityComponentManager,
                                          Bundle icicle);

    protected void onLocalStart() {
        // Sink.
    }

    protected void onLocalPostCreate(Bundle savedInstanceState) {
        // Sink.
    }

    protected void onLocalResume() {
        // Sink.
    }

    protected void onLocalRestart() {
        // Sink.
    }

    protected void onLocalPause() {
        // Sink.
    }

    protected void onLocalStop() {
        // Sink.
    }

    protected void onLocalDestroy() {
        // Sink.
    }

    @Override
    public final void onTrimMemory(int level) {
        // The check avoids building the log string when DEBUG is off.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onTrimMemory_start level=" + level + " (@" + System.identityHashCode(this)
                + ")");
        }

        // Propagate local memory trimming events.
        super.onTrimMemory(level);
        // The local handler trims before the components.
        onLocalTrimMemory(level);

        // Delegate trimming to clients.
        mActivityComponentManager.onActivityTrimMemory(level);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onTrimMemory_end (@" + System.identityHashCode(this) + ")");
        }
    }

    @Override
    public final void onAttachedToWindow() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onAttachedToWindow_start (@" + System.identityHashCode(this) + ")");
        }

        // Before and after propagation messages.
        super.onAttachedToWindow();
        onLocalAttachedToWindow();

        // Delegate event to managed components.
        mActivityComponentManager.onActivityAttachedToWindow();

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onAttachedToWindow_end (@" + System.identityHashCode(this) + ")");
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConfigurationChanged_start (@" + System.identityHashCode(this) + ")");
        }

        // Before and after propagation messages.
        super.onConfigurationChanged(newConfig);
        onLocalConfigurationChanged(newConfig);

        // Delegate event to clients.
        mActivityComponentManager.onActivityConfigurationChanged(newConfig);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConfigurationChanged_end (@" + System.identityHashCode(this) + ")");
        }
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRestoreInstanceState_start (@" + System.identityHashCode(this) + ")");
        }

        // Before and after propagation messages.
        super.onRestoreInstanceState(savedInstanceState);
        onLocalRestoreInstanceState(savedInstanceState);

        // Distribute the saved instance state to components.
        mActivityComponentManager.onActivityRestoreInstanceState(savedInstanceState);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRestoreInstanceState_end (@" + System.identityHashCode(this) + ")");
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onActivityResult_start (@" + System.identityHashCode(this) + ")");
        }

        // Try delivery to locals onward to components only on detected accept failure.
        if (!onLocalActivityResult(requestCode, resultCode, intent)
            && !(mActivityComponentManager.onActivityResult(requestCode, resultCode, intent))) {
            // Neither the local handler nor the components consumed the result.
            super.onActivityResult(requestCode, resultCode, intent);
        }

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onActivityResult_end (@" + System.identityHashCode(this) + ")");
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onNewIntent_start (@" + System.identityHashCode(this) + ")");
        }

        // Before and after propagation messages.
        super.onNewIntent(intent);
        onLocalNewIntent(intent);

        // Delegate event to all components.
        mActivityComponentManager.onActivityNewIntent(intent);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onNewIntent_end (@" + System.identityHashCode(this) + ")");
        }
    }

    /**
     * Before and after propagation notifications for onSaveInstanceState.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onSaveInstanceState_start (@" + System.identityHashCode(this) + ")");
        }

        // Components save their state first, then the local handler.
        mActivityComponentManager.onActivitySaveInstanceState(outState);
        onLocalSaveInstanceState(outState);

        // Runs last, so components and the local handler write into outState before the base
        // activity. All of them share one Bundle key space.
        super.onSaveInstanceState(outState);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onSaveInstanceState_end (@" + System.identityHashCode(this) + ")");
        }
    }

    /**
     * Before and after propagation notifications for onCreateContextMenu.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo
        menuInfo) {
        // Propagation for construction.
        super.onCreateContextMenu(menu, v, menuInfo);

        // Prevent propagation to components if local member consumes event.
        if (!onLocalCreateContextMenu(menu, v, menuInfo)) {
            // Components see the menu only when the local handler did not consume it.
            mActivityComponentManager.onActivityCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * Before and after propagation notifications for onContextItemSelected.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // Short-circuits: the first handler to return true stops delivery to the rest.
        return onLocalContextItemSelected(item)
            || mActivityComponentManager.onActivityContextItemSelected(item)
            || super.onContextItemSelected(item);
    }

    /**
     * Before and after propagation notifications for onContextMenuClosed.
     */
    @Override
    public final void onContextMenuClosed(Menu menu) {
        // All three always run, in the order base, local, components.
        super.onContextMenuClosed(menu);
        onLocalContextMenuClosed(menu);
        mActivityComponentManager.onActivityContextMenuClosed(menu);
    }

    /**
     * Before and after propagation notifications for onCreate.
     */
    @Override
    public final void onCreate(Bundle icicle) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onCreate_start (@" + System.identityHashCode(this) + ")");
        }

        // Demarcate state transition: -> initialized.
        mActivityComponentManager
            .moveToActivityState(ActivityLifecycleManager
                .ActivityComponentLifecycleState.ACLS_INITIALIZED);

        // Invoke base-class versions covering all operations up to onLocalCreate.
        super.onCreate(icicle);
        onLocalCreate(mActivityComponentManager, icicle);

        // Device components exist before the components' onCreate runs, so those components can
        // rely on them.
        createDeviceComponents(icicle);

        // Initializes activity components.
        mActivityComponentManager.onActivityCreate(icicle);

        // Demarcate state transition: initialized -> created.
        mActivityComponentManager
            .moveToActivityState(ActivityLifecycleManager
                .ActivityComponentLifecycleState.ACLS_CREATED);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onCreate_end (@" + System.identityHashCode(this) + ")");
        }
    }

    /**
     * Before and after propagation notifications for onStart.
     */
    @Override
    protected final void onStart() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onStart_start (@" + System.identityHashCode(this) + ")");
        }

        super.onStart();
        onLocalStart();
        // Components start after the base activity and the local handler; ACLS_STARTED is set only
        // after all three.
        mActivityComponentManager.onActivityStart();

        // Demarcate state transition: -> started.
        mActivityComponentManager
            .moveToActivityState(ActivityLifecycleManager
                .ActivityComponentLifecycleState.ACLS_STARTED);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onStart_end (@" + System.identityHashCode(this) + ")");
        }
    }

    /**
     * Before and after propagation notifications for onPostCreate.
     */
    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPostCreate_start (@" + System.identityHashCode(this) + ")");
        }

        super.onPostCreate(savedInstanceState);
        onLocalPostCreate(savedInstanceState);
        mActivityComponentManager.onActivityPostCreate(savedInstanceState);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPostCreate_end (@" + System.identityHashCode(this) + ")");
        }
    }

    /**
     * Before and after propagation notifications for onResume.
     */
    @Override
    protected final void onResume() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onResume_start (@" + System.identityHashCode(this) + ")");
        }

        super.onResume();
        onLocalResume();
        mActivityComponentManager.onActivityResume();

        // Demarcate state transition: -> running.
        mActivityComponentManager
            .moveToActivityState(ActivityLifecycleManager
                .ActivityComponentLifecycleState.ACLS_RUNNING);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onResume_end (@" + System.identityHashCode(this) + ")");
        }
    }

    /**
     * Before and after propagation notifications for onRestart.
     */
    @Override
    protected final void onRestart() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRestart_start (@" + System.identityHashCode(this) + ")");
        }

        super.onRestart();
        onLocalRestart();
        // Android calls onStart next, which replaces ACLS_RESTARTING with ACLS_STARTED.
        mActivityComponentManager.onActivityRestart();

        // Demarcate state transition: stopped -> restarting.
        mActivityComponentManager
            .moveToActivityState(ActivityLifecycleManager
                .ActivityComponentLifecycleState.ACLS_RESTARTING);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRestart_end (@" + System.identityHashCode(this) + ")");
        }
    }

    /**
     * Before and after propagation notifications for onPause.
     */
    @Override
    protected final void onPause() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPause_start (@" + System.identityHashCode(this) + ")");
        }

        // Components are paused first, then the local handler and the base activity.
        mActivityComponentManager.onActivityPause();
        onLocalPause();
        super.onPause();

        // Demarcate state transition: running -> paused.
        mActivityComponentManager
            .moveToActivityState(ActivityLifecycleManager
                .ActivityComponentLifecycleState.ACLS_PAUSED);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPause_end (@" + System.identityHashCode(this) + ")");
        }
    }

    /**
     * Before and after propagation notifications for onStop.
     */
    @Override
    protected final void onStop() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onStop_start (@" + System.identityHashCode(this) + ")");
        }

        // Components are stopped first, then the local handler and the base activity.
        mActivityComponentManager.onActivityStop();
        onLocalStop();
        super.onStop();

        // Demarcate state transition: paused -> stopped.
        mActivityComponentManager
            .moveToActivityState(ActivityLifecycleManager
                .ActivityComponentLifecycleState.ACLS_STOPPED);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onStop_end (@" + System.identityHashCode(this) + ")");
        }
    }

    /**
     * Before and after propagation notifications for onDestroy.
     */
    @Override
    protected final void onDestroy() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onDestroy_start (@" + System.identityHashCode(this) + ")");
        }

        // Components are notified first, then the local handler.
        mActivityComponentManager.onActivityDestroy();
        // Runs after the components are notified but before manager.destroy(), so the components
        // are still registered here.
        onLocalDestroy();

        // Destroy all components and any registered implementations.
        mActivityComponentManager.destroy();
        // Cleared so that a later create builds the device components again.
        mDeviceComponentsCreated = false;
        // The base activity is destroyed only after every component has been torn down.
        super.onDestroy();

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onDestroy_end (@" + System.identityHashCode(this) + ")");
        }
    }
}
