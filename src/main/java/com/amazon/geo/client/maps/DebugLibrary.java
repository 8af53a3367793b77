/*
 * Gives the app optional debug features from a separately loaded debug module, reaching into it
 * only by reflection so nothing here links against the module's classes. The constructor tries
 * once to load the module into mDebugModule, and every other method checks that field, answering
 * null or false when the module is absent. Simple hooks go through getDebugAPIMethod, which finds
 * a public method on the module's DebugAPI class, and invokeDebugAPIMethod, which calls it
 * statically and swallows failures. The routing, search and feedback factories instead load a
 * named class from the module and call its constructor directly.
 */
package com.amazon.geo.client.maps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.module.Module;
import com.amazon.client.framework.module.ModuleLoadException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.service.FeedbackService;
import com.amazon.geo.client.maps.routing.RoutingCommandFactory;
import com.amazon.geo.client.maps.search.service.SearchService;
import com.amazon.geo.client.maps.search.service.ServiceInstantiationException;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.location.MapProjector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DebugLibrary {

    /**
     * Class name handed to the debug module's class loader when the routing command factory is
     * built.
     */
    private static final String DEBUG_COMMAND_FACTORY_PATH =
            "com/amazon/geo/client/maps/DebugRoutingCommandFactory";

    /**
     * Null when the module could not be loaded; it is assigned only in initDebugModule, which the
     * constructor runs.
     */
    private Module mDebugModule;

    public DebugLibrary(Context context) {
        // Loading happens eagerly here, so each method below only has to test getDebugModule()
        // instead of loading on demand.
        initDebugModule(context);
    }

    public MapsResources createMapsResources(Application app, MapsResources base) {
        final Method method = getDebugAPIMethod(
                "createMapsResources", Application.class, MapsResources.class);

        // Yields null if the module or the method is missing or the call throws, so callers must
        // cope with a null MapsResources.
        return invokeDebugAPIMethod(method, app, base);
    }

    public MapsResources getMapsResources(Application app) {
        final Method method = getDebugAPIMethod("getMapsResources", Application.class);
        return invokeDebugAPIMethod(method, app);
    }

    public ActivityComponentHandler newDebugActivityComponentHandler(String tag, Looper looper) {
        final Method method = getDebugAPIMethod("newDebugActivityComponentHandler", String.class, Looper.class);
        return invokeDebugAPIMethod(method, tag, looper);
    }

    public ApplicationComponent newDebugAppComponent(Application app) {
        final Method method = getDebugAPIMethod("newDebugAppComponent", Application.class);
        return invokeDebugAPIMethod(method, app);
    }

    /**
     * Needs no reflection: the flag comes from the activity's MapsResources, but it is read only
     * when the activity carries an ActivityComponent and the module loaded; a null activity or
     * either check failing leaves false.
     */
    public boolean isDebugHudEnabled(Activity activity) {
        boolean isDebugHudEnabled = false;

        if (activity != null) {
            final ActivityComponent activityComponent = Optional.from(activity, ActivityComponent.class);

            if (activityComponent != null && getDebugModule() != null) {
                MapsResources resources = Required.from(activity, MapsResources.class);
                isDebugHudEnabled = resources.getBoolean(R.string.debug_hud_enabled);
            }
        }

        return isDebugHudEnabled;
    }

    public boolean getDebugHudShowing(Context context) {
        final Method method = getDebugAPIMethod("getDebugHudShowing", Context.class);
        final Boolean shown = invokeDebugAPIMethod(method, context);
        // A missing module or a failed invocation gives null, which is reported as not showing.
        return shown == null ? false : shown;
    }

    public void showDebugHud(final Activity showForActivity, final boolean forceVisible) {
        final Method m = getDebugAPIMethod("showDebugHud", Activity.class, boolean.class);
        // Any failure is only logged inside invokeDebugAPIMethod; the caller gets no signal.
        invokeDebugAPIMethod(m, showForActivity, forceVisible);
    }

    /**
     * Returns the special routing command factory for debugging, if available.
     */
    public RoutingCommandFactory getDebugCommandFactory(MapsResources resources,
            RoutingCommandFactory delegateCommandFactory) {
        RoutingCommandFactory commandFactory;
        Module debugModule = getDebugModule();
        if (debugModule == null) {
            commandFactory = null;
        } else {
            // The loaded class must expose a public constructor taking exactly (MapsResources,
            // RoutingCommandFactory); the delegate factory is passed through to it.
            try {
                Class<?> debugRoutingCommandFactoryClass =
                        debugModule.getClassLoader().loadClass(DEBUG_COMMAND_FACTORY_PATH);
                Constructor<?> debugRoutingCommandFactoryConstructor =
                        debugRoutingCommandFactoryClass.getConstructor(MapsResources.class,
                                RoutingCommandFactory.class);
                commandFactory = (RoutingCommandFactory) debugRoutingCommandFactoryConstructor
                        .newInstance(resources, delegateCommandFactory);
                MapsLog.debug(DebugUtils.TAG, "Routing cache enabled");
            } catch (Exception e) {
                // Unlike the search and feedback services, a failure here is not propagated: the
                // caller simply gets null and routing runs without the debug factory.
                MapsLog.debug(DebugUtils.TAG, "Exception caught while creating debug RoutingCommandFactory", e);
                MapsLog.debug(DebugUtils.TAG, "Routing cache disabled");
                commandFactory = null;
            }
        }
        return commandFactory;
    }

    /**
     * Returns the debug search service, if available.
     */
    public SearchService getDebugSearchService(Context context, MapProjector projector,
            VersionInfo versionInfo, MapsResources resources) throws ServiceInstantiationException {
        SearchService searchService;
        Module debugModule = getDebugModule();

        // No module means null rather than an exception, so the caller can use its regular
        // service; a module that is present but fails to build the service does throw.
        if (debugModule == null) {
            searchService = null;
        } else {
            try {
                Class<?> debugSearchServiceClass =
                        debugModule.getClassLoader().loadClass("com/amazon/geo/client/maps/DebugSearchService");
                Constructor<?> debugSearchServiceConstructor =
                        debugSearchServiceClass.getConstructor(Context.class, MapProjector.class,
                                VersionInfo.class, MapsResources.class);
                searchService = (SearchService) debugSearchServiceConstructor.newInstance(context,
                        projector, versionInfo, resources);
            } catch (Exception e) {
                throw new ServiceInstantiationException(
                        "Exception while creating debug SearchService", e);
            }
        }

        return searchService;
    }

    /**
     * Returns the debug feedback service, if available.
     */
    public FeedbackService getDebugFeedbackService(Context context, VersionInfo versionInfo,
            MapsResources resources) throws ServiceInstantiationException {
        FeedbackService feedbackService;
        Module debugModule = getDebugModule();
        if (debugModule == null) {
            feedbackService = null;
        } else {
            try {
                // Same pattern as the search service, except the constructor takes no
                // MapProjector.
                Class<?> debugFeedbackServiceClass = debugModule.getClassLoader().loadClass(
                        "com/amazon/geo/client/maps/DebugFeedbackService");
                Constructor<?> debugFeedbackServiceConstructor =
                        debugFeedbackServiceClass.getConstructor(Context.class,
                                VersionInfo.class, MapsResources.class);
                feedbackService =
                        (FeedbackService) debugFeedbackServiceConstructor.newInstance(context,
                                versionInfo, resources);
            } catch (Exception e) {
                throw new ServiceInstantiationException(
                        "Exception while creating debug FeedbackService", e);
            }
        }
        return feedbackService;
    }

    public <T> T invokeDebugAPIMethod(Method m, Object... args) {
        T result = null;

        if (m != null) {
            try {
                // The null receiver means only static DebugAPI methods can be called; a wrong
                // argument list or a throwing method lands in the catch and yields null. The cast
                // to T is unchecked, so a mismatched return type only surfaces as a
                // ClassCastException at the caller's assignment.
                result = (T)m.invoke(null, args);
            } catch (Exception e) {
                MapsLog.warn(DebugUtils.TAG, String.format("Unable to invoke debug API method %s", m.getName()), e);
            }
        }

        return result;
    }

    public Method getDebugAPIMethod(final String methodName, final Class<?>... parameterTypes) {
        // Debug API methods are looked up by reflection on the debug module's DebugAPI class.

        Method m = null;

        final Class<?> debugAPI = getDebugAPI();
        if (debugAPI != null) {
            try {
                // getMethod matches public methods with exactly these parameter types, so a
                // primitive parameter must be requested as, for example, boolean.class, as
                // showDebugHud does.
                m = debugAPI.getMethod(methodName, parameterTypes);
            } catch (final NoSuchMethodException e) {
                MapsLog.warn(DebugUtils.TAG, String.format("Debug API method %s was not found.", methodName), e);
            }
        }

        return m;
    }

    Module getDebugModule() {
        return mDebugModule;
    }

    private Module initDebugModule(Context context) {
        // Whatever kind of context the caller passed, only the application context reaches
        // Module.loadModule.
        context = context.getApplicationContext();

        try {
            // The field is assigned before the DebugAPI lookup below because getDebugAPI reads it
            // through getDebugModule; in the other order the lookup would find nothing.
            mDebugModule = Module.loadModule(context, "com.amazon.geo.client.maps.debug");

            if (mDebugModule == null) {
                return null;
            }

            final Method m = getDebugAPIMethod("setDebugContext", Context.class);

            invokeDebugAPIMethod(m, mDebugModule);
        } catch (ModuleLoadException moduleLoadException) {
            // On a load failure the field keeps its default null, which leaves every debug feature
            // disabled.
            MapsLog.debug(DebugUtils.TAG, "Could not load debug library.");
        }

        return mDebugModule;
    }

    /**
     * Loads DebugAPI through the module's own class loader, returning null and logging when the
     * module or the class is missing; it is looked up again on each call rather than cached.
     */
    private Class<?> getDebugAPI() {
        Class<?> result = null;
        final Module debugModule = getDebugModule();

        if (debugModule == null) {
            result = null;
        } else {
            try {
                result = debugModule.getClassLoader().loadClass("com.amazon.geo.client.maps.DebugAPI");
            } catch (final ClassNotFoundException cnf) {
                MapsLog.debug(DebugUtils.TAG, "com.amazon.geo.client.maps.DebugAPI is not available.");
            }
        }

        return result;
    }
}
