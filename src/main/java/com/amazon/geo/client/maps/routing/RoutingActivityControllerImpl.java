/*
 * Runs the routing screen of a map activity. It takes route requests from place actions,
 * directions intents and the input form, runs one FindRouteCommand at a time, and moves the
 * routing state URIs through loading, overview, list, steps and public-transit modes as the
 * command reports back. The fragment of each entered state URI is first held as a pending viewing
 * mode. It is applied in onStateChangeComplete, and updateViews then picks the action bar scheme,
 * metrics timers and label behaviour. Activity lifecycle callbacks attach and detach the shared
 * RoutingModel, overlay and camera controller. The nested RouteStorageManager saves and restores
 * the model across instance state and holds a restored model until the activity is running and the
 * map has loaded.
 */
package com.amazon.geo.client.maps.routing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;

import com.amazon.client.framework.acf.MissingViewException;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.activity.ActivityLifecycleManager;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.mvcp.controller.ComponentisedController;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.client.framework.mvcp.controller.UnhandledStateException;
import com.amazon.client.framework.mvcp.presentation.Presentation;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.Controllers;
import com.amazon.geo.client.maps.InvalidIntentUriException;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsFeatureController;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.NetworkConnectingException;
import com.amazon.geo.client.maps.NoConnectivityException;
import com.amazon.geo.client.maps.PublicTransitNoArriveByException;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarScheme;
import com.amazon.geo.client.maps.actionbar.GoneActionBarScheme;
import com.amazon.geo.client.maps.actionbar.GoneFullscreenActionBarScheme;
import com.amazon.geo.client.maps.app.ObserverMessage;
import com.amazon.geo.client.maps.app.SyncObservableMixin;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.datasource.ApplicationStorage;
import com.amazon.geo.client.maps.feedback.RouteFeedback;
import com.amazon.geo.client.maps.metrics.MetricName;
import com.amazon.geo.client.maps.metrics.MetricSet;
import com.amazon.geo.client.maps.metrics.TimerName;
import com.amazon.geo.client.maps.network.NetworkInspector;
import com.amazon.geo.client.maps.routing.history.RouteHistory;
import com.amazon.geo.client.maps.routing.history.RoutingSuggestionController;
import com.amazon.geo.client.maps.search.PlaceAction;
import com.amazon.geo.client.maps.search.PlaceActionHandler;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.presentation.SearchPreconditionValidator;
import com.amazon.geo.client.maps.sidepanels.SidePanelController;
import com.amazon.geo.client.maps.uri.AmazonUriParser;
import com.amazon.geo.client.maps.uri.DirectionsUriParser;
import com.amazon.geo.client.maps.uri.GeoUriParsingException;
import com.amazon.geo.client.maps.uri.GoogleMapsUriParser;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.ThemeUtils;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.interactivity.effects.DesaturationController;
import com.amazon.geo.client.renderer.labeling.LabelLayer;
import com.amazon.geo.client.renderer.location.GeoLocation;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementation of {@link RoutingActivityController}, as well as the routing feature controller.
 */
public class RoutingActivityControllerImpl extends ComponentisedController
        implements RoutingActivityController, RoutingModelListener, FindRouteListener,
        RoutingController, MapsFeatureController, RouteOverlayListener {
    /**
     * Log tag shared by this class and its nested classes, including RouteStorageManager's warning
     * on an interrupted restore.
     */
    private static final String TAG = MapsLog.getTag(RoutingActivityControllerImpl.class);

    /**
     * Name of the private SharedPreferences file that keeps the last transport mode between
     * activity stops and creates.
     */
    public static final String ROUTING_SHARED_PREFS = "RoutingSharedPrefs";
    /**
     * Key under which the transport mode's enum name is stored; onActivityCreate reads it back
     * through Enum.valueOf, so the stored text must be an exact constant name.
     */
    private static final String SHARED_KEY_TRANSPORT_MODE = "TransportMode";

    /**
     * Bundle key for the int handle returned by storeActivityState; onActivityCreate reads it with
     * a default of -1, and any negative value means no saved command.
     */
    private static final String ACTIVITY_STATE_TYPE = "RoutingState";
    private static final String STATE_KEY_ROUTING_MODEL = "RoutingModel";
    private static final String STATE_KEY_CAMERA_STATE = "RoutingCameraState";
    private static final String STATE_KEY_PRESENTER = "RouteInputActionbarScheme";
    /**
     * Bundle key for the feedback flag; when the key is absent on restore, the flag defaults to
     * true.
     */
    private static final String STATE_KEY_ALLOW_POSITIVE_FEEDBACK =
            "RoutingActivityControllerImpl_AllowPositiveFeedback";

    /**
     * Grace value passed to cancelAfterTime when the activity stops, so a running route request is
     * not dropped at once.
     */
    private static final int FIND_ROUTE_BACKGROUND_TIMEOUT = 10000;

    /**
     * Place actions this controller registers for with the search UI; mPlaceActionHandler returns
     * false for any other action.
     */
    private static final PlaceAction[] sPlaceActionsHandled = new PlaceAction[] {
        PlaceAction.DIRECTIONS_ONLY, PlaceAction.DIRECTIONS_EDIT_WITHOUT_SUGGESTIONS,
        PlaceAction.DIRECTIONS_EDIT_WITH_SUGGESTIONS
    };

    /**
     * Looked up lazily in updateViews through Optional.from and cached once found, so it can still
     * be null until an ActionBar is available.
     */
    ActionBar mActionBar;
    RouteInputActionBarScheme mInputActionBarScheme;
    RouteListViewActionBarScheme mListViewActionBarScheme;
    PublicTransitRouteOverviewActionBarScheme mPTOverviewActionBarScheme;
    ActionBarScheme mPTSelectionActionBarScheme;
    GoneActionBarScheme mGoneActionBarScheme;
    GoneFullscreenActionBarScheme mGoneFullscreenActionBarScheme;
    /**
     * Scheme returned by findLocalPresentation for the action bar id; it is null until updateViews
     * first picks one for a known viewing mode.
     */
    ActionBarScheme mCurrentActionBarPresentation;

    /**
     * Route input fragment found in onActivityCreate; the methods that read it assume
     * onActivityCreate has already run.
     */
    private RouteInputController mRouteInputController;

    /**
     * Set when a route search succeeds and cleared by the next onOverlaysApplied, so delayed route
     * loading starts once per successful search.
     */
    private boolean mRouteDelayLoadingRequired = false;
    private RoutingCameraController mCameraController;
    private boolean mRoutingModelPersistenceEnabled = true;
    private boolean mDisableHighPower = false;
    /**
     * When true, a directions-only place action requests a route from the current location at once
     * instead of opening the input form; the constructor overwrites it from resources.
     */
    private boolean mFastRouteMode = true;

    private final RoutingModel mRoutingModel;
    private final RouteHistory mRouteHistory;
    private final SearchHistoryDataSource mSearchHistory;
    private final MetricSet mMetrics;

    private RouteOverlay mRouteOverlay = null;
    private RoutingCommandFactory mCommandFactory = null;
    private FindRouteCommand mFindRouteCommand;
    /**
     * Listeners told about route-request events; the copy-on-write set lets a listener add or
     * remove listeners while an event is being dispatched, and adding the same listener twice
     * keeps one entry.
     */
    private final CopyOnWriteArraySet<FindRouteListener> mFindListeners =
            new CopyOnWriteArraySet<>();

    private final ActivityComponent mMapActivity;
    private final MapControl mMapControl;
    private final RouteStorageManager mRouteStorageManager;
    private final Executor mAsyncTaskExecutor;
    private final SessionMetricsManager mSessionMetricsManager;
    private final MapsResources mMapsResources;

    private final MapProjector mProjector;
    /**
     * Wall-clock start of the current route request in milliseconds, or null when no request is
     * being timed.
     */
    private Long mRouteRequestStart = null;

    private final RouteFeedback mRouteFeedback;

    /**
     * Handles the three registered directions actions. DIRECTIONS_EDIT_WITH_SUGGESTIONS opens the
     * input form with full suggestions; DIRECTIONS_EDIT_WITHOUT_SUGGESTIONS opens it showing only
     * the default suggestion; DIRECTIONS_ONLY either requests a route straight away or opens the
     * form, depending on mFastRouteMode. It returns true for each of these and false for anything
     * else.
     */
    private final PlaceActionHandler mPlaceActionHandler = new PlaceActionHandler() {
        @Override
        public boolean handlePlaceAction(Place subject, PlaceAction verb) {
            // Viewing-mode messages are suspended while the state changes below are made; the
            // finally block makes sure resume runs even when a step throws.
            mListeners.suspendMessages();
            try {
                switch (verb) {
                    case DIRECTIONS_EDIT_WITH_SUGGESTIONS:
                        showInput(subject);
                        break;
                    case DIRECTIONS_EDIT_WITHOUT_SUGGESTIONS:
                        showInput(subject, true);
                        break;
                    case DIRECTIONS_ONLY:
                        // Fast mode builds a request from the current-location text to the chosen
                        // place, with the transport mode now shown in the input action bar and the
                        // default transit time. checkAndRequestRoute may still open the input form
                        // if current location is not available.
                        if (mFastRouteMode) {
                            RouteRequestParamsBuilder builder =
                                    new RouteRequestParamsBuilder()
                                            .setStart(mCurrentLocationText)
                                            .setEnd(subject)
                                            .setTransportMode(mInputActionBarScheme
                                                    .getTransportMode())
                                            .setTime(PublicTransitTime.createDefault());
                            // If location services are off, the start is dropped here and the user
                            // sees the input form with only the destination filled in.
                            checkAndRequestRoute(builder);
                        } else {
                            showInput(subject, true);
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            } finally {
                // Runs on every path, including the early return false from the default case.
                mListeners.resumeMessages();
            }
        }
    };

    // Whether the views need to be updated. We only update them when something has changed.
    private boolean mViewsDirty = true;

    /**
     * Distance limits, read from resources, within which a coordinate start point counts as the
     * user's current location; checkAndRequestRoute uses the driving value for DRIVE and the
     * walking value for every other mode.
     */
    private final float mWalkingInaccurateThresholdMeters;
    private final float mDrivingInaccurateThresholdMeters;
    private final boolean mLabelCloseToPath;
    /**
     * Localized current-location string. It serves as the default start field value, and
     * checkAndRequestRoute compares a request's start against it to spot requests that start from
     * current location.
     */
    private final String mCurrentLocationText;
    /**
     * Viewing-mode listeners; updateViews sends them a ListenerMessage carrying the new mode.
     */
    private final SyncObservableMixin<ListenerMessage, RoutingViewingModeListener> mListeners;
    private final SearchPreconditionValidator mSearchPreconditionValidator;

    /**
     * Viewing mode last applied through setViewingMode, taken from the fragment of the routing
     * state URI; null before any state has been entered.
     */
    private String mViewingMode;
    /**
     * Mode taken from the state URI being entered, held until onStateChangeComplete applies it;
     * exitState resets it to null.
     */
    private String mNewViewingMode;

    // Pending directions intent
    private Intent mDirectionsIntent;

    /**
     * Create an instance of the RoutingActivityController from within a component.
     *
     * @param activity is the handle to map activity.
     * @param search is the handle to the search ui controller.
     * @param searchHistoryDataSource the search history to add route endpoints to
     * @param mapsResources the maps resources
     * @param history the route history
     * @param parent the parent controller if it is not the same as the activity.
     */
    public RoutingActivityControllerImpl(ActivityComponent activity, SearchUIController search,
            SearchHistoryDataSource searchHistoryDataSource, MapsResources mapsResources,
            RouteHistory history, Controller parent) {
        // The name "routing" passed here is the same text onFindRouteSuccess compares against a
        // route's controller URI name before starting session metrics.
        super(activity, "routing", parent);
        mMapActivity = activity;
        // Required.from looks these services up in the activity context and is expected to fail if
        // one is absent, so the constructor needs the map control, background executor, map
        // service and session metrics to be registered already.
        mMapControl = Required.from(getActivityContext(), MapControl.class);
        mRouteStorageManager = new RouteStorageManager(activity);
        mAsyncTaskExecutor = Required.from(getActivityContext(),
                "comp.app.geo.backgroundexecutor", Executor.class);
        MapControlService mapService = Required.from(getActivityContext(), MapControlService.class);
        mSessionMetricsManager =
                Required.from(getActivityContext(), SessionMetricsManager.class);
        mProjector = mapService.getProjector();
        mSearchHistory = searchHistoryDataSource;

        mMapsResources = mapsResources;
        // Resource flags and thresholds are read once here and stay fixed for the controller's
        // lifetime.
        mDisableHighPower = mMapsResources.getBoolean(R.string.hp_disable_for_routing);
        mWalkingInaccurateThresholdMeters = mMapsResources
                .getFloat(R.integer.routing_walking_inaccurate_threshold_meters);
        mDrivingInaccurateThresholdMeters = mMapsResources
                .getFloat(R.integer.routing_driving_inaccurate_threshold_meters);
        mLabelCloseToPath = mMapsResources.getBoolean(R.string.routing_label_close_to_path);
        mCurrentLocationText = mMapActivity.getActivityContext()
                .getString(R.string.current_location);
        // The listener set exists before the place-action handler is registered below, because
        // that handler suspends and resumes it.
        mListeners = new SyncObservableMixin<>();

        mSearchPreconditionValidator = new SearchPreconditionValidator(
                getApplicationContext(),
                search.getSearchController().requiresAmazonAccount());

        // From this point the search UI can call mPlaceActionHandler, even before onActivityCreate
        // has set mRouteInputController.
        search.addPlaceActionHandler(sPlaceActionsHandled, mPlaceActionHandler);

        mViewingMode = null;

        // One instance of each action bar scheme is kept, and updateViews switches
        // mCurrentActionBarPresentation between them; onActivityCreate may replace the input
        // scheme with a restored copy.
        mInputActionBarScheme = new RouteInputActionBarScheme();
        mListViewActionBarScheme = new RouteListViewActionBarScheme(this);
        mPTOverviewActionBarScheme = new PublicTransitRouteOverviewActionBarScheme(this);
        mPTSelectionActionBarScheme = new PublicTransitRouteSelectionActionBarScheme(this);
        mGoneActionBarScheme = new GoneActionBarScheme();
        mGoneFullscreenActionBarScheme = new GoneFullscreenActionBarScheme();
        mCurrentActionBarPresentation = null;

        mRouteHistory = history;
        // The routing model is created once and never replaced; assignRoutingModel copies other
        // models into this instance, so listeners added to it stay valid.
        mRoutingModel = new RoutingModel();
        mRouteFeedback = new RouteFeedback();

        // Fast route mode comes from resources and overrides the field's initial true.
        mFastRouteMode = mMapsResources
                .getBoolean(R.string.routing_fast_mode);
        // Metrics setup: sessions are always counted, the transit estimate rate counts positives
        // only, route counts and selections keep the last value, three detail timers track time to
        // select, list time and map time, and TotalTime is the overall timer.
        mMetrics = new MetricSet(mMapActivity.getActivityContext());
        mMetrics.countAlways(MetricName.SessionsPerRequest);
        mMetrics.countPositives(MetricName.PTEstimatedRouteRate);
        mMetrics.countLast(MetricName.NumberOfRoutes, MetricName.RouteSelected);
        mMetrics.detailTimers(TimerName.TimeToSelect, TimerName.ListTime,
                TimerName.MapTime);
        mMetrics.overallTimers(TimerName.TotalTime);
    }

    /**
     * Assign a routing model to the route overlay, generally after loading. Ensures that the
     * model is properly attached and displayed.
     *
     * @param model the model to assign.
     */
    public void assignRoutingModel(RoutingModel model) {
        // Copy the given model into ours
        mRoutingModel.assign(model);
        // Routes are only reloaded when the model is attached to the activity; if it is not, they
        // are reloaded later when the map load listener attaches it.
        if (mRoutingModel.isAttachedToActivity()) {
            // Reload the assigned routes.
            mRoutingModel.reloadRoutes();
        }
        // The views are marked dirty so updateViews redraws even though the viewing mode itself
        // has not changed.
        mViewsDirty = true;
        updateViews();
    }

    /**
     * Get the controller that is responsible for managing global routing state.
     *
     * @return the controller's factory instance
     */
    private RoutingControllerFactory getRoutingGlobalController() {
        // Looked up on each call; it stores and returns the saved find-route command across
        // instance-state saves.
        return Required.from(this, RoutingControllerFactory.class);
    }

    /**
     * Get the command factory responsible for creating local commands for all routing
     * controller operations.
     *
     * @return the factory
     */
    private RoutingCommandFactory getRoutingCommandFactory() {
        // Looked up on first use and cached; onStateChangeComplete calls this when the controller
        // is entered, so the factory is normally ready before findRoute needs it.
        if (mCommandFactory == null) {
            mCommandFactory = Required.from(this, RoutingCommandFactory.class);
        }
        return mCommandFactory;
    }

    @Override
    public void setEndPlace(Place place) {
        // Needs mRouteInputController, so it may be called only after onActivityCreate.
        mRouteInputController.setEndLocation(place);
    }

    /**
     * Cancel a current route request.
     */
    @Override
    public void cancelRouteRequest() {
        // Does nothing when no request is pending. Whether cancel reports back through
        // onFindRouteCancel depends on the command, but that callback only acts when the command
        // is still the current one.
        if (mFindRouteCommand != null) {
            mFindRouteCommand.cancel();
        }
    }

    /**
     * @see com.amazon.geo.client.maps.routing.RoutingActivityController#showInput(
     * com.amazon.geo.client.maps.routing.RouteInputController.InputField, boolean)
     */
    @Override
    public void showInput(RouteInputController.InputField selectInput, boolean selectedByLongClick) {
        // The current document is replaced by the routing state whose fragment is the input mode;
        // no new history entry is pushed.
        popDocumentAndReplace(ViewingMode.toUri(ViewingMode.INPUT));

        mRouteInputController.setSelected(selectInput, selectedByLongClick);
        // With a current route, both fields are refilled from its endpoints after the selection is
        // set; with no route the fields keep their values.
        Route route = mRoutingModel.getRoute();
        if (route != null) {
            // populate the fields from the current route
            Place start = route.getStartPlace();
            Place end = route.getEndPlace();
            mRouteInputController.setStartLocation(start);
            mRouteInputController.setEndLocation(end);
        }
    }

    /**
     * @see com.amazon.geo.client.maps.routing.RoutingActivityController#getViewingMode()
     */
    @Override
    @ThreadRestricted("UI")
    public String getViewingMode() {
        return mViewingMode;
    }

    /**
     * @see com.amazon.geo.client.maps.routing.RoutingActivityController#pushViewingMode(
     * java.lang.String)
     */
    @Override
    public boolean pushViewingMode(String mode) {
        // Viewing modes are fragments of the routing state URI, so a push adds a new root history
        // entry for this controller.
        return pushRootState(ViewingMode.toUri(mode));
    }

    /**
     * @see com.amazon.geo.client.maps.routing.RoutingActivityController#popViewingMode()
     */
    @Override
    public boolean popViewingMode() {
        // Pops one root state; the result tells whether the pop took place.
        return popRootState();
    }

    /**
     * @see com.amazon.geo.client.maps.routing.RoutingActivityController#popViewingModeTo(
     * java.lang.String)
     */
    @Override
    public boolean popViewingModeTo(String mode) {
        // Pops root states until the given mode's URI is on top; false means the mode was not
        // found in the history.
        return popRootStateBackTo(ViewingMode.toUri(mode));
    }

    /**
     * @see com.amazon.geo.client.maps.routing.RoutingActivityController#enterNavigation()
     */
    @Override
    public boolean enterNavigation() {
        // Decides between the disclaimer screen and navigation; the return value is the result of
        // whichever state change was tried.
        boolean success = false;
        // While the disclaimer still has to be shown at startup, it is pushed over routing and
        // navigation is not entered in this call.
        if (DisclaimerPreference.showDisclaimerScreenAtStartup(getActivityContext(),
                Optional.from(getActivityContext(), MapsResources.class))) {
            success = pushRootState(Controllers.DISCLAIMER_URI);
        } else {
            // Otherwise the history is popped back to the routing state, which is then replaced by
            // the navigation state, so back from navigation skips the routing states that were
            // above it.
            success = popRootStateBackToAndReplace(Controllers.ROUTING_URI,
                    Controllers.NAVIGATION_URI);
        }

        return success;
    }

    /**
     * Pops the top viewing mode and sets the route request parameters to the parameters of the
     * failed route.
     */
    private void popViewingMode(RouteRequestParams params) {
        // Used after a no-connectivity failure: the screen goes back to the mode below loading
        // instead of jumping to the input form, and the fields are refilled with the failed
        // request's endpoints.
        RoutingSuggestionController suggestionController = mRouteInputController
                .getRoutingSuggestionController();

        // Suggestions are paused and viewing-mode messages suspended for the pop and refill, and
        // both are restored in finally.
        mListeners.suspendMessages();
        try {
            suggestionController.setPaused(true);
            popViewingMode();
            mRouteInputController.setInputValues(params);
        } finally {
            suggestionController.setPaused(false);
            mListeners.resumeMessages();
        }
    }

    /**
     * Iterate over views and update state based on changed model.
     */
    private void updateViews() {
        // Two preconditions: the map must be loaded and the views must be dirty. Callers that
        // change state set mViewsDirty first; onMapLoadEnd calls this again so changes made before
        // the map loaded are applied then.
        if (!mMapControl.isMapLoaded()) {
            MapsLog.debug(TAG, "cannot update views until the map has loaded.");
        } else if (!mViewsDirty) {
            MapsLog.debug(TAG,
                    "updateViews has no effect since the views have not been marked as dirty.");
        } else {
            String mode = getViewingMode();
            MapsLog.debug(TAG, "set viewing mode to " + mode);
            // Any non-empty mode starts background loading of the route models, so they are ready
            // when a route is drawn.
            if (mode != null && !mode.isEmpty()) {
                // Make sure we have a renderable route.
                ensurePreload();
            }

            // Based on mode, pick the action bar scheme and update the metrics timers.
            if (RoutingActivityController.ViewingMode.INPUT.equals(mode)) {
                Clickstream.logAction(A9Actions.CHANGE_TO_ROUTE_INPUT);
                mMetrics.stopTimers();
                mCurrentActionBarPresentation = mInputActionBarScheme;
            } else if (RoutingActivityController.ViewingMode.LIST.equals(mode)) {
                Clickstream.logAction(A9Actions.CHANGE_TO_ROUTE_LIST_VIEW);
                mMetrics.getDetailTimers().startTimer(TimerName.ListTime);
                mCurrentActionBarPresentation = mListViewActionBarScheme;
            } else if (RoutingActivityController.ViewingMode.OVERVIEW.equals(mode)) {
                Clickstream.logAction(A9Actions.CHANGE_TO_ROUTE_SETUP_VIEW);
                mMetrics.getDetailTimers().startTimer(TimerName.TimeToSelect);
                mCurrentActionBarPresentation = mGoneFullscreenActionBarScheme;
            } else if (RoutingActivityController.ViewingMode.STEPS.equals(mode)) {
                mMetrics.getDetailTimers().startTimer(TimerName.MapTime);
                mCurrentActionBarPresentation = mGoneFullscreenActionBarScheme;
            } else if (RoutingActivityController.ViewingMode.PT_ROUTE_SELECTION.equals(mode)) {
                mCurrentActionBarPresentation = mPTSelectionActionBarScheme;
            } else if (RoutingActivityController.ViewingMode.PT_OVERVIEW.equals(mode)) {
                mCurrentActionBarPresentation = mPTOverviewActionBarScheme;
            } else if (RoutingActivityController.ViewingMode.LOADING.equals(mode)) {
                mCurrentActionBarPresentation = mGoneActionBarScheme;
            } else if (RoutingActivityController.ViewingMode.PT_LOADING.equals(mode)) {
                mCurrentActionBarPresentation = mPTSelectionActionBarScheme;
            }

            // Route labels are limited to routing labels whenever a route is on screen, meaning
            // the controller is entered and the mode is not null, input or a loading mode.
            boolean routeShowing = isRouteShowing();
            LabelLayer.setOnlyShowRoutingLabels(routeShowing);
            if (mLabelCloseToPath) {
                LabelLayer.setLabelCloseToRoutePath(routeShowing);
            }

            // Notify the viewing mode listeners and refresh the action bar.
            mListeners.notifyObservers(new ListenerMessage(mode));
            // The ActionBar is found lazily; if it is still not available, only the refresh is
            // skipped and the rest of the update stays in effect.
            if (mActionBar == null) {
                mActionBar = Optional.from(this, ActionBar.class);
            }
            if (mActionBar != null) {
                mActionBar.refreshActionBarScheme();
            }
            // Cleared only at the end of a full update, so an early return on an unloaded map or a
            // clean state keeps any pending dirty flag.
            mViewsDirty = false;
        }
    }

    @Override
    public boolean displayCompassLocatorAndLegend(URI state) {
        // These per-state checks read the viewing mode from the URI fragment of the queried state,
        // not from mViewingMode, so they also answer for states that are not entered yet.
        String mode = state.getFragment();
        // We only want to display compass, locator, and legend when in the route steps
        // or in the route overview.
        return ViewingMode.OVERVIEW.equals(mode) || ViewingMode.STEPS.equals(mode);
    }

    @Override
    public boolean hyperCameraEnabled(URI state) {
        // High-power camera mode follows the resource flag only and is the same for every routing
        // state.
        return !mDisableHighPower;
    }

    @Override
    public boolean mapIsVisible(URI state) {
        // map is visible if we are not full screen
        String mode = state.getFragment();
        // mapIsVisible and borderEnabled are always opposites: a full-screen mode hides the map
        // and shows the border.
        return !RoutingActivityController.ViewingMode.isFullScreen(mode);
    }

    @Override
    public boolean borderEnabled(URI state) {
        // border is visible when we are full screen
        String mode = state.getFragment();
        return RoutingActivityController.ViewingMode.isFullScreen(mode);
    }

    @Override
    public boolean panelIsEnabled(URI state, SidePanelController.SidePanelType panelType) {
        return true;
    }

    @Override
    public DesaturationController.DesaturationType getDesaturationType(URI state) {
        // Desaturation is NONE unless the state is one of the four route-displaying modes. Then it
        // is SBS, or WALK when the current route is transit or walking; for example, a walking
        // route in LIST mode gives WALK.
        DesaturationController.DesaturationType type =
                DesaturationController.DesaturationType.NONE;
        if (isRouteShowingForState(state)) {
            type = DesaturationController.DesaturationType.SBS;
            if (mRoutingModel != null) {
                TransportationMode mode = mRoutingModel.getCurrentTransportationMode();
                if (mode == TransportationMode.TRANSIT || mode == TransportationMode.WALK) {
                    type = DesaturationController.DesaturationType.WALK;
                }
            }
        }
        return type;
    }

    @Override
    public void showCurrentStep() {
        // mCameraController is created in onActivityCreate, so this must not run before that.
        mCameraController.showCurrentStep();
    }

    /**
     * Show the input screen without a destination.
     */
    @Override
    public void showInput() {
        // The cast picks the Place overload among the showInput methods.
        showInput((Place) null);
    }

    /**
     * Show the input screen with the destination displayed.
     *
     * @param endPlace is the search location to unpack details from
     *
     * @see com.amazon.geo.client.maps.routing.RoutingActivityController#showInput(
     * com.amazon.geo.client.maps.search.model.Place)
     */
    @Override
    public void showInput(Place endPlace) {
        showInput(endPlace, false);
    }

    /**
     * Show the input screen with the destination displayed.
     *
     * @param endPlace is the search location to unpack details from
     * @param showOnlyDefaultSuggestion is true if only the default suggestion should be shown for
     *            the InputField with focus
     */
    @Override
    public void showInput(Place endPlace, boolean showOnlyDefaultSuggestion) {
        // The suggestion flag is set before pausing, so it is already in place when suggestions
        // resume in the finally block.
        RoutingSuggestionController suggestionController = mRouteInputController
                .getRoutingSuggestionController();
        // True limits the focused field to its default suggestion; false shows the full list.
        suggestionController.setShowOnlyDefaultSuggestion(showOnlyDefaultSuggestion);
        // The routing document is replaced rather than pushed, so opening input from any routing
        // mode leaves one routing entry in the history.
        mListeners.suspendMessages();
        try {
            suggestionController.setPaused(true);
            popDocumentAndReplace(Controllers.ROUTING_URI);
            prepareInputFields(endPlace);
        } finally {
            suggestionController.setPaused(false);
            mListeners.resumeMessages();
        }
    }

    /**
     * Show the input screen with a starting place and a destination place. This is necessary for
     * directions intents with specified start points.
     *
     * @param start is the starting location (Place or string) that was given to the intent
     * @param end is the destination location (Place or string) that was given to the intent
     */
    private void showInput(Object start, Object end) {
        // Used when a directions request is missing an endpoint. Either argument may be a Place, a
        // string, a lookup handle or null, and both are written as given.
        RoutingSuggestionController suggestionController = mRouteInputController
                .getRoutingSuggestionController();
        mListeners.suspendMessages();
        try {
            suggestionController.setPaused(true);
            popDocumentAndReplace(Controllers.ROUTING_URI);
            mRouteInputController.setStartLocation(start);
            mRouteInputController.setEndLocation(end);

            // select the start field if it is empty, otherwise the destination field
            RouteInputController.InputField selectedField =
                    (start != null && !(start instanceof LookupHandle))
                            ? RouteInputController.InputField.INPUT_TO
                            : RouteInputController.InputField.INPUT_FROM;
            // A start that is a real value puts focus on the destination field, while a null or
            // lookup-handle start puts focus on the start field; for example, start "Current
            // Location" with end null selects INPUT_TO.
            mRouteInputController.setSelected(selectedField, false);
        } finally {
            suggestionController.setPaused(false);
            mListeners.resumeMessages();
        }
    }

    /**
     * Open the routing screen and populate the routing fields with the starting point and
     * destination given by params.
     */
    public void showInput(RouteRequestParams params) {
        // Unlike the other showInput variants, this one checks the suggestion controller for null
        // before pausing and resuming it.
        RoutingSuggestionController suggestionController = mRouteInputController
                .getRoutingSuggestionController();
        mListeners.suspendMessages();
        try {
            if (suggestionController != null) {
                suggestionController.setPaused(true);
            }
            popDocumentAndReplace(Controllers.ROUTING_URI);
            mRouteInputController.setInputValues(params);
        } finally {
            if (suggestionController != null) {
                suggestionController.setPaused(false);
            }
            mListeners.resumeMessages();
        }
    }

    /**
     * Prepare the route input form for user-specified route.
     *
     * @param endPlace is the search location to unpack details from
     *
     * @see com.amazon.geo.client.maps.routing.RoutingActivityController#prepareInputFields(
     * com.amazon.geo.client.maps.search.model.Place)
     */
    @Override
    public void prepareInputFields(Place endPlace) {
        // GeoLocation is optional here; a missing service is treated as current location being
        // off.
        GeoLocation geoLocation = Optional.from(this, GeoLocation.class);
        final boolean isCurrentLocationEnabled = geoLocation != null
                && geoLocation.isCurrentLocationEnabled();

        // An empty start is written when current location is off or when the destination is itself
        // the current location, so a route is never proposed from current location to current
        // location.
        if (!isCurrentLocationEnabled || (endPlace != null && endPlace.isCurrentLocation())) {
            // If current location is disabled or if the endPlace is the current location, don't
            // populate the start location field with the default route start.
            mRouteInputController.setStartLocation("");
        } else {
            // Otherwise, populate the start location field with the default route start
            // ("Current Location")
            mRouteInputController.setStartLocation(mCurrentLocationText);
        }
        mRouteInputController.setEndLocation(endPlace);
    }

    @Override
    public void requestRoute(RouteRequestParams routeParams) {
        // Timing starts before the precondition checks, so a request rejected by them leaves the
        // timer set until a later removal or restart.
        MapsLog.debug(TAG, "Route requested");
        // Overwrites any earlier start time; only one request is timed at a time.
        startRouteRequestTimer();
        final Context context = mMapActivity.getActivityContext();
        final AlertProvider ap = Required.from(context, AlertProvider.class);

        // Check network connectivity and account login
        SearchError error = mSearchPreconditionValidator.verifySearchConditions();
        // Precondition failures are logged to clickstream before being handled. No connectivity
        // and any other error stop with an alert; a connecting-network error does not stop the
        // request.
        if (error != null) {
            final MapsException mex = error.getError();
            Clickstream.logRouteRequestFailure(mex);
            // No connectivity gets its own clickstream action in addition to the general failure
            // log.
            if (mex instanceof NoConnectivityException) {
                Clickstream.logAction(A9Actions.ROUTE_NO_CONNECTION_ERROR);
                ap.showAlert(mex);
                return;
            } else if (!(mex instanceof NetworkConnectingException)) {
                // Only display an alert if it's not a connecting exception. If it's a connecting
                // exception, fall through and try the route request.
                ap.showAlert(mex);
                return;
            }
        }

        // Find the route at specified start and continue to show input screen upon failure
        try {
            // findRoute throws only when the command's precheck fails, before a listener is set or
            // work starts, so clearing mFindRouteCommand below drops a command that never ran.
            findRoute(routeParams);
        } catch (MapsException e) {
            ap.showAlert(e);
            // Without this, the failed command would stay current and block onActivityStart from
            // leaving a loading mode.
            mFindRouteCommand = null;
        }
    }

    @Override
    public void requestNewRouteMode(TransportationMode transportMode) {
        Clickstream.logAction(A9Actions.ROUTE_REQUEST_CHANGE_MODE);
        // A new transport mode reuses the current route's endpoints; with no current route nothing
        // is requested. The time is left unset in the builder.
        Route route = mRoutingModel.getRoute();
        if (route != null) {
            Place start = route.getStartPlace();
            Place end = route.getEndPlace();
            RouteRequestParamsBuilder builder = new RouteRequestParamsBuilder();
            builder.setStart(start).setEnd(end).setTransportMode(transportMode);
            requestRoute(builder.createParams());
        }
    }

    @Override
    public void requestNewRouteTime(PublicTransitTime time) {
        Route route = mRoutingModel.getRoute();
        if (route != null) {
            Place start = route.getStartPlace();
            Place end = route.getEndPlace();
            RouteRequestParamsBuilder builder = new RouteRequestParamsBuilder();
            // A time change always asks for transit, whatever mode the current route uses.
            builder.setStart(start).setEnd(end).setTransportMode(TransportationMode.TRANSIT)
                    .setTime(time);
            requestRoute(builder.createParams());
        }
    }

    /**
     * @see com.amazon.geo.client.maps.routing.RoutingModelListener#onRoutesChanged(
     * com.amazon.geo.client.maps.routing.Route[], int)
     */
    @Override
    public void onRoutesChanged(final Route[] routes, final int current) {
        // Records how many alternatives were returned; the last value counts because
        // NumberOfRoutes was set up with countLast.
        mMetrics.count(MetricName.NumberOfRoutes, routes.length);

        // add the endpoints to the search history, if they exist
        final SearchHistoryDataSource searchHistory = getSearchHistoryDataSource();
        // History writes run on the background executor. The routes array and index are captured,
        // so the task records the route that was current when the change arrived.
        mAsyncTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Current-location endpoints are not added to search history, but the whole route,
                // current-location ends included, is inserted into route history.
                Route r = routes[current];
                Place startPlace = r.getStartPlace();
                Place endPlace = r.getEndPlace();

                // dont add current location to search history
                if (startPlace.getPlaceType() != Place.PlaceType.CURRENT) {
                    addOrUpdateSearchHistory(searchHistory, startPlace);
                }

                if (endPlace.getPlaceType() != Place.PlaceType.CURRENT) {
                    addOrUpdateSearchHistory(searchHistory, endPlace);
                }
                mRouteHistory.insertRoute(r);
            }
        });
        // Feedback state is reset on the calling thread and does not wait for the history task.
        mRouteFeedback.resetFeedbackState();
    }

    @Override
    public void onRouteSelected(Route[] routes, int current, int previous) {
        // Metrics are recorded only for a real change of selection; reselecting the same index
        // counts nothing.
        if (current != previous) {
            mMetrics.count(MetricName.RouteSelected, current);
            mMetrics.count(MetricName.SessionsPerRequest, 1.0);
            // Only transit routes feed the estimated-route rate, as 1.0 for estimated and 0.0
            // otherwise; the cast assumes TRANSIT routes are PublicTransitRoute instances.
            if (routes[current].getTransportationMode() == TransportationMode.TRANSIT) {
                mMetrics.count(MetricName.PTEstimatedRouteRate,
                        ((PublicTransitRoute) routes[current]).isEstimated() ? 1.0 : 0.0);
            }
        }
    }

    @Override
    public void onRoutesReloaded(Route[] routes, int current, int stepIdx) {
    }

    @Override
    public void onRoutesCleared() {
        // Clearing routes allows positive feedback again for the next route.
        Clickstream.logAction(A9Actions.ROUTE_CLEARED);
        mRouteFeedback.setAllowPositiveFeedback(true);
    }

    @Override
    public void onRouteStepChanged(Route route,
                                   RouteStep step,
                                   int newIndex,
                                   int oldIndex) {
        MapsLog.debug(TAG, " route step changed from " + oldIndex + " to " + newIndex);
    }

    /**
     * Saves the start or destination place to search history.
     *
     * @param searchHistory Search History data source.
     * @param poi Place.
     */
    private static void addOrUpdateSearchHistory(SearchHistoryDataSource searchHistory, Place poi) {
        // Synthetic places are not written to search history.
        if (!poi.isSynthetic()) {
            FormattedAddress address =
                    PlaceUtils.getDisplayAddressFromPlaceAddress(poi.getAddress(), null, false);

            String displayText;
            String detailText = null;

            // A POI is shown by its name with the formatted address as detail text; any other
            // place type uses the address as display text and has no detail.
            if (poi.getPlaceType() == Place.PlaceType.POI) {
                displayText = poi.getName();
                detailText = FormattedAddress.valueOf(address);
            } else {
                displayText = FormattedAddress.valueOf(address);
            }

            searchHistory.addOrUpdateSearchHistory(displayText, detailText, null, poi.getLookupHandle(),
                    poi.isSynthetic() ? PlaceUtils.getGeolocation(poi) : null,
                    SearchHistoryDataSource.SearchHistoryTypes.ROUTING);
        }
    }

    /**
     * Called from onMapLoadEnd; the attached check keeps a second map load from attaching the
     * model twice.
     */
    private void attachRoutingModelToActivity() {
        // Attach the model to the activity if it is not attached yet.
        if (mRoutingModel != null) {
            if (!mRoutingModel.isAttachedToActivity()) {
                mRoutingModel.attachToActivity();
            }
        }
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // Both the camera state and the state record stay null when there is no saved bundle, and
        // the camera controller then starts fresh.
        RoutingCameraState cameraState = null;
        ApplicationStorage.ApplicationStorageRecord<RoutingActivityState> stateRecord = null;
        try {
            if (savedInstanceState != null) {
                // A missing key gives -1, which skips the lookup below.
                int stateKey =
                        savedInstanceState
                                .getInt(ACTIVITY_STATE_TYPE, -1);
                // Only non-negative keys are looked up in the global routing controller.
                if (stateKey >= 0) {
                    stateRecord = getRoutingGlobalController()
                            .retrieveActivityState(stateKey);
                }
                // A record whose data is null is ignored, so no command is restored.
                if (stateRecord != null && stateRecord.getData() != null) {
                    RoutingActivityState state =
                            stateRecord.getData();
                    // The pending route request survives recreation; onActivityResume reattaches
                    // this controller as its listener.
                    mFindRouteCommand = state.getFindRouteCommand();
                }

                // A restored input scheme replaces the one made in the constructor, keeping its
                // state; the transport mode set below still overwrites its mode.
                cameraState = savedInstanceState.getParcelable(STATE_KEY_CAMERA_STATE);

                RouteInputActionBarScheme inputActionBarScheme =
                        savedInstanceState.getParcelable(STATE_KEY_PRESENTER);
                if (inputActionBarScheme != null) {
                    mInputActionBarScheme = inputActionBarScheme;
                }

                // The positive-feedback flag defaults to true when the bundle lacks the key.
                mRouteFeedback
                        .setAllowPositiveFeedback(savedInstanceState.getBoolean(
                                STATE_KEY_ALLOW_POSITIVE_FEEDBACK, true));
            }

            // Notify the RouteStorageManager.
            mRouteStorageManager.onActivityCreate(savedInstanceState);
        } finally {
            // The stored record is destroyed in every case, even if restoring throws, so each
            // saved state is consumed by a single create.
            if (stateRecord != null) {
                stateRecord.destroy();
            }
        }

        // Activity is required here; the same lookup is repeated in onActivityStop to save the
        // mode.
        Activity activity = Required.from(mMapActivity.getActivityContext(), Activity.class);

        // Restore TransportationMode
        SharedPreferences prefs = activity.getSharedPreferences(ROUTING_SHARED_PREFS,
                Context.MODE_PRIVATE);
        // With no saved value the transport mode defaults to DRIVE.
        String mode = prefs.getString(SHARED_KEY_TRANSPORT_MODE, TransportationMode.DRIVE
                .toString());
        // Enum.valueOf throws IllegalArgumentException if the stored text is not the name of a
        // TransportationMode constant.
        mInputActionBarScheme.setTransportMode(Enum.valueOf(TransportationMode.class, mode));

        // The camera controller is built from the restored camera state when present;
        // onActivitySaveInstanceState reads its state back, and onActivityStart attaches it.
        mCameraController = new RoutingCameraController(this, mMapActivity, mMapsResources,
                cameraState);
        RoutingMapLoadListener routingActivityListener = new RoutingMapLoadListener();
        // The map load listener is what attaches the routing model, applies a pending restored
        // model and processes a pending directions intent once the map is ready.
        mMapControl.addMapLoadListener(routingActivityListener);

        mRouteOverlay =
                new RouteOverlay(mMapControl, mMapsResources, mRoutingModel, mAsyncTaskExecutor,
                        mProjector, mSessionMetricsManager, activity, this);

        addViewListener(mRouteOverlay);

        // Throws MissingViewException when the activity layout has no route input fragment; many
        // later calls depend on mRouteInputController being set here.
        mRouteInputController = MissingViewException.findFragmentByIdOrThrow(activity,
                R.id.fragment_route_input,
                RouteInputFragment.class);

        // The controller is attached to the scheme after any restored scheme replaced the
        // constructed one, so the scheme in use is the one attached.
        mInputActionBarScheme.attachController(this);

        // Intent handling
        checkForDirectionsIntent(activity.getIntent());
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        // Only a pending command is stored; the int handle goes into the bundle and
        // onActivityCreate reads and destroys the record.
        if (mFindRouteCommand != null) {
            RoutingActivityState state = new RoutingActivityState(mFindRouteCommand);
            int key = getRoutingGlobalController().storeActivityState(state);
            outState.putInt(ACTIVITY_STATE_TYPE, key);
        }

        // mCameraController must exist here, since camera state is always saved.
        outState.putParcelable(STATE_KEY_CAMERA_STATE, mCameraController.getState());
        outState.putParcelable(STATE_KEY_PRESENTER, mInputActionBarScheme);

        if (mRouteFeedback != null) {
            outState.putBoolean(STATE_KEY_ALLOW_POSITIVE_FEEDBACK,
                    mRouteFeedback.getAllowPositiveFeedback());
        }

        // When persistence is turned off through enableRoutingModelPersistence, the routing model
        // key is not written and no model is restored on recreate.
        if (mRoutingModelPersistenceEnabled) {
            // Notify the RouteStorageManager.
            mRouteStorageManager.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityStop() {
        MapsLog.debug(TAG, "onStop");
        // Teardown runs in the reverse order of onActivityStart's setup: feedback, overlay and its
        // listener, camera, model listener, model attachment, then the storage manager.
        mRouteFeedback.detachFromModel();
        mRouteOverlay.detach();
        mRouteOverlay.removeListener(this);
        mCameraController.detach();
        mRoutingModel.removeRouteChangeListener(this);
        mRoutingModel.detachFromActivity();
        mRouteStorageManager.onActivityStop(getActivityContext());

        // Don't cancel the route request immediately; give it a grace interval in the
        // background, which is revoked if the activity restarts.
        if (mFindRouteCommand != null) {
            // The pending request is given the grace value; onActivityRestart calls
            // cancelAfterTime(-1L) to withdraw it.
            mFindRouteCommand.cancelAfterTime(FIND_ROUTE_BACKGROUND_TIMEOUT);
        }

        // Persist TransportationMode
        Activity activity = Required.from(mMapActivity.getActivityContext(), Activity.class);
        // The input scheme's current transport mode is written to preferences; apply writes it
        // asynchronously, so stop does not wait for the disk.
        SharedPreferences prefs =
                activity.getSharedPreferences(ROUTING_SHARED_PREFS,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SHARED_KEY_TRANSPORT_MODE, mInputActionBarScheme.getTransportMode()
                .toString());
        editor.apply();
    }

    @Override
    public void onActivityDestroy() {
        mRouteStorageManager.onActivityDestroy(getActivityContext());
    }

    @Override
    public void onActivityStart() {
        // Setup is the mirror of onActivityStop. The model is attached only when the map has
        // loaded; otherwise onMapLoadEnd attaches it.
        mRoutingModel.addRouteChangeListener(this);
        mCameraController.attach();
        // we need to attach so that we can redraw the overlay after detach.
        mRouteOverlay.attach();
        mRouteOverlay.addListener(this);
        mRouteFeedback.attachToModel(mRoutingModel);

        // Attaching the model here covers a restart after the map loaded earlier.
        if (mMapControl.isMapLoaded()) {
            mRoutingModel.attachToActivity();
        }

        // Leave the loading screen if there is no route request to wait for.
        if (mFindRouteCommand == null && (ViewingMode.LOADING.equals(getViewingMode()) ||
                ViewingMode.PT_LOADING.equals(getViewingMode()))) {
            // A loading mode with no command means the request finished or was dropped while
            // stopped, so the loading state is popped.
            popRootState();
        }

        // If we are in a mode that displays a route but have no routes and are not waiting
        // for one to load, go back to the routing input.
        if (viewingModeDisplaysRoute(mViewingMode)
                && !mRouteStorageManager.mWaitingForBackgroundLoad
                && (mRoutingModel == null || !mRoutingModel.hasRoutes())) {
            // A route mode with no routes and no background restore in progress has nothing to
            // show, so the routing document is reset to input.
            popDocumentAndReplace(Controllers.ROUTING_URI);
        }

        // Start or continue loading the model asset if we were waiting for that.
        mRouteStorageManager.onActivityStart(getActivityContext());
    }

    @Override
    public void onActivityRestart() {
        MapsLog.debug(TAG, "onActivityRestart");
        if (mFindRouteCommand != null) {
            // Passing -1 cancels the delayed cancel that onActivityStop scheduled, so the request
            // keeps running.
            mFindRouteCommand.cancelAfterTime(-1L);
        }
    }

    @Override
    public void onActivityPause() {
        if (mFindRouteCommand != null) {
            // While paused the command has no listener, so the callbacks here do not act on the
            // screen; onActivityResume sets it again.
            mFindRouteCommand.setListener(null);
        }
        // A request still running at pause is not timed.
        removeRouteRequestTimer();
        mMetrics.pause();
    }

    @Override
    public void onActivityResume() {
        if (mFindRouteCommand != null) {
            // The listener is restored before a directions intent is handled, since that may start
            // a new request that sets its own listener.
            mFindRouteCommand.setListener(this);
        }
        // Processes an intent saved by onActivityCreate or onActivityNewIntent, but only if the
        // map is loaded; otherwise onMapLoadEnd handles it.
        handleDirectionsIntent();
        mMetrics.resume();
    }

    @Override
    public void onActivityNewIntent(Intent intent) {
        checkForDirectionsIntent(intent);
    }

    /**
     * Checks if the given Intent is a routing/directions intent and sets the mDirectionsIntent to
     * be processed when the mapControl is loaded.
     *
     * @param intent Intent to check.
     */
    private void checkForDirectionsIntent(Intent intent) {
        // A non-directions intent does not clear an intent that is already pending.
        if (isDirectionsIntent(intent)) {
            mDirectionsIntent = intent;
        }
    }

    /**
     * Checks if the given Intent is a routing/directions intent.
     *
     * @param intent Intent to check.
     * @return true if it is a routing/directions intent, false otherwise.
     */
    private static boolean isDirectionsIntent(Intent intent) {
        boolean result = false;

        // Null intents, intents without data and intents with an action other than VIEW all give
        // false.
        if (intent != null) {
            String action = intent.getAction();
            Uri uri = intent.getData();
            if (uri != null) {
                MapsLog.debug(TAG, "Checking intent URI " + uri);
                // A VIEW action alone is not enough: one of the two directions URI parsers must
                // recognise the URI.
                if ("android.intent.action.VIEW".equals(action)
                        && (GoogleMapsUriParser.isDirectionsUri(uri) || AmazonUriParser
                                .isDirectionsUri(uri))) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Process the directions intent (if it exists) and removes it once processed.
     */
    private void handleDirectionsIntent() {
        Intent intent = mDirectionsIntent;
        // The intent is handled only once the map is loaded; otherwise it stays pending for the
        // next resume or map load.
        if (intent != null && mMapControl.isMapLoaded()) {
            // Cleared before parsing, so a failing intent is not retried.
            mDirectionsIntent = null;
            final DirectionsUriParser parser;
            final Uri uri = intent.getData();

            boolean currentLocationEnabled = false;

            // The parser is chosen by which parser recognises the URI; any other directions URI
            // goes to the second parser.
            if (AmazonUriParser.isDirectionsUri(uri)) {
                parser = new AmazonUriParser(mMapsResources);
            } else {
                parser = new GoogleMapsUriParser(mMapsResources);
            }

            // Get if current location is enabled and known
            GeoLocation geoLocation = Optional.from(this, GeoLocation.class);
            // Searching at current location needs the location service, current location enabled
            // and a known location fix.
            currentLocationEnabled = geoLocation != null && geoLocation.isCurrentLocationEnabled()
                    && geoLocation.getMyLocationGeoPoint() != null;

            // A parse error shows an alert and stops; the pending intent was already cleared.
            final RouteRequestParamsBuilder builder = new RouteRequestParamsBuilder();
            try {
                parser.parseDirectionsUri(builder, uri, intent.getExtras());
                // Set after parsing, so it overrides anything the URI may have set for this
                // option.
                builder.setSearchAtCurrentLocation(currentLocationEnabled);
            } catch (InvalidIntentUriException e) {
                Required.from(getActivityContext(),
                        AlertProvider.class).showAlert(e);
                return;
            }

            // The request runs only when every history participant visited by IntentRoute agrees
            // to be removed; the runnable may run later if they answer asynchronously.
            IntentRoute intentRoute = new IntentRoute(this, new Runnable() {
                @Override
                public void run() {
                    // The root history is replaced by the routing and root controller URIs, the
                    // route is requested, and the routing state is pushed.
                    replaceRootHistory(Arrays.asList(Controllers.ROUTING_URI,
                            RootController.ROOT_CONTROLLER_URI));
                    checkAndRequestRoute(builder);
                    pushRootState(Controllers.ROUTING_URI);
                    // Only URIs of one of the two families carry the common state parameters; an
                    // error in them shows an alert after the route request has started.
                    if (AmazonUriParser.isAmazonMapsUri(uri)) {
                        try {
                            AmazonUriParser.handleCommonStateParameters(
                                    RoutingActivityControllerImpl.this, uri);
                        } catch (InvalidIntentUriException e) {
                            Required.from(getActivityContext(),
                                    AlertProvider.class)
                                    .showAlert(e);
                        }
                    }
                }
            });
            intentRoute.execute();
        }
    }

    /**
     * Process initiating the route request or collect and display missing input fields.
     */
    private void checkAndRequestRoute(RouteRequestParamsBuilder builder) {
        // Both endpoints present requests a route; a missing one opens the input form with what is
        // known.
        Object start = builder.getStart();
        // If the current location text was given, check if current location is able to be found.
        if (mCurrentLocationText.equals(start)) {
            // A start that equals the current-location text is treated as missing when location is
            // off, which sends the flow to the input form.
            GeoLocation geoLocation = Optional.from(getActivityContext(), GeoLocation.class);
            if (geoLocation == null || !geoLocation.isCurrentLocationEnabled()) {
                // Couldn't find the current location.
                MapsLog.debug(TAG, "Current location is unavailable as start location for intent");
                // Only the local copy is cleared; the builder still holds the text start.
                start = null;
            }
        }
        Object end = builder.getEnd();
        // The end must also be non-null: for example, a directions URI with only a start goes to
        // the input form with focus on the destination.
        if (start != null && end != null) {
            // If the start location is a String, it might be a geolocation.
            GeoPoint geoPoint = null;
            try {
                // Only a string start is checked as a coordinate; a parse failure leaves geoPoint
                // null and the start is kept as text.
                if (start instanceof String) {
                    geoPoint = AmazonUriParser.parseGeoPoint((String) start);
                }
            } catch (GeoUriParsingException e) {
                // Assume that it's just a string and not an error.
            }

            // We have a geo-location, so compare against the current location to see if we
            // should consider it to be the current location.
            if (geoPoint != null) {
                // Required here although other checks use Optional; the coordinate branch needs
                // GeoLocation to be present.
                GeoLocation geolocation = Required.from(getActivityContext(), GeoLocation.class);
                GeoPoint curLocation = geolocation.getMyLocationGeoPoint();
                float inaccurateThresholdMeters;
                // The threshold depends on the builder's transport mode; for example, with a
                // walking threshold of 50 and a start 20 metres from the fix, the start becomes
                // the current-location place.
                if (builder.getTransportationMode() == TransportationMode.DRIVE) {
                    inaccurateThresholdMeters = mDrivingInaccurateThresholdMeters;
                } else {
                    inaccurateThresholdMeters = mWalkingInaccurateThresholdMeters;
                }

                // With no location fix, the coordinate stays as the start.
                if (curLocation != null
                        && LocationUtils.isDistanceWithinRange(inaccurateThresholdMeters,
                                curLocation.getLatitude(), curLocation.getLongitude(),
                                geoPoint.getLatitude(), geoPoint.getLongitude())) {
                    // We are in range of the current location.
                    MapsLog.verbose(TAG, "In range to be considered current location.");
                    Place place = Place.createCurrentLocationPlace(curLocation);
                    builder.setStart(place);
                } else {
                    // We are not in range of the current location.
                    MapsLog.verbose(TAG, "NOT in range to be considered current location.");
                }
            }
            // The builder's start may have been replaced by a current-location place just above.
            RouteRequestParams params = builder.createParams();
            // Find route and show it automatically
            requestRoute(params);
        } else {
            // Some fields are still missing, so display them.
            showInput(start, end);
        }
    }

    /**
     * Find the route and show directions between supplied end points or parameters.
     *
     * @throws MapsException if the route request fails its precheck
     */
    @ThreadRestricted("UI")
    private void findRoute(RouteRequestParams params) throws MapsException {
        // cancels any previous route request
        cancelRouteRequest();

        // Request new route
        mFindRouteCommand =
                getRoutingCommandFactory().createFindRouteCommand(
                        params,
                        mMapControl.getCamera().getViewportBounds(),
                        mMapControl.getCamera().getPosition());

        // precheck runs before the listener and execute, so a precheck failure throws out to
        // requestRoute before any work starts or any callback can fire.
        mFindRouteCommand.precheck(params);
        // provide listener for events
        mFindRouteCommand.setListener(this);
        // start routing work

        mFindRouteCommand.execute();

        // The route models load in the background at the same time as the route request; the
        // argument is true here but false from ensurePreload and onMapLoadEnd.
        mRouteOverlay.loadModelsInBackground(true);

        Clickstream.logRouteRequest(params);
    }

    /**
     * Adds a RoutingModelListener to the routing model.
     */
    @Override
    public void addModelListener(RoutingModelListener listener) {
        mRoutingModel.addRouteChangeListener(listener);
    }

    @Override
    public void removeModelListener(RoutingModelListener listener) {
        mRoutingModel.removeRouteChangeListener(listener);
    }

    @Override
    public void setRouteStep(int position) {
        mRoutingModel.setRouteStep(position);
    }

    @Override
    public RouteHistory getRouteHistory() {
        return mRouteHistory;
    }

    @Override
    public SearchHistoryDataSource getSearchHistoryDataSource() {
        return mSearchHistory;
    }

    /**
     * Adds a FindRouteListener to be notified of route request events.
     */
    @Override
    public void addFindRouteListener(FindRouteListener findRouteListener) {
        mFindListeners.add(findRouteListener);
    }

    @Override
    public void removeFindRouteListener(FindRouteListener findRouteListener) {
        mFindListeners.remove(findRouteListener);
    }

    @Override
    public RoutingModel getRoutingModel() {
        return mRoutingModel;
    }

    @Override
    public void enableRoutingModelPersistence(boolean enable) {
        mRoutingModelPersistenceEnabled = enable;
    }

    /**
     * Returns the route overlay - for adding route overlay listeners.
     */
    @Override
    public RouteOverlay getRouteOverlay() {
        return mRouteOverlay;
    }

    /**
     * @see com.amazon.geo.client.maps.routing.FindRouteListener#onFindRouteStart(
     * com.amazon.geo.client.maps.routing.FindRouteCommand)
     */
    @Override
    public void onFindRouteStart(FindRouteCommand command) {
        // Events from any command other than the current one are ignored, so a cancelled or
        // replaced request cannot change the screen.
        if (command == mFindRouteCommand) {
            // Transit requests show the transit loading mode; every other mode shows the general
            // loading mode.
            if (command.getMode().equals(TransportationMode.TRANSIT)) {
                pushViewingMode(ViewingMode.PT_LOADING);
            } else {
                pushViewingMode(ViewingMode.LOADING);
            }

            // Outside listeners hear of the start only after the loading mode has been pushed.
            for (FindRouteListener findRouteListener : mFindListeners) {
                findRouteListener.onFindRouteStart(command);
            }
        }
    }

    /**
     * @see com.amazon.geo.client.maps.routing.FindRouteListener#onFindRouteSuccess(
     * com.amazon.geo.client.maps.routing.FindRouteCommand, java.util.List)
     */
    @Override
    public void onFindRouteSuccess(FindRouteCommand command, List<Route> routes) {
        if (command == mFindRouteCommand) {
            // The command is cleared first so the later checks see no pending request.
            mFindRouteCommand = null;

            MapsLog.debug(TAG, "Route found");

            // The next onOverlaysApplied call uses this flag to start RouteDelayLoader.
            mRouteDelayLoadingRequired = true;

            // Start the metrics timers
            if ("routing".equals(routes.get(0).getControllerUriName())) {
                mMetrics.start(command.getMode() + "RoutingSession");
                mMetrics.getOverallTimers().startTimer(TimerName.TotalTime);
                GeoPoint startPt = routes.get(0).getStartPoint();
                // Locale.US keeps a decimal point in the text; for example, 47.6062, -122.3321
                // becomes "47.61,-122.33". The list is read at index 0 without a check, so it must
                // not be empty.
                String startStr = String.format(Locale.US, "%.2f,%.2f",
                        startPt.getLatitude(),
                        startPt.getLongitude());
                GeoPoint endPt = routes.get(0).getEndPlacePoint();
                String endStr = String.format(Locale.US, "%.2f,%.2f",
                        endPt.getLatitude(),
                        endPt.getLongitude());
                mMetrics.addString(MetricName.StartLatLong, startStr);
                mMetrics.addString(MetricName.EndLatLong, endStr);
            }

            // Pass this event on to any listeners
            for (FindRouteListener findRouteListener : mFindListeners) {
                findRouteListener.onFindRouteSuccess(command, routes);
            }

            // Set the new models
            mRoutingModel.setRoutes(routes, command.getRouteRequestParams());

            // return to the main routing screen
            if (getRoutingModel().getCurrentTransportationMode() == TransportationMode.TRANSIT) {
                // Transit goes to the route-selection mode: back to it if it is in history, else
                // replace the transit loading state with it, else replace the current document.
                URI tgtState = ViewingMode.toUri(ViewingMode.PT_ROUTE_SELECTION);
                if (!popRootStateBackTo(tgtState)) {
                    URI loading = ViewingMode.toUri(ViewingMode.PT_LOADING);
                    if (!popRootStateBackToAndReplace(loading, tgtState)) {
                        // we are in the input state and need to leave it.
                        popDocumentAndReplace(tgtState);
                    }
                }
            } else {
                // Other modes go to the overview: replace the loading state with it, or replace
                // the current document when no loading state is found.
                URI loading = ViewingMode.toUri(ViewingMode.LOADING);
                URI overview = ViewingMode.toUri(ViewingMode.OVERVIEW);
                if (!popRootStateBackToAndReplace(loading, overview)) {
                    popDocumentAndReplace(overview);
                }
                // A request made for the NAV view enters navigation straight after the overview is
                // set up.
                if (command.getRouteRequestParams().getView() == RouteRequestParams.RouteView.NAV) {
                    enterNavigation();
                }
            }

            // Feedback info is saved after every success.
            Clickstream.logRoutesReceived(routes);
            mRouteFeedback.persistInfo(getApplicationContext());
        }
    }

    /**
     * @see com.amazon.geo.client.maps.routing.FindRouteListener#
     * onFindRouteCancel(com.amazon.geo.client.maps.routing.FindRouteCommand)
     */
    @Override
    public void onFindRouteCancel(FindRouteCommand command) {
        // Only the current command's cancel is handled; the route request timer is dropped without
        // recording a duration.
        if (command == mFindRouteCommand) {
            mFindRouteCommand = null;
            removeRouteRequestTimer();

            // Overlay models are released only when there is no route to keep drawing.
            if (mRoutingModel.getRoute() == null) {
                mRouteOverlay.releaseModels();
            }

            // Pass this event on to any listeners
            for (FindRouteListener findRouteListener : mFindListeners) {
                findRouteListener.onFindRouteCancel(command);
            }

            // Transition back to the previous viewing mode if we are still in loading.
            if (ViewingMode.LOADING.equals(getViewingMode())
                    || ViewingMode.PT_LOADING.equals(getViewingMode())) {
                popViewingMode();
            }

            Clickstream.logAction(A9Actions.ROUTE_CANCELLED);
        }
    }

    /**
     * @see com.amazon.geo.client.maps.routing.FindRouteListener#onFindRouteFail(
     * com.amazon.geo.client.maps.routing.FindRouteCommand, java.lang.Throwable)
     */
    @Override
    public void onFindRouteFail(FindRouteCommand command, Throwable originalError) {
        // The parameters are read before mFindRouteCommand is cleared, because they are used for
        // the error, the input refill and the feedback report.
        if (command == mFindRouteCommand) {
            removeRouteRequestTimer();

            RouteRequestParams params = mFindRouteCommand.getRouteRequestParams();
            mFindRouteCommand = null;
            Throwable error = originalError;

            if (mRoutingModel.getRoute() == null) {
                mRouteOverlay.releaseModels();
            }

            // For a transit request, an arrive-by time replaces the error with the arrive-by
            // error, and the existing routes are reloaded so the earlier transit result stays on
            // screen.
            if (params.getTransportMode() == TransportationMode.TRANSIT) {
                PublicTransitTime ptTime = params.getTime();
                // Add a more specific error message for Arrive By requests.
                if (ptTime != null
                        && ptTime.getConstraint() == PublicTransitTime.Constraint.ARRIVE_BY) {
                    error = new PublicTransitNoArriveByException();
                }

                // Reload the existing routes.
                mRoutingModel.reloadRoutes();
            }

            // If there is no network set the error to no network to give a better message.
            NetworkInspector netInspector
                = new NetworkInspector(mMapActivity.getActivityContext().getApplicationContext());
            // A disconnected network replaces any error set above, arrive-by included, so
            // listeners and the alert get the no-connectivity error.
            if (netInspector.getNetworkState() == NetworkInspector.NetworkState.DISCONNECTED) {
                error = new NoConnectivityException();
            }

            // Pass this event on to any listeners
            for (FindRouteListener findRouteListener : mFindListeners) {
                findRouteListener.onFindRouteFail(command, error);
            }

            // Handle errors that occur when there is no network connectivity.
            if (error instanceof NoConnectivityException) {
                // Return to the previous viewing mode, keeping the start and end locations
                // specified by the route parameters.
                popViewingMode(params);
            } else {
                showInput(params);
            }

            // The error is turned into a MapsException: used as is, taken from its direct cause,
            // or wrapped in GeneralRoutingException. A null error gets the generic alert and mex
            // stays null for the feedback report.
            MapsException mex = null;
            if (error != null) {
                // Unpack MapsException if possible, and show an appropriate alert.
                if (error instanceof MapsException) {
                    mex = (MapsException) error;
                } else if (error.getCause() instanceof MapsException) {
                    mex = (MapsException) (error.getCause());
                } else {
                    mex = new GeneralRoutingException(error);
                }
                Required.from(getActivityContext(), AlertProvider.class)
                        .showAlert(mex);
            } else {
                // We have no idea what happened!
                Required.from(getActivityContext(), AlertProvider.class)
                        .showAlert(R.string.route_err_generic_title,
                                R.string.route_err_generic_message);
            }

            // Focus moves to the field whose endpoint could not be found; when both are missing
            // the start field wins.
            if (error instanceof EndpointsNotFoundException) {
                EndpointsNotFoundException currentException = (EndpointsNotFoundException) error;
                boolean endMiss = currentException.endIsMissing();
                boolean startMiss = currentException.startIsMissing();

                // Highlight the location with the error
                if (startMiss) {
                    mRouteInputController.setSelected(RouteInputController.InputField.INPUT_FROM,
                            false);
                } else if (endMiss) {
                    mRouteInputController.setSelected(RouteInputController.InputField.INPUT_TO,
                            false);
                }
            }
            Clickstream.logRouteRequestFailure(error);

            mRouteFeedback.reportError(params, mex);
            mRouteFeedback.persistInfo(getApplicationContext());
        }
    }

    @Override
    public boolean isActive() {
        // True only when this controller is the active one.
        return getActiveController() == this;
    }

    @Override
    public boolean isDisplayingRoute() {
        // True only when there is a current route and the viewing mode is one of the
        // route-displaying modes.
        if (mRoutingModel != null && mRoutingModel.getRoute() != null) {
            return viewingModeDisplaysRoute(mViewingMode);
        }
        return false;
    }

    /**
     * Five modes count as showing a route: overview, steps, transit overview, transit selection
     * and list.
     */
    private static boolean viewingModeDisplaysRoute(String viewingMode) {
        return RoutingActivityController.ViewingMode.OVERVIEW.equals(viewingMode)
                || RoutingActivityController.ViewingMode.STEPS.equals(viewingMode)
                || RoutingActivityController.ViewingMode.PT_OVERVIEW.equals(viewingMode)
                || RoutingActivityController.ViewingMode.PT_ROUTE_SELECTION.equals(viewingMode)
                || RoutingActivityController.ViewingMode.LIST.equals(viewingMode);
    }

    /**
     * The two loading modes; they mark a pending route request.
     */
    private static boolean viewingModeIsLoading(String viewingMode) {
        return RoutingActivityController.ViewingMode.LOADING.equals(viewingMode)
                || RoutingActivityController.ViewingMode.PT_LOADING.equals(viewingMode);
    }

    /**
     * @see com.amazon.geo.client.maps.routing.RoutingActivityController#
     * addViewListener(com.amazon.geo.client.maps.routing.RoutingViewingModeListener)
     */
    @Override
    public void addViewListener(RoutingViewingModeListener viewingModeListener) {
        mListeners.addListener(viewingModeListener);
    }

    @Override
    public void removeViewListener(RoutingViewingModeListener viewingModeListener) {
        mListeners.removeListener(viewingModeListener);
    }

    @Override
    public RouteInputController getRouteInputController() {
        return mRouteInputController;
    }

    @Override
    public Presentation findLocalPresentation(int presentationId) {
        // Only the action bar id is answered, with whichever scheme updateViews last chose.
        return (presentationId == R.id.action_bar)
                ? mCurrentActionBarPresentation : null;
    }

    @Override
    public boolean exitState(URI stateUri, String[] hierarchy) throws UnhandledStateException {
        // Leaving the routing history entirely clears the routes and ends the metrics session; a
        // move to another routing state keeps them.
        super.exitState(stateUri, hierarchy);
        if (!isContainedInHistory()) {
            // We're no longer in the history.
            mRoutingModel.clearRoutes();
            mMetrics.end();
        }

        // Any pending mode is dropped on exit.
        mNewViewingMode = null;
        return false;
    }

    @Override
    public boolean enterState(URI stateUri, String[] hierarchy) throws UnhandledStateException {
        super.enterState(stateUri, hierarchy);
        // The mode is only recorded here; it is applied in onStateChangeComplete after the whole
        // transition settles.
        setPendingViewingMode(stateUri.getFragment());
        return false;
    }

    @Override
    public boolean onEnteredStateChange(URI stateUri, String[] hierarchy)
            throws UnhandledStateException {
        super.onEnteredStateChange(stateUri, hierarchy);
        setPendingViewingMode(stateUri.getFragment());
        return false;
    }

    @Override
    public void onStateChangeComplete(Controller enteredController, URI[] oldStateHierarchy,
            URI newState, boolean dismiss) {
        // Runs after the state change and applies the pending mode, then manages the route request
        // listener and resets a route mode that has no routes.
        super.onStateChangeComplete(enteredController, oldStateHierarchy, newState, dismiss);

        // Set up command factory if we transitioned into this controller
        if (enteredController == this) {
            // Getting the factory here caches it before a request needs it.
            getRoutingCommandFactory();
        }

        // Switch views after settling in case we did anything during this time relating to states
        // or view.
        setViewingMode(mNewViewingMode);

        // Handle moving in and out of the loading states.
        if (viewingModeIsLoading(newState.getFragment())) {
            // Keep listening to the pending route request while loading.
            if (mFindRouteCommand != null) {
                mFindRouteCommand.setListener(this);
            }
        } else if (oldStateHierarchy.length > 0) {
            // If we are not entering a loading state but we were in one then we need to either
            // cancel the request or stop listening to it.
            URI previous = oldStateHierarchy[oldStateHierarchy.length - 1];
            // The last entry of the old hierarchy is the state just left; leaving a loading state
            // by dismissal cancels the request, while any other exit just stops listening.
            if (viewingModeIsLoading(previous.getFragment())) {
                // For example, pressing back from LOADING with a pending request dismisses the
                // state and cancels the request.
                if (dismiss) {
                    // We can't leave the loading state without making sure we stop
                    // attempting to load the route.
                    cancelRouteRequest();
                } else if (mFindRouteCommand != null) {
                    mFindRouteCommand.setListener(null);
                }
            }
        }

        // Same check as onActivityStart: a route mode with no routes and no pending background
        // restore goes back to the input document.
        if (viewingModeDisplaysRoute(mNewViewingMode)
                && !mRouteStorageManager.mWaitingForBackgroundLoad
                && (mRoutingModel == null || !mRoutingModel.hasRoutes())) {
            popDocumentAndReplace(Controllers.ROUTING_URI);
        }
    }

    private boolean isRouteShowing() {
        String mode = getViewingMode();
        // isEntered is checked so an unentered controller never limits labels to routing labels.
        return isEntered()
            && mode != null
            && !ViewingMode.INPUT.equals(mode)
            && !ViewingMode.LOADING.equals(mode)
            && !ViewingMode.PT_LOADING.equals(mode);
    }

    private boolean isRouteShowingForState(URI state) {
        // Compares whole state URIs for four of the five route-displaying modes; the transit
        // selection mode is not in the list.
        return ViewingMode.toUri(ViewingMode.PT_OVERVIEW).equals(state)
                || ViewingMode.toUri(ViewingMode.OVERVIEW).equals(state)
                || ViewingMode.toUri(ViewingMode.LIST).equals(state)
                || ViewingMode.toUri(ViewingMode.STEPS).equals(state);
    }

    /**
     * Sets the pending view to the one specified, or the default route view.
     * @param mode viewing mode from the state URI fragment
     */
    private void setPendingViewingMode(String mode) {
        // A state URI without a fragment falls back to the default mode.
        mNewViewingMode = (mode == null) ? ViewingMode.defaultMode() : mode;
    }

    private boolean setViewingMode(String mode) {
        // The views update only when the mode really changes: null to null and equal strings do
        // nothing, and a change to or from null counts as a change.
        boolean changed = false;
        // only update if we changed
        if ((mViewingMode != null || mode != null)
                && (mViewingMode == null || !mViewingMode.equals(mode))) {
            // The applied mode and the dirty flag are set before updateViews so it sees the new
            // mode.
            mViewingMode = mode;
            mViewsDirty = true;
            updateViews();
            changed = true;
        }
        return changed;
    }

    /**
     * Carries a mode to each viewing-mode listener when SyncObservableMixin dispatches it.
     */
    private static class ListenerMessage implements ObserverMessage<RoutingViewingModeListener> {
        private final String mMode;
        public ListenerMessage(String mode) {
            mMode = mode;
        }
        @Override
        public void dispatchMessage(RoutingViewingModeListener target) {
            target.onViewingModeChanged(mMode);
        }
    }

    @Override
    public RouteFeedback getFeedback() {
        return mRouteFeedback;
    }

    @Override
    public void startRouteRequestTimer() {
        // Wall-clock start time; stopRouteRequestTimer measures the time since it.
        mRouteRequestStart = System.currentTimeMillis();
    }

    @Override
    public void removeRouteRequestTimer() {
        mRouteRequestStart = null;
    }

    @Override
    public void stopRouteRequestTimer() {
        if (mRouteRequestStart != null) {
            // The duration is in milliseconds and is recorded under "RouteRequest"; without a
            // start time nothing is recorded.
            long duration = System.currentTimeMillis() - mRouteRequestStart;
            mSessionMetricsManager.addTimer("RouteRequest", duration);
        }
    }

    @Override
    public void selectRouteStep(int step) {
        // change the routing model so we update the overlay that way
        if (step != mRoutingModel.getRouteStep()) {
            // Setting the same step again is skipped so the model does not send a redundant step
            // change.
            mRoutingModel.setRouteStep(step);
        }
    }

    /**
     * Selects the specified indexed route as the "current" one.
     *
     * @param route Index of the route.
     */
    @Override
    public void selectRoute(int route) {
        // The model decides the current route first, then its transport mode decides whether the
        // transit overview is pushed.
        mRoutingModel.selectRoute(route);
        // For example, selecting index 1 of a transit result pushes PT_OVERVIEW, while a driving
        // route stays in its mode.
        if (mRoutingModel.getCurrentTransportationMode() == TransportationMode.TRANSIT) {
            // Push the cards over the selection map
            pushViewingMode(ViewingMode.PT_OVERVIEW);
        }
    }

    private void ensurePreload() {
        // The overlay may not exist before onActivityCreate, in which case this does nothing.
        if (mRouteOverlay != null) {
            // start loading the route models in the background
            mRouteOverlay.loadModelsInBackground(false);
        }
    }

    @Override
    public void onModelsLoaded() {
    }

    @Override
    public void onPathCreated() {
    }

    @Override
    public void onOverlaysApplied(Route route) {
        // One-shot: only the first overlay application after a successful search starts the
        // delayed route load.
        if (mRouteDelayLoadingRequired) {
            mRouteDelayLoadingRequired = false;
            RouteDelayLoader.ensureRoutesLoaded(mRoutingModel, mAsyncTaskExecutor);
        }
    }

    /**
     * Reacts to the map control's load events. Map load end is when the routing pieces can be
     * connected to the map.
     */
    private class RoutingMapLoadListener implements MapControl.MapLoadListener {
        @Override
        public void onMapLoadStart(MapControl mapControl, boolean isFirstLoad) {
        }

        @Override
        public void onMapLoadEnd(MapControl mapControl, boolean isFirstLoad) {
            // The model is attached first, because the calls below and updateViews expect an
            // attached model.
            attachRoutingModelToActivity();
            if (isActive() && mRoutingModel.getRoute() == null) {
                mRouteOverlay.loadModelsInBackground(false);
            }
            // The overlay's arrow scaler is added for the camera on load and removed on unload,
            // keeping the pair balanced.
            MapCamera camera = mapControl.getCamera();
            mRouteOverlay.addArrowScaler(camera);
            mRouteStorageManager.onMapLoadEnd(mapControl, isFirstLoad);
            updateViews();
            handleDirectionsIntent();
        }

        @Override
        public void onMapUnload(MapControl mapControl) {
            // Uses the camera of the map being unloaded.
            mRouteOverlay.removeArrowScaler(mapControl.getCamera());
        }
    }

    /**
     * Saves the routing model to storage on instance save and restores it on create, showing a
     * progress dialog for at least MINIMUM_DIALOG_TIME_MILLIS while a background restore runs. A
     * restored model is applied only when the activity is running and the map is loaded; otherwise
     * it is held in mPendingModel until onActivityStart or onMapLoadEnd can apply it.
     */
    private class RouteStorageManager
            implements RoutingModelStorage.OnRoutingModelLoadedListener, Handler.Callback {
        private final RoutingModelStorage mRoutingModelStorage;
        private AlertDialog mBackgroundLoadProgress;
        /**
         * True while a restore is loading in the background; the outer class also reads it to
         * avoid resetting a route mode before the restored model arrives.
         */
        private boolean mWaitingForBackgroundLoad;
        /**
         * A loaded model waiting for the activity to run and the map to load; null when nothing is
         * waiting.
         */
        private RoutingModel mPendingModel;
        private final ActivityComponentHandler mHandler;
        /**
         * Message id reserved from the handler, used for the delayed dialog dismissal.
         */
        private final int mDialogMinimumTimeMessage;
        /**
         * Elapsed-realtime value when the dialog was shown; dismissDialog measures the minimum
         * display time from it.
         */
        private long mDialogRaisedAt;

        /**
         * Shortest time the restore dialog stays up, compared against elapsed realtime in
         * milliseconds.
         */
        private static final long MINIMUM_DIALOG_TIME_MILLIS = 2000;

        RouteStorageManager(ActivityComponent activity) {
            // The handler and storage come from the activity; this object registers itself as the
            // storage's load listener here.
            mHandler = ActivityComponentHandler.from(activity.getActivityContext());
            mRoutingModelStorage = RoutingModelStorage.from(activity);
            mRoutingModelStorage.setOnModelLoadedListener(this);
            // The id is reserved once, so handleMessage can tell this object's message from others
            // sent through the shared handler.
            mDialogMinimumTimeMessage = mHandler.getNextMessageId();
        }

        public void onActivityCreate(Bundle savedInstanceState) {
            // Registered here and removed in onActivityDestroy, so messages are only handled
            // between create and destroy.
            mHandler.addMessageHandler(this);

            if (savedInstanceState != null) {
                // Load routing model from the activity instance state
                String modelKey = savedInstanceState.getString(STATE_KEY_ROUTING_MODEL);
                if (modelKey != null) {
                    try {
                        // The return value says whether loading continues in the background; false
                        // means the restore needs no wait.
                        mWaitingForBackgroundLoad =
                                mRoutingModelStorage.restoreRoutingModel(modelKey, true);
                    } catch (InterruptedException e) {
                        // If the UI thread was interrupted, we want to make sure we dont block
                        // ourselves forever waiting for a blocking resource request, so cancel.
                        MapsLog.warn(TAG, true,
                                "UI thread interrupted while waiting for routing model load. "
                                        + "Cancelling route restore.");
                        // An interrupted wait cancels the restore, so nothing is left pending.
                        mRoutingModelStorage.cancelRestore();
                    }
                }
            }
        }

        public void onActivitySaveInstanceState(Bundle outState) {
            // Save the routing model to the activity`s instance state
            String routingModelKey = mRoutingModelStorage.persistRoutingModel(mRoutingModel);
            if (routingModelKey != null) {
                outState.putString(STATE_KEY_ROUTING_MODEL, routingModelKey);
            }
        }

        public void onActivityStart(Context activateContext) {
            // A pending background restore shows the dialog when the activity starts; when none is
            // pending, any pending storage write is cancelled.
            if (mWaitingForBackgroundLoad) {
                mBackgroundLoadProgress = createDialog();
                mBackgroundLoadProgress.show();
                mDialogRaisedAt = SystemClock.elapsedRealtime();
            } else {
                mRoutingModelStorage.cancelWrite();
            }

            // If the MapControl has loaded the map, and we've been given a Routing model, apply it
            if (mMapControl.isMapLoaded() && mPendingModel != null) {
                // Applies a model that finished loading while the activity was stopped, once the
                // map is loaded.
                MapsLog.debug(TAG, "assigningReoutingModel from onActivityStart");
                assignRoutingModel(mPendingModel);
                mPendingModel = null;
            }
        }

        /**
         * Cancels any background restoration.
         */
        public void onActivityStop(Context context) {
            // Stopping forces the dialog closed at once, ignoring its minimum time, and cancels
            // any restore.
            clearLoadingStates(true);
            mRoutingModelStorage.cancelRestore();
        }

        public void onActivityDestroy(Context context) {
            // Removing the handler means a delayed dismiss message sent after this is not handled
            // here; the pending model is dropped.
            mHandler.removeMessageHandler(this);
            mPendingModel = null;
        }

        @Override
        public void onRoutingModelLoaded(RoutingModel model) {
            // The model is applied at once only when the activity is running and the map is
            // loaded; otherwise it is kept for onActivityStart or onMapLoadEnd.
            ActivityLifecycleManager manager = Required.from(
                    mMapActivity.getActivityContext(), ActivityLifecycleManager.class);

            // If the map activity is in a running state and the map has been loaded, then we can
            // apply the new routing model. Otherwise store the routing model for application
            // later.
            if (ActivityLifecycleManager.ActivityComponentLifecycleState.ACLS_RUNNING
                    == manager.getCurrentActivityLifecycleState()
                    && mMapControl.isMapLoaded()) {
                MapsLog.debug(TAG, "assigningReoutingModel from onRoutingModelLoaded");
                assignRoutingModel(model);
            } else {
                // A newer loaded model replaces any older pending one.
                mPendingModel = model;
            }
            // Success, failure and cancel all end the waiting state, and the dialog closes only
            // after its minimum time.
            clearLoadingStates(false);
        }

        @Override
        public void onRoutingModelLoadFailure(Exception failure) {
            clearLoadingStates(false);
        }

        @Override
        public void onRoutingModelLoadCancelled() {
            clearLoadingStates(false);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Returns true only for the dismiss message; other messages are left for other
            // handlers.
            boolean result = false;
            // Check if the dialog needs to be dismissed
            if (mDialogMinimumTimeMessage == msg.what) {
                dismissDialog(false);
                result = true;
            }
            return result;
        }

        public void onMapLoadEnd(MapControl mapControl, boolean isFirstLoad) {
            // If we are in a running state and there is a stored model apply it now, otherwise we
            // wait.
            if (mPendingModel != null) {
                // The model is applied only when the activity is running; a stopped activity waits
                // for onActivityStart.
                ActivityLifecycleManager manager = Required.from(mapControl.getActivityContext(),
                        ActivityLifecycleManager.class);
                if (ActivityLifecycleManager.ActivityComponentLifecycleState.ACLS_RUNNING
                        == manager.getCurrentActivityLifecycleState()) {
                    assignRoutingModel(mPendingModel);
                    mPendingModel = null;
                }
            }
        }

        /**
         * @return the loading AlertDialog
         */
        public AlertDialog createDialog() {
            // Uses the theme's progress dialog layout if it sets one, else the default layout.
            final int progressLayout =
                    ThemeUtils.getOptionalResourceId(getActivityContext(),
                            R.attr.progress_bar_dialog_layout, R.layout.progress_bar_dialog);
            // spawn a progress dialog using our layout.
            LayoutInflater inflater = LayoutInflater.from(getActivityContext());
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivityContext());
            builder.setTitle(R.string.route_dialog_title_restore);
            builder.setView(inflater.inflate(progressLayout, null));
            // The cancel button only closes the dialog; it does not call cancelRestore.
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }

        private void dismissDialog(boolean force) {
            if (mBackgroundLoadProgress != null) {
                // Time left to reach the minimum: for example, a dialog shown 500 ms ago has 1500
                // ms left.
                long timeRemaining =
                        MINIMUM_DIALOG_TIME_MILLIS
                        - (SystemClock.elapsedRealtime() - mDialogRaisedAt);
                // When forced or the time has run out, the dialog is cancelled and cleared;
                // otherwise a message is sent for later.
                if (force || timeRemaining <= 0) {
                    mBackgroundLoadProgress.cancel();
                    mBackgroundLoadProgress = null;
                } else {
                    // The message is due at uptime plus the time left plus 10 ms, so the retry
                    // arrives after the minimum time; handleMessage then calls this again without
                    // force.
                    mHandler.sendEmptyMessageAtTime(mDialogMinimumTimeMessage,
                        SystemClock.uptimeMillis() + timeRemaining + 10);
                }
            }
        }

        private void clearLoadingStates(boolean force) {
            // The waiting flag is cleared before the dialog is dismissed, so callers see no
            // pending restore even while the dialog stays up for its minimum time.
            mWaitingForBackgroundLoad = false;
            dismissDialog(force);
        }
    }

    /**
     * Runs a route command only after every history participant among the controllers under the
     * parent has agreed to be removed. A counter tracks outstanding answers, and the command runs
     * when it reaches zero.
     */
    private static class IntentRoute
            implements Controllers.CanRemoveResult, Controllers.ControllerVisitor {
        /**
         * Counts one guard held by execute plus one for each participant that has not yet agreed.
         */
        private final AtomicInteger mCanRoute = new AtomicInteger(0);
        private final Runnable mRouteCommand;
        private final RoutingActivityController mController;

        /**
         * The controller gives the parent whose controllers are visited; the runnable is the
         * routing work.
         */
        public IntentRoute(RoutingActivityController controller, Runnable routeCommand) {
            mRouteCommand = routeCommand;
            mController = controller;
        }

        @Override
        public void visit(Controller controller) {
            // Each participant is counted before it is asked, so a synchronous answer cannot bring
            // the count to zero too early.
            if (controller instanceof Controllers.ControllerHistoryParticipant) {
                mCanRoute.incrementAndGet();
                ((Controllers.ControllerHistoryParticipant) controller).queryCanRemove(this);
            }
        }

        @Override
        public void remove(boolean remove) {
            if (remove) {
                // A refusal leaves the count above zero, so the command never runs for that
                // request.
                int result = mCanRoute.decrementAndGet();
                if (result == 0) {
                    // Runs on whichever answer brings the count to zero, which may be a
                    // participant's later answer rather than execute.
                    mRouteCommand.run();
                }
            }
        }

        public void execute() {
            // The guard stops the count from reaching zero while visiting is still going on.
            mCanRoute.incrementAndGet();
            // For example, with two participants that agree at once, the count goes 1, 2, 1, 2, 1
            // during the visit.
            Controllers.visitControllers(mController.getParentController(), this);
            // Releasing the guard brings the count to 0 and runs the command, unless a participant
            // is still answering or has refused.
            remove(true);
        }
    }
}
