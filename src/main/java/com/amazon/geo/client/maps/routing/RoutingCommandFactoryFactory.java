package com.amazon.geo.client.maps.routing;

import android.content.Context;
import android.os.StrictMode;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.geo.client.maps.ApplicationComponentManager;
import com.amazon.geo.client.maps.DebugLibrary;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.service.SearchService;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.location.MapProjector;

import java.lang.reflect.Constructor;

/**
 * This factory is responsible for the construction of the RoutingCommandFactory.
 */
public class RoutingCommandFactoryFactory {
    public static final String TAG = MapsLog.getTag(RoutingCommandFactoryFactory.class);

    /**
     * Creates a RoutingCommandFactory implementation. By default returns a {@link
     * DefaultRoutingCommandFactory} unless the {@link R.string.routing_use_tcs_service_provider}
     * feature is enabled, in which case the command factory class named by
     * {@link R.string.routing_command_factory_class} is loaded if it is available. In debug builds
     * with a debug library present, a debug command factory may be returned instead.
     *
     * @param appContainerContext The context.
     * @param searchService The {@link SearchService} for use by SBS.
     * @param mapsResources The {@link MapsResources} instance to query resources from.
     * @param projector The {@link MapProjector} instance.
     * @return A RoutingCommandFactory implementation depending on what is available within the
     *         common map.
     */
    public static RoutingCommandFactory getRoutingCommandFactory(Context appContainerContext,
            SearchService searchService, MapsResources mapsResources, MapProjector projector) {
        DebugLibrary debugLibrary = DebugUtils.getDebugLibrary(appContainerContext);
        VersionInfo versionInfo = Required.from(appContainerContext, VersionInfo.class);

        // Built before both factories below are constructed, so they receive the debug thread
        // policy in debug builds with a debug library, and null otherwise.
        StrictMode.ThreadPolicy policy = null;
        if (versionInfo.isDebug() && (debugLibrary != null)) {
            // create a thread policy for off-UI thread operations
            // - detect all issues, log penalty and flash penalty
            // - allow all network calls
            policy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog()
                    .penaltyFlashScreen()
                    .permitNetwork() // allows all network calls
                    .build();

            // Log an informational message about the strict mode policy being in effect.
            MapsLog.debug("StrictMode",
                    String.format("Creating thread policy for Routing service threads: %s",
                            policy.toString()));
        }
        RoutingCommandFactory routingCommandFactory = null;

        // The SBS factory is tried only when this resource flag is set. A null result, which
        // covers every load failure, falls through to the default below.
        if (mapsResources.getBoolean(R.string.routing_use_tcs_service_provider)) {
            MapsLog.debug(TAG, "Attempting to load SBS command factory");
            routingCommandFactory = getSbsCommandFactory(appContainerContext, searchService,
                    mapsResources, projector, policy);
        }

        // Covers both the flag being off and the SBS factory failing to load, so a usable factory
        // always exists before the debug step.
        if (routingCommandFactory == null) {
            routingCommandFactory = new DefaultRoutingCommandFactory(appContainerContext,
                    searchService, mapsResources, projector, policy);
            MapsLog.debug(TAG, "Default command factory loaded");
        }

        // only debug builds with a debug library can provide a debug command factory
        if (versionInfo.isDebug() && (debugLibrary != null)) {
            // The debug library receives the already chosen factory. A null result keeps that
            // factory in place.
            RoutingCommandFactory debugCommandFactory =
                    debugLibrary.getDebugCommandFactory(mapsResources, routingCommandFactory);
            if (debugCommandFactory != null) {
                routingCommandFactory = debugCommandFactory;
                MapsLog.debug(TAG, "Debug command factory loaded");
            }
        }

        // Never null: the default factory is the fallback.
        return routingCommandFactory;
    }

    /**
     * Attempts to load the various classes required for instantiating an SBS
     * RoutingCommandFactory. Will return an instance of the configured command factory class if
     * all required components are part of the common map code. Should a required component not be
     * available one will NOT be returned.
     *
     * @param appContainerContext The context.
     * @param searchService The {@link SearchService} for use by SBS.
     * @param mapsResources The {@link MapsResources} instance for querying resources.
     * @param projector The {@link MapProjector} instance.
     * @param policy The thread policy to pass to the command factory.
     * @return A RoutingCommandFactory instance if the configured class could be created, or null
     *         if it is missing or could not be instantiated.
     */
    public static RoutingCommandFactory getSbsCommandFactory(Context appContainerContext,
            SearchService searchService, MapsResources mapsResources, MapProjector projector,
            StrictMode.ThreadPolicy policy) {
        try {
            // The implementation class is named by a string resource, so it can change without
            // code depending on it at compile time.
            String routingCommandFactoryClassName = appContainerContext.getResources().getString(
                    R.string.routing_command_factory_class);

            // Loaded through the ApplicationComponentManager class loader, so the class must be
            // visible to that loader.
            Class<?> routingCommandFactoryClass =
                    ApplicationComponentManager.class.getClassLoader().loadClass(
                            routingCommandFactoryClassName);

            // Requires a public constructor with exactly these five parameter types in this order.
            // Otherwise a NoSuchMethodException is caught below and null is returned.
            Constructor<?> cons =
                    routingCommandFactoryClass.getConstructor(Context.class, SearchService.class,
                            MapsResources.class, MapProjector.class, StrictMode.ThreadPolicy.class);

            // A class that does not implement RoutingCommandFactory fails this cast. The
            // ClassCastException goes to the generic catch.
            RoutingCommandFactory routingCommandFactory =
                    (RoutingCommandFactory) cons.newInstance(appContainerContext, searchService,
                            mapsResources, projector, policy);

            MapsLog.debug(TAG, "Step-by-step command factory loaded");
            return routingCommandFactory;

        } catch (ClassNotFoundException e) {
            // A missing class is the expected case, so it is logged without a stack trace.
            MapsLog.debug(TAG, "Step-by-step command factory not found, using default");
        } catch (Exception e) {
            // Any other reflective or constructor failure is logged with the exception and also
            // ends in null.
            MapsLog.debug(TAG, "Exception caught while creating RoutingCommandFactory", e);
        }

        return null;
    }
}
