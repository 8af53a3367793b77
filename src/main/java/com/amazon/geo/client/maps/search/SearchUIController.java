/*
 * Drives the map's search user interface: it turns typed queries, suggestions, tapped map labels,
 * long presses and incoming view or search intents into asynchronous search commands, keeps one
 * result presenter per search type, and broadcasts display-mode, result-set and selection changes
 * to registered listeners such as the camera controller and pin overlay. Each display mode is a
 * URI in the root navigation history, so the state-change callbacks map URIs back to modes and act
 * on the difference between the old and new mode. Results, selection, query and camera state are
 * written to the instance-state bundle and replayed only once the map has finished loading.
 * Renderer-thread taps are reposted through a message handler so result and tappable state is
 * touched on the UI thread.
 */
package com.amazon.geo.client.maps.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.ThreadSafeRegistrar;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.activity.ActivityLifecycleManager;
import com.amazon.client.framework.acf.activity.ActivityResultListener;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.mvcp.controller.ComponentisedController;
import com.amazon.client.framework.mvcp.controller.Controller;
import com.amazon.client.framework.mvcp.controller.ControllerStateUtils;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.client.framework.mvcp.controller.UnhandledStateException;
import com.amazon.client.framework.mvcp.presentation.Presentation;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.Controllers;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.HistoryParticipantStateChangeExecutor;
import com.amazon.geo.client.maps.InvalidIntentUriException;
import com.amazon.geo.client.maps.MapsFeatureController;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.SessionMetricsManager;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarScheme;
import com.amazon.geo.client.maps.actionbar.GoneActionBarScheme;
import com.amazon.geo.client.maps.app.ObserverMessage;
import com.amazon.geo.client.maps.app.SyncObservableMixin;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarkPresenterListener;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.bookmarks.util.BookmarkUtils;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.SearchFeedback;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.log.SearchKpiTimers;
import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.model.SearchResult;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.presentation.CancelableSearchObserver;
import com.amazon.geo.client.maps.search.presentation.CancelableSearchViewHandler;
import com.amazon.geo.client.maps.search.presentation.CancelableViewHandler;
import com.amazon.geo.client.maps.search.presentation.SearchController;
import com.amazon.geo.client.maps.search.presentation.SearchControllerServices;
import com.amazon.geo.client.maps.search.presentation.SearchResultPresenter;
import com.amazon.geo.client.maps.search.presentation.SearchResultsViewHandler;
import com.amazon.geo.client.maps.search.presentation.SearchUIEventsListener;
import com.amazon.geo.client.maps.search.service.AsyncSearchService;
import com.amazon.geo.client.maps.search.suggest.ContactSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.search.transformer.PlaceResultSetBuilder;
import com.amazon.geo.client.maps.search.transformer.RFC5870;
import com.amazon.geo.client.maps.sidepanels.SidePanelController;
import com.amazon.geo.client.maps.uri.AmazonUriParser;
import com.amazon.geo.client.maps.uri.GeoIntentParams;
import com.amazon.geo.client.maps.uri.GeoUriParser;
import com.amazon.geo.client.maps.uri.GeoUriParsingException;
import com.amazon.geo.client.maps.uri.GoogleMapsUriParser;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.maps.util.Viewport;
import com.amazon.geo.client.maps.util.clickstream.A9Actions;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.interactivity.PinOverlayView;
import com.amazon.geo.client.renderer.interactivity.effects.DesaturationController;
import com.amazon.geo.client.renderer.interactivity.overlays.ModelOverlay;
import com.amazon.geo.client.renderer.labeling.Label;
import com.amazon.geo.client.renderer.landmarks.Landmark;
import com.amazon.geo.client.renderer.landmarks.Tappable;
import com.amazon.geo.client.renderer.location.GeoLocation;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;
import com.amazon.geo.client.renderer.touch.TapDelegateBase;
import com.amazon.geo.client.renderer.util.CameraUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Registered component that owns every search result set on screen; it also listens for activity
 * results, map load events and bookmark cache changes so it can refresh pins and results.
 */
@RegisteredComponent("comp.activity.geo.SearchUIController")
public class SearchUIController extends ComponentisedController implements ActivityResultListener, MapControl.MapLoadListener, MapsFeatureController, BookmarkPresenterListener {

    private static final String TAG = MapsLog.getTag(SearchUIController.class);

    private static final boolean DEBUG = true;

    /**
     * The radius to use if the user asks for search near their current location
     */
    public static final int DEFAULT_BOUNDING_BOX_LENGTH_IN_METERS = 4000;

    /**
     * Instance-state keys. Results and presenters are stored as two parallel bundles keyed by the
     * serialized search type, so onActivityCreate can pair each result with its pin state under
     * the same key.
     */
    private static final String ACTIVITY_STATE_SEARCH_PRESENTERS = "SearchUIController_SearchState_SearchPresenters";
    private static final String ACTIVITY_STATE_SEARCH_RESULTS = "SearchUIController_SearchState_SearchResults";
    private static final String ACTIVITY_STATE_CURRENT_SEARCH_TYPE = "SearchUIController_SearchState_SearchType";
    private static final String ACTIVITY_STATE_CURRENT_SEARCH_INDEX = "SearchUIController_SearchState_SelectedIndex";
    private static final String ACTIVITY_STATE_CURRENT_SEARCH_QUERY = "SearchUIController_SearchState_SearchQuery";
    /**
     * Written only when result sets exist, like the three keys above; the input scheme and
     * feedback keys below are written on every save.
     */
    private static final String ACTIVITY_STATE_CAMERA_CONTROLLER = "SearchUIController_SearchCameraController";
    private static final String ACTIVITY_STATE_SEARCH_INPUT_PRESENTER = "SearchUIController_SearchState_SearchInput";
    private static final String STATE_KEY_ALLOW_POSITIVE_FEEDBACK = "SearchResultsListFragment_AllowPositiveFeedback";

    // Controllers
    private final SearchControllerServices mSearchControllerServices;
    /**
     * Handler used to move renderer-thread tap callbacks onto the UI thread; SearchTapDelegate
     * handles its messages.
     */
    private final ActivityComponentHandler mHandler;
    private SearchCameraController mSearchCameraController;
    /**
     * View handler of the most recently started search command; each new command swaps it out and
     * cancelSearch cancels it.
     */
    private CancelableSearchViewHandler mCurrentViewSearchHandler;
    /**
     * All view handlers that should receive results from the running search, including the current
     * one and any added through addViewHandler; each command's start method receives it.
     */
    private final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> mViewHandlerRegistrar;
    private SearchPinOverlayListener mPinOverlayListener;
    private final ActivityComponent mMapActivity;
    private final Context mAppContext;
    /**
     * Shared with the ReverseGeocodeCommand instances, which run their searches through it.
     */
    private final ReverseGeocodeController mReverseGeocodeController;
    private final MapProjector mProjector;
    private ActionBar mActionBar;
    private final SessionMetricsManager mSessionMetricsManager;
    private final BookmarksController mBookmarksController;
    /**
     * Tracks a search session: resumed and paused with the activity, ended on destroy, and told
     * about suggestions, pin and flag taps and route actions.
     */
    private final SearchSessionMetricsRecorder mSearchSessionMetricsRecorder;
    /**
     * Created in onActivityCreate, so it is null before that.
     */
    private SearchFeedback mSearchFeedback;

    private final SyncObservableMixin<ObserverMessage<SearchUIEventsListener>, SearchUIEventsListener> mListeners = new SyncObservableMixin<ObserverMessage<SearchUIEventsListener>, SearchUIEventsListener>();
    /**
     * Place action handlers grouped by PlaceAction ordinal; each list is created on first add and
     * keeps handlers in insertion order, which is the order handlePlaceAction tries them.
     */
    private final SparseArray<List<PlaceActionHandler>> mPlaceActionListeners;
    /**
     * At most one presenter per search type; adding a set for a type replaces and destroys the
     * previous one, and removePins drops an entry together with its pins.
     */
    private final Map<SearchType,SearchResultPresenter> mSearchPresenterMap;
    private final MapsResources mMapsResources;

    /**
     * Type of the result set that selection and detail views refer to; null means there is no
     * active search, which hasActiveSearch reports.
     */
    private SearchType mCurrentSearchType;
    /**
     * Selected row inside the current set, clamped to 0 through mSelectableLength - 1 wherever it
     * is taken from a caller's index.
     */
    private int mSelectedIndex;
    /**
     * Size of the current result set; it must be updated before clamping a new index, because the
     * clamp reads it.
     */
    private int mSelectableLength;
    /**
     * Restored state read from the bundle in onActivityCreate, held until onMapLoadEnd can apply
     * it to a loaded map.
     */
    private SearchType mRestoredCurrentSearchType;
    private Map<SearchType, SearchResultPresenter> mRestoredSearchPresenters;
    /**
     * True between a restore in onActivityCreate and the next onMapLoadEnd, so the saved sets are
     * replayed only on the first load after recreation.
     */
    private boolean mIsRestoringState = false;
    private int mRestoredSelectedIndex = 0;
    /**
     * Input action bar scheme, stored as a parcelable on every save and restored in
     * onActivityCreate.
     */
    private SearchInputActionBarScheme mSearchInputActionBarScheme;
    /**
     * Set when instance state is saved, so onActivityDestroy knows a save came before it and
     * broadcasts HIDE_CHROME.
     */
    private boolean mPrepareForRestart = false;
    /**
     * Query text shown for the current results; cleared by purgeSearchResults and by EMPTY mode,
     * and reset from mPreviousSearchQuery when a search is cancelled.
     */
    private String mSearchQuery;

    // Current display mode
    private DisplayMode mDisplayMode;

    // Presentations for the action bar, which depend on display mode and some stored state
    private final ActionBarScheme mDetailActionBarScheme;
    /**
     * Returned by findLocalPresentation for BROWSE, SEARCHING and PINS modes; the list scheme
     * below is returned for LIST.
     */
    private final ActionBarScheme mBrowseActionBarScheme;
    private final ActionBarScheme mSearchListViewBarScheme;

    // Marker to identify the last selected GeoIntent
    private Intent mPendingGeoIntent;
    /**
     * Marks whether mPendingGeoIntent has been acted on, so resumes and map reloads do not start
     * the same intent search twice; reset whenever an intent is stored.
     */
    private boolean mProcessedGeoIntent;

    // User location when the most recent search was started
    private GeoPoint mLastSearchUserLocation;

    /**
     * Map label or model most recently tapped; its anchor point places tapped-POI pins, and when
     * it is a Label its clone is removed when another tappable replaces it or the tapped-POI pin
     * is cleared.
     */
    private Tappable mCurrentTappable;

    private final boolean mUsingOptionalUI = false;

    /**
     * Read once from a boolean resource in the constructor; hyperCameraEnabled returns its
     * negation for every search URI.
     */
    private boolean mDisableHighPower = false;

    /**
     * Session counter names passed to SessionMetricsManager.addCounter, each incremented by 1.0 at
     * its event.
     */
    private final String SEARCHES_PER_USER_SESSION = "SearchesPerUserSession";

    private final String SEARCH_COUNTER_NAME = "SearchCount";
    private final String TAPPABLE_POI_COUNTER_NAME = "TappablePoiCount";
    private final String TAPPABLE_POI_PROPERTY_SHEET_VIEWED = "TappablePoiPropertySheetsViewed";

    private final String TAPPABLE_POI_LED_ROUTE = "TappablePoiLedToRoute";
    /**
     * Query that was on screen when the user went from results back to INPUT;
     * restorePreviousSearchQuery puts it back if that input is cancelled, and leaving results for
     * HIDE_ALL clears it.
     */
    private String mPreviousSearchQuery = null;

    /**
     * Single tap delegate, added to the message handler in the constructor and to the map on its
     * first load.
     */
    private final SearchTapDelegate mTapDelegate = new SearchTapDelegate();

    /**
     * Distinct message ids taken in order from the shared handler in the constructor;
     * handleMessage compares msg.what against them.
     */
    private final int mTappableModelTappedMessageId;
    private final int mMapTappedMessageId;

    /**
     * Wires the controller into the component framework. The view handler registrar, presenter map
     * and action handler array must exist before any search starts, and both message ids are
     * assigned before the tap delegate is added to the handler, since handleMessage reads them.
     */
    public SearchUIController(ActivityComponent owner, MapProjector projector,
            SearchControllerServices searchService, MapsResources mapsResources, Controller parent) {
        super(owner, "search", parent);

        mMapActivity = owner;
        mProjector = projector;
        mSearchControllerServices = searchService;
        mAppContext = getApplicationContext();

        // Reverse geocoding shares this controller's search controller and projector; every
        // ReverseGeocodeCommand created later delegates to this instance.
        mReverseGeocodeController = new ReverseGeocodeController(owner, searchService.getSearchController(),
                searchService.getReverseGeocodeAsyncService(), mProjector);
        mViewHandlerRegistrar = new ThreadSafeRegistrar<CancelableViewHandler<PlaceResultSet, SearchError>>();

        // Register with the activity lifecycle and the MapControl
        MapControl mapControl = Required.from(this, MapControl.class);
        ActivityLifecycleManager appEvent = Required.from(this, ActivityLifecycleManager.class);
        appEvent.addActivityResultListener(this);
        mapControl.addMapLoadListener(this);

        mPlaceActionListeners = new SparseArray<List<PlaceActionHandler>>();
        mSearchPresenterMap = new HashMap<SearchType,SearchResultPresenter>();

        // Searches start hidden; the first entered state URI moves the mode on through
        // setDisplayMode.
        mDisplayMode = DisplayMode.HIDE_ALL;

        mDetailActionBarScheme = new GoneActionBarScheme();
        mBrowseActionBarScheme = new BrowseActionBarScheme(this);
        mSearchListViewBarScheme = new SearchListViewBarScheme(this);

        mMapsResources = mapsResources;

        mSessionMetricsManager = Required.from(this, SessionMetricsManager.class);
        mBookmarksController = Required.from(this, BookmarksController.class);

        mDisableHighPower = mMapsResources.getBoolean(R.string.hp_disable_for_search);

        mSearchSessionMetricsRecorder = new SearchSessionMetricsRecorder(mMapActivity, this);

        mHandler = ActivityComponentHandler.from(mMapActivity.getActivityContext());
        mTappableModelTappedMessageId = mHandler.getNextMessageId();
        mMapTappedMessageId = mHandler.getNextMessageId();
        mHandler.addMessageHandler(mTapDelegate);
    }

    /**
     * Builds the per-activity helpers and, when a saved bundle exists, rebuilds presenters from
     * it. Restored sets are only staged in the mRestored fields here; onMapLoadEnd applies them
     * once the map has loaded.
     */
    @Override
    public void onActivityCreate(Bundle storedState) {
        final Activity activity = Required.from(getActivityContext(), Activity.class);

        // Stores the launching intent; checkAndStartGeoIntentSearch acts on it once the map is
        // loaded.
        saveIntentInGlobalState(activity.getIntent());

        // If we are being reloaded from a rotation, then pick up the pieces
        final MapControl mapControl = Required.from(this, MapControl.class);
        // On a recreation the camera controller gets its saved bundle; when no results were saved
        // that key is missing, getBundle returns null, and the controller is built just as on the
        // fresh path.
        if (storedState != null) {
            mSearchCameraController = new SearchCameraController(mapControl, mMapsResources, storedState.getBundle(ACTIVITY_STATE_CAMERA_CONTROLLER));
            addListener(mSearchCameraController);
        } else {
            mSearchCameraController = new SearchCameraController(mapControl, mMapsResources, null);
            addListener(mSearchCameraController);
        }

        // Add a map surface listener so we can munge the focal region
        mapControl.addMapSurfaceListener(new MapControl.MapSurfaceListener() {
            @Override
            public void onMapSurfaceChanged(final MapControl mapControl) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSearchCameraController.forceUpdateFocalRegion();
                    }
                });
            }
        });

        // The pin overlay listener is registered like the camera controller, so both receive every
        // display mode, result set and selection message.
        PinOverlayView pinOverlayView = Required.from(this, PinOverlayView.class);
        mPinOverlayListener = new SearchPinOverlayListener(this, pinOverlayView);
        addListener(mPinOverlayListener);

        // Gives the bookmarks controller a back reference and subscribes to its cache changes,
        // which feed updateSearchResultsWithBookmarks.
        mBookmarksController.setSearchUIControllerRef(this);
        mBookmarksController.addBookmarksPresenterListener(this);

        // Restore any search state if needed
        if (storedState != null) {
            Clickstream.restoreIds(storedState);
            Bundle searchResults = storedState.getBundle(ACTIVITY_STATE_SEARCH_RESULTS);
            Bundle searchPresenters = storedState.getBundle(ACTIVITY_STATE_SEARCH_PRESENTERS);
            // Both bundles are needed, because each restored presenter combines a result from one
            // with the pin state from the other, looked up under the same serialized type name.
            if (searchResults != null && searchPresenters != null) {
                mIsRestoringState = true;
                Set<String> searchTypes = searchResults.keySet();
                mRestoredSearchPresenters = new HashMap<SearchType,SearchResultPresenter>();
                for (String searchTypeName : searchTypes) {
                    SearchType searchType = SearchType.SERIALIZER.deserialize(searchTypeName);
                    Bundle resultsWithoutPinnables = searchResults.getBundle(searchTypeName);
                    // Rebuilt results are given the live search service and bookmarks controller.
                    SearchResult searchResult = new SearchResult(resultsWithoutPinnables, mSearchControllerServices.getService(),
                            mBookmarksController);
                    Bundle pinnablesBundle = searchPresenters.getBundle(searchTypeName);
                    // Pin positions are recomputed from the restored places with the current
                    // projector.
                    List<Vector3d> pinnables = createPins(searchResult);
                    SearchResultPresenter searchPresenter = new SearchResultPresenter(this, searchResult, pinnables, pinnablesBundle);
                    mRestoredSearchPresenters.put(searchType, searchPresenter);
                }
                // Snapshots the user location at restore time so getLastSearchLocation has a value
                // for the restored search.
                saveCurrentLocation();
                String searchTypeName = storedState.getString(ACTIVITY_STATE_CURRENT_SEARCH_TYPE);
                mRestoredCurrentSearchType = SearchType.SERIALIZER.deserialize(searchTypeName);
                // The saved index is clamped only later in onMapLoadEnd, once the restored set's
                // size is known.
                mRestoredSelectedIndex = storedState.getInt(ACTIVITY_STATE_CURRENT_SEARCH_INDEX);
                mSearchQuery = storedState.getString(ACTIVITY_STATE_CURRENT_SEARCH_QUERY);
            }
            // Bundles written by onActivitySaveInstanceState always hold this key, since the input
            // scheme is stored on every save.
            mSearchInputActionBarScheme = storedState.getParcelable(ACTIVITY_STATE_SEARCH_INPUT_PRESENTER);
        } else {
            // Create an action bar with some persistent state
            mSearchInputActionBarScheme = new SearchInputActionBarScheme();
        }
        // Both new and restored schemes need the controller reference attached.
        mSearchInputActionBarScheme.attachController(this);

        mSearchFeedback = new SearchFeedback(this);
        // Positive feedback defaults to allowed when the saved flag is missing.
        if (storedState != null) {
            mSearchFeedback.setAllowPositiveFeedback(storedState.getBoolean(STATE_KEY_ALLOW_POSITIVE_FEEDBACK, true));
        }
        mSearchFeedback.setTestMode(activity);
    }

    /**
     * Writes the restore data that onActivityCreate reads. For each presenter, the result and its
     * pin state go into two bundles under the same serialized type key, so a map holding QUERY and
     * DROPPED sets yields two entries in each bundle. With no sets, only the input scheme and
     * feedback flag are written, and the restore path then skips result recovery because the
     * results bundle is missing.
     */
    @Override
    public void onActivitySaveInstanceState(Bundle bundle) {
        // Marks that a save happened, so onActivityDestroy resets listeners to HIDE_CHROME.
        mPrepareForRestart = true;
        bundle.putParcelable(ACTIVITY_STATE_SEARCH_INPUT_PRESENTER, mSearchInputActionBarScheme);
        if (!mSearchPresenterMap.isEmpty()) {
            Bundle searchResults = new Bundle();
            Bundle searchPresenters = new Bundle();
            Iterator<Map.Entry<SearchType, SearchResultPresenter>> searchPresenterIterator = mSearchPresenterMap.entrySet().iterator();
            while (searchPresenterIterator.hasNext()) {
                Map.Entry<SearchType, SearchResultPresenter> entry = searchPresenterIterator.next();

                String searchType = SearchType.SERIALIZER.serialize(entry.getKey());

                SearchResultPresenter searchPresenter = entry.getValue();
                SearchResult searchResult = searchPresenter.getSearchResult();

                Bundle resultsWithoutPinnables = new Bundle();
                searchResult.saveToBundle(resultsWithoutPinnables);
                searchResults.putBundle(searchType, resultsWithoutPinnables);

                Bundle pinnablesBundle = new Bundle();
                searchPresenter.saveToBundle(pinnablesBundle);
                searchPresenters.putBundle(searchType, pinnablesBundle);
            }
            bundle.putBundle(ACTIVITY_STATE_SEARCH_RESULTS, searchResults);
            bundle.putBundle(ACTIVITY_STATE_SEARCH_PRESENTERS, searchPresenters);
            bundle.putString(ACTIVITY_STATE_CURRENT_SEARCH_TYPE, SearchType.SERIALIZER.serialize(mCurrentSearchType));
            bundle.putInt(ACTIVITY_STATE_CURRENT_SEARCH_INDEX, mSelectedIndex);
            bundle.putString(ACTIVITY_STATE_CURRENT_SEARCH_QUERY, mSearchQuery);
            // Stash away the camera controller stuff
            bundle.putBundle(ACTIVITY_STATE_CAMERA_CONTROLLER, mSearchCameraController.saveToBundle());

            Clickstream.saveIds(bundle);
        }

        // mSearchFeedback is created in onActivityCreate, so a save before that skips the flag.
        if (mSearchFeedback != null) {
            bundle.putBoolean(STATE_KEY_ALLOW_POSITIVE_FEEDBACK, mSearchFeedback.getAllowPositiveFeedback());
        }
    }

    /**
     * A new intent replaces any pending one and is acted on at the next resume or map load.
     */
    @Override
    public void onActivityNewIntent(Intent intent) {
        saveIntentInGlobalState(intent);
    }

    @Override
    public void onActivityResume() {
        // Geo intents are checked both here and at map load end; whichever call finds the map
        // loaded first acts on the intent.
        checkAndStartGeoIntentSearch();
        mSearchSessionMetricsRecorder.resumeSession();
    }

    @Override
    public void onActivityPause() {
        // Dropping the pending intent at pause means an intent not started before pausing is not
        // started afterwards unless onActivityNewIntent delivers it again.
        saveIntentInGlobalState(null);

        // A tapped label keeps a clone on screen, and it is removed when the activity pauses.
        if (mCurrentTappable instanceof Label) {
            ((Label) mCurrentTappable).removeClone();
        }
        mSearchSessionMetricsRecorder.pauseSession();
    }

    @Override
    public void onActivityDestroy() {
        // Reset display mode to HIDE_CHROME on rotate and other activity recreations
        if (mPrepareForRestart) {
            mListeners.notifyObservers(new DisplayModeMessage(DisplayMode.HIDE_CHROME));
        }

        mSearchSessionMetricsRecorder.endSession();
    }

    @Override
    public void onMapUnload(MapControl mapControl) {}

    /**
     * The tap delegate is added only on the first load, so later map reloads do not register it
     * again.
     */
    @Override
    public void onMapLoadStart(MapControl mapControl, boolean firstLoad) {
        if (firstLoad) {
            mapControl.addTapDelegate(mTapDelegate, MapControl.TapDelegateLayer.MAP);
        }
    }

    /**
     * Clears every pin this controller may have placed, acts on a pending geo intent, then replays
     * staged restore data. Pins are purged using each search type's name as a tag prefix.
     */
    @Override
    public void onMapLoadEnd(MapControl mapControl, boolean firstLoad) {
        PinOverlayView pinOverlayView = Required.from(this, PinOverlayView.class);
        pinOverlayView.purgeSelectedPin();
        // Force-remove pins from pinOverlayView. This is needed because we recreate PinOverlayView
        // with the recreation of MapFragment on orientation change, and SearchUIController is the only
        // one who knows if there're pins that had been added to PinOverlayView before orientation change
        for (SearchType searchType : SearchType.values()) {
            pinOverlayView.purgePinsWithTagPrefix(searchType.name());
        }
        checkAndStartGeoIntentSearch();

        // Restore search step saved in activity state, if any, and can only do it when mapControl is loaded
        if (mIsRestoringState && mRestoredSearchPresenters != null) {
            for (SearchType searchType : SearchType.values()) {
                SearchResultPresenter restoredSearchPresenter = mRestoredSearchPresenters.get(searchType);
                if (restoredSearchPresenter != null) {
                    mPinOverlayListener.onResultSetChange(restoredSearchPresenter, 0, true);
                }
            }
            SearchResultPresenter restoredPresenter = mRestoredSearchPresenters.get(mRestoredCurrentSearchType);
            // mSelectableLength must be set before clampSelectedIndex, which reads it.
            // mRestoredCurrentSearchType may be null when no set was current at save time. The
            // presenters are then restored without a current set.
            if (restoredPresenter != null) {
                mSelectableLength = restoredPresenter.getSearchResult().size();
            }
            // With a restored set of 3 results and a saved index of 5, the clamp gives 2; with no
            // current presenter, mSelectableLength keeps its earlier value, 0 on a fresh instance,
            // and the clamp gives 0.
            int clampedSelectedIndex = clampSelectedIndex(mRestoredSelectedIndex);
            mSearchPresenterMap.putAll(mRestoredSearchPresenters);
            // restoreResultSet then broadcasts the current mode again after the pins were
            // replayed.
            restoreResultSet(mRestoredCurrentSearchType, clampedSelectedIndex, getDisplayMode());
        }
        // Cleared on every load, so later loads never replay the staged sets.
        mIsRestoringState = false;
    }

    /**
     * Registered for activity results in the constructor, but returns false for every result.
     */
    @Override
    public boolean onActivityResult(ActivityComponent activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Trigger a place search from a suggestion.
     *
     * @param suggestion Suggestion
     */
    public void doQuerySearch(SearchSuggestion suggestion) {
        // A suggestion without a lookup handle runs as a text search and counts toward
        // SearchCount; one with a handle skips both and fetches the place directly by handle as a
        // QUERY set.
        if (suggestion.getLookup() == null) {
            doQuerySearch(suggestion.getTextForActionBar(), suggestion.getHint(), null /* timers */, ContactSuggestion.getContact(suggestion));
        } else {
            // The handle path sets the query text itself, because it does not go through the
            // text-search overload that does so.
            mSearchQuery = suggestion.getTextForActionBar();
            LookupByHandleCommand search = new LookupByHandleCommand(mAppContext, mMapActivity, mSearchControllerServices,
                    suggestion.getLookup(), SearchType.QUERY,
                    null /* timers */);
            executeSearchCommand(search);
        }
        // Mark the search as coming from a suggestion for session metrics
        mSearchSessionMetricsRecorder.setFromSuggestion(true);
    }

    /**
     * Trigger a search given a text query
     *
     * @param query Query search query string
     * @param hint  search hint
     */
    public void doQuerySearch(String query, Hint hint) {
        doQuerySearch(query, hint, null /* timers */, null /* contact */);
    }

    public void doQuerySearch(String query, Hint hint, SearchKpiTimers timers) {
        doQuerySearch(query, hint, timers, null /* contact */);
    }

    /**
     * Common path for all text searches: bumps the search counter, logs the start timer when one
     * is given, records the query shown in the action bar and starts a query command biased by the
     * current location, which is null when no location component is present.
     */
    private void doQuerySearch(String query, Hint hint, SearchKpiTimers timers, Contact contact) {
        mSessionMetricsManager.addCounter(SEARCH_COUNTER_NAME, 1.0);
        if (timers != null) {
            KPILogger.logEvent(timers.start);
        }

        mSearchQuery = query;
        SearchCommand search = new SearchQueryCommand(mAppContext, mMapActivity,
                mSearchControllerServices, query, hint, getCurrentLocation(), timers, contact);
        executeSearchCommand(search);
    }

    /**
     * Starts a lookup by place id. Each call adds one to TappablePoiCount, whatever searchType is
     * passed.
     */
    public void doLookupById(PlaceId poiID, long peer, SearchKpiTimers timers, SearchType searchType) {
        SearchCommand search = new LookupByIdHandleCommand(mAppContext, mMapActivity, mSearchControllerServices,
                poiID, searchType, timers);
        mSessionMetricsManager.addCounter(TAPPABLE_POI_COUNTER_NAME, 1.0);
        executeSearchCommand(search);
    }

    /**
     * Starts a command as the single current search. Order matters: the new handler is added while
     * mCurrentViewSearchHandler is null, so addViewHandler does not attach it to the previous
     * search's observer; only then does it become current, before start receives the registrar.
     */
    private void executeSearchCommand(SearchCommand search) {
        // With no sets on screen, leftovers such as an in-flight search and a saved previous query
        // are cleared first; with sets present, the old handler is only unregistered and not
        // cancelled.
        if (mSearchPresenterMap.isEmpty()) {
            // No current search results, so clear out anything left from a previous search
            cancelSearch();
        }

        if (mCurrentViewSearchHandler != null) {
            mViewHandlerRegistrar.remove(mCurrentViewSearchHandler);
            mCurrentViewSearchHandler = null;
        }

        // Create a new handler and start the search
        CancelableSearchViewHandler newHandler = search.createViewHandler();
        addViewHandler(newHandler);
        mCurrentViewSearchHandler = newHandler;
        search.start(mViewHandlerRegistrar);

        // Prep anything we need to in the background
        getSearchController().getSearchExecutorService().execute(new BackgroundSearchPreparer(getActivityContext().getApplicationContext(), search.getSearchType()));
    }

    public SearchController getSearchController() {
        return mSearchControllerServices.getSearchController();
    }

    SearchCameraController getCameraController() {
        return mSearchCameraController;
    }

    /**
     * Add a view listener:
     * 1. Add it to our registrar, so we will be able to clean it up even if the search fails.
     * 2. If there's a current search, also attach it to the search observer
     *
     * @param listener A handler for successful search completions.
     */
    public void addViewHandler(CancelableViewHandler<PlaceResultSet, SearchError> listener) {
        mViewHandlerRegistrar.add(listener);
        if (mCurrentViewSearchHandler != null) {
            // Handlers added while a search is running are attached to its observer as well, so
            // they are also registered with that search.
            CancelableSearchObserver<PlaceResultSet, SearchError> activeSearch = mCurrentViewSearchHandler.getCancelableObject();
            if (activeSearch != null) {
                activeSearch.addViewListener(listener);
            }
        }
    }

    public void removeViewHandler(CancelableViewHandler<PlaceResultSet, SearchError> listener) {
        mViewHandlerRegistrar.remove(listener);
    }

    /**
     * Resets every piece of result state: query, current type, all presenters (destroyed before
     * the map is cleared), input text, then cancelSearch for pins and the running search. Because
     * cancelSearch ends by restoring mPreviousSearchQuery, a saved previous query reappears in
     * mSearchQuery after the purge.
     */
    private void purgeSearchResults() {
        mSearchQuery = null;
        mCurrentSearchType = null;
        for (SearchResultPresenter resultPresentation : mSearchPresenterMap.values()) {
            resultPresentation.destroy();
        }
        mSearchPresenterMap.clear();
        mSearchInputActionBarScheme.setInputText(null);
        cancelSearch();
    }

    /**
     * Cancel anything in progress for searches. This might be because we are doing a new search,
     * or we have dismissed the search UI.
     */
    public void cancelSearch() {
        // Each removal is a no-op when its type has no presenter with pins.
        removeDroppedPins();
        removeBookmarkPins();
        removeTappedPoiPin();
        if (mCurrentViewSearchHandler != null) {
            mViewHandlerRegistrar.remove(mCurrentViewSearchHandler);
            // The handler is unregistered before its search is cancelled and then forgotten, so
            // the next executeSearchCommand starts with no current handler.
            mCurrentViewSearchHandler.getCancelableObject().cancel();
            mCurrentViewSearchHandler = null;
        }

        restorePreviousSearchQuery();
    }

    /**
     * Puts back the query captured when the user left results for INPUT, refreshes the action bar
     * only if it has already been looked up, and clears the saved copy so it is restored at most
     * once.
     */
    public void restorePreviousSearchQuery() {
        // reset the search query
        if (mPreviousSearchQuery != null) {
            mSearchQuery = mPreviousSearchQuery;
            if (mActionBar != null) {
                mActionBar.refreshActionBarScheme();
            }
            mPreviousSearchQuery = null;
        }
    }

    /**
     * Installs a completed result set as the current one. The presenter is built first, which may
     * remove other types' pins and clear mCurrentSearchType, so the type is assigned only
     * afterwards. Selection resets to 0 and observers get a new-set message; with reset true the
     * view then moves to BROWSE.
     */
    public void setSearchResults(PlaceResultSet placeResultSet, SearchType searchType, boolean reset) {
        SearchResultPresenter resultPresenter = createResultPresenter(placeResultSet, searchType);
        mCurrentSearchType = searchType;
        // put returns the previous presenter of the same type, which is destroyed below only after
        // the new one is stored.
        SearchResultPresenter oldEntry = mSearchPresenterMap.put(resultPresenter.getSearchType(), resultPresenter);
        // Reset the selected index
        mSelectedIndex = 0;
        mSelectableLength = resultPresenter.getSearchResult().size();

        // Clean up the old one
        if (oldEntry != null) {
            oldEntry.destroy();
        }

        // Observers get index 0 and the new-set flag, matching the selection just reset.
        mListeners.notifyObservers(new ResultSetMessage(resultPresenter, 0  /* selectedIndex */, true  /* isNewSet */));
        if (reset) {
            pushResultPresenter(resultPresenter);
        }
    }

    /**
     * Builds a presenter and clears pins that must not coexist with the new type: a QUERY set
     * removes bookmark and tapped-POI pins, tapped-POI sets remove bookmark pins, and any other
     * type, such as DROPPED or BOOKMARK, removes tapped-POI pins. Only QUERY and BOOKMARK results
     * get the search service; the others are built with a null service.
     */
    private SearchResultPresenter createResultPresenter(PlaceResultSet placeResultSet, SearchType searchType) {
        AsyncSearchService searchService = null;
        if (searchType == SearchType.QUERY || searchType == SearchType.BOOKMARK) {
            searchService = mSearchControllerServices.getService();
        } else if (searchType == SearchType.TAPPED_POI && mCurrentTappable instanceof Label) {
            ((Label) mCurrentTappable).cloneLabel(20001, 32767);
        }
        SearchResult results = new SearchResult(placeResultSet.getPlaceResults(), searchType,
                searchService, placeResultSet.getRequestUrl(), mBookmarksController, placeResultSet.getContact());

        // Bookmark flags are refreshed before pins are made from the results.
        mBookmarksController.checkAndRefreshSearchResult(results);

        if (searchType.equals(SearchType.QUERY)) {
            removeBookmarkPins();
            removeTappedPoiPin();
        } else if (searchType.equals(SearchType.TAPPED_POI) || searchType.equals(SearchType.TAPPED_POI_NO_PIN)) {
            removeBookmarkPins();
        } else {
            removeTappedPoiPin();
        }

        List<Vector3d> pins = createPins(results);
        SearchResultPresenter resultPresenter = new SearchResultPresenter(this, results, pins, null);
        // A camera height is copied only when the result set says one was set; otherwise the
        // presenter keeps its own default.
        if (placeResultSet.isCameraHeightSet()) {
            resultPresenter.setCameraHeight(placeResultSet.getCameraHeight());
        }
        return resultPresenter;
    }

    /**
     * Add or remove bookmarks on the SearchUI if displayed.
     * @param bookmarks list of bookmarks that were added or removed.
     * @param transaction type of bookmarking transaction that took place.
     */
    private void updateSearchResultsWithBookmarks(List<Bookmark> bookmarks, BookmarkUtils.BookmarkTransaction transaction) {
        // Does nothing when bookmarking is disabled; otherwise every stored set, not only the
        // current one, is updated in place.
        if (mBookmarksController.isBookmarkingEnabled()) {
            for (Map.Entry<SearchType, SearchResultPresenter> presenterEntry : mSearchPresenterMap.entrySet()) {
                SearchResultPresenter searchResultPresenter = presenterEntry.getValue();
                SearchResult searchResult = searchResultPresenter.getSearchResult();
                BookmarkUtils.updateSearchResultWithBookmarks(searchResult, bookmarks, transaction);
            }
        }
    }

    /**
     * Show the search results in browse mode, first making sure they are in the root history
     */
    private void pushResultPresenter(SearchResultPresenter resultPresenter){
        // If the history cannot be popped back to BROWSE, it is rebuilt: input or tap driven
        // searches go through pushResultPresenterAndInput, while other types pop back to the
        // search URI and replace it with BROWSE, falling back to replacing the root state.
        if (!popDisplayModeTo(DisplayMode.BROWSE)) {
            if(searchInvolvedInput()) {
                pushResultPresenterAndInput();
            }else{
                if (!popRootStateBackToAndReplace(Controllers.SEARCH_URI, DisplayMode.BROWSE.toURI())) {
                    replaceRootState(DisplayMode.BROWSE.toURI());
                }
            }
        }
        Clickstream.logRenderEndTime();

    }

    /**
     * True for QUERY and both tapped-POI types; DROPPED and BOOKMARK searches return false.
     */
    private boolean searchInvolvedInput(){
        return SearchType.QUERY.equals(mCurrentSearchType) ||
                SearchType.TAPPED_POI.equals(mCurrentSearchType) ||
                SearchType.TAPPED_POI_NO_PIN.equals(mCurrentSearchType);
    }

    /**
     * Rebuilds the history so BROWSE is on top for a new result set. If the search URI is present,
     * history pops back to it and BROWSE is added above; a routing URI is instead replaced by
     * BROWSE. Otherwise the top entry is dropped and, except for tapped POIs, the search URI is
     * pushed before BROWSE. Head first, a QUERY with history [X, ROOT] becomes [BROWSE, SEARCH,
     * ROOT], while a TAPPED_POI gives [BROWSE, ROOT].
     */
    private void pushResultPresenterAndInput(){
        LinkedList<URI> history = getRootHistory();
        // Remove to deal with duplicate search results from the same query
        if(history.contains(Controllers.SEARCH_URI)){
            popRootStateBackToAndAdd(Controllers.SEARCH_URI, DisplayMode.BROWSE.toURI());
        } else if(history.contains(Controllers.ROUTING_URI)){
            popRootStateBackToAndReplace(Controllers.ROUTING_URI, DisplayMode.BROWSE.toURI());
        } else {
            history.pop();
            if (!(SearchType.TAPPED_POI.equals(mCurrentSearchType)) &&
                    !(SearchType.TAPPED_POI_NO_PIN.equals(mCurrentSearchType))) {
                history.push(Controllers.SEARCH_URI);
            }
            history.push(DisplayMode.BROWSE.toURI());
            replaceRootHistory(history);
        }
    }

    /**
     * Handles a pin tap in the given set; taps during SEARCHING are ignored. A pin from another
     * set, or any pin in PINS mode, makes that set current at the tapped index. In the current
     * set, tapping the selected pin toggles DETAIL and tapping another pin only moves the
     * selection. A metrics tap is recorded for every tap that is not ignored.
     */
    @ThreadRestricted("UI")
    public void onPinTapped(SearchType searchType, int selectableIndex) {
        if (mDisplayMode == DisplayMode.SEARCHING) {
            return;
        }else if(searchType != SearchType.TAPPED_POI){
            removeTappedPoiPin();
        }

        if (searchType != mCurrentSearchType || mDisplayMode == DisplayMode.PINS) {
            if (trySetCurrentSearchType(searchType, selectableIndex)){
                // In PINS, popping back to BROWSE shows the newly chosen set; in other modes the
                // current mode is broadcast again so listeners pick up the set change.
                if(getRootState() == DisplayMode.PINS.toURI()) {
                    popDisplayModeTo(DisplayMode.BROWSE);
                } else {
                    mListeners.notifyObservers(new DisplayModeMessage(mDisplayMode));
                }
            } else {
                MapsLog.warn(TAG, "Couldn't set search type to " + searchType);
            }
        } else {
            if (mSelectedIndex == selectableIndex) {
                if (mDisplayMode == DisplayMode.DETAIL) {
                    popDisplayMode();
                } else {
                    pushDisplayMode(DisplayMode.DETAIL);
                }
            } else {
                setSelectedIndex(selectableIndex);
            }
        }
        mSearchSessionMetricsRecorder.pinTapped();
    }

    /**
     * The flag id is used directly as the selectable index in the current set.
     */
    public void onFlagTapped(int flagId) {
        showResultDetail(mCurrentSearchType, flagId);
        mSearchSessionMetricsRecorder.flagTapped();
    }


    /**
     * Makes a stored set current and broadcasts the given mode; a type with no stored presenter
     * does nothing. The set's bookmark flags are refreshed as in createResultPresenter.
     */
    public void restoreResultSet(SearchType searchType, int selectableIndex, DisplayMode displayMode) {
        if (trySetCurrentSearchType(searchType, selectableIndex)) {
            mListeners.notifyObservers(new DisplayModeMessage(displayMode));
            SearchResultPresenter presenter = mSearchPresenterMap.get(searchType);
            mBookmarksController.checkAndRefreshSearchResult(presenter.getSearchResult());
        }
    }

    /**
     * Switches the current set only when a presenter exists for the type; the length is updated
     * before the clamp that reads it. For a set of 4 and index 9, the stored selection becomes 3.
     * Returns false and changes nothing when the type has no presenter.
     */
    private boolean trySetCurrentSearchType(SearchType searchType, int selectableIndex) {
        boolean success = false;
        SearchResultPresenter searchResultPresenter = mSearchPresenterMap.get(searchType);
        if (searchResultPresenter != null) {
            mCurrentSearchType = searchType;
            mSelectableLength = searchResultPresenter.getSearchResult().size();
            mSelectedIndex = clampSelectedIndex(selectableIndex);
            mListeners.notifyObservers(new ResultSetMessage(searchResultPresenter, selectableIndex, false  /* isNewSet */));
            success = true;
        }
        return success;
    }

    /**
     * Selects a search result
     */
    public void selectSearchResult(int selectedIndex) {
        setSelectedIndex(selectedIndex);
    }

    /**
     * Clamps and stores the index; in debug builds an out-of-range index is logged with a stack
     * trace.
     */
    private void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = clampSelectedIndex(selectedIndex);
        if(DebugUtils.isDebug() && selectedIndex != mSelectedIndex) {
            Throwable e = new IllegalArgumentException();
            MapsLog.debug(TAG, String.format("External caller tried to set index=%d. using index=%d instead. There are currently %d results.", selectedIndex, mSelectedIndex, mSelectableLength), e);
        }
        mListeners.notifyObservers(new SelectedIndexMessage(selectedIndex));
    }

    /**
     * Opens the detail view for a row. It returns early with no active search or while SEARCHING,
     * switches the current set if needed and selects the row. If a detail, full detail or pins
     * entry is in the history, the history is rewritten in place so LIST sits under the detail
     * entry; otherwise DETAIL is simply pushed.
     */
    public void showResultDetail(SearchType searchType, int selectableIndex){
        if(!(hasActiveSearch()) || mDisplayMode == DisplayMode.SEARCHING){
            return;
        }

        if (searchType != mCurrentSearchType) {
            if (!trySetCurrentSearchType(searchType, selectableIndex)) {
                MapsLog.warn(TAG, "Couldn't set search type to " + searchType);
            }
        }

        if(searchType != SearchType.TAPPED_POI){
            removeTappedPoiPin();
        }

        // Select the appropriate item and push the detail view onto the stack
        setSelectedIndex(selectableIndex);

        // Remove the list view and bind the detail view to the root if it was at the top of the stack
        // This operation does not require another root push and future pops will shape correctly
        LinkedList<URI> stack = getRootHistory();
        final URI removeUri;
        final URI afterRemovedUri;
        URI addUri = DisplayMode.LIST.toURI();
        // Existing detail entries are replaced by themselves, while a PINS entry is replaced by
        // DETAIL.
        if (stack.contains(DisplayMode.DETAIL.toURI())) {
            removeUri = DisplayMode.DETAIL.toURI();
            afterRemovedUri = removeUri;
        } else if (stack.contains(DisplayMode.DETAIL_FULL.toURI())) {
            removeUri = DisplayMode.DETAIL_FULL.toURI();
            afterRemovedUri = removeUri;
        } else if (stack.contains(DisplayMode.PINS.toURI())) {
            removeUri = DisplayMode.PINS.toURI();
            afterRemovedUri = DisplayMode.DETAIL.toURI();
        } else {
            pushDisplayMode(DisplayMode.DETAIL);
            return;
        }

        // Remove the remove target and insert the later ones
        while (stack.peekFirst() != null ? true : false) {
            if (stack.pop().equals(removeUri)) {
                // Make sure we reinsert the list after the target
                if(!addUri.equals(stack.peekFirst())){
                    stack.push(addUri);
                }
                // May be the same target state
                stack.push(afterRemovedUri);
                break;
            }
        }
        replaceRootHistory(stack);
    }

    /**
     * Computes one world position per result, in result order, so pin index matches result index.
     * Tapped-POI sets with a current tappable place every pin at the tappable's anchor point;
     * other sets project each place's latitude and longitude into the projector's 3857 world
     * space.
     */
    private List<Vector3d> createPins(SearchResult searchResult) {
        List<Vector3d> pinnables = new ArrayList<Vector3d>(searchResult.size());
        for (int idx = 0; idx < searchResult.size(); idx++) {

            Vector3d pinnablePoint;
            if ((searchResult.getSearchType() == SearchType.TAPPED_POI || searchResult.getSearchType() == SearchType.TAPPED_POI_NO_PIN)
                    && mCurrentTappable != null) {
                pinnablePoint = mCurrentTappable.getAndSaveAnchorPointInWorldCoordinates();
            } else {
                PlaceAddress placeAddress = searchResult.getHandler(idx).getPlace().getAddress();

                double[] latlong = {placeAddress.getLatitude(), placeAddress.getLongitude()};
                double[] ll2 = mProjector.latLonTo3857World(latlong[0], latlong[1]);

                pinnablePoint = new Vector3d(ll2[0], ll2[1]);
            }
            pinnables.add(pinnablePoint);
        }
        return pinnables;
    }

    /**
     * Enter the specified display mode.
     */
    public boolean pushDisplayMode(DisplayMode displayMode) {
        return pushRootState(displayMode.toURI());
    }

    /**
     * Exit the current display mode.
     *
     * @return true if the mode was immediately popped, false if the transition was pauseable
     */
    public boolean popDisplayMode() {
        boolean popped = false;
        if (mDisplayMode.equals(DisplayMode.DETAIL)) {
            // Pop back to the list view if we came from there. Otherwise pop state
            popped = popRootStateBackThrough(DisplayMode.LIST.toURI());
        }

        if (!popped) {
            popped = popRootState();
        }
        return popped;
    }

    /**
     * Return to the state requested, or the nearest state in the rootHistory.
     */
    public boolean popDisplayModeTo(DisplayMode desiredDisplayMode) {
        return popRootStateBackTo(desiredDisplayMode.toURI());
    }

    /**
     * Leaving the search state hides the UI through onModeChange unless it is already HIDE_ALL.
     */
    @Override
    public boolean exitState(URI oldState, String[] remainingMatchingHierarchy)
            throws UnhandledStateException {
        // Delegate to the parent class
        super.exitState(oldState, remainingMatchingHierarchy);
        if(DisplayMode.HIDE_ALL != mDisplayMode){
            DisplayMode oldDisplayMode = mDisplayMode;
            mDisplayMode = DisplayMode.HIDE_ALL;
            onModeChange(mDisplayMode, oldDisplayMode);
        }
        return false;
    }

    /**
     * Maps the new state URI to a display mode; when fromURI gives null the mode is left
     * unchanged.
     */
    @Override
    public boolean enterState(URI newState, String[] remainingMatchingHierarchy)
            throws UnhandledStateException {
        // Delegate to the parent class
        super.enterState(newState, remainingMatchingHierarchy);
        handleStateUri(newState);
        return false;
    }

    /**
     * Runs after the root history change. If a deferred change removed BROWSE, all results are
     * purged. While a search is running, its handler is detached from the observer when SEARCHING
     * was the last removed state, and reattached when a deferred change adds SEARCHING back.
     */
    @Override
    public void onStateChangeComplete(Controller targetController, URI[] removedStates, URI addedState, boolean matchWasDeferred) {
        super.onStateChangeComplete(targetController, removedStates, addedState, matchWasDeferred);
        // Reset search and search state if we have been removed from search UI
        if (matchWasDeferred) {
            for (int i = 0; i < removedStates.length; ++i) {
                if (removedStates[i] == DisplayMode.BROWSE.toURI()) {
                    // Stop search pipe and clear results
                    purgeSearchResults();
                    break;
                }
            }
        }
        if (removedStates.length > 0 && mCurrentViewSearchHandler != null) {
            CancelableSearchObserver<PlaceResultSet, SearchError> activeSearch = mCurrentViewSearchHandler.getCancelableObject();
            if (activeSearch != null) {
                if (removedStates[removedStates.length - 1].equals(DisplayMode.SEARCHING.toURI())) {
                    activeSearch.removeViewHandler(mCurrentViewSearchHandler);
                } else if (matchWasDeferred && addedState.equals(DisplayMode.SEARCHING.toURI())) {
                    activeSearch.addViewListener(mCurrentViewSearchHandler);
                }
            }
        }
    }

    @Override
    public boolean onEnteredStateChange(URI newState, String[] remainingMatchingHierarchy) throws UnhandledStateException {
        super.onEnteredStateChange(newState, remainingMatchingHierarchy);
        handleStateUri(newState);
        return false;
    }

    private void handleStateUri(URI newState) {
        DisplayMode displayMode = DisplayMode.fromURI(newState);
        setDisplayMode(displayMode);
    }

    /**
     * Ignores null and unchanged modes, so mode-change work runs once per real transition.
     */
    private void setDisplayMode(DisplayMode displayMode){
        if(displayMode == null || displayMode == mDisplayMode){
            return;
        }else{
            DisplayMode oldDisplayMode = mDisplayMode;
            mDisplayMode =  displayMode;
            onModeChange(mDisplayMode, oldDisplayMode);
        }
    }

    /**
     * Observers learn the new mode before its side effects run, so pins and results are still
     * intact when they handle it.
     */
    private void onModeChange(DisplayMode newDisplayMode, DisplayMode oldDisplayMode){
        // If we are going to the same display mode, do nothing
        if(newDisplayMode == oldDisplayMode){
            MapsLog.debug(TAG, DEBUG, "Ignoring setDisplayMode, mode did not change: " + newDisplayMode);
            return;
        }
        // Let all of the listeners know about the change
        mListeners.notifyObservers(new DisplayModeMessage(newDisplayMode));

        // Deal with the other effects of the mode change
        onDisplayModeChange(newDisplayMode, oldDisplayMode);
    }

    /**
     * Applies the side effects of a transition: counters, redrawing pins after a hidden phase,
     * saving the query when going from results to input, and purging on EMPTY.
     */
    private void onDisplayModeChange( DisplayMode newDisplayMode, DisplayMode oldDisplayMode ){
        MapsLog.debug(TAG, DEBUG, "Previous display mode: " + oldDisplayMode);
        MapsLog.debug(TAG, DEBUG, "New display mode history: " + getDisplayMode());
        boolean showPins = false;
        boolean relevantToCurrentResults = false;

        // Count searches started from the input mode
        if(oldDisplayMode == DisplayMode.INPUT && newDisplayMode == DisplayMode.SEARCHING) {
            mSessionMetricsManager.addCounter(DebugUtils.appendIfDebug(SEARCHES_PER_USER_SESSION), 1.0);
        }

        // A detail view opened from BROWSE on a tapped POI counts as one viewed property sheet.
        if (oldDisplayMode == DisplayMode.BROWSE &&
                newDisplayMode.isDetail() && mCurrentSearchType == SearchType.TAPPED_POI) {
            mSessionMetricsManager.addCounter(TAPPABLE_POI_PROPERTY_SHEET_VIEWED, 1.0);
        }

        // Pins were hidden in the previous mode
        if (oldDisplayMode == DisplayMode.HIDE_ALL) {
            showPins = true;
        }

        // Don't force show pins if we don't have search results or the new mode is empty
        if (hasActiveSearch() && newDisplayMode != DisplayMode.EMPTY) {
            relevantToCurrentResults = true;
        }

        // Pins are redrawn only after leaving HIDE_ALL with an active search and a non-EMPTY new
        // mode. Non-current sets are sent with index -1, and the current set is sent last with the
        // selected index.
        if (relevantToCurrentResults && showPins) {
            Iterator<SearchType> searchTypes = mSearchPresenterMap.keySet().iterator();
            while (searchTypes.hasNext()) {
                SearchType setType = searchTypes.next();
                if (setType != mCurrentSearchType) {
                    mPinOverlayListener.onResultSetChange(mSearchPresenterMap.get(setType), -1, true);
                }
            }
            mPinOverlayListener.onResultSetChange(mSearchPresenterMap.get(mCurrentSearchType), mSelectedIndex, true);
        }

        // Also save the previous search query when exiting search correctly
        if (oldDisplayMode == DisplayMode.BROWSE || oldDisplayMode.isDetail()) {
            if (newDisplayMode == DisplayMode.HIDE_ALL) {
                mPreviousSearchQuery = null;
            }
            if (newDisplayMode == DisplayMode.INPUT) {
                mPreviousSearchQuery = getSearchQuery();
                if (mSearchInputActionBarScheme != null) {
                    mSearchInputActionBarScheme.setInputText(mPreviousSearchQuery);
                }
            }
        }

        // Reset search state if the new mode calls for it
        if (DisplayMode.EMPTY.equals(newDisplayMode)) {
            mSearchQuery = null;
            purgeSearchResults();
        }
    }

    /**
     * Called before a mode transition: going from a detail view to BROWSE hides the data
     * attribution, and leaving BROWSE hides the action bar; endDisplayModeTransition undoes both.
     */
    @ThreadRestricted("UI")
    public void beginDisplayModeTransition(DisplayMode displayMode) {
        // Save the previous display mode
        DisplayMode oldDisplayMode = getDisplayMode();
        if (oldDisplayMode.isDetail() && displayMode == DisplayMode.BROWSE) {
            setDataAttributionVisibility(false);
        } else if (oldDisplayMode == DisplayMode.BROWSE) {
            // Hide action bar so it doesn't appear during the pause
            if (mActionBar == null) {
                // The action bar is optional, looked up lazily and cached once found; a failed
                // lookup is retried on the next call.
                mActionBar = Optional.from(this, ActionBar.class);
            }
            if (mActionBar != null) {
                mActionBar.hideActionBar(false/*checkIfNeedToBeDisplayed*/);
            }
        }
    }

    /**
     * Always restores the data attribution, and shows the action bar only when the new mode is
     * BROWSE.
     */
    @ThreadRestricted("UI")
    public void endDisplayModeTransition() {
        setDataAttributionVisibility(true);
        if (getDisplayMode() == DisplayMode.BROWSE) {
            if (mActionBar == null) {
                mActionBar = Optional.from(this, ActionBar.class);
            }
            if (mActionBar != null) {
                mActionBar.showActionBar();
            }
        }
    }

    @ThreadRestricted("UI")
    private void setDataAttributionVisibility(boolean isVisible) {
        MapControl mapControl = Required.from(this, MapControl.class);
        mapControl.setDataAttributionVisibility(isVisible);
    }

    public boolean hasActiveSearch() {
        return !(mCurrentSearchType == null);
    }

    public SearchType getCurrentResultSetType() {
        return mCurrentSearchType;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public String getSearchQuery() {
        return mSearchQuery;
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    @Override
    public boolean displayCompassLocatorAndLegend(URI controllerUri) {
        DisplayMode displayMode = DisplayMode.fromURI(controllerUri);
        // Hide everything for detail, full screen and searching modes
        return !(displayMode.isDetail()
                || displayMode.isFullScreen()
                || displayMode == DisplayMode.SEARCHING);
    }

    @Override
    public boolean hyperCameraEnabled(URI controllerUri) {
        return !mDisableHighPower;
    }

    @Override
    public boolean mapIsVisible(URI controllerUri) {
        DisplayMode displayMode = DisplayMode.fromURI(controllerUri);
        // Hide the map in full screen modes
        return !displayMode.isFullScreen();
    }

    @Override
    public boolean borderEnabled(URI controllerUri) {
        DisplayMode displayMode = DisplayMode.fromURI(controllerUri);
        return displayMode.isBorderEnabled();
    }

    @Override
    public boolean panelIsEnabled(URI controllerUri, SidePanelController.SidePanelType sidePanelType) {
        // Allow all panels to be swiped out
        return true;
    }

    /**
     * No search mode desaturates the map.
     */
    @Override
    public DesaturationController.DesaturationType getDesaturationType(URI controllerUri) {
        DesaturationController.DesaturationType desaturationType = DesaturationController.DesaturationType.NONE;
        return desaturationType;
    }

    /**
     * Get the current camera viewport as a URI string, or null if there is no camera
     */
    String getViewportString() {
        MapControl mapControl = Required.from(this, MapControl.class);
        String viewport;
        if (mapControl.getCamera() != null) {
            BoundingBox bb = mapControl.getCamera().getViewportBounds();
            viewport = RFC5870.asUri(mProjector, bb);
        } else {
            viewport = null;
        }
        return viewport;
    }

    /**
     * Snapshot the current user location for the next search
     */
    public void saveCurrentLocation() {
        mLastSearchUserLocation = getCurrentLocation();
    }

    /**
     * Returns null when no GeoLocation component is available; doQuerySearch passes that null on
     * to its command.
     */
    public GeoPoint getCurrentLocation() {
        GeoLocation geoLocation = Optional.from(this, GeoLocation.class);
        return (geoLocation != null) ? geoLocation.getMyLocationGeoPoint() : null;
    }

    /**
     * Takes a snapshot lazily on first use; the result is still null when no location is
     * available.
     */
    public GeoPoint getLastSearchLocation() {
        if(mLastSearchUserLocation == null){
            saveCurrentLocation();
        }
        return mLastSearchUserLocation;
    }

    public SearchFeedback getFeedback() {
        return mSearchFeedback;
    }


    // Private methods

    private void saveIntentInGlobalState(Intent intent) {
        mPendingGeoIntent = intent;
        mProcessedGeoIntent = false;
    }

    /**
     * Acts on the pending intent at most once, only for VIEW or SEARCH actions and only after the
     * map is loaded; until then the intent stays pending for the next resume or map load. Parsed
     * parameters choose one path in priority order: a query starts a search, else a label shows a
     * single result, else reverse geocoding drops a pin, else the camera just moves.
     */
    @ThreadRestricted("UI")
    private void checkAndStartGeoIntentSearch() {
        Intent intent = mPendingGeoIntent;
        // Nothing to do here
        if (intent == null || mProcessedGeoIntent) {
            return;
        }

        // Check to see if this is really a geo uri
        final String action = intent.getAction();
        if (!(Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEARCH.equals(action))) {
            return;
        }

        final MapControl mapControl = Required.from(this, MapControl.class);
        if (mapControl.isMapLoaded()) {
            final Uri uri = intent.getData();
            final Bundle intentExtras = intent.getExtras();

            // Try and figure out the scheme of the initializing uri
            GeoIntentParams geoIntentParams = null;
            // A parse failure alerts the user and leaves the parameters null, handled below like
            // an intent with no recognised URI.
            try {
                geoIntentParams = getGeoIntentParams(uri, intentExtras);
            } catch (GeoUriParsingException e) {
                MapsLog.info(TAG, "Failed to parse geo intent URI", e);

                // Failed to parse the Uri, alert the user
                AlertProvider ap = Required.from(this, AlertProvider.class);
                ap.showAlert(R.string.search_err_unknown_title, R.string.search_err_unknown_message);
            }

            // A SEARCH intent without parameters still opens the search UI and is marked
            // processed; a VIEW intent without parameters stays unprocessed, so a later check
            // before the next pause parses it again.
            if (geoIntentParams == null) {
                // Special-case short-circuit if the argument is not a geo-search
                if(Intent.ACTION_SEARCH.equals(action)) {
                    new HistoryParticipantStateChangeExecutor( getParentController(), new Runnable() {
                        @Override
                        public void run() {
                            // Transition to the search state if we were launched here from another app
                            replaceRootHistory(Arrays.asList(Controllers.SEARCH_URI, RootController.ROOT_CONTROLLER_URI));
                            // Handle finish, mode, and other paramaters
                            handleCommonIntentParameters(uri);
                        }
                    }).execute();
                    mProcessedGeoIntent = true;
                }
                return;
            }

            mProcessedGeoIntent = true;
            MapsLog.info(TAG, "Started by geo intent");
            MapsLog.debug(TAG, DEBUG, "Geo params: " + geoIntentParams);

            final String query = geoIntentParams.getQuery();
            if (query != null) {
                startGeoIntentSearch(mapControl, uri, geoIntentParams);
            } else if (geoIntentParams.getLabel() != null) {
                startGeoIntentLabel(geoIntentParams, uri);
            } else if (geoIntentParams.useReverseGeocode()) {
                startGeoIntentDroppedPin(mapControl, uri, geoIntentParams);
            } else {
                startGeoIntentMoveCamera(mapControl, geoIntentParams);
            }
        }
    }

    /**
     * Shows a labelled point from an intent as a one-place QUERY result. The address uses the
     * device's default locale and the label as its feature name. History is replaced with the
     * search URI over the root before the results are set, so setSearchResults can move to BROWSE
     * from there.
     */
    public void startGeoIntentLabel(GeoIntentParams geoIntentParams,final Uri uri) {
        final String label = geoIntentParams.getLabel();

        // Create the address
        Locale locale = Locale.getDefault();
        Address address = new Address(locale);
        address.setLatitude(geoIntentParams.getLat());
        address.setLongitude(geoIntentParams.getLon());
        address.setFeatureName(label);

        // Create the place result set
        Place place = Place.createReverseGeoCodePlace(address, label);
        final PlaceResultSet placeResultSet = new PlaceResultSetBuilder().place(place).build();

        new HistoryParticipantStateChangeExecutor(getParentController(), new Runnable() {
            @Override
            public void run() {
                // Transition to the search state if we were launched here from another app
                replaceRootHistory(Arrays.asList(Controllers.SEARCH_URI, RootController.ROOT_CONTROLLER_URI));
                setSearchResults(placeResultSet, SearchType.QUERY, true/*reset*/);
                // Handle finish, mode, and other paramaters
                handleCommonIntentParameters(uri);
            }
        }).execute();
    }

    /**
     * For example, an intent level of 2.5 becomes 10.0.
     */
    private static double intentLevelToInternalLevel(final double intentLevel) {
        // Multiply by a factor that makes the rendered part look good.
        return intentLevel * 4.0;
    }

    /**
     * Moves the camera without any search: the meters-per-pixel scale becomes a camera Z, is
     * multiplied by 4 and used as the target height above the intent's point in world coordinates.
     */
    private void startGeoIntentMoveCamera(MapControl mapControl, GeoIntentParams geoIntentParams) {

        // intentCameraZ holds a camera Z value from CameraUtils. It is then scaled by
        // intentLevelToInternalLevel.
        final double intentCameraZ = CameraUtils.convertMetersPerPixellToCameraZ(mapControl, geoIntentParams.getMetersPerPixel());
        final double targetCameraZ = intentLevelToInternalLevel(intentCameraZ);

        double[] ll2 = mProjector.latLonTo3857World(geoIntentParams.getLat(), geoIntentParams.getLon());
        final double locationX = ll2[0];
        final double locationY = ll2[1];

        MapCamera camera = mapControl.getCamera();
        Vector3d targetCameraPosition = new Vector3d(locationX, locationY, targetCameraZ);
        mSearchCameraController.arcTo(camera, targetCameraPosition, SearchCameraController.MovementType.ZOOM);
    }

    /**
     * Starts a dropped-pin search for an intent: a lookup when the intent names a query id,
     * otherwise a reverse geocode at the intent's point that carries the scaled camera height. The
     * logged string is the URI, or the query text when there is no URI.
     */
    private void startGeoIntentDroppedPin(MapControl mapControl, Uri uri, GeoIntentParams geoIntentParams) {
        final double intentCameraZ = CameraUtils.convertMetersPerPixellToCameraZ(mapControl, geoIntentParams.getMetersPerPixel());
        final double targetCameraZ = intentLevelToInternalLevel(intentCameraZ);
        String uriString = null;
        if (uri != null) {
            uriString = uri.toString();
        } else {
            uriString = geoIntentParams.getQuery();
        }

        Clickstream.logGeoIntentDroppedPin(uriString);

        // Use an asynchronous search so we get the result in a callback
        SearchCommand search = null;
        if (geoIntentParams.getQueryId() != null) {
            search = new LookupByHandleCommand(mAppContext, mMapActivity, mSearchControllerServices,
                    geoIntentParams.getQueryId(), SearchType.QUERY,
                    null /* timers */);
        } else {
            search = new ReverseGeocodeCommand(mMapActivity, mReverseGeocodeController,
                    geoIntentParams.getLat(), geoIntentParams.getLon(), true /* isFromGeoIntent */,
                    targetCameraZ);
        }

        startIntentSearch(search, uri);
    }

    /**
     * Starts a text search near a point or inside a viewport from an intent. When the intent asks
     * for the current location, the search point becomes the last saved user location or, if none
     * was ever saved, the current map centre.
     */
    private void startGeoIntentSearch(MapControl mapControl, Uri uri, GeoIntentParams geoIntentParams) {
        double lat = geoIntentParams.getLat();
        double lon = geoIntentParams.getLon();
        String query = geoIntentParams.getQuery();
        Hint hint = geoIntentParams.getHint();

        // For example, if the location is unavailable now but was saved at an earlier search, that
        // earlier location is used rather than the map centre.
        if (geoIntentParams.useCurrentLocation()) {
            GeoPoint currentLocGeoPoint = getCurrentLocation();
            if (currentLocGeoPoint != null) {
                // Save the current location in case text search wants to inject it
                saveCurrentLocation();
            }

            // Use the last user location, otherwise the map center
            if (mLastSearchUserLocation != null) {
                lat = mLastSearchUserLocation.getLatitude();
                lon = mLastSearchUserLocation.getLongitude();
            } else {
                final MapCamera camera = mapControl.getCamera();
                double[] mapCenterInLatLong = mProjector.world3857ToLatLong(camera.getPosition().x, camera.getPosition().y);
                lat = mapCenterInLatLong[0];
                lon = mapCenterInLatLong[1];
            }
        }

        String uriString = null;
        if (uri != null) {
            uriString = uri.toString();
        } else {
            uriString = geoIntentParams.toString();
        }

        Clickstream.logGeoIntentSearch(mLastSearchUserLocation, uriString);

        SearchKpiTimers timers = SearchKpiTimers.getReverseGeocodeRequestTimers();
        KPILogger.logEvent(timers.start);

        // The query is shown in the action bar only when the intent asks for it.
        mSearchQuery = geoIntentParams.showQuery() ? query : null;

        Viewport viewport = geoIntentParams.getViewport();
        SearchCommand search = null;
        // Without a viewport the search uses the point and a 4000 metre box; with one, the
        // latitude and longitude are not passed on.
        if(viewport == null){
            search = new SearchNearCommand(mAppContext, mMapActivity, mSearchControllerServices,
                    mProjector, query, hint, lat, lon, timers, null);
        }else{
            // Viewport based search
            search = new SearchNearCommand(mAppContext, mMapActivity, mSearchControllerServices,
                    mProjector, query, hint, viewport, timers, null);
        }

        startIntentSearch(search, uri);
    }

    /**
     * Runs through the history executor so the history is replaced with the search URI over the
     * root before the command starts, and common URI parameters are applied afterwards.
     */
    private void startIntentSearch(final SearchCommand search, final Uri uri) {
        // Transition to the results state and create a view handler with the correct type
        HistoryParticipantStateChangeExecutor intentSearch = new HistoryParticipantStateChangeExecutor(
                        getParentController(), new Runnable() {
                    @Override
                    public void run() {
                        // Go back to search
                        replaceRootHistory(Arrays.asList(Controllers.SEARCH_URI, RootController.ROOT_CONTROLLER_URI));
                        executeSearchCommand(search);
                        // Handle finish, mode, and other paramaters
                        handleCommonIntentParameters(uri);
                    }
                }
        );

        // Execute the action
        intentSearch.execute();
    }

    /**
     * Only URIs accepted by the maps URI check are inspected; an invalid parameter is logged and
     * ignored, leaving the started search in place.
     */
    private void handleCommonIntentParameters(Uri uri) {
        // Inspect and handle call to action
        if (uri != null && AmazonUriParser.isAmazonMapsUri(uri)){
            try{
                AmazonUriParser.handleCommonStateParameters(this, uri);
            } catch(InvalidIntentUriException invalidUriParameter){
                MapsLog.info(TAG, "Failed to parse geo intent URI", invalidUriParameter);
            }
        }
    }

    /**
     * Tries the parsers in a fixed order: geo URIs, then each of two search URI forms, and finally
     * a SearchManager.QUERY extra, which becomes a current-location search. Returns null when none
     * applies; parse errors propagate to the caller.
     */
    private GeoIntentParams getGeoIntentParams(Uri uri, Bundle intentBundle) throws GeoUriParsingException {
        GeoIntentParams geoIntentParams = null;
        if (GeoUriParser.isGeoUri(uri)) {
            // This is a geo URI
            GeoUriParser uriParser = new GeoUriParser();
            geoIntentParams = uriParser.parseUri(uri);

        } else if (GoogleMapsUriParser.isSearchUri(uri)) {
            // This is a Google Maps search URI
            GoogleMapsUriParser uriParser = new GoogleMapsUriParser(mMapsResources);
            geoIntentParams = uriParser.parseSearchUri(uri);
        } else if (AmazonUriParser.isSearchUri(uri)) {
            // Handle the Amazon scheme
            AmazonUriParser uriParser = new AmazonUriParser(mMapsResources);
            geoIntentParams = uriParser.parseSearchUri(uri, intentBundle);
        } else if (intentBundle != null && !TextUtils.isEmpty(intentBundle.getString(SearchManager.QUERY))) {
            String query = intentBundle.getString(SearchManager.QUERY);
            geoIntentParams = GeoIntentParams.builder().
                    setUseCurrentLocation(true).
                    setQuery(query).
                    build();
        }
        return geoIntentParams;
    }

    /**
     * Destroy drop pin for re-searching by reverse geocoding.
     */
    private void removeDroppedPins() {
        removePins(SearchType.DROPPED);
    }

    private void removeBookmarkPins() {
        removePins(SearchType.BOOKMARK);
    }

    /**
     * Also removes a tapped label's clone, even when no tapped-POI presenter exists.
     */
    private void removeTappedPoiPin() {
        removePins(SearchType.TAPPED_POI);
        if (mCurrentTappable instanceof Label) {
            ((Label) mCurrentTappable).removeClone();
        }
    }

    /**
     * Removes one type's pins and presenter, but only when the presenter has at least one pin; a
     * presenter with no pins stays in the map. If the removed type was current, there is then no
     * active search.
     */
    private void removePins(SearchType searchType) {
        SearchResultPresenter resultPresenterDropped = mSearchPresenterMap.get(searchType);

        if (resultPresenterDropped != null &&
                resultPresenterDropped.getPinnables() != null &&
                resultPresenterDropped.getPinnables().size() > 0) {
            PinOverlayView currentView = Required.from(this, PinOverlayView.class);
            currentView.removePins(searchType.toString());
            mSearchPresenterMap.remove(searchType);

            if (mCurrentSearchType == searchType) {
                mCurrentSearchType = null;
            }
        }
    }

    public SearchResultPresenter getSearchResultPresenter(SearchType searchType){
        return this.mSearchPresenterMap.get(searchType);
    }

    public void addListener(SearchUIEventsListener listener) {
        mListeners.addListener(listener);
    }

    public void removeListener(SearchUIEventsListener listener) {
        mListeners.removeListener(listener);
    }

    /**
     * Registers the handler for each action in the array, in order.
     */
    @ThreadRestricted("UI")
    public void addPlaceActionHandler(PlaceAction[] placeActions, PlaceActionHandler listener) {
        for (PlaceAction action : placeActions) {
            addPlaceActionHandler(action, listener);
        }
    }

    /**
     * Lists are keyed by the action's ordinal and created on first use; adding the same handler
     * twice makes it appear twice in the list.
     */
    @ThreadRestricted("UI")
    public void addPlaceActionHandler(PlaceAction placeAction, PlaceActionHandler listener) {
        int predIndex = placeAction.ordinal();
        List<PlaceActionHandler> listeners = mPlaceActionListeners.get(predIndex);
        if (listeners == null) {
            listeners = new ArrayList<PlaceActionHandler>();
            mPlaceActionListeners.put(predIndex, listeners);
        }
        listeners.add(listener);
    }

    @ThreadRestricted("UI")
    public void removePlaceActionHandler(PlaceAction[] placeActions, PlaceActionHandler listener) {
        for (PlaceAction action : placeActions) {
            removePlaceActionHandler(action, listener);
        }
    }

    /**
     * Removes one occurrence of the handler; actions with no list are ignored.
     */
    @ThreadRestricted("UI")
    public void removePlaceActionHandler(PlaceAction placeAction, PlaceActionHandler listener) {
        int predIndex = placeAction.ordinal();
        List<PlaceActionHandler> listeners = mPlaceActionListeners.get(predIndex);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public boolean hasPlaceActionHandlerFor(PlaceAction placeAction) {
        // True only when at least one handler is registered for the action.
        List<PlaceActionHandler> listeners = mPlaceActionListeners.get(placeAction.ordinal());
        return (listeners != null && listeners.size() > 0);
    }

    /**
     * Records route metrics on every call, handled or not, then offers the action to each handler
     * in registration order and stops at the first that returns true. Returns false when there are
     * no handlers or none accepts.
     */
    @ThreadRestricted("UI")
    public boolean handlePlaceAction(Place subject, PlaceAction predicate) {
        mSearchSessionMetricsRecorder.ledToRoute(getDisplayMode());
        if (mCurrentSearchType == SearchType.TAPPED_POI) {
            mSessionMetricsManager.addCounter(TAPPABLE_POI_LED_ROUTE, 1.0);
        }
        boolean handled = false;
        List<PlaceActionHandler> listeners = mPlaceActionListeners.get(predicate.ordinal());
        if (listeners != null) {
            for (PlaceActionHandler listener : listeners) {
                handled = listener.handlePlaceAction(subject, predicate);
                if (handled) {
                    break;
                }
            }
        }
        if (!handled) {
            MapsLog.warn(TAG, DEBUG, "Nothing handled the action " + predicate + ". Doing nothing");
        }
        return handled;
    }

    // MapsFeatureController implementation

    @Override
    public Presentation findLocalPresentation(int localPresentationId) {
        // Only the action bar id is resolved, by current mode: detail modes get the gone scheme,
        // BROWSE, SEARCHING and PINS the browse scheme, INPUT the persistent input scheme and LIST
        // the list scheme. Any other id or mode yields null.
        ActionBarScheme actionBarScheme = null;
        if (localPresentationId == R.id.action_bar) {
            DisplayMode displayMode = getDisplayMode();
            switch(displayMode) {
                case DETAIL:
                case DETAIL_FULL:
                    actionBarScheme = mDetailActionBarScheme;
                    break;
                case BROWSE:
                case SEARCHING:
                case PINS:
                    actionBarScheme = mBrowseActionBarScheme;
                    break;
                case INPUT:
                    actionBarScheme = mSearchInputActionBarScheme;
                    break;
                case LIST:
                    actionBarScheme = mSearchListViewBarScheme;
                    break;
            }
        }
        return actionBarScheme;
    }

    /**
     * Keeps an index within 0 to mSelectableLength - 1. With 5 results, 7 becomes 4 and -2 becomes
     * 0; with 0 results the upper bound is -1, so every index becomes 0.
     */
    private final int clampSelectedIndex(int selectedIndex) {
        return Math.max(0, Math.min(selectedIndex, mSelectableLength-1));
    }


    /**
     * A search recipe: createViewHandler is called first to make the handler that shows results,
     * then start launches the request with the registrar of all view handlers; getSearchType
     * chooses the pin model precached in the background.
     */
    private interface SearchCommand {

        CancelableSearchViewHandler createViewHandler();

        void start(Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> handlers);

        SearchType getSearchType();
    }



    /**
     * Text search biased by the location captured when the command was made; it always produces a
     * QUERY set.
     */
    private static class SearchQueryCommand implements SearchCommand {

        protected final SearchControllerServices mSearchService;
        protected final ActivityComponent mMapActivity;
        protected final String mQuery;
        protected final Hint mHint;
        protected final SearchKpiTimers mTimers;
        protected final Context mAppContext;
        protected final GeoPoint mCurrentLocation;
        protected final Contact mContact;

        public SearchQueryCommand(Context appContext, ActivityComponent mapActivity,
                SearchControllerServices searchService, String query, Hint hint, GeoPoint currentLocation,
                SearchKpiTimers timers, Contact contact) {
            mAppContext = appContext;
            mMapActivity = mapActivity;
            mQuery = query;
            mHint = hint;
            mSearchService = searchService;
            mTimers = timers;
            mCurrentLocation = currentLocation;
            mContact = contact;
        }

        @Override
        public CancelableSearchViewHandler createViewHandler() {
            return new SearchResultsViewHandler(mMapActivity, SearchType.QUERY);
        }

        @Override
        public void start(final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> handlers) {
            mSearchService.search(mQuery, mHint, mCurrentLocation, handlers, mAppContext, mTimers, mContact);
        }

        @Override
        public SearchType getSearchType() {
            return SearchType.QUERY;
        }
    }

    /**
     * Text search around an explicit point or inside a viewport. Exactly one form is filled: the
     * point constructor sets latitude and longitude and leaves the viewport null, the viewport
     * constructor does the reverse, and start picks by the viewport. The parent's current location
     * is always null here.
     */
    private static class SearchNearCommand extends SearchQueryCommand {

        private final MapProjector mProjector;
        private final Double mLatitiude;
        private final Double mLongitude;
        private final Viewport mViewport;

        public SearchNearCommand(Context appContext, ActivityComponent mapActivity,
                SearchControllerServices searchService, MapProjector mapProjector,
                String query, Hint hint, double latitude, double longitude, SearchKpiTimers timers, Contact contact) {
            super(appContext, mapActivity, searchService, query, hint, null  /* currentLocation */, timers, contact);
            mProjector = mapProjector;
            mLatitiude = latitude;
            mLongitude = longitude;
            mViewport = null;
        }

        public SearchNearCommand(Context appContext, ActivityComponent mapActivity,
                SearchControllerServices searchService, MapProjector mapProjector,
                String query, Hint hint, Viewport viewport, SearchKpiTimers timers, Contact contact) {
            super(appContext, mapActivity, searchService, query, hint, null  /* currentLocation */, timers, contact);
            mProjector = mapProjector;
            mLatitiude = null;
            mLongitude = null;
            mViewport = viewport;
        }

        @Override
        public CancelableSearchViewHandler createViewHandler() {
            return new SearchResultsViewHandler(mMapActivity, SearchType.QUERY);
        }

        @Override
        public void start(final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> handlers) {
            if( mViewport == null ){
                // The point is projected into world coordinates and searched in a box of
                // DEFAULT_BOUNDING_BOX_LENGTH_IN_METERS, 4000 metres.
                Vector3d rendererCoords = new Vector3d(mProjector.latLonTo3857World(mLatitiude.doubleValue(), mLongitude.doubleValue()));
                mSearchService.searchAtLocation(mQuery, mHint, rendererCoords, DEFAULT_BOUNDING_BOX_LENGTH_IN_METERS, handlers);
            } else{
                mSearchService.searchAtLocation(mQuery, mHint, mViewport, handlers);
            }
        }

        @Override
        public SearchType getSearchType() {
            return SearchType.QUERY;
        }
    }

    /**
     * Fetches a place by lookup handle; the set type is chosen by the caller and handed to the
     * view handler.
     */
    private static class LookupByHandleCommand implements SearchCommand {

        protected final SearchControllerServices mSearchService;
        protected final ActivityComponent mMapActivity;
        protected final LookupHandle mLookupHandle;
        protected final SearchKpiTimers mTimers;
        protected final Context mAppContext;
        protected final SearchType mSearchType;

        public LookupByHandleCommand(Context appContext, ActivityComponent mapActivity,
                SearchControllerServices searchService, LookupHandle lookupHandle, SearchType type, SearchKpiTimers timers) {
            mAppContext = appContext;
            mMapActivity = mapActivity;
            mLookupHandle = lookupHandle;
            mSearchService = searchService;
            mSearchType = type;
            mTimers = timers;
        }

        @Override
        public CancelableSearchViewHandler createViewHandler() {
            return new SearchResultsViewHandler(mMapActivity, mSearchType);
        }

        @Override
        public void start(final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> handlers) {
            mSearchService.lookup(mLookupHandle, handlers, mAppContext, mTimers);
        }

        @Override
        public SearchType getSearchType() {
            return mSearchType;
        }
    }

    /**
     * Like the handle lookup but keyed by place id, used for tapped map places.
     */
    private static class LookupByIdHandleCommand implements SearchCommand {

        protected final SearchControllerServices mSearchService;
        protected final ActivityComponent mMapActivity;
        protected final PlaceId mPoiID;
        protected final SearchKpiTimers mTimers;
        protected final Context mAppContext;
        protected final SearchType mSearchType;

        public LookupByIdHandleCommand(Context appContext, ActivityComponent mapActivity,
                SearchControllerServices searchService, PlaceId poiID, SearchType type, SearchKpiTimers timers) {
            mAppContext = appContext;
            mMapActivity = mapActivity;
            mPoiID = poiID;
            mSearchService = searchService;
            mSearchType = type;
            mTimers = timers;
        }

        @Override
        public CancelableSearchViewHandler createViewHandler() {
            return new SearchResultsViewHandler(mMapActivity, mSearchType);
        }

        @Override
        public void start(final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> handlers) {
            mSearchService.lookup(mPoiID, handlers, mAppContext, mTimers);
        }

        @Override
        public SearchType getSearchType() {
            return mSearchType;
        }
    }

    /**
     * Reverse geocodes a point into a DROPPED set. The view handler carries the intent flag and
     * camera height; the long press path passes false and 0.0.
     */
    private static class ReverseGeocodeCommand implements SearchCommand {

        private final ActivityComponent mMapActivity;
        private final double mLatidude;
        private final double mLongitude;
        private final ReverseGeocodeController mReverseGeocodeController;
        private final boolean mIsGeointent;
        private final double mCameraHeight;

        public ReverseGeocodeCommand(ActivityComponent mapActivity, ReverseGeocodeController reverseGeocodeController, double latidude, double longitude, boolean isGeointent, double cameraHeight) {
            mMapActivity = mapActivity;
            mReverseGeocodeController = reverseGeocodeController;
            mLatidude = latidude;
            mLongitude = longitude;
            mIsGeointent = isGeointent;
            mCameraHeight = cameraHeight;
        }

        @Override
        public CancelableSearchViewHandler createViewHandler() {
            return new ReverseGeocodeController.ReverseGeocodeSearchViewHandler(mMapActivity, mIsGeointent, mCameraHeight);
        }

        @Override
        public void start(final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> handlers) {
            mReverseGeocodeController.search(mLatidude, mLongitude, mIsGeointent, handlers);
        }

        @Override
        public SearchType getSearchType() {
            return SearchType.DROPPED;
        }
    }

    /**
     * Receives map taps on the renderer thread and reposts them through mHandler; handleMessage
     * then runs the UI-thread handlers below. Long presses are handled directly.
     */
    private class SearchTapDelegate extends TapDelegateBase implements Handler.Callback {

        @Override
        public boolean shouldPickModel(Model model) {
            if (model.isTappable()) {
                Tappable tappable = model.getTappable();
                if (tappable != null && tappable.getNokiaPlaceId() != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Posts the model to the UI thread rather than touching search state here; buildings with
         * a place id also start their landmark animation. Returns false in every case.
         */
        @ThreadRestricted("Renderer")
        @Override
        public boolean onModelTapped(Model model, float screenX, float screenY, Vector3d worldPoint) {
            // Query POI ID and lookup tapped POI information (only if performed on a "tappable" model
            // and if on the correct pages of the UI.
            if (model.getTappable() != null) {
                // Make sure that later sets and 'sameness' checks of tappable models will happen in UI thread
                mHandler.sendMessage(mHandler.obtainMessage(mTappableModelTappedMessageId, model));

                // Trigger animation on buildings only if payload id available
                if (model.isBuilding()) {
                    Landmark landmark = model.getLandmark();
                    if (landmark != null && landmark.getNokiaPlaceId() != null) {
                        landmark.triggerAnimation();
                    }
                }

                return false;
            }
            return false;
        }

        /**
         * Starts a lookup for a newly tapped place, only at the root or search paths and not while
         * SEARCHING. A tappable that requires a pin gives a TAPPED_POI set, others
         * TAPPED_POI_NO_PIN. Tapping the same tappable again does nothing, and one without a place
         * id is only logged.
         */
        @ThreadRestricted("UI")
        private void handleTappableModelTapped(Model model) {
            if (mDisplayMode == DisplayMode.SEARCHING) {
                return;
            }

            final String rootState = getRootState().getPath();

            if ("/".equals(rootState) || "/search".equals(rootState)) {
                Tappable tappable = model.getTappable();
                if (tappable != null) {
                    String payloadId = tappable.getNokiaPlaceId();
                    if (payloadId != null && !tappable.equals(mCurrentTappable)) {
                        Clickstream.logTappablePoiTapped(payloadId);
                        SearchType searchType = tappable.requiresPin() ? SearchType.TAPPED_POI : SearchType.TAPPED_POI_NO_PIN;
                        doLookupById(PlaceId.of(payloadId), model.getPeer(), null, searchType);
                        // The previous label's clone is removed before the new tappable replaces
                        // it, and the new anchor point is saved for createPins.
                        if (mCurrentTappable instanceof Label) {
                            ((Label) mCurrentTappable).removeClone();
                        }
                        mCurrentTappable = tappable;
                        mCurrentTappable.getAndSaveAnchorPointInWorldCoordinates();
                    } else if (payloadId == null) {
                        Clickstream.logAction(A9Actions.NON_TAPPABLE_POI_TAPPED);
                    }
                    // if tapped buildings with "same" payload ID: do nothing
                }
            }
        }

        /**
         * Posts an empty message so mode-dependent handling runs on the UI thread; always returns
         * false.
         */
        @ThreadRestricted("Renderer")
        @Override
        public boolean onMapTapped(float screenX, float screenY) {
            // Make sure that later sets and 'sameness' checks of tappable models will happen in UI thread
            mHandler.sendEmptyMessage(mMapTappedMessageId);
            return false;
        }

        /**
         * In detail modes a map tap closes the detail. In BROWSE it leaves the root state when
         * there is no QUERY or BOOKMARK set, preferring QUERY when both exist; otherwise it clears
         * dropped and tapped-POI pins, makes that set current and pushes PINS. Other modes ignore
         * the tap.
         */
        @ThreadRestricted("UI")
        private void handleMapTapped() {
            switch (getDisplayMode()) {
                case DETAIL:
                case DETAIL_FULL:
                    popDisplayMode();
                    break;
                case BROWSE:
                    // Avoid a transition if there is no search state to send to the pins view
                    SearchResultPresenter resultPresenterQuery = mSearchPresenterMap.get(SearchType.QUERY);
                    boolean isBookmark = false;
                    if (resultPresenterQuery == null) {
                        resultPresenterQuery = mSearchPresenterMap.get(SearchType.BOOKMARK);
                        isBookmark = true;
                    }
                    if (resultPresenterQuery == null) {
                        popDocumentRootState();
                    } else {
                        // Switch to the pins view and make it aware of the current result set
                        removeDroppedPins();
                        removeTappedPoiPin();
                        // Observers are told about the set, with index 0 and as an existing set,
                        // before it becomes current.
                        if (mCurrentSearchType != SearchType.QUERY && mCurrentSearchType != SearchType.BOOKMARK) {
                            mListeners.notifyObservers(new ResultSetMessage(resultPresenterQuery, 0, false  /* isNewSet */));
                            if (isBookmark) {
                                mCurrentSearchType = SearchType.BOOKMARK;
                            } else {
                                mCurrentSearchType = SearchType.QUERY;
                            }

                        }
                        pushDisplayMode(DisplayMode.PINS);
                    }
                    Clickstream.logAction(A9Actions.DESELECT);
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns true for the two tap message ids and false for anything else; a tappable-tap
         * message without a Model throws.
         */
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;
            if (msg.what == mTappableModelTappedMessageId) {
                if (!(msg.obj instanceof Model)) {
                    throw new IllegalArgumentException("Model expected as object of label tapped message");
                }
                Model model = (Model)msg.obj;
                handleTappableModelTapped(model);
            } else if (msg.what == mMapTappedMessageId) {
                handleMapTapped();
            } else {
                result = false;
            }
            return result;
        }

        /**
         * Drops a pin by reverse geocoding the long-pressed point, only when the root state is in
         * the root hierarchy or this controller is entered.
         */
        @ThreadRestricted("UI")
        @Override
        public boolean onMapLongPress(float screenX, float screenY)  {
            boolean handled = false;
            if (ControllerStateUtils.isSameStateHierarchy(RootController.ROOT_CONTROLLER_URI, getRootState())
                    || isEntered()) {
                Vector3d worldPosition = new Vector3d();
                MapControl mapControl = Required.from(getActivityContext(), MapControl.class);
                MapCamera cam = mapControl.getCamera();

                // Search for the location of the long press and the 'sanity check' location on the near clipping plane
                cam.convertScreenToWorld(screenX, screenY, 0.0, worldPosition);
                float[] sanityCheck = new float[3];
                cam.convertWorldToScreen(worldPosition.x, worldPosition.y, worldPosition.z, sanityCheck);

                // Don't continue if the screen coordinate is past the far clipping plane
                if (sanityCheck[2] > 1) {
                    MapsLog.warn(TAG, DEBUG, "Ignoring long press due to failed sanity check (screen coordinates past far clipping plane: " + sanityCheck[2] + " > 1)");
                    return false;
                }

                // Check to make sure we are using offset representation
                double worldSize = mapControl.getMapDescriptor().getWorldSize();

                // Allign the position to our camera position
                if (worldPosition.x < 0) {
                    worldPosition.x += worldSize;
                } else if (worldPosition.x > worldSize) {
                    worldPosition.x -= worldSize;
                }

                // Convert world position to LL
                double[] ll2 = mProjector.world3857ToLatLong(worldPosition.x, worldPosition.y);
                Clickstream.logDroppedPin(mProjector, cam, ll2);

                // Long presses are not from an intent and pass a zero camera height.
                ReverseGeocodeCommand search = new ReverseGeocodeCommand(mMapActivity, mReverseGeocodeController, ll2[0], ll2[1], false /* isFromGeoIntent */, 0.0 /* targetCameraHeight */);
                executeSearchCommand(search);
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Observer payload telling each listener the new display mode.
     */
    private static class DisplayModeMessage implements ObserverMessage<SearchUIEventsListener> {
        private final DisplayMode mDisplayMode;

        private DisplayModeMessage(DisplayMode displayMode) {
            super();
            mDisplayMode = displayMode;
        }

        @Override
        public void dispatchMessage(SearchUIEventsListener listener) {
            listener.onDisplayModeChange(mDisplayMode);
        }
    }

    private static class SelectedIndexMessage implements ObserverMessage<SearchUIEventsListener> {
        private final int mIndex;

        private SelectedIndexMessage(int index) {
            super();
            mIndex = index;
        }

        @Override
        public void dispatchMessage(SearchUIEventsListener listener) {
            listener.onSelectedIndexChange(mIndex);
        }
    }

    /**
     * Observer payload for a whole result set; a null presenter is rejected when the message is
     * built, before any listener sees it.
     */
    private static class ResultSetMessage implements ObserverMessage<SearchUIEventsListener> {
        private final SearchResultPresenter mResultPresenter;
        private final int mIndex;
        private final boolean mIsNewSet;

        private ResultSetMessage(SearchResultPresenter resultPresenter, int index, boolean isNewSet) {
            super();
            Preconditions.checkArgument(resultPresenter != null, "resultPresenter cannot be null");
            mResultPresenter = resultPresenter;
            mIndex = index;
            mIsNewSet = isNewSet;
        }
        @Override
        public void dispatchMessage(SearchUIEventsListener listener) {
            listener.onResultSetChange(mResultPresenter, mIndex, mIsNewSet);
        }
    }

    /**
     * List-level changes need no action here; the per-bookmark callbacks below update the stored
     * results.
     */
    @Override
    public void notifyBookmarksListChange() {}

    @Override
    public void onCacheBookmarkRemoved(List<Bookmark> bookmarkList) {
        updateSearchResultsWithBookmarks(bookmarkList, BookmarkUtils.BookmarkTransaction.REMOVE);
    }

    @Override
    public void onCacheBookmarkAdded(List<Bookmark> bookmarkList) {
        updateSearchResultsWithBookmarks(bookmarkList, BookmarkUtils.BookmarkTransaction.ADD);
    }

    @Override
    public void onCacheBookmarkUpdated(List<Bookmark> bookmarkList) {
        updateSearchResultsWithBookmarks(bookmarkList, BookmarkUtils.BookmarkTransaction.UPDATE);
    }

    /**
     * Queued on the search executor when a search starts, warming the model cache with the default
     * pin model and the pin asset for the search's type.
     */
    private static class BackgroundSearchPreparer implements Runnable {
        private final Context mApplicationContext;
        private final SearchType mSearchType;

        public BackgroundSearchPreparer(Context applicationContext, SearchType searchType) {
            mApplicationContext = applicationContext;
            mSearchType = searchType;
        }

        @Override
        public void run() {
            // Prefetch the default pin model
            ModelOverlay.precacheModelData("pin_orange", mApplicationContext);

            // Prefetch the pin model for this search type
            ModelOverlay.precacheModelData( mSearchType.getPinAssetName(), mApplicationContext);
        }
    }
}
