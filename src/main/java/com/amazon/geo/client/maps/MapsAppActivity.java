/*
 * Base activity for the maps app, which builds its components once in onLocalCreate and registers
 * each in the service registry, most of them also with the lifecycle adapter. Subclasses supply
 * the MapControl, Locator and PinOverlayView through the abstract factory methods, and creation
 * fails if any returns null. A map load listener adds the action bar when a load starts and marks
 * the map ready for UI setup after the first load; initMapUI runs only once the activity is also
 * running, so both onMapLoadEnd and onLocalResume call it. Back and search presses move through
 * the root controller's URI history, and a location VIEW intent is stored at create or new-intent
 * time and handled on the next resume.
 */
package com.amazon.geo.client.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.MissingComponentException;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.ServiceRegistryUtil;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentManager;
import com.amazon.client.framework.acf.activity.ActivityLifecycleManager;
import com.amazon.client.framework.acf.activity.ComponentisedActivity;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.mvcp.controller.ComponentisedController;
import com.amazon.client.framework.mvcp.controller.ControllerObserver;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.GenericActionbarActivityComponent;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.CartoFeedback;
import com.amazon.geo.client.maps.feedback.FeedbackControllerRegistrar;
import com.amazon.geo.client.maps.feedback.GeneralFeedback;
import com.amazon.geo.client.maps.feedback.PoiFeedback;
import com.amazon.geo.client.maps.feedback.RateYourExperienceFeedback;
import com.amazon.geo.client.maps.feedback.RouteFeedback;
import com.amazon.geo.client.maps.feedback.SearchFeedback;
import com.amazon.geo.client.maps.feedback.view.CartoFeedbackController;
import com.amazon.geo.client.maps.feedback.view.DefaultFeedbackController;
import com.amazon.geo.client.maps.feedback.view.FeedbackMenuController;
import com.amazon.geo.client.maps.firstrun.CurrentLocationMapLoadListener;
import com.amazon.geo.client.maps.firstrun.WelcomeScreen;
import com.amazon.geo.client.maps.firstrun.tutorial.MapsTutorialFactory;
import com.amazon.geo.client.maps.firstrun.tutorial.MapsTutorialPresenter;
import com.amazon.geo.client.maps.firstrun.tutorial.TutorialController;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.network.NetworkInspector;
import com.amazon.geo.client.maps.realtime.IncidentHandler;
import com.amazon.geo.client.maps.routing.RoutingActivityController;
import com.amazon.geo.client.maps.routing.RoutingControllerFactory;
import com.amazon.geo.client.maps.search.MainActionBarScheme;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.search.presentation.ImageManager;
import com.amazon.geo.client.maps.search.presentation.SearchController;
import com.amazon.geo.client.maps.settings.LocationReportingDialogProvider;
import com.amazon.geo.client.maps.sidepanels.SidePanelController;
import com.amazon.geo.client.maps.uri.AmazonUriParser;
import com.amazon.geo.client.maps.util.ActivityScreenOrientationConfiguration;
import com.amazon.geo.client.maps.util.ActivityThemeOverrideHelper;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.versions.VersioningComponent;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.interactivity.PinOverlayView;
import com.amazon.geo.client.renderer.location.GeoLocation;
import com.amazon.geo.client.renderer.location.Locator;

import java.net.URI;
import java.text.MessageFormat;

/**
 * The lifecycle hooks are final, so subclasses extend behaviour only through the abstract factory
 * methods, onContentViewSet, createAlertProvider, createChromeControllerObserver and onFirstRun;
 * the activity also acts as its own ActivityComponent and returns itself as the activity context.
 */
public abstract class MapsAppActivity extends ComponentisedActivity implements ActivityComponent {

    /**
     * Log tag used by the warning in initMapUI and the error logged when a lifecycle state change
     * fails.
     */
    private static final String TAG = MapsLog.getTag(MapsAppActivity.class);

    /**
     * Name of the private preferences file handed to TutorialController.
     */
    public static final String TUTORIAL_SHARED_PREFS_NAME = "MapsTutorialPrefs";

    /**
     * Private preferences file that holds the first-run flag read and written in onLocalCreate.
     */
    public static final String PREFS_FIRST_RUN_NAME = "MapsAppActivity_FirstRun";
    /**
     * Key whose true value means onFirstRun has already been called for this install.
     */
    private static final String PREF_FIRST_RUN_CALLED = "MapsAppActivity_FirstRunCalled";

    /**
     * Written as true into every saved state bundle by onLocalSaveInstanceState.
     */
    private static final String STATE_KEY_IS_RECREATED_ACTIVITY = "MapsAppActivity_IsRecreatedActivity";

    /**
     * Location VIEW intent waiting to be handled; set by checkForCurrentLocationIntent, then used
     * and cleared by handleCurrentLocationIntent on resume. Null means nothing is pending.
     */
    private Intent mPendingCurrentLocationIntent;

    /**
     * Created in onLocalCreate; its URI history drives back, up and search handling and the
     * navigation checks in onSearchRequested and onLocalStart.
     */
    private ActivityRootController mRootController;

    /**
     * Stays null until the first map load starts or onShowActionBarNow runs; both paths check for
     * null, so the action bar is added to the scene and registered once.
     */
    private GenericActionbarActivityComponent mActionBar;

    /**
     * Component returned by the subclass; onLocalCreate throws if it is null, so later code uses
     * it without checks.
     */
    private MapControl mMapControl;

    /**
     * The same instance is passed to startObservingController in onLocalCreate and to
     * stopObservingController in onLocalDestroy, so replacing it in between would leave the first
     * observer registered.
     */
    protected ControllerObserver mControllerObserver;

    /**
     * Registered on mMapControl during onLocalCreate.
     */
    private final MapControl.MapLoadListener mMapLoadListener = new MapControl.MapLoadListener() {

        @Override
        public void onMapLoadStart(MapControl mapControl, boolean isFirstLoad) {
            // Opens a KPI section that onMapLoadEnd closes, so each load start is paired with one
            // end.
            KPILogger.beginSection("MapsAppActivity:mapLoad");

            // Reloads of the map reach this listener again; the null check keeps them from adding
            // a second action bar.
            if (mActionBar == null) {
                mActionBar = GenericActionbarActivityComponent.addActionBarToScene(MapsAppActivity.this,
                        R.id.actionbar_container);
                // Registered under ActionBar so other components can find it through the registry
                // once the map starts loading.
                ServiceRegistryUtil.register(getManager(), ActionBar.class, mActionBar);
                mActionBar.refreshActionBarScheme();
            }
        }

        @Override
        public void onMapLoadEnd(MapControl mapControl, boolean isFirstLoad) {
            // Only the first load marks the map ready. If the activity is not running yet,
            // initMapUI returns early with the flag still set, and the call in onLocalResume
            // finishes the work.
            if (isFirstLoad) {
                mIsMapControlReadyForUIInit = true;
                initMapUI();
            }

            KPILogger.endSection();
        }

        @Override
        public void onMapUnload(MapControl mapControl) {

        }

    };

    /**
     * Created in onLocalCreate and queried in onLocalStart for the current network state.
     */
    private NetworkInspector mNetworkInspector;

    /**
     * Set from VersionInfo.isDebug during onLocalCreate; turns on fragment manager debug logging.
     */
    private boolean DEBUG = false;

    /**
     * Set true after the first map load and set back to false by initMapUI once both the map and
     * the lifecycle state allow UI setup.
     */
    private boolean mIsMapControlReadyForUIInit = false;

    /**
     * Also begins the init KPI section and installs the metrics recorder before any lifecycle
     * callback runs.
     */
    public MapsAppActivity(String implementationName) {
        super(implementationName, new MapsAppHandlerFactory(implementationName));

        // Start KPI bookkeeping
        KPILogger.beginSection("MapsAppActivity:init");

        setMetricEventRecorder(new MapsAppActivityMetricsEventRecorder(), true);
    }

    /**
     * Called once from onLocalCreate; the returned observer is kept in mControllerObserver.
     */
    protected ControllerObserver createChromeControllerObserver() {
        return new ChromeControllerObserver(this);
    }

    /**
     * Give the side panel controller a chance to handle the back key press (to close the menu).
     * Second pass it to the controllers, making sure it fully pops if there is more than one
     * history entry for this particular controller. Ensures the app is correctly sent to back if
     * there are no controllers left.
     *
     * {@inheritDoc}
     */
    @Override
    @ThreadRestricted("UI")
    public void onBackPressed() {

        // The side panel is only registered when the layout contains the side panel view, so this
        // may be null; a closed or absent menu lets the press reach the controllers.
        SidePanelController sidePanelController = Optional.from(this, SidePanelController.class);
        if (sidePanelController == null || !sidePanelController.closeMenu()) {

            // Walks the history and compares each path to the path of the first entry. If any
            // later entry has the same path, a pop only moves within that controller. Example:
            // paths /search, /poi, /search give false, while /search, /routing gives true.
            boolean popRemovesController = true;
            String popDoc = null;
            for (URI uri : mRootController.getHistory()) {
                if (popDoc == null) {
                    popDoc = uri.getPath();
                } else {
                    if (!uri.getPath().equals(popDoc)) {
                        continue;
                    } else {
                        popRemovesController = false;
                        break;
                    }
                }
            }

            // The active controller is asked for permission only when the pop would remove it and
            // it takes part in history.
            boolean isHistoryParticipant = popRemovesController &&
                    mRootController.getActiveController() instanceof Controllers.ControllerHistoryParticipant;
            if (isHistoryParticipant) {
                Controllers.ControllerHistoryParticipant controller = (Controllers.ControllerHistoryParticipant) mRootController
                        .getActiveController();
                // The controller answers through this callback, possibly later. When removal is
                // allowed but popRootState reports nothing left to pop, the task goes to the back
                // instead of the activity finishing.
                Controllers.CanRemoveResult cancellable = new Controllers.CanRemoveResult() {
                    @Override
                    public void remove(boolean remove) {
                        if (remove && !mRootController.popRootState()) {
                            moveTaskToBack(true);
                        }
                    }
                };

                controller.queryCanRemove(cancellable);
            } else {
                // Without a history participant the state is popped at once; false means no state
                // was left, so the task is moved to the back.
                if (!mRootController.popRootState()) {
                    moveTaskToBack(true);
                }
            }
        }
    }

    @Override
    @ThreadRestricted("UI")
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the app menu resource; returning true makes the menu show.
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        boolean handled;

        // While navigation is the root state the search key is left unhandled and false is
        // returned.
        if ("/routing/nav".equals(mRootController.getRootState().getPath())) {
            handled = false;
        }  else {
            // Attempt to handle the search request by updating state in the following preferred
            // order:
            //   1. Show routing controller
            //   2. Show search controller
            //   3. Pop to root and then show search controller

            if (!mRootController.getRootState().equals(Controllers.ROUTING_URI) &&
                !mRootController.popRootStateBackTo(Controllers.ROUTING_URI)) {

                // Reached only when routing is neither current nor in the history. Example: with
                // history root, /poi, the routing check fails, then search is checked the same way
                // before falling back.
                if (!mRootController.getRootState().equals(Controllers.SEARCH_URI) &&
                    !mRootController.popRootStateBackTo(Controllers.SEARCH_URI)) {

                    // Last resort: unwind the history to the root controller URI and push the
                    // search URI on top of it.
                    mRootController.popRootStateBackToAndAdd(RootController.ROOT_CONTROLLER_URI,
                            Controllers.SEARCH_URI);
                }
            }

            // Every case outside navigation reports the request as handled, whichever of the three
            // updates took place.
            handled = true;
        }

        return handled;
    }

    /**
     * Probes for a platform class by name. When it is missing, shows a dialog whose only button
     * finishes the activity and kills the process; onLocalCreate keeps going while the dialog is
     * up.
     */
    private void checkCompatibility() {
        try {
            Class.forName("com.amazon.geo.platform.KeySet");
        } catch (final ClassNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            // Not cancellable, so back or an outside tap cannot dismiss the dialog without ending
            // the process.
            builder.setCancelable(false);

            // Fills the app name into the localized incompatibility message.
            String message = MessageFormat.format(
                    getResources().getString(R.string.app_not_compatible_error),
                    getResources().getString(R.string.app_name));
            builder.setMessage(message);
            builder.create().show();
        }
    }

    /**
     * Order matters here: the AlertProvider and MapControl are registered before the components
     * that use them, search UI is created before routing because routing receives it, and the
     * content view is set before the side panel check that looks up a view in it.
     */
    @Override
    protected final void onLocalCreate(ActivityComponentManager adapter, Bundle savedInstanceState) {
        // Start KPI bookkeeping
        KPILogger.beginSection("MapsAppActivity:create");

        // Kept for the network check in onLocalStart.
        mNetworkInspector = new NetworkInspector(this);

        Required.from(this, ActivityScreenOrientationConfiguration.class)
        .setActivityOrientation(this);

        checkCompatibility();

        KPILogger.logEvent("LAUNCH_ON_CREATE");

        // Let the process know we are here
        ProcessEventManager processEventManager = ProcessEventManager.getInstance();
        if (processEventManager != null) {
            processEventManager.newMapsAppActivityCreated(this);
        }

        // The cast requires the application class to be MapsApplication; any other application
        // throws ClassCastException here.
        MapsResources mapsResources = ((MapsApplication) getApplication()).getMapsResources();

        VersionInfo info = Required.from(this, VersionInfo.class);
        DEBUG = info.isDebug();

        // Registered early so components created below can resolve AlertProvider from the
        // registry.
        AlertProvider alertProvider = createAlertProvider();
        ServiceRegistryUtil.register(adapter, AlertProvider.class, alertProvider);

        // Apply the theme override configuration.
        Required.from(this, ActivityThemeOverrideHelper.class).applyThemeOverrideOnCreate(this);

        VersioningComponent versioningComponent = new VersioningComponent(this);
        ServiceRegistryUtil.register(adapter, VersioningComponent.class, versioningComponent);
        adapter.addActivityComponentLifecycle(versioningComponent);

        // Subclass hook; a null result aborts creation with MissingComponentException, since
        // nearly everything below depends on the map.
        mMapControl = onCreateComponentMapControl(this);
        if (mMapControl == null) {
            throw new MissingComponentException(
                    "onCreateComponentMapControl implementation failed to return a MapControl component!");
        }

        ServiceRegistryUtil.register(adapter, MapControl.class, mMapControl);
        adapter.addActivityComponentLifecycle(mMapControl);

        // Attached before the map can load so the action bar and first-load handling are not
        // missed.
        mMapControl.addMapLoadListener(mMapLoadListener);

        // Registered now so feedback and search components can use it, but added to the lifecycle
        // adapter only at the end of this method.
        mRootController = new ActivityRootController(this);
        ServiceRegistryUtil.register(adapter, RootController.class, mRootController);

        FeedbackControllerRegistrar feedbackRegistrar = new FeedbackControllerRegistrar(this);
        ServiceRegistryUtil.register(adapter, FeedbackControllerRegistrar.class, feedbackRegistrar);
        adapter.addActivityComponentLifecycle(feedbackRegistrar);

        FeedbackMenuController feedbackMenuController = new FeedbackMenuController(this, mRootController);
        ServiceRegistryUtil.register(adapter, FeedbackMenuController.class, feedbackMenuController);

        // Each feedback type is bound to a controller plus the URI that shows it; general and
        // rate-your-experience feedback are hosted by the root controller.
        feedbackRegistrar.register(GeneralFeedback.class, new DefaultFeedbackController(this,
                "generalfeedback", mRootController, Controllers.GENERAL_FEEDBACK_URI));

        feedbackRegistrar.register(CartoFeedback.class,
                new CartoFeedbackController(this, mMapControl, mRootController));

        feedbackRegistrar.register(RateYourExperienceFeedback.class, new DefaultFeedbackController(this,
                "ryefeedback", mRootController, Controllers.RYE_FEEDBACK_URI));

        // A null overlay is reported as IllegalStateException, unlike the
        // MissingComponentException used for the map and locator.
        PinOverlayView pinOverlayView = onCreatePinOverlayView(this, mMapControl);
        if (pinOverlayView == null) {
            throw new IllegalStateException(
                    "onCreatePinOverlayView implementation failed to return a PinOverlayView implementation.");
        }

        ServiceRegistryUtil.register(adapter, PinOverlayView.class,  pinOverlayView);
        adapter.addActivityComponentLifecycle(pinOverlayView);

        Locator locator = onCreateComponentLocator(this, mMapControl);
        if (locator == null) {
            throw new MissingComponentException(
                    "onCreateComponentLocator implementation failed to return a Locator component!");
        }
        ServiceRegistryUtil.register(adapter, Locator.class, locator);
        adapter.addActivityComponentLifecycle(locator);

        // The background executor must already be registered elsewhere; it is shared by the
        // incident handler and the background initializer added at the end.
        BackgroundExecutor executor = Required.from(this, BackgroundExecutor.class);

        IncidentHandler incidentHandler = new IncidentHandler(this, executor, mapsResources);
        ServiceRegistryUtil.register(adapter, IncidentHandler.class, incidentHandler);
        adapter.addActivityComponentLifecycle(incidentHandler);
        // The incident handler is also a map load listener, so it is notified of map loads as well
        // as lifecycle changes.
        mMapControl.addMapLoadListener(incidentHandler);

        // Enable Fragment debugging for debug builds
        if (DEBUG) {
            FragmentManager.enableDebugLogging(DEBUG);
        }

        // A boolean resource decides whether the location reporting dialog component exists at
        // all.
        if (mapsResources.getBoolean(R.string.location_reporting_setting_available)) {
            LocationReportingDialogProvider locReportingSettings = new LocationReportingDialogProvider(this);
            ServiceRegistryUtil.register(adapter, LocationReportingDialogProvider.class, locReportingSettings);
            adapter.addActivityComponentLifecycle(locReportingSettings);
        }

        // If a SearchController has been registered then create the search and routing UI for
        // this activity and add it to the root controller.
        final SearchController search = Optional.from(this, SearchController.class);
        final SearchUIController searchUIController;
        // Search is optional. When the factory returns no UI controller, nothing is registered,
        // yet the action bar scheme is still set with the null controller.
        if (search != null) {
            searchUIController = search.createNewSearchUIController(this, mRootController);
            if (searchUIController != null) {
                ServiceRegistryUtil.register(adapter, SearchUIController.class, searchUIController);
                adapter.addActivityComponentLifecycle(searchUIController);
            }

            mRootController.setRootControllerActionBarScheme(new MainActionBarScheme(searchUIController));
        } else {
            searchUIController = null;
        }

        // Search and POI feedback are hosted by searchUIController, which is null when search is
        // absent or not created.
        feedbackRegistrar.register(SearchFeedback.class, new DefaultFeedbackController(this,
                "feedback", searchUIController, Controllers.SEARCH_FEEDBACK_URI));

        feedbackRegistrar.register(PoiFeedback.class, new DefaultFeedbackController(this,
                "poifeedback", searchUIController, Controllers.POI_FEEDBACK_URI));

        final RoutingControllerFactory routing = Optional.from(this, RoutingControllerFactory.class);
        final RoutingActivityController routingActivityController;
        // Routing is optional; the navigation controller is requested only when an activity
        // controller was created, and is added to the lifecycle without being registered as a
        // service.
        if (routing != null) {
            routingActivityController = routing.createActivityController(
                    this, searchUIController, mRootController);
            if (routingActivityController != null) {
                ServiceRegistryUtil.register(adapter, RoutingActivityController.class,
                        routingActivityController);
                adapter.addActivityComponentLifecycle(routingActivityController);

                final ComponentisedController navController =
                        routing.createNavigationController(this, routingActivityController);
                if (navController != null) {
                    adapter.addActivityComponentLifecycle(navController);
                }
            }
        } else {
            routingActivityController = null;
        }

        // Route feedback is hosted by routingActivityController, which may be null here.
        feedbackRegistrar.register(RouteFeedback.class, new DefaultFeedbackController(this,
                "feedback", routingActivityController, Controllers.ROUTE_FEEDBACK_URI));

        ImageManager imageManager = new ImageManager(this);
        ServiceRegistryUtil.register(adapter, ImageManager.class, imageManager);
        adapter.addActivityComponentLifecycle(imageManager);

        createDeviceComponents(savedInstanceState);

        // Set after the components are registered so the layout can be inflated with them in
        // place.
        setContentView(R.layout.layout_main);

        // Notify subclasses of the content view being set
        onContentViewSet();

        // Setup side panel
        if (findViewById(R.id.layout_side_panel) != null) {
            // Created only when the inflated layout contains the side panel view; otherwise
            // Optional lookups such as in onBackPressed return null.
            SidePanelController sidePanelController = new SidePanelController(this);
            ServiceRegistryUtil.register(adapter, SidePanelController.class, sidePanelController);
            adapter.addActivityComponentLifecycle(sidePanelController);
        }

        // Setup the TutorialController
        if (mapsResources.getBoolean(R.string.tutorials_enabled)) {
            // Tutorials exist only when the resource flag is on; a second flag decides whether
            // completions are recorded in the tutorial preferences.
            TutorialController tutorialController = new TutorialController(this,
                    new MapsTutorialFactory(),
                    new MapsTutorialPresenter(this),
                    getSharedPreferences(TUTORIAL_SHARED_PREFS_NAME, MODE_PRIVATE),
                    mapsResources.getBoolean(R.string.tutorials_track_completions)
                    );
            ServiceRegistryUtil.register(adapter, TutorialController.class, tutorialController);
            adapter.addActivityComponentLifecycle(tutorialController);
        }

        // Show the debug HUD if a debug library is present and has it enabled.
        DebugLibrary debugLib = DebugUtils.getDebugLibrary(this);

        // Shows the debug HUD only when a debug library is found and reports the HUD as enabled.
        if (debugLib != null && debugLib.isDebugHudEnabled(this)) {
            debugLib.showDebugHud(this, false);
        }

        WelcomeScreen.showWelcomeScreenAtStartup(this, mapsResources);

        // The first-run flag lives in its own private preferences file, separate from the tutorial
        // preferences.
        SharedPreferences settings = getActivityContext().getSharedPreferences(PREFS_FIRST_RUN_NAME, MODE_PRIVATE);

        // Perform first-run processing once; the flag stored in preferences ensures it
        // does not run again.
        if (!settings.getBoolean(PREF_FIRST_RUN_CALLED, false)) {
            // Runs before the intent check below; the flag is written only after onFirstRun
            // returns, so an exception in it leaves the flag unset for the next launch.
            onFirstRun();

            // Mark first run as happened so it only happens once.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(PREF_FIRST_RUN_CALLED, true);

            // apply writes the flag asynchronously without blocking creation.
            editor.apply();
        }


        // Check for current location intent
        checkForCurrentLocationIntent();

        mControllerObserver = createChromeControllerObserver();

        // This resolves the registry entry made above, which is mRootController itself.
        RootController rootController = Required.from(this, RootController.class);
        if (rootController != null) {
            rootController.startObservingController(mControllerObserver);
        }

        // The background initializer is the last map load listener attached during creation.
        mMapControl.addMapLoadListener(new BackgroundInitializer(executor));

        // The root controller joins the lifecycle only after every other component has been added.
        adapter.addActivityComponentLifecycle(mRootController);
        // Closes the create KPI section opened at the top of this method.
        KPILogger.endSection();
    }

    /**
     * This method is invoked from {@link #onLocalCreate} once the content view has been set.
     */
    protected void onContentViewSet() {
        // Empty.
    }

    /**
     * Creates the alert provider that will be used to present errors to the user. This can be overridden
     * if you need more specialized error presentation to the user, such as app specific errors.
     *
     * @return An implementation of {@link AlertProvider}.
     */
    protected AlertProvider createAlertProvider() {
        // Session metrics are optional, so the default provider may receive null.
        SessionMetricsManager sessionMetricsManager = Optional.from(this, SessionMetricsManager.class);

        return new DefaultAlertProvider(this, sessionMetricsManager);
    }

    /**
     * Handles things that need to happen at first run. This method is called only once, and is
     * called prior to intent processing.
     */
    protected void onFirstRun() {
        // Only a MAIN-action launch queues a glide to the current location for when the map loads;
        // other first-run intents do nothing here.
        Intent intent = getIntent();

        // If this is a first run with MAIN intent action, glide to the current location.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            Locator locator = Required.from(this, Locator.class);
            GeoLocation geoLocation = Required.from(this, GeoLocation.class);
            MapControl mapControl = Required.from(this, MapControl.class);

            // The map and locator are checked for null before the listener that needs them is
            // added.
            if (mapControl != null && locator != null) {
                mapControl.addMapLoadListener(new CurrentLocationMapLoadListener(locator, geoLocation));
            }
        }
    }

    /**
     * Clears the pending intent before running so a later resume does not repeat it. The runnable
     * is handed to an executor bound to the root controller; it pops to the root, moves to the
     * current location, then applies the URI's common state parameters.
     */
    protected void handleCurrentLocationIntent() {
        if (mPendingCurrentLocationIntent != null) {
            final Uri uri = mPendingCurrentLocationIntent.getData();

            mPendingCurrentLocationIntent = null;
            final Locator locator = Required.from(this, Locator.class);
            final GeoLocation geoLocation = Required.from(this, GeoLocation.class);
            final MapControl mapControl = Required.from(this, MapControl.class);
            final HistoryParticipantStateChangeExecutor intentExecutor = new HistoryParticipantStateChangeExecutor(
                    mRootController,
                    new Runnable() {
                        @Override
                        public void run() {
                            // pop to the root
                            mRootController.popRootStateBackTo(RootController.ROOT_CONTROLLER_URI);

                            // set up a listener to be triggered on next map load.  this is necessary
                            // since the map may not have been loaded yet.
                            if (mapControl.isMapLoaded()) {
                                // The map has already loaded, so a load listener would not fire
                                // until the next load; glide immediately instead.
                                locator.glideToLocation(false);
                            } else {
                                mapControl.addMapLoadListener(new CurrentLocationMapLoadListener(locator, geoLocation));
                            }

                            // Handle the common state parameters of the URI.
                            try {
                                AmazonUriParser.handleCommonStateParameters(MapsAppActivity.this, uri);
                            } catch (InvalidIntentUriException e) {
                                // A bad URI is shown to the user as an alert instead of
                                // propagating out of the runnable.
                                Required.from(getActivityContext(), AlertProvider.class)
                                        .showAlert(e);
                            }
                        }
                    });

            intentExecutor.execute();
        }
    }

    /**
     * Called on create and on each new intent; only a VIEW action with a location URI is kept, and
     * any other intent leaves an earlier pending one in place.
     */
    private void checkForCurrentLocationIntent() {
        // Keep a location VIEW intent so it is handled on resume.
        final Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && AmazonUriParser.isLocationUri(intent.getData())) {
            mPendingCurrentLocationIntent = intent;
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        DebugLibrary debugLib = DebugUtils.getDebugLibrary(this);
        // When a debug library is present, classes are loaded through its module's class loader
        // instead of the activity's own.
        return debugLib != null ? debugLib.getDebugModule().getClassLoader() : super.getClassLoader();
    }

    @Override
    protected void onLocalStart() {
        // Check the network state
        if (mNetworkInspector.getNetworkState() == NetworkInspector.NetworkState.DISCONNECTED &&
                !"/routing/nav".equals(mRootController.getRootState().getPath())) {
            Required.from(this, AlertProvider.class).showAlert(
                    R.string.err_no_network_title,
                    R.string.err_no_network_message,
                    MapsErrorTextProvider.ErrorType.Wireless);
        }

        KPILogger.logEvent("LAUNCH_ON_START");
    }

    @Override
    protected void onLocalPostCreate(Bundle savedInstanceState) {
        super.onLocalPostCreate(savedInstanceState);
    }

    @Override
    protected final void onLocalResume() {
        // Second chance for UI setup: covers a first map load that finished before the activity
        // reached the running state.
        initMapUI();

        // Pending location intents are handled only once the activity has resumed.
        handleCurrentLocationIntent();

        KPILogger.logEvent("LAUNCH_ON_RESUMED");
        // Closes an open KPI section after the launch events have been logged.
        KPILogger.endSection();
    }

    @Override
    protected final void onLocalPause() {
        // Flushes buffered log output whenever the activity leaves the foreground.
        MapsLog.flushLogFile();
    }

    @Override
    public boolean onNavigateUp() {
        // Up navigation follows the same path as back, including side panel closing and history
        // participants.
        onBackPressed();
        return true;
    }

    @Override
    protected final void onLocalSaveInstanceState(Bundle outState) {
        // Marks the saved bundle so a restored one carries the recreated flag.
        outState.putBoolean(STATE_KEY_IS_RECREATED_ACTIVITY, true);
    }

    @Override
    protected final void onLocalDestroy() {
        // Unregisters the same observer that onLocalCreate registered.
        RootController rootController = Required.from(this, RootController.class);
        if (rootController != null) {
            rootController.stopObservingController(mControllerObserver);
        }

        MapsLog.closeLogFile();
    }

    @Override
    protected final void onLocalNewIntent(Intent intent) {
        // The intent is replaced first because checkForCurrentLocationIntent reads getIntent; the
        // location itself is handled on the next resume.
        setIntent(intent);
        checkForCurrentLocationIntent();
    }

    /**
     * Click handler that hides the clicked view and adds the action bar early; it does nothing
     * when the map load has already added one.
     */
    public void onShowActionBarNow(View clicked) {
        if (mActionBar == null) {
            clicked.setVisibility(View.GONE);
            mActionBar = GenericActionbarActivityComponent.addActionBarToScene(MapsAppActivity.this,
                    R.id.actionbar_container);
            ServiceRegistryUtil.register(getManager(), ActionBar.class, mActionBar);
            mActionBar.refreshActionBarScheme();
        }
    }

    /**
     * Must return a non-null locator; onLocalCreate throws MissingComponentException otherwise.
     */
    protected abstract Locator onCreateComponentLocator(ActivityComponent component,
            MapControl mapControl);

    /**
     * Must return a non-null map; onLocalCreate throws MissingComponentException otherwise.
     */
    protected abstract MapControl onCreateComponentMapControl(ActivityComponent activityComponent);

    /**
     * Must return a non-null overlay; onLocalCreate throws IllegalStateException otherwise.
     */
    protected abstract PinOverlayView onCreatePinOverlayView(ActivityComponent component,
            MapControl mapControl);

    protected ActivityRootController getRootController() {
        return mRootController;
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }

    /**
     * Completes map UI initialization once the map has loaded and the activity is running.
     */
    @ThreadRestricted("UI")
    private void initMapUI() {
        // Only proceed when the map is ready for UI init and the activity is running
        ActivityLifecycleManager.ActivityComponentLifecycleState state = Required.from(this, ActivityLifecycleManager.class)
                .getCurrentActivityLifecycleState();
        // Both conditions are required: the first map load must have finished and the lifecycle
        // must be running. Failing either leaves the flag untouched so a later call can retry.
        if (!mIsMapControlReadyForUIInit ||
                state != ActivityLifecycleManager.ActivityComponentLifecycleState.ACLS_RUNNING) {

            return;
        }

        // Make sure we have a MapControl when invoking this method
        if (mMapControl == null || !mMapControl.isMapLoaded()) {
            // Reached when the ready flag is set but the map reports it is not loaded; the flag
            // stays set.
            MapsLog.warn(TAG, "MapsAppActivity.initMapUI called when MapControl is not created or not attached.");

            return;
        }

        // Set readyForUIInit to false after setup.
        mIsMapControlReadyForUIInit = false;
    }

    /**
     * Feeds lifecycle metric events to the optional metrics factory and records failed state
     * changes; without a factory, state changes record nothing.
     */
    private class MapsAppActivityMetricsEventRecorder implements ActivityComponentManager.MetricEventRecorder {

        @Override
        public ApplicationMetricEvent onRecordLifecycleStateChangeMetricEvent(
                final ActivityComponentManager adapter, final ApplicationMetricEvent event,
                final ActivityLifecycleManager.ActivityComponentLifecycleState oldState,
                final ActivityLifecycleManager.ActivityComponentLifecycleState newState) {
            ApplicationMetricEvent me = null;

            // Work is done only when there is an event to record or the new state is
            // ACLS_INITIALIZED.
            if ((event != null) || (ActivityLifecycleManager.ActivityComponentLifecycleState.ACLS_INITIALIZED == newState)) {
                // Generate the metrics receiver
                MapsMetricFactory metricsFactory = Optional.from(MapsAppActivity.this, MapsMetricFactory.class);
                if (metricsFactory != null) {
                    if (event != null) {
                        metricsFactory.record(event);
                    }

                    if (ActivityLifecycleManager.ActivityComponentLifecycleState.ACLS_INITIALIZED == newState) {
                        // On reaching ACLS_INITIALIZED, an InitializeApp event is created and
                        // returned to the component manager; every other case returns null.
                        me = metricsFactory.createMetricEvent("InitializeApp");
                    }
                }
            }

            return me;
        }

        @Override
        public void onLifecycleStateChangeFailure(final ActivityComponentManager adapter,
                final ApplicationMetricEvent event,
                final ActivityLifecycleManager.ActivityComponentLifecycleState failedState) {
            // Unlike the method above, a failure requires the metrics factory to be registered and
            // records the event without a null check.
            Required.from(MapsAppActivity.this, MapsMetricFactory.class).record(event);
            MapsLog.error(TAG, String.format("Recording metric for failed state %s", failedState.toString()));
        }
    }
}
