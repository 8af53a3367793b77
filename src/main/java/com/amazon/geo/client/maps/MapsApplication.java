/*
 * Builds and registers the app-wide services at startup, in an order where later services can look
 * up earlier ones. createServiceRegistry stores an ApplicationComponentManager in
 * mAppComponentManager and returns it as the registry. onCreate then hands it the MapsResources
 * and registers each service by its class. Some services are built at once. Most are wrapped in an
 * ApplicationComponentFactory whose onCreate(Context) builds the real object and looks up its own
 * dependencies there. Every create method is protected so subclasses can swap an implementation
 * while keeping the same order. Several steps rely on what came before: CountryLocation needs
 * GeoLocation, LocationReporting needs BackgroundExecutor, routing needs SearchController, and the
 * backup agent needs SearchHistoryDataSource.
 */
package com.amazon.geo.client.maps;

import amazon.communication.authentication.RequestSigner;

import android.content.Context;
import android.location.Geocoder;
import android.net.http.HttpResponseCache;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.ApplicationComponentFactory;
import com.amazon.client.framework.acf.ComponentizedApplication;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.ServiceRegistry;
import com.amazon.client.framework.acf.ServiceRegistryUtil;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.communication.authentication.DcpRequestSigner;
import com.amazon.geo.client.maps.account.AccountInfoManager;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.demo.DummyRetailDemoManager;
import com.amazon.geo.client.maps.demo.RetailDemoManager;
import com.amazon.geo.client.maps.feedback.PersistentFeedbackDataSource;
import com.amazon.geo.client.maps.feedback.service.CartoUploadService;
import com.amazon.geo.client.maps.feedback.service.DefaultFeedbackService;
import com.amazon.geo.client.maps.feedback.service.FeedbackService;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.realtime.TrafficService;
import com.amazon.geo.client.maps.realtime.TrafficServiceImpl;
import com.amazon.geo.client.maps.routing.RoutingCommandFactory;
import com.amazon.geo.client.maps.routing.RoutingCommandFactoryFactory;
import com.amazon.geo.client.maps.routing.RoutingControllerFactory;
import com.amazon.geo.client.maps.routing.RoutingGlobalControllerImpl;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.presentation.HeroImageCache;
import com.amazon.geo.client.maps.search.presentation.SearchController;
import com.amazon.geo.client.maps.search.service.DefaultSearchService;
import com.amazon.geo.client.maps.search.service.SearchService;
import com.amazon.geo.client.maps.search.service.ServiceInstantiationException;
import com.amazon.geo.client.maps.search.suggest.MlsSuggestionService;
import com.amazon.geo.client.maps.security.DummyGeoDeviceServiceProxy;
import com.amazon.geo.client.maps.security.KeyManager;
import com.amazon.geo.client.maps.settings.LocationReporting;
import com.amazon.geo.client.maps.util.ActivityScreenOrientationConfiguration;
import com.amazon.geo.client.maps.util.ActivityThemeOverrideHelper;
import com.amazon.geo.client.maps.util.LocaleOverride;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MatchingLocaleOverride;
import com.amazon.geo.client.maps.util.MessageFormatter;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.maps.util.clickstream.ClickstreamLog;
import com.amazon.geo.client.maps.util.clickstream.MapsClickstreamLog;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.geo.client.renderer.location.CountryLocation;
import com.amazon.geo.client.renderer.location.GeoLocation;
import com.amazon.geo.client.renderer.location.MapProjector;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * An extension of the Application class that allows for other components to register.
 */
public class MapsApplication extends ComponentizedApplication {
    private static final String TAG = MapsApplication.class.getSimpleName();

    /**
     * Set by createServiceRegistry and used by onCreate, getMapsResources, isDebug and several
     * factories, so it must be non-null before any of them run.
     */
    private ApplicationComponentManager mAppComponentManager;

    /**
     * Returns the maps resources held by the component manager; they are created in onCreate.
     */
    public MapsResources getMapsResources() {
        return mAppComponentManager.getMapsResources();
    }

    /**
     * Creates maps resources
     */
    protected MapsResources createMapsResources() {
        // Wraps the platform Resources; subclasses can return another MapsResources, and onCreate
        // passes whatever this returns to the component manager.
        return new DefaultMapsResources(getResources());
    }

    @Override
    protected ServiceRegistry createServiceRegistry() {
        // The same object serves as the registry and as the holder of the MapsResources, so every
        // register call below targets the registry returned here.
        mAppComponentManager = new ApplicationComponentManager(this);
        return mAppComponentManager;
    }

    @Override
    public void onCreate() {
        // Runs before any use of mAppComponentManager; the code after this relies on
        // createServiceRegistry having set that field.
        super.onCreate();

        // The KPILogger is initialized as early as possible in the application lifecycle
        // so that the launch event is captured.
        KPILogger.initialize(this);
        KPILogger.logEvent("LAUNCH_APPLICATION_NOTIFIED");

        // From here on getMapsResources returns these resources; MapsLog.readResources, the
        // factories and the location-reporting check all read them, so this must come before those
        // steps.
        mAppComponentManager.onCreate(createMapsResources());

        // Register the theme helper early as components may require it to be working
        ActivityThemeOverrideHelper themeHelper = createThemeHelper();
        ServiceRegistryUtil.register(mAppComponentManager, ActivityThemeOverrideHelper.class,
                themeHelper);
        // Applies the chosen theme to the application context itself, in addition to making the
        // helper available to components.
        themeHelper.setApplicationTheme(this);

        // Reads logging settings from the resources passed to the manager just above.
        MapsLog.readResources(getMapsResources());

        DebugLibrary debugLib = DebugUtils.getDebugLibrary(getApplicationContext());
        ApplicationComponent getDebugAppComponent = null;
        // The debug component is optional: a null library or a null component from it skips
        // registration without error.
        if (debugLib != null) {
            getDebugAppComponent = debugLib.newDebugAppComponent(this);
        }
        if (getDebugAppComponent != null) {
            MapsLog.debug("Maps-debug", "DebugAppComponent is available. Running it.");
            // Registered under a string name rather than a class key, so it is reached by that
            // name only.
            mAppComponentManager.registerService(
                    "comp.app.geo.private-debug-app-component",
                    getDebugAppComponent);
        }

        // A failed cache install is only logged; startup goes on and HTTP responses are simply not
        // cached.
        try {
            onInitHttpCache();
        } catch (IOException e) {
            MapsLog.warn(TAG, "Unable to install our http client cache.", e);
        }

        // Registered early because createLocationReporting looks up BackgroundExecutor when it
        // runs near the end of onCreate.
        ServiceRegistryUtil.register(mAppComponentManager, BackgroundExecutor.class,
                createBackgroundExecutor());
        ServiceRegistryUtil.register(mAppComponentManager, NavigationNotificationManager.class,
                createPersistentNotificationManager());
        ServiceRegistryUtil.register(mAppComponentManager, LocaleOverride.class,
                createLocaleOverride());
        ServiceRegistryUtil.register(mAppComponentManager,
                ActivityScreenOrientationConfiguration.class,
                createOrientationConfiguration());

        ApplicationComponent accountManager = createAccountManager();
        ServiceRegistryUtil.register(mAppComponentManager, AccountInfoManager.class, accountManager);

        // Initialize Clickstream Analytics

        VersionInfo info = Required.from(this, VersionInfo.class);
        // VersionInfo is taken from the registry; the clickstream logger is then set through a
        // static setter, so it applies process-wide rather than being a registered service.
        ClickstreamLog clickstreamLog = new MapsClickstreamLog(getApplicationContext(), info);
        Clickstream.setLogger(clickstreamLog);

        ServiceRegistryUtil.register(mAppComponentManager, BookmarksController.class,
                createBookmarksController());

        // One factory instance is both registered and passed to the session metrics manager, so
        // both record through the same object.
        MapsMetricFactory mapsMetricFactory = createMapsMetricFactory();
        ServiceRegistryUtil.register(mAppComponentManager, MapsMetricFactory.class,
                mapsMetricFactory);
        ServiceRegistryUtil.register(mAppComponentManager, SessionMetricsManager.class,
                createSessionMetricsManager(mapsMetricFactory));

        // GeoLocation must be registered before CountryLocation, because createCountryLocation
        // looks it up with Required.from.
        ServiceRegistryUtil.register(mAppComponentManager, GeoLocation.class,
                createGeoLocation());
        ServiceRegistryUtil.register(mAppComponentManager, CountryLocation.class,
                createCountryLocation());
        ServiceRegistryUtil.register(mAppComponentManager, MessageFormatter.class,
                createMessageFormatter());

        //register Jackson JsonHandlerFactory class
        ServiceRegistryUtil.register(mAppComponentManager,
                GlobalJsonFactoryHolderJackson.class, GlobalJsonFactoryHolderJackson.getInstance());

        ApplicationComponent keyManager = createKeyManager();
        ServiceRegistryUtil.register(mAppComponentManager, KeyManager.class, keyManager);

        // Built right away instead of through a factory because its projector is needed below and
        // the same instance is handed to the traffic service.
        MapControlService service = createMapControlService();
        ServiceRegistryUtil.register(mAppComponentManager, MapControlService.class, service);

        ApplicationComponent trafficService = createTrafficService(service);
        ServiceRegistryUtil.register(mAppComponentManager, TrafficService.class, trafficService);

        // One projector is shared by the search service, the routing controller and the routing
        // command factory.
        MapProjector mapProjector = service.getProjector();
        ServiceRegistryUtil.register(mAppComponentManager, SearchService.class,
                createSearchService(mapProjector));
        ServiceRegistryUtil.register(mAppComponentManager, MlsSuggestionService.class,
                createMlsSuggestionService());
        ServiceRegistryUtil.register(mAppComponentManager, SearchController.class,
                createSearchController());
        // The routing controller's factory looks up SearchController when it builds, so that
        // registration has to exist first.
        ServiceRegistryUtil.register(mAppComponentManager, RoutingControllerFactory.class,
                createRoutingController(mapProjector));

        // MapsBackupAgent.init at the end of onCreate looks this up, so it must be registered
        // before that call.
        ServiceRegistryUtil.register(mAppComponentManager, SearchHistoryDataSource.class,
                createSearchHistory());
        ServiceRegistryUtil.register(mAppComponentManager, HeroImageCache.class,
                createHeroImageCache());
        ServiceRegistryUtil.register(mAppComponentManager, RoutingCommandFactory.class,
                createRoutingCommandFactory(mapProjector));

        ServiceRegistryUtil.register(mAppComponentManager, FeedbackService.class,
                createFeedbackService());
        ServiceRegistryUtil.register(mAppComponentManager, PersistentFeedbackDataSource.class,
                createPersistentFeedback());

        ServiceRegistryUtil.register(mAppComponentManager, RetailDemoManager.class,
                createRetailDemoManager());

        ServiceRegistryUtil.register(mAppComponentManager, CartoUploadService.class,
                createCartoUploadService());

        // Location reporting is only registered where the setting is available.
        if (getMapsResources().getBoolean(
                com.amazon.geo.client.maps.common.R.string.location_reporting_setting_available)) {
            // createLocationReporting looks up the BackgroundExecutor registered earlier; when the
            // resource flag is false, no LocationReporting is registered at all.
            ServiceRegistryUtil.register(mAppComponentManager, LocationReporting.class,
                    createLocationReporting());
        }

        // initialize backup agent manually.
        MapsBackupAgent.init(this);
    }

    public boolean isDebug() {
        // Delegates to the component manager; BackgroundExecutor also takes this flag when its
        // factory builds it.
        return mAppComponentManager.isDebug();
    }

    @Override
    public void onTrimMemory(int level) {
        // The identity hash is logged at start and end so the two lines from one instance can be
        // paired in the log.
        MapsLog.debug(TAG, "onTrimMemory_start level=" + level
                + " (@" + System.identityHashCode(this) + ")");
        super.onTrimMemory(level);
        MapsLog.debug(TAG, "onTrimMemory_end (@" + System.identityHashCode(this) + ")");
    }

    /**
     * 10 MiB
     */
    public static int DEFAULT_MAX_HTTP_CACHE_SIZE = 10*1024*1024;

    /**
     * Initialize HTTP cache
     * @throws IOException
     */
    protected void onInitHttpCache() throws IOException {
        // The cache directory is "http" inside the app's cache dir.
        File cacheFile = new File(getCacheDir(), "http");
        // The size limit is 10*1024*1024 = 10,485,760 bytes, read from the static field at the
        // time of the call.
        HttpResponseCache.install(cacheFile, DEFAULT_MAX_HTTP_CACHE_SIZE);
    }

    protected ApplicationComponent createBackgroundExecutor() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                // The debug flag is read when the factory builds the executor, not when the
                // factory is created.
                return new BackgroundExecutor(mAppComponentManager.isDebug());
            }
        };
    }

    protected ApplicationComponent createPersistentNotificationManager() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                return new NavigationNotificationManagerDefault();
            }
        };
    }

    protected ApplicationComponent createLocaleOverride() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                // The regex comes from resources, so each resource set can choose which locales
                // match; it is read when the factory builds the override.
                String localeRegex =
                    getMapsResources().getString(com.amazon.geo.client.maps.common.R.string.locale_regex);

            return new MatchingLocaleOverride(localeRegex, Locale.US);
            }
        };
    }

    protected ApplicationComponent createSessionMetricsManager(MapsMetricFactory metricFactory) {
        // Built at once with the shared metric factory that onCreate also registers.
        return new SessionMetricsManager(this, metricFactory);
    }

    protected ApplicationComponent createAccountManager() {
        // Built at once from the application context, unlike the factory-wrapped services.
        return new AccountInfoManager(getApplicationContext());
    }

    protected ApplicationComponent createBookmarksController() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                return new BookmarksController(context);
            }
        };
    }

    protected MapsMetricFactory createMapsMetricFactory() {
        return new MapsMetricFactory(this);
    }

    /**
     * Runs when the factory builds: a debug VersionInfo together with an available debug library
     * yields the debug search service, and any other case yields DefaultSearchService signed by a
     * fresh RequestSigner.
     */
    protected ApplicationComponent createSearchService(final MapProjector mapProjector) {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                VersionInfo versionInfo = Required.from(context, VersionInfo.class);
                MapsResources mapsResources = getMapsResources();
                try {
                    VersionInfo info = Required.from(context, VersionInfo.class);
                    DebugLibrary debugLib = DebugUtils.getDebugLibrary(context);
                    SearchService serviceImpl;

                    if (info.isDebug() && debugLib != null) {
                    serviceImpl =
                            debugLib.getDebugSearchService(context, mapProjector, versionInfo, mapsResources);
                    } else {
                        RequestSigner requestSigner = createRequestSigner();
                        serviceImpl = new DefaultSearchService(context, mapProjector, versionInfo, mapsResources, requestSigner);
                    }
                    return serviceImpl;
                } catch (ServiceInstantiationException e) {
                    // ServiceInstantiationException is checked; it is rethrown unchecked so that a
                    // failure surfaces from the factory's onCreate with its cause attached.
                    throw new IllegalStateException("Unable to create search service", e);
                }
            }
        };
    }

    protected ApplicationComponent createMlsSuggestionService() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                // The search service and metric factory are looked up on the application
                // (MapsApplication.this), not on the context the factory receives.
                return MlsSuggestionService.builder()
                        .setSearchService(Required.from(MapsApplication.this, SearchService.class))
                        .setResources(getMapsResources())
                        .setMetricsFactory(
                                Required.from(MapsApplication.this, MapsMetricFactory.class))
                        .build();
            }
        };
    }

    protected ApplicationComponent createGeoLocation() {
        return new GeoLocation(this);
    }

    protected ApplicationComponent createCountryLocation() {
        // Fails unless GeoLocation is already registered; the Geocoder is bound to this
        // application context.
        GeoLocation geoLocation = Required.from(this, GeoLocation.class);
        return new CountryLocation(new Geocoder(this), geoLocation);
    }

    protected ApplicationComponent createKeyManager() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                KeyManager.Builder builder = new KeyManager.Builder().setContext(context);
                MapsResources mapsResources = mAppComponentManager.getMapsResources();

                // When the security_dummy_proxy_enabled resource is true, the builder gets a
                // DummyGeoDeviceServiceProxy fed from the resources; otherwise no proxy is set and
                // the builder's own default applies.
                if (mapsResources.getBoolean(
                        com.amazon.geo.client.maps.common.R.string.security_dummy_proxy_enabled)) {
                    MapsLog.debug(TAG, "Using Dummy GeoDeviceService for security. Keys from security.xml will be used");
                    builder.setProxy(new DummyGeoDeviceServiceProxy(mapsResources));
                }

                return builder.build();
            }
        };
    }

    protected MapControlService createMapControlService() {
        // Subclasses can override this to return another MapControlService; onCreate takes its
        // projector and also passes it to createTrafficService.
        return new NativeSystemBridge(this, getMapsResources(), false);
    }

    protected ActivityThemeOverrideHelper createThemeHelper() {
        return new ActivityThemeOverrideHelper();
    }

    protected ApplicationComponent createOrientationConfiguration() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                return new ActivityScreenOrientationConfiguration();
            }
        };
    }

    protected ApplicationComponent createTrafficService(MapControlService bridge) {
        // The bridge passed in is the instance registered as MapControlService just before.
        return new TrafficServiceImpl(bridge, getApplicationContext());
    }

    protected ApplicationComponent createSearchController() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                // Looks up SearchService at build time, so SearchService must be registered before
                // this factory runs.
                SearchService service = Required.from(context, SearchService.class);
                return new SearchController(context, service, getMapsResources());
            }
        };
    }

    protected ApplicationComponent createRoutingController(final MapProjector mapProjector) {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {

                return new RoutingGlobalControllerImpl(context,
                        Required.from(context, SearchController.class), getMapsResources(), mapProjector);

            }
        };
    }

    protected ApplicationComponent createRoutingCommandFactory(final MapProjector mapProjector) {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                // The search service is taken from the registered SearchController rather than
                // straight from the registry, so routing commands use the controller's service.
                return RoutingCommandFactoryFactory.getRoutingCommandFactory(context,
                        Required.from(context, SearchController.class).getSearchService(),
                        getMapsResources(), mapProjector);
            }
        };
    }

    protected ApplicationComponent createSearchHistory() {
        ApplicationComponent searchHistory = new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                return new SearchHistoryDataSource(context);
            }
        };
        return searchHistory;
    }

    protected ApplicationComponent createHeroImageCache() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                return new HeroImageCache();
            }
        };
    }

    protected ApplicationComponent createFeedbackService() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                // Mirrors createSearchService: debug VersionInfo plus a debug library selects the
                // debug feedback service; otherwise DefaultFeedbackService is built with a new
                // RequestSigner.
                VersionInfo versionInfo = Required.from(context, VersionInfo.class);
                MapsResources mapsResources = getMapsResources();

                try {
                    FeedbackService serviceImpl;
                    VersionInfo info = Required.from(context, VersionInfo.class);
                    DebugLibrary debugLib = DebugUtils.getDebugLibrary(context);
                    if (info.isDebug() && debugLib != null) {
                        serviceImpl = debugLib.getDebugFeedbackService(context, versionInfo, mapsResources);
                    } else {
                        RequestSigner requestSigner = createRequestSigner();
                        serviceImpl = new DefaultFeedbackService(context, versionInfo, mapsResources, requestSigner);
                    }
                    return serviceImpl;
                } catch (ServiceInstantiationException e) {
                    // Rethrown unchecked, with the cause attached, for the same reason as in
                    // createSearchService.
                    throw new IllegalStateException("Unable to create feedback service", e);
                }
            }
        };
    }

    protected ApplicationComponent createLocationReporting() {
        // Built at once, so BackgroundExecutor must already be registered; onCreate only calls
        // this when the location-reporting resource flag is true.
        BackgroundExecutor executor = Required.from(this, BackgroundExecutor.class);
        return new LocationReporting(this, executor);
    }

    protected ApplicationComponent createPersistentFeedback() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                return new PersistentFeedbackDataSource(context);
            }
        };
    }

    protected ApplicationComponent createRetailDemoManager() {
        // The default demo manager; subclasses override this to supply another RetailDemoManager.
        return new DummyRetailDemoManager(getApplicationContext(), getMapsResources());
    }

    protected ApplicationComponent createCartoUploadService() {
        return new ApplicationComponentFactory() {
            @Override
            public ApplicationComponent onCreate(Context context) {
                return new CartoUploadService(context);
            }
        };
    }

    protected ApplicationComponent createMessageFormatter() {
        return new MessageFormatter(getApplicationContext());
    }

    protected RequestSigner createRequestSigner() {
        // Called once for each search or feedback service built in release mode, so each of those
        // services gets its own signer.
        return new DcpRequestSigner(this);
    }
}
