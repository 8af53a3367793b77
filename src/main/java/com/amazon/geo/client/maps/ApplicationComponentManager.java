/*
 * Keeps the application's service registry and guards every read and write with one lock.
 * Application components registered directly have their component callbacks and any activity
 * lifecycle callbacks registered with the Application, and a replaced component has its callbacks
 * unregistered first. A factory entry stays in the registry until the first getService for its
 * identifier. That call creates the real component, swaps it into the same slot, and only then
 * registers its callbacks. onCreate sets the debug flag, picks the resources implementation, and
 * registers version info and resources through this registry.
 */
package com.amazon.geo.client.maps;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.ApplicationComponentFactory;
import com.amazon.client.framework.acf.ComponentServiceRegistry;
import com.amazon.client.framework.acf.ServiceRegistry;
import com.amazon.client.framework.acf.ServiceRegistryUtil;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.ConcurrentModificationException;

/**
 * Manages ApplicationComponents for this instance in the application.  Registered components can be
 * replaced with other implementations.  Components which extend ApplicationComponentFactory are
 * instantiated only when they are first requested.
 */
public class ApplicationComponentManager implements ServiceRegistry {
    private static final String TAG = MapsLog.getTag(ApplicationComponentManager.class);

    private final Application mApplication;

    /**
     * This single lock for the registry is held across factory creation, so two threads asking for
     * the same identifier cannot both create a component.
     */
    private final Object mAppComponentsGuard;

    @GuardedBy("mAppComponentsGuard")
    private final ComponentServiceRegistry mAppComponents;

    /**
     * Written in onCreate and read from any thread; null until onCreate has run.
     */
    private volatile MapsResources mMapsResources;

    private volatile MapsVersionInfo mVersionInfo;

    /**
     * True only when debug is allowed and the debug library initialized; false before onCreate
     * runs.
     */
    private boolean mIsDebug;

    /**
     * Creates a new instance of ApplicationComponentManager.
     *
     * @param application  the {@link Application} containing the {@link ApplicationComponent}s
     */
    public ApplicationComponentManager(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("null application object passed into method.");
        }
        mAppComponentsGuard = new Object();
        mApplication = application;
        mAppComponents = new ComponentServiceRegistry(40);
    }

    private boolean initDebugLibrary(Context context) {
        // The return value reports only whether the library is available, not the combined flag,
        // so onCreate can take debug resources even when mIsDebug is false.
        final boolean debugLibraryAvailable = DebugUtils.initDebugLibrary(context);

        final boolean isDebugAllowed = DebugUtils.isDebug();

        if (isDebugAllowed && debugLibraryAvailable) {
            mIsDebug = true;
        } else {
            mIsDebug = false;
        }

        return debugLibraryAvailable;
    }

    public MapsResources getMapsResources() {
        return mMapsResources;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    @Override
    public Object registerService(String identifier, Object component) {
        // ApplicationComponents go through injection so their callbacks are swapped. Anything else
        // is stored as-is under the lock with no callback handling. The previous value is returned
        // in either case.
        if (component instanceof ApplicationComponent) {
            return injectApplicationComponent(identifier, (ApplicationComponent) component);
        } else {
            synchronized (mAppComponentsGuard) {
                return mAppComponents.registerService(identifier, component);
            }
        }
    }

    @Override
    public Object getService(String identifier) {
        synchronized (mAppComponentsGuard) {
            Object component = mAppComponents.getService(identifier);

            // A factory found here has not been resolved since it was registered. It is resolved
            // once per registration, because the real component replaces it in the same slot.
            if (component instanceof ApplicationComponentFactory) {
                ApplicationComponent realComponent =
                        ((ApplicationComponentFactory) component).create(mApplication.getApplicationContext());

                // Throwing before the registry is touched leaves the factory in place, so a later
                // call tries creation again.
                if (realComponent == null) {
                    throw new IllegalStateException(String.format(
                            "null ApplicationComponent returned from ApplicationComponentFactory of type %s",
                            component.getClass().getName()));
                }

                // registerService returns the previous entry. With the lock held that must be this
                // same factory, and anything else means the registry changed around the lock.
                if (component != mAppComponents.registerService(identifier, realComponent)) {
                    throw new ConcurrentModificationException(
                            "mAppComponents was modified while we had the mAppComponentsGuard.");
                }

                // Callbacks are registered only now, because none were registered for the factory
                // when it was injected.
                checkAndRegisterCallbacks(realComponent, identifier);

                component = realComponent;
            }

            return component;
        }
    }

    /**
     * Inject an ApplicationComponent into the component collection, replacing any existing component in that location.
     * Callers should be aware of the consequence of replacing a component mid-flight.
     *
     * @param identifier the identifier of the component to register
     * @param component  the component to register
     * @return the component previously registered under the identifier, or null
     */
    private ApplicationComponent injectApplicationComponent(String identifier, ApplicationComponent component) {
        synchronized (mAppComponentsGuard) {
            // The old component's callbacks are removed before the new component's are added, so
            // the two never receive events together.
            ApplicationComponent oldComponent =
                    (ApplicationComponent) mAppComponents.registerService(identifier, component);
            if (oldComponent != null) {
                mApplication.unregisterComponentCallbacks(oldComponent);
                // A factory never had activity lifecycle callbacks registered, so only a real
                // component's are removed; component callbacks are unregistered in both cases.
                if (!(oldComponent instanceof ApplicationComponentFactory)) {
                    final Application.ActivityLifecycleCallbacks oldCallbacks =
                            oldComponent.getActivityLifecycleCallbacks();

                    if (oldCallbacks != null) {
                        mApplication.unregisterActivityLifecycleCallbacks(oldCallbacks);
                    }
                }
            }

            checkAndRegisterCallbacks(component, identifier);
            MapsLog.debug(TAG, String.format(
                    "ApplicationComponent \"%s\" is available in this application from the ApplicationComponentManager",
                    identifier));

            return oldComponent;
        }
    }

    /**
     * getMapsResources returns null until this has run.
     */
    public void onCreate(MapsResources parentResources) {
        Context applicationContext = mApplication.getApplicationContext();

        final boolean initDebugLib = initDebugLibrary(applicationContext);

        mVersionInfo = new MapsVersionInfo(mApplication);
        ServiceRegistryUtil.register(this, VersionInfo.class, mVersionInfo);

        final MapsResources debugMapsResources;

        // Debug resources are tried only when the debug library initialized. If none are produced,
        // caching resources wrapping the parent are used instead.
        if (initDebugLib) {
            debugMapsResources = DebugUtils.getDebugLibrary(applicationContext).
                    createMapsResources(mApplication, parentResources);
        } else {
            debugMapsResources = null;
        }

        if (debugMapsResources != null) {
            mMapsResources = debugMapsResources;
        } else {
            mMapsResources = new CachingMapsResources(parentResources);
        }
        ServiceRegistryUtil.register(this, MapsResources.class, mMapsResources);
        mVersionInfo.logVersion(Log.INFO);
    }

    private void checkAndRegisterCallbacks(ApplicationComponent component, String identifier) {
        // A factory is a placeholder with no instance to call back, so its callbacks wait until
        // getService creates the real component.
        if (!(component instanceof ApplicationComponentFactory)) {
            Application.ActivityLifecycleCallbacks callbacks = component.getActivityLifecycleCallbacks();
            if (callbacks != null) {
                MapsLog.debug(TAG, String.format(
                        "ApplicationComponent \"%s\" had activity lifecycle callbacks. " +
                                "Registering them with the application.",
                        identifier));
                mApplication.registerActivityLifecycleCallbacks(callbacks);
            }
            // Component callbacks are registered for every real component, whether or not it has
            // activity lifecycle callbacks.
            mApplication.registerComponentCallbacks(component);
        } else {
            MapsLog.debug(TAG, String.format(
                    "ApplicationComponent \"%s\" is using an ApplicationComponentFactory. There is no instance " +
                            "to receive callbacks until the actual component has been first requested.",
                    identifier));
        }
    }
}
