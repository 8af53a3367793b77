/*
 * Builds the routing commands for a request. FindEndpointsCommand resolves the start and end
 * places through an on-demand async search. The Nokia EndpointsToRouteCommand turns those places
 * into routes. FindRouteCommand chains the two, using a shared thread pool and a Handler on the
 * main looper. That one cached thread pool, built with a custom thread factory, runs the
 * background work for every command and search service this factory creates. The routing service
 * is created lazily the first time a route command is built, and the default alternate route
 * counts are read once from resources in the constructor.
 */
package com.amazon.geo.client.maps.routing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.amazon.client.framework.acf.ApplicationComponentAdapter;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.Priority;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.metrics.MapsModuleMetricFactory;
import com.amazon.geo.client.maps.routing.nokia.NokiaEndpointsToRouteCommand;
import com.amazon.geo.client.maps.routing.nokia.NokiaInstructionFormatter;
import com.amazon.geo.client.maps.routing.nokia.NokiaRouteFactory;
import com.amazon.geo.client.maps.routing.nokia.NokiaRoutingService;
import com.amazon.geo.client.maps.routing.nokia.NokiaRoutingServiceImpl;
import com.amazon.geo.client.maps.search.service.AsyncSearchService;
import com.amazon.geo.client.maps.search.service.OnDemandAsyncSearchService;
import com.amazon.geo.client.maps.search.service.SearchService;
import com.amazon.geo.client.maps.security.KeyManager;
import com.amazon.geo.client.maps.util.LazyInitializer;
import com.amazon.geo.client.maps.util.LocaleOverride;
import com.amazon.geo.client.renderer.location.GeoLocation;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * This is the default implementation of a {@link RoutingCommandFactory} It will
 * supply the correct command with the correct parameters.
 *
 */
public class DefaultRoutingCommandFactory extends ApplicationComponentAdapter.ApplicationComponentActivityAdapter implements
        RoutingCommandFactory
{
    private final Context mAppContext;
    private final MapProjector mProjector;
    private final MapsResources mMapsResources;
    private final SearchService mSearchService;
    /**
     * Shared by every command and search service this factory creates; as a cached pool it starts
     * new threads on demand and reuses idle ones.
     */
    private final ExecutorService mServiceExecutor;
    /**
     * Fetched once here and used by createFindEndpointsCommand, while createFindRouteCommand and
     * createRoutingService look session metrics up again themselves.
     */
    private final SessionMetricsManager sessionMetricsManager;

    /**
     * The factory given to LazyInitializer calls createRoutingService, so the Nokia service and
     * the components it needs are not fetched during construction; createEndpointsToRouteCommand
     * asks it for the service each time it builds a command.
     */
    private final LazyInitializer<NokiaRoutingService> mRoutingService;

    // Local fields
    private final int mDefaultAlternateRouteCount;
    /**
     * Used instead of mDefaultAlternateRouteCount for TRANSIT requests whose params do not
     * override the alternate route settings.
     */
    private final int mDefaultPublitTransitAlternateRouteCount;

    /**
     * Constructor for this DefaulRoutingCommandFactory
     *
     * @param context
     *            The Application {@link Context} for this DefaulRoutingCommandFactory.
     *
     * @param searchService
     *            The {@link SearchService} for finding addresses or other place types.
     *
     * @param mapsResources
     *            The {@link MapsResources} for this DefaulRoutingCommandFactory.
     *
     * @param projector
     *            The {@link MapProjector} that this command factory will use to adjust the {@link Route}
     *
     * @param parentThreadStrictModePolicy
     *            A StrictMode Policy that will be replicated in all the
     *            {@link Thread}s that this command factory spawns
     */
    public DefaultRoutingCommandFactory(final Context context, final SearchService searchService,
            final MapsResources mapsResources, MapProjector projector,
            StrictMode.ThreadPolicy parentThreadStrictModePolicy)
    {
        // Required
        mAppContext = context;
        mProjector = projector;
        mMapsResources = mapsResources;
        mSearchService = searchService;
        // Each worker thread passes priority 9 to android.os.Process.setThreadPriority; on
        // Android's scale larger numbers mean lower priority, so these threads run below the
        // default of 0.
        mServiceExecutor =
                Executors.newCachedThreadPool(new RoutingCommandThreadFactory(
                        "RoutingServiceClient", parentThreadStrictModePolicy,
                        9));

        //Metrics
        sessionMetricsManager = Optional.from(mAppContext, SessionMetricsManager.class);

        // Get app data upon first use, avoiding Application initialization time.
        mRoutingService = new LazyInitializer<NokiaRoutingService>(new LazyInitializer.LazyFactory<NokiaRoutingService>()
                {
                    @Override
                    public NokiaRoutingService createInstance()
                    {
                        return createRoutingService();
                    }
        });
        // Get configuration properties
        mDefaultAlternateRouteCount = mapsResources.getInteger(R.integer.alt_route_count);
        // Both defaults are read only once, so later resource changes are not seen by this
        // factory.
        mDefaultPublitTransitAlternateRouteCount =
                mapsResources.getInteger(R.integer.pt_alt_route_count);
    }

    /**
     * Builds a fresh formatter, route factory and Nokia command on each call; only the routing
     * service instance is reused across commands. The minimum route distance is read from
     * resources on every call, and the alternate route count comes from getAlternateRouteCount.
     */
    @Override
    public EndpointsToRouteCommand createEndpointsToRouteCommand(RouteRequestParams params)
    {
        NokiaInstructionFormatter formatter = new NokiaInstructionFormatter();

        NokiaRouteFactory routeFactory = new NokiaRouteFactory(mProjector, formatter, mMapsResources);

        float minDist =
                mMapsResources.getFloat(R.string.routing_min_route_distance_meters);

        return new NokiaEndpointsToRouteCommand(routeFactory, minDist, params.getTransportMode(),
                getAlternateRouteCount(params), params.getTime(), mRoutingService.get(),  mMapsResources);
    }




    /**
     * Each call creates its own async search service with a separate metrics module. The command
     * is then built on the shared executor and initialised with the viewport, position and route
     * params before it is returned.
     */
    @Override
    public FindEndpointsCommand createFindEndpointsCommand(GeoLocation geoLocation, MapsMetricFactory metricsFactory, RouteRequestParams routeParams, BoundingBox viewport, Vector3d position) {

       final AsyncSearchService asyncSearchService = createSearchService(metricsFactory);

       final FindEndpointsCommand cmd = new FindEndpointsCommand(mServiceExecutor,
                                                                 mMapsResources,
                                                                 geoLocation,
                                                                 asyncSearchService,
                                                                 sessionMetricsManager.getMetricEvent());
       cmd.init(viewport,position, routeParams);

       return cmd;
    }



    /**
     * Looks up metrics, session metrics and location from the application components on every
     * call. It builds the endpoint finder and the route calculator for the same params, then hands
     * both to a FindRouteCommand together with a Handler bound to the main looper.
     */
    @Override
    public FindRouteCommand createFindRouteCommand(RouteRequestParams params, BoundingBox viewport,
            Vector3d viewpoint)
    {
        // Get dependencies from Application Components
        MapsMetricFactory metricsFactory = Optional.from(mAppContext, MapsMetricFactory.class);
        SessionMetricsManager sessionMetricsManager = Optional.from(mAppContext, SessionMetricsManager.class);
        GeoLocation geoLocation = Optional.from(mAppContext, GeoLocation.class);
        final FindEndpointsCommand findEndpointsCommand = createFindEndpointsCommand(geoLocation, metricsFactory , params,
                viewport, viewpoint);

        EndpointsToRouteCommand calculateRouteCommand = createEndpointsToRouteCommand(params);

        final Handler uihandler = new Handler(Looper.getMainLooper());
        final FindRouteCommand findRoute = new FindRouteCommand(uihandler, mServiceExecutor, findEndpointsCommand, calculateRouteCommand,
                       params, sessionMetricsManager.getMetricEvent(), mAppContext);

        return findRoute;
    }

    /**
     * Reached through mRoutingService. LocaleOverride and KeyManager are looked up as required
     * components, while session metrics is optional. Because the method is protected, a subclass
     * can override it to supply another NokiaRoutingService.
     */
    protected NokiaRoutingService createRoutingService()
    {
    	LocaleOverride locale = Required.from(mAppContext, LocaleOverride.class);
    	KeyManager keyManager = Required.from(mAppContext, KeyManager.class);
    	SessionMetricsManager sessionMetricsManager = Optional.from(mAppContext, SessionMetricsManager.class);

        return new NokiaRoutingServiceImpl(
                locale,
                keyManager,
                mMapsResources,
                sessionMetricsManager);
    }

    protected Context getAppContext()
    {
        return mAppContext;
    }

    /**
     * The count is chosen in order: an override set in params wins; otherwise TRANSIT uses the
     * public transit default and every other mode uses the general default. For example, with no
     * override and mode TRANSIT, the result is the value read from pt_alt_route_count.
     */
    protected int getAlternateRouteCount(final RouteRequestParams params)
    {
        return (params.areAlternateRouteSettingsOverridden()) ? params.getAlternateRouteCount()
                : (params.getTransportMode() == TransportationMode.TRANSIT) ? mDefaultPublitTransitAlternateRouteCount
                : mDefaultAlternateRouteCount;
    }

    private AsyncSearchService createSearchService(MapsMetricFactory metricsFactory)
    {
    	final MapsModuleMetricFactory routingEndpointSearchModuleMetrics = new MapsModuleMetricFactory(metricsFactory,
                "RoutingEndpointSearch", MetricEventType.AVERAGING, true, Priority.NORMAL);

        final AsyncSearchService asyncSearchService = new OnDemandAsyncSearchService(new Handler(Looper.getMainLooper()), mServiceExecutor, mSearchService,
        		routingEndpointSearchModuleMetrics, mAppContext);

        return asyncSearchService;
    }

    /**
     * Names threads RoutingServiceClient_0, RoutingServiceClient_1 and so on, and makes each
     * thread apply the given StrictMode policy and priority before it runs its task.
     */
    private static class RoutingCommandThreadFactory implements ThreadFactory
    {
        private final String mBaseName;
        private final StrictMode.ThreadPolicy mStrictModePolicy;
        /**
         * Incremented only inside the synchronized newThread, so each thread name gets a distinct
         * number within one factory.
         */
        private volatile int mThreadCount;
        private final int mPriority;

        RoutingCommandThreadFactory(final String baseName, final StrictMode.ThreadPolicy strictModePolicy,
                final int priority)
        {
            this.mBaseName = baseName;
            this.mStrictModePolicy = strictModePolicy;
            this.mThreadCount = 0;
            this.mPriority = priority;
        }

        @Override
        public synchronized Thread newThread(final Runnable r)
        {
            // A fixed locale keeps the number formatting in thread names independent of the device
            // locale.
            final String threadName =
                    String.format(Locale.CANADA, "%s_%d", this.mBaseName, this.mThreadCount++);
            return new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    // StrictMode policies apply per thread, so the parent's policy must be set
                    // again inside each new thread; a null policy leaves the thread's default in
                    // place.
                    if (RoutingCommandThreadFactory.this.mStrictModePolicy != null)
                    {
                        StrictMode.setThreadPolicy(RoutingCommandThreadFactory.this.mStrictModePolicy);
                    }
                    // setThreadPriority with a single argument affects the calling thread, which
                    // is why it runs inside the new thread rather than in newThread.
                    android.os.Process.setThreadPriority(RoutingCommandThreadFactory.this.mPriority);
                    r.run();
                }

            }, threadName);
        }
    }

}
