/*
 * Builds clickstream events for searches, suggestions, routes, navigation, feedback and map taps,
 * and records each one as a measurement on a background executor. Each log method gets a new
 * SearchClickstreamAction from the factory, puts an "action" value and the keys for that event,
 * and passes it to log. log wraps the action in a ClickstreamLoggingRunnable, which turns the
 * action's data map into JSON later. The instance also keeps three correlation ids: a search task
 * id, a query id renewed per search, and a route id renewed per route request, with one level of
 * undo for cancelled or failed searches. saveIds and restoreIds carry the ids through a Bundle,
 * and getRequestId joins them into a request id whose "rid" tail logRid extracts.
 */
package com.amazon.geo.client.maps.util.clickstream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.NoConnectivityException;
import com.amazon.geo.client.maps.account.AccountInfoManager;
import com.amazon.geo.client.maps.feedback.CartoFeedback;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.feedback.GeneralFeedback;
import com.amazon.geo.client.maps.feedback.PoiFeedback;
import com.amazon.geo.client.maps.feedback.RateYourExperienceFeedback;
import com.amazon.geo.client.maps.feedback.RouteFeedback;
import com.amazon.geo.client.maps.feedback.SearchFeedback;
import com.amazon.geo.client.maps.routing.EndpointsNotFoundException;
import com.amazon.geo.client.maps.routing.FailedToRouteException;
import com.amazon.geo.client.maps.routing.Route;
import com.amazon.geo.client.maps.routing.RouteRequestParams;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.service.exceptions.SearchIOException;
import com.amazon.geo.client.maps.search.service.exceptions.SearchNoResultsException;
import com.amazon.geo.client.maps.search.suggest.HistorySearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.MlsSearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionListAdapter;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Viewport;
import com.amazon.geo.client.maps.util.ViewportConversionUtils;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.location.GeoLocation;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.googlefixes.PRNGFixes;
import com.amazon.sdk.availability.Measurement;
import com.amazon.sdk.availability.MeasurementManager;
import com.amazon.sdk.availability.MeasurementManagerFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * A clickstream log implementation which logs via {@link MeasurementManager}.
 * <p>
 * This class is NOT thread-safe.
 * </p>
 * @see ClickstreamTransformer
 */
public class MapsClickstreamLog implements ClickstreamLog {

    /** The Constant TAG. */
    private static final String TAG = MapsLog.getTag(MapsClickstreamLog.class);

    /** Log flag. */
    private static final boolean DEBUG = DebugUtils.isDebug();

    /** Formatting string for geo location names */
    private static final String GEO_FORMAT = "geo:%f,%f";

    /** Rid Prefix for generating request IDs. */
    private static final String RID_PREFIX = "rid";

    /**
     * Client id set on both kinds of measurement that ClickstreamLoggingRunnable builds. It is
     * also the only entry in SUPPORTED_CLIENT_IDS, which the constructor passes to the measurement
     * manager.
     */
    private static final String AVAILABILITY_CLIENT_NAME = "maps";

    /**
     * Keyword text that getKeywordsFromPlace returns for a place of type CURRENT, in place of any
     * name or address.
     */
    private static final String CURRENT_LOCATION = "Current Location";

    /**
     * Measurement name recorded with value 1 when an action's data cannot be serialized, so the
     * failure is still counted instead of the event vanishing.
     */
    private static final String SERIALIZATION_FAILED = "serializationFailed";

    /** Client IDs that should be associated with Mobile Availability measurements. */
    private static final String[] SUPPORTED_CLIENT_IDS = { AVAILABILITY_CLIENT_NAME };

    /** For finding local builds vs release builds */
    private static final String DEBUG_VERSION_NAME = "debug";

    /** Name of metadata used by Clickstream on device sent in the payload of the {@link #LOGS} measurement */
    private static final String PAYLOAD = "payload";

    /** Name of measurement used by Clickstream on device */
    private static final String LOGS = "logs";

    /**
     * Bundle keys shared by saveIds and restoreIds. The three ids are stored in their hyphenated
     * UUID string form, and the refresh time as a long of milliseconds.
     */
    private static final String ID_STATE_SEARCH_TASK_ID = "MapsClickstreamLog_IdState_searchTaskId";
    private static final String ID_STATE_QUERY_ID = "MapsClickstreamLog_IdState_queryId";
    private static final String ID_STATE_ROUTE_ID = "MapsClickstreamLog_IdState_routeId";
    private static final String ID_STATE_SEARCH_TASK_ID_REFRESH_TIME =
            "MapsClickstreamLog_IdState_searchTaskIdRefreshTime";

    /**
     * Search Task refresh time in millis. If this amount of time has elapsed since the current Search Task Id was
     * generated, then a new Search Task Id will be generated when the query id is reset. The representation of
     * 8 hours in millis.
     */
    private static final long SEARCH_TASK_ID_REFRESH_TIME_IN_MILLIS = 8 * 60 * 60 * 1000;

    /**
     * Client version string. This is either {@link #DEBUG_VERSION_NAME} or the application's version name.
     */
    private final String mVersionString;

    /**
     * Application context
     */
    private final Context mContext;

    /**
     * Clickstream transformer
     */
    private final ClickstreamTransformer mClickstreamTransformer;

    /**
     * Factory used to create actions
     */
    private final SearchClickstreamActionFactory mActionFactory;

    /**
     * User-agent to add to the clickstream logs.
     */
    private final UserAgent mUserAgent = new UserAgent();

    /**
     * Generated search task id.
     */
    private UUID mSearchTaskId;

    /**
     * Previous generated search task id, used to undo last id reset.
     */
    private UUID mPreviousSearchTaskId;

    /**
     * Executor for asynchronous logging
     */
    private final Executor mAsyncLoggingExecutor;

    /**
     * Account info manager
     */
    private final AccountInfoManager mAccountInfoManager;

    /**
     * Current query id. It is null until getQid or resetQid first creates it, and resetQid
     * replaces it at the start of each search or geo-intent search.
     */
    private UUID mQueryId;

    /**
     * Query id that was current before the last resetQid. restorePreviousState puts it back, even
     * when it is null.
     */
    private UUID mPreviousQueryId;

    /**
     * Current route id. A new one is drawn whenever a new search task id starts and at each
     * initial route request.
     */
    private UUID mRouteId;

    /**
     * Wall-clock milliseconds at which the current search task id was generated. 0 means none yet,
     * and saveIds and restoreIds both treat 0 as unset.
     */
    private long mSearchTaskIdRefreshTime;

    /**
     * Refresh time that belongs with mPreviousSearchTaskId; restorePreviousState restores the two
     * together.
     */
    private long mPreviousSearchTaskIdRefreshTime;

    /**
     * For storing the objects to the log
     */
    private final ObjectMapper mObjectMapper;

    /**
     * The measurement manager
     */
    private final MeasurementManager mMeasurementManager;

    /**
     * Constructor.
     *
     * @param context
     *            The application context.
     * @param factory
     *            The factory to use. Use a mock factory for unit testing
     * @param versionInfo
     *            The application version information
     */
    public MapsClickstreamLog(final Context context, final SearchClickstreamActionFactory factory,
            final VersionInfo versionInfo) {
        mContext = context;
        mClickstreamTransformer = new ClickstreamTransformer();
        // A single mapper is handed to every queued runnable, so all serialization on the
        // background executor shares it.
        mObjectMapper = GlobalJsonFactoryHolderJackson.getInstance().createNewObjectMapper();
        mMeasurementManager = MeasurementManagerFactory.getMeasurementManager();
        // Registers only the supported client id list with the shared measurement manager and
        // passes null for the other identity arguments.
        mMeasurementManager.setIdentityInformation(mContext, null, null, null, null, null, SUPPORTED_CLIENT_IDS);

        mActionFactory = factory;
        // Computed once here; every measurement from this instance carries this same version
        // string.
        mVersionString = getVersionString(versionInfo);
        // log only queues work onto this executor, so JSON serialization and the measurement call
        // never run on the calling thread.
        mAsyncLoggingExecutor = Required.from(context, "comp.app.geo.backgroundexecutor", Executor.class);
        // Read by addSearchCommonItems at each event, so changes to country or marketplace show up
        // in later events without rebuilding this object.
        mAccountInfoManager = Required.from(context, AccountInfoManager.class);

        // Apply the fixes for the platform's pseudo-random number generator
        PRNGFixes.apply();
    }

    /**
     * Public constructor that lets you specify your own {@link VersionInfo}.
     *
     * @param context
     *            The application context.
     * @param versionInfo
     *            The application version information
     */
    public MapsClickstreamLog(final Context context, final VersionInfo versionInfo) {
        // Uses a plain action factory; the three-argument constructor exists so a test can inject
        // its own.
        this(context, new SearchClickstreamActionFactory(), versionInfo);
    }

    /**
     * Gets the version string to report for the application version. Uses {@link #DEBUG_VERSION_NAME} when there is
     * no version code or the version name is empty, otherwise the version name.
     *
     * @param versionInfo
     *            The client version information
     * @return The version string either designated as {@link #DEBUG_VERSION_NAME} or the version previously declared
     */
    private static String getVersionString(final VersionInfo versionInfo) {
        String versionString = DEBUG_VERSION_NAME;
        if (versionInfo != null) {
            // Example: code 0 gives "debug" whatever the name is; code 12 with name "2.1" gives
            // "2.1"; code 12 with name "" falls back to "debug".
            if (versionInfo.getCode() != 0) {
                versionString = versionInfo.getName();
                if ("".equals(versionString)) {
                    versionString = DEBUG_VERSION_NAME;
                }
            }
        }
        return versionString;
    }

    /**
     * Starts a new search task. It first moves the current id and its time into the previous
     * fields, so restorePreviousState can go back one step. It then stamps the current time and
     * draws a random id. It also draws a new route id, so a route id never spans two search tasks.
     */
    private void resetSearchTaskId() {
        mPreviousSearchTaskIdRefreshTime = mSearchTaskIdRefreshTime;
        mSearchTaskIdRefreshTime = System.currentTimeMillis();

        mPreviousSearchTaskId = mSearchTaskId;
        mSearchTaskId = UUID.randomUUID();
        resetRouteId();
    }

    /**
     * Creates the search task id on first use, so callers never get null. Unlike getQid, the UUID
     * keeps its hyphens.
     */
    @Override
    public String getSearchTaskId() {
        if (mSearchTaskId == null) {
            resetSearchTaskId();
        }
        return mSearchTaskId.toString();
    }

    /**
     * Gets the qid (query id).
     * 
     * @return the qid or queryId. A UUID with '-' removed e.g. "40131751302824740331039700469847"
     */
    @Override
    public String getQid() {
        // Creation goes through resetQid, which also creates the search task id if there is none
        // yet.
        if (mQueryId == null) {
            resetQid();
        }

        // Hyphens are stripped, so "1b4e28ba-2fa1-11d2-883f-4161c8d5f7b1" is returned as the 32
        // hex digits "1b4e28ba2fa111d2883f4161c8d5f7b1".
        return mQueryId.toString().replace("-", "");
    }

    /**
     * Begins a new query. Before changing anything it snapshots the current query id, and the
     * current search task id with its time, into the previous fields, so restorePreviousState can
     * undo exactly this call. The != test compares references, so the copy is skipped only when
     * both fields already hold the same object, as after an earlier resetQid. A new search task
     * starts only if there is none or its age exceeds eight hours.
     */
    @Override
    @ThreadRestricted("UI")
    public void resetQid() {
        mPreviousQueryId = mQueryId;
        if (mSearchTaskId != mPreviousSearchTaskId) {
            mPreviousSearchTaskId = mSearchTaskId;
            mPreviousSearchTaskIdRefreshTime = mSearchTaskIdRefreshTime;
        }

        mQueryId = UUID.randomUUID();

        // Example: with a task stamped at 0 ms, a call at 32,400,000 ms (9 h) exceeds 28,800,000
        // and starts a new task and route id. A call at 28,000,000 ms only renews the query id.
        if (mSearchTaskId == null
                || (System.currentTimeMillis() - mSearchTaskIdRefreshTime) > SEARCH_TASK_ID_REFRESH_TIME_IN_MILLIS) {
            resetSearchTaskId();
        }
    }

    /**
     * Creates the route id on first use, so callers never get null.
     */
    @Override
    public String getRouteId() {
        if (mRouteId == null) {
            resetRouteId();
        }
        return mRouteId.toString();
    }

    /**
     * Called by resetSearchTaskId and logRouteRequestInital. The old route id is dropped and not
     * kept anywhere, so route ids have no undo.
     */
    @Override
    @ThreadRestricted("UI")
    public void resetRouteId() {
        mRouteId = UUID.randomUUID();
    }

    /**
     * Undoes the most recent resetQid, and any search task renewal it caused, for
     * logSearchCancelled and logSearchFailed. The route id is left as it is. The previous fields
     * are not cleared, so a second call restores the same values again.
     */
    private void restorePreviousState() {
        mQueryId = mPreviousQueryId;
        // We restore the search task id only if it previously had a value, otherwise it should not have changed
        if (mPreviousSearchTaskId != null) {
            mSearchTaskId = mPreviousSearchTaskId;
            mSearchTaskIdRefreshTime = mPreviousSearchTaskIdRefreshTime;
        }
    }

    /**
     * The only path from an action to the measurement manager. Each action gets its own runnable
     * holding the shared manager, context, version and mapper, and this method returns before any
     * JSON is written.
     */
    @Override
    @ThreadRestricted("UI")
    public void log(final ClickstreamAction action) {
        // Without a context the action is dropped after a warning and nothing is queued.
        if (mContext == null) {
            final String resultMessage = "No context given to MapsClickstreamLog. Not logging the current action.";
            MapsLog.warn(TAG, DEBUG, resultMessage);
        } else {
            mAsyncLoggingExecutor.execute(new ClickstreamLoggingRunnable(mMeasurementManager, mContext, mVersionString,
                    action, mObjectMapper));
        }
    }

    /**
     * Returns the same transformer that every method here uses to convert action ids, places and
     * coordinates.
     */
    @Override
    @ThreadRestricted("UI")
    public ClickstreamTransformer getClickstreamTransformer() {
        return mClickstreamTransformer;
    }

    /**
     * Smallest event form: only the converted action is recorded, with no user agent, locale or
     * account fields. logRouteRequestInital and logFeedbackStarted build their events through this
     * method.
     */
    @Override
    @ThreadRestricted("UI")
    public void logAction(final A9Actions action) {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(action));
        log(clickstreamAction);
    }

    /**
     * Same as logAction, with the URL added under "redirectUrl".
     */
    @Override
    @ThreadRestricted("UI")
    public void logActionWithUrl(final A9Actions action, final String url) {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(action));
        clickstreamAction.addData("redirectUrl", url);
        log(clickstreamAction);
    }

    /**
     * Records a typed search with its keywords, the account and locale fields, and the current map
     * viewport and user location.
     */
    @Override
    @ThreadRestricted("UI")
    public void logSearch(final ActivityComponent mapActivity, final SearchSuggestionListAdapter suggestionAdapter,
            final String searchTerm) {
        // Renewing the ids first means that getRequestId calls made after this search carry the
        // new query id. logSearchCancelled and logSearchFailed can undo the renewal.
        resetQid();
        SearchClickstreamAction clickstreamAction = mActionFactory.instance();

        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.SEARCH));
        clickstreamAction.addData("keywords", searchTerm);

        addSearchCommonItems(clickstreamAction);
        addViewportUserlocation(mapActivity, clickstreamAction);
        log(clickstreamAction);
    }

    /**
     * Records a route request tagged by transport mode. Any mode other than walk, drive or transit
     * writes a debug line and sends no event.
     */
    @Override
    public void logRouteRequest(RouteRequestParams requestParams) {
        SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        A9Actions actionId;
        switch (requestParams.getTransportMode()) {
        case WALK:
            actionId = A9Actions.WALK_ROUTE;
            break;
        case DRIVE:
            actionId = A9Actions.DRIVE_ROUTE;
            break;
        case TRANSIT:
            actionId = A9Actions.TRANSIT_ROUTE;
            break;
        default:
            final String message = "Unknown Transport Mode";
            MapsLog.debug(TAG, true, message);
            return;
        }
        clickstreamAction.addData("action", mClickstreamTransformer.convert(actionId));
        // Each endpoint is described by the first available of: place keywords, POI id, raw query.
        // Example: with no start place but a start POI id "p1", originKeywords is "p1".
        clickstreamAction
                .addData(
                        "originKeywords",
                        (requestParams.hasStartPlace()) ? getKeywordsFromPlace(requestParams.getStartPlace())
                                : (requestParams.hasStartPoiId()) ? requestParams.getStartPoiId() : requestParams
                                        .getStartQuery());
        clickstreamAction
                .addData(
                        "destinationKeywords",
                        (requestParams.hasEndPlace()) ? getKeywordsFromPlace(requestParams.getEndPlace()) : (requestParams
                                .hasEndPoiId()) ? requestParams.getEndPoiId() : requestParams.getEndQuery());

        // Route requests get the account and locale fields but no viewport or user location.
        addSearchCommonItems(clickstreamAction);
        log(clickstreamAction);
    }

    /**
     * Turns a place into keyword text according to its type. Any other type logs a debug line and
     * returns "". The COORDINATES case uses String.format without a locale, so the decimal
     * separator follows the default locale; the lint suppression covers that.
     */
    @SuppressLint("DefaultLocale")
    private static String getKeywordsFromPlace(Place place) {
        // The address is read before the switch, although only the ADDRESS and COORDINATES
        // branches use it.
        PlaceAddress address = place.getAddress();
        String key = "";
        switch (place.getPlaceType()) {
        case CURRENT:
            key = CURRENT_LOCATION;
            break;
        case POI:
            key = place.getName();
            break;
        case ADDRESS:
            final int maxLineIndex = address.getMaxAddressLineIndex();
            // The bound is inclusive because maxLineIndex is the last index, not a count. Lines
            // are joined with no separator: "12 Main St" and "Springfield" give "12 Main
            // StSpringfield".
            for (int i = 0; i <= maxLineIndex; i++) {
                key += address.getAddressLine(i);
            }
            break;
        case COORDINATES:
            final double latitude = address.getLatitude();
            final double longitude = address.getLongitude();
            // %f prints six decimals, so 47.6 and -122.3 give "geo:47.600000,-122.300000" in a
            // locale that uses a dot.
            key = String.format(GEO_FORMAT, latitude, longitude);
            break;
        default:
            MapsLog.debug(TAG, true, "Unknown Place Type");
        }
        return key;
    }

    /**
     * Adds the fields shared by search-type events. The user agent and locale are always added.
     * Country and marketplace are added only when non-empty, so missing account data leaves those
     * keys absent rather than blank.
     */
    private void addSearchCommonItems(SearchClickstreamAction clickstreamAction) {
        clickstreamAction.addData("userAgent", mUserAgent);

        final String countryOfResidence = mAccountInfoManager.getCountryOfResidence();
        final String preferredMarketplace = mAccountInfoManager.getPreferredMarketplaceId();
        if (!TextUtils.isEmpty(countryOfResidence)) {
            clickstreamAction.addData("countryOfResidence", countryOfResidence);
        }
        if (!TextUtils.isEmpty(preferredMarketplace)) {
            clickstreamAction.addData("preferredMarketplace", preferredMarketplace);
        }

        // The locale comes from the static Clickstream.getLocale(), not from this class's
        // getLocale.
        clickstreamAction.addData("userLocale", Clickstream.getLocale());
    }

    /**
     * Looks up the map control, the control service and the location component from the activity's
     * context. It adds the camera viewport, converted to latitude and longitude, and the user's
     * location, each only when available.
     */
    private void addViewportUserlocation(final ActivityComponent mapActivity, SearchClickstreamAction clickstreamAction) {
        final MapControl mapControl = Required.from(mapActivity.getActivityContext(), MapControl.class);
        MapCamera mapCamera = mapControl.getCamera();
        final MapControlService controlService = Required.from(mapActivity.getActivityContext(), MapControlService.class);
        Viewport cameraViewport = ViewportConversionUtils.convertBoundingBoxToLatLon(controlService.getProjector(),
                mapCamera.getViewportBounds());
        // The viewport key is skipped when the bounds cannot be converted to latitude and
        // longitude.
        if (cameraViewport != null) {
            clickstreamAction.addData("mapViewport",
                    mClickstreamTransformer.convert(cameraViewport));
        }

        final GeoLocation geoLocation = Required.from(mapActivity.getActivityContext(), GeoLocation.class);
        // Location is added only when a location component exists and has a current fix; otherwise
        // the "geolocation" key is absent.
        if (geoLocation != null) {
            final GeoPoint userLocation = geoLocation.getMyLocationGeoPoint();
            if (userLocation != null) {
                clickstreamAction.addData("geolocation",
                        mClickstreamTransformer.convert(userLocation));
            }
        }
    }

    /**
     * Records an explicit pick from the suggestion list. It does not renew the query id and adds
     * no account fields, only locale, position, keywords, suggestion count, hint, and the viewport
     * and location.
     */
    @Override
    @ThreadRestricted("UI")
    public void logSuggestionSelected(ActivityComponent mapActivity,
            final SearchSuggestionListAdapter suggestionAdapter, final String searchTerm, final int position) {

        // Position must satisfy 0 <= position < count. With 5 suggestions, position 5 or -1 is
        // rejected with a warning and nothing is logged.
        if (suggestionAdapter != null && position < suggestionAdapter.getCount() && position >= 0) {

            SearchSuggestion suggestion = suggestionAdapter.getItem(position);
            // A null item at a valid position also ends the call without logging.
            if (suggestion == null) {
                final String message = "suggestion cannot be null for logSuggestionSelected to work";
                MapsLog.warn(TAG, DEBUG, message);
                return;
            }

            SearchClickstreamAction clickstreamAction = mActionFactory.instance();

            // Only MLS suggestions carry an opaque log and only history suggestions set
            // fromHistory; other suggestion types add neither key.
            if (suggestion instanceof MlsSearchSuggestion) {
                MlsSearchSuggestion mlsSearchSuggestion = (MlsSearchSuggestion) suggestion;
                clickstreamAction.addData("opaqueLog", mlsSearchSuggestion.getLog());
            }
            else if (suggestion instanceof HistorySearchSuggestion) {
                clickstreamAction.addData("fromHistory", true);
            }

            clickstreamAction.addData("userLocale", Clickstream.getLocale());
            clickstreamAction.addData("selectedPosition", position);
            clickstreamAction.addData("keywords", searchTerm);
            clickstreamAction.addData("action",
                    mClickstreamTransformer.convert(A9Actions.ISS_OFFERED_AND_ACCEPTED));
            clickstreamAction.addData("numSuggestions", suggestionAdapter.getCount());
            clickstreamAction.addData("hint", suggestion.getHint());
            addViewportUserlocation(mapActivity, clickstreamAction);
            log(clickstreamAction);

        } else {
            final String message =
                    "adapter cannot be null and position should be in bounds for logSuggestionSelected to work";
            MapsLog.warn(TAG, DEBUG, message);
        }

    }

    /**
     * Classifies the search term against the offered suggestions when the user did not pick one.
     * Keys are compared case-insensitively, and the number of matches picks the action. An empty
     * adapter or a null term logs nothing. A null adapter still logs locale, keywords, viewport
     * and location, but with no "action" key.
     */
    @Override
    @ThreadRestricted("UI")
    public void logSuggestionsNotSelected(final ActivityComponent mapActivity,
            final SearchSuggestionListAdapter suggestionAdapter, final String searchTerm) {
        SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        if (suggestionAdapter != null) {

            final int numSuggestions = suggestionAdapter.getCount();
            // With no suggestions shown there is nothing to classify, so no event is sent.
            if (numSuggestions == 0) {
                return;
            }
            if (searchTerm != null) {
                clickstreamAction.addData("numSuggestions", numSuggestions);

                int numMatchingSuggestions = 0;
                // Example: the term "cafe" against keys "Cafe", "cafeteria", "CAFE" matches
                // positions 0 and 2. Position 0 supplies the hint, and the action becomes the
                // ambiguous one.
                for (int i = 0; i < numSuggestions; ++i) {
                    SearchSuggestion suggestion = suggestionAdapter.getItem(i);
                    if (searchTerm.equalsIgnoreCase(suggestion.getKey())) {
                        ++numMatchingSuggestions;
                        // Only the first match fills in position, hint and source. Later matches
                        // only raise the count.
                        if (numMatchingSuggestions == 1) {
                            clickstreamAction.addData("selectedPosition", i);
                            clickstreamAction.addData("hint", suggestion.getHint());
                            if (suggestion instanceof MlsSearchSuggestion) {
                                MlsSearchSuggestion mlsSearchSuggestion = (MlsSearchSuggestion) suggestion;
                                clickstreamAction.addData("opaqueLog",
                                        mlsSearchSuggestion.getLog());
                            }
                            else if (suggestion instanceof HistorySearchSuggestion) {
                                clickstreamAction.addData("fromHistory", true);
                            }
                        }
                    }
                }
                // 0 matches gives ISS_OFFERED, exactly 1 gives the implicit-accept action, and 2
                // or more the ambiguous one.
                if (numMatchingSuggestions == 0) {
                    clickstreamAction
                            .addData("action", mClickstreamTransformer.convert(A9Actions.ISS_OFFERED));
                }
                else if (numMatchingSuggestions == 1) {
                    clickstreamAction.addData("action",
                            mClickstreamTransformer.convert(A9Actions.ISS_OFFERED_AND_ACCEPTED_IMPLICITLY));
                }
                else if (numMatchingSuggestions > 1) {
                    clickstreamAction.addData("action", mClickstreamTransformer
                            .convert(A9Actions.ISS_OFFERED_AND_AMBIGUOUSLY_ACCEPTED_IMPLICITLY));
                }
            }
            else {
                final String message = "searchTerm is null. We are using logSuggestionsNotSelected() incorrectly";
                MapsLog.warn(TAG, DEBUG, message);
                return;
            }
        }
        // These keys are added on every logged path, including the null-adapter path.
        clickstreamAction.addData("userLocale", Clickstream.getLocale());
        clickstreamAction.addData("keywords", searchTerm);
        addViewportUserlocation(mapActivity, clickstreamAction);
        log(clickstreamAction);
    }

    /**
     * Records routing from a search result. The position goes under "searchResult", and
     * "isGeocoded" appears only when true, never as false. place must be non-null.
     */
    @Override
    @ThreadRestricted("UI")
    public void logSearchResultRoute(Place place, int position) {
        SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.SR_ROUTE));
        clickstreamAction.addData("searchResult", position);
        if (place.isGeocoded()) {
            clickstreamAction.addData("isGeocoded", true);
        }
        log(clickstreamAction);
    }

    /**
     * Same shape as logSearchResultRoute, with the property-sheet selection action in place of the
     * route action.
     */
    @Override
    @ThreadRestricted("UI")
    public void logSelectionChanged(Place place, int position) {
        SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action",
                mClickstreamTransformer.convert(A9Actions.PROPERTY_SHEET_ITEM_SELECTION_CHANGED));
        clickstreamAction.addData("searchResult", position);
        if (place.isGeocoded()) {
            clickstreamAction.addData("isGeocoded", true);
        }
        log(clickstreamAction);
    }

    /**
     * Records the route step the user moved to under "routeStep".
     */
    @Override
    public void logRouteStepChange(int stepNumber) {
        SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.STEP_SELECTION_CHANGED));
        clickstreamAction.addData("routeStep", stepNumber);
        log(clickstreamAction);
    }

    /**
     * The new route id is not written into this event; later callers read it through getRouteId.
     */
    @Override
    public void logRouteRequestInital() {
        // We're going to start a new route, reset the route id so we can trace the request & response here.
        resetRouteId();
        logAction(A9Actions.ROUTE_REQUEST_INITIAL);
    }

    /**
     * Only the first route's step count is recorded. A null or empty list still logs the response,
     * without "numSteps".
     */
    @Override
    public void logRoutesReceived(List<Route> routes) {
        SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction
                .addData("action", mClickstreamTransformer.convert(A9Actions.ROUTE_RESPONSE_RECEIVED));
        if (routes != null && !routes.isEmpty()) {
            clickstreamAction
                    .addData(
                            "numSteps",
                            routes.get(0).getStepCount());
        }
        log(clickstreamAction);
    }

    /**
     * Maps the failure to an action; the first matching type wins. A null throwable or any other
     * type stays ROUTE_UNKNOWN_ERROR, because instanceof is false for null.
     */
    @Override
    public void logRouteRequestFailed(Throwable throwable) {
        A9Actions errorAction = A9Actions.ROUTE_UNKNOWN_ERROR;
        SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        if (throwable instanceof EndpointsNotFoundException) {
            errorAction = A9Actions.ROUTE_ENDPOINTS_NOT_FOUND_ERROR;
        }
        else if (throwable instanceof NoConnectivityException) {
            errorAction = A9Actions.ROUTE_NO_CONNECTION_ERROR;
        }
        else if (throwable instanceof FailedToRouteException) {
            errorAction = A9Actions.ROUTE_NOT_FOUND_ERROR;
        }
        clickstreamAction
                .addData("action", mClickstreamTransformer.convert(errorAction));
        log(clickstreamAction);
    }

    /**
     * Records a dropped pin, with its coordinates as keywords and the viewport from the given
     * projector and camera. Unlike addViewportUserlocation it looks nothing up and adds no user
     * location.
     */
    @Override
    @ThreadRestricted("UI")
    public void logDroppedPin(final MapProjector projector, final MapCamera mapCamera, final double[] latlon) {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.DROPPED_PIN));
        clickstreamAction
                .addData("keywords", mClickstreamTransformer.convert(latlon));
        clickstreamAction.addData("mapViewport", mClickstreamTransformer.convert(projector,
                mapCamera.getViewportBounds()));
        addSearchCommonItems(clickstreamAction);
        log(clickstreamAction);
    }

    /**
     * Picks the action from the feedback's class, checked in the order shown; the first match
     * wins. A null or unlisted feedback writes a debug line and sends no event.
     */
    @Override
    public void logFeedbackStarted(Feedback feedback) {
        A9Actions a9Action;
        if (feedback instanceof CartoFeedback) {
            a9Action = A9Actions.MAP_FEEDBACK;
        }
        else if (feedback instanceof SearchFeedback) {
            a9Action = A9Actions.SEARCH_FEEDBACK;
        }
        else if (feedback instanceof RouteFeedback) {
            a9Action = A9Actions.ROUTE_FEEDBACK;
        }
        else if (feedback instanceof GeneralFeedback) {
            a9Action = A9Actions.GENERAL_FEEDBACK;
        }
        else if (feedback instanceof PoiFeedback) {
            a9Action = A9Actions.POI_FEEDBACK;
        }
        else if (feedback instanceof RateYourExperienceFeedback) {
            a9Action = A9Actions.RATE_YOUR_EXPERIENCE_FEEDBACK;
        }
        else {
            final String resultMessage = "Unknown feedback type";
            MapsLog.debug(TAG, DEBUG, resultMessage);
            return;
        }

        logAction(a9Action);
    }

    /**
     * Starts a new query like logSearch, but the location comes from the saved location passed in
     * rather than the live fix, and no viewport is added.
     */
    @Override
    @ThreadRestricted("UI")
    public void logGeoIntentSearch(final GeoPoint savedUserLocation, final String geoIntent) {
        resetQid();

        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.GEOINTENT));
        if (savedUserLocation != null) {
            clickstreamAction.addData("geolocation",
                    mClickstreamTransformer.convert(savedUserLocation));
        }
        clickstreamAction.addData("keywords", geoIntent);
        addSearchCommonItems(clickstreamAction);
        log(clickstreamAction);
    }

    /**
     * Unlike logGeoIntentSearch, this leaves the query and task ids unchanged and records no
     * location.
     */
    @Override
    @ThreadRestricted("UI")
    public void logGeoIntentDroppedPin(final String geoIntent) {
        SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction
                .addData("keywords", geoIntent);
        clickstreamAction.addData("action",
                mClickstreamTransformer.convert(A9Actions.GEOINTENT_DROPPED_PIN));
        addSearchCommonItems(clickstreamAction);
        log(clickstreamAction);
    }

    /**
     * A null result set still logs the response action, just without results or coverage. The
     * opaque log is added only when present.
     */
    @Override
    @ThreadRestricted("UI")
    public void logSearchResults(final PlaceResultSet placeResultSet) {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        if (placeResultSet != null) {
            clickstreamAction.addData("searchResults",
                    mClickstreamTransformer.convert(placeResultSet.getPlaceResults()));
            clickstreamAction.addData("coverage", placeResultSet.getCoverage());
            final String opaqueLog = placeResultSet.getLoggingData();
            if (opaqueLog != null) {
                clickstreamAction.addData("opaqueLog", opaqueLog);
            }
        }
        clickstreamAction.addData("action",
                mClickstreamTransformer.convert(A9Actions.SEARCH_RESPONSE_RECEIVED));
        log(clickstreamAction);
    }

    /**
     * A null index logs nothing. When an index is given, searchLocation must be non-null because
     * its geocoded flag is read.
     */
    @Override
    @ThreadRestricted("UI")
    public void logShareLocation(final Place searchLocation, Integer indexOfPlace) {
        if (indexOfPlace != null) {
            final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
            clickstreamAction.addData("searchResult", indexOfPlace);
            clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.SR_SHARE));
            if (searchLocation.isGeocoded()) {
                clickstreamAction.addData("isGeocoded", true);
            }
            log(clickstreamAction);
        }
    }

    /**
     * Records the outcome of submitted feedback; type and subtype strings are stored as given.
     */
    @Override
    public void logFeedbackSubmitted(final String feedbackType, final String feedbackSubType, boolean feedbackPositive) {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("feedbackPositive", feedbackPositive);
        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.FEEDBACK_SUBMIT));
        clickstreamAction.addData("feedbackType", feedbackType);
        clickstreamAction.addData("feedbackSubType", feedbackSubType);
        log(clickstreamAction);
    }

    @Override
    public String getCurrentFormattedTime() {
        // A new formatter on each call keeps SimpleDateFormat, which holds mutable state, out of
        // any shared field. Locale.US keeps digits ASCII, and Z prints a numeric offset such as
        // "+0000" after the milliseconds.
        SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        return timeFormatter.format(new Date());
    }

    /**
     * Builds a tag of the language plus "-country" when a country is set: en_US gives "en-US" and
     * a language-only "fr" gives "fr".
     */
    @Override
    public String getLocale() {
        final Locale locale = Locale.getDefault();
        if (locale == null) {
            return null;
        }

        final StringBuilder sb = new StringBuilder();
        sb.append(locale.getLanguage());
        final String country = locale.getCountry();
        if (country != null && !country.equals("")) {
            sb.append("-").append(country);
        }

        return sb.toString();
    }

    /**
     * Carries everything needed to serialize one action off the calling thread. Each run puts
     * exactly one measurement: either "logs" with the JSON payload or "serializationFailed".
     */
    private static class ClickstreamLoggingRunnable implements Runnable {

        private final MeasurementManager mMeasurementManager;
        private final Context mContext;
        private final String mVersionString;
        private final ClickstreamAction mAction;
        /**
         * Not final because toJsonString replaces a null mapper with a new one.
         */
        private ObjectMapper mObjectMapper;

        ClickstreamLoggingRunnable(MeasurementManager measurementManager, Context context, String version,
                ClickstreamAction action, ObjectMapper objectMapper) {
            mMeasurementManager = measurementManager;
            mContext = context;
            mVersionString = version;
            mAction = action;
            this.mObjectMapper = objectMapper;
        }

        @Override
        public void run() {
            // null here means serialization failed, as returned by toJsonString.
            final String log = toJsonString(mAction);
            if (log == null) {
                final String message = "Failed to serialize ClickstreamAction";
                MapsLog.warn(TAG, DEBUG, message);

                // The count measurement carries no payload, so the event's content is lost; only
                // the fact of the failure is recorded.
                final Measurement serializationFailed = new Measurement()
                        .setClientId(AVAILABILITY_CLIENT_NAME)
                        .setClientVersion(mVersionString)
                        .setMeasurementName(SERIALIZATION_FAILED)
                        .setMeasurementValueNumber(1);

                mMeasurementManager.putMeasurement(mContext, serializationFailed);
            } else {
                // The full JSON goes to the debug log only when DEBUG is set.
                MapsLog.debug(TAG, DEBUG, log);

                // The JSON string travels as metadata under "payload"; the numeric value 1 lets
                // these measurements be counted.
                final Measurement actualLog = new Measurement()
                        .setClientId(AVAILABILITY_CLIENT_NAME)
                        .setClientVersion(mVersionString)
                        .setMeasurementName(LOGS)
                        .setMeasurementValueNumber(1)
                        .setMetadata(PAYLOAD, log);

                mMeasurementManager.putMeasurement(mContext, actualLog);
            }
        }

        /**
         * Serializes the action's data map from getClickstreamData().getData(), not the action
         * object itself. Every Jackson failure becomes a warning and a null return. In this
         * Jackson version both specific exceptions extend IOException, so their catch blocks must
         * stay ahead of the IOException block.
         */
        private String toJsonString(final ClickstreamAction log) {
            // A newly created mapper is kept in the field, so later runs of this same runnable
            // reuse it.
            if (mObjectMapper == null) {
                final String message = "Object Mapper was not initialized. This should never happen";
                MapsLog.warn(TAG, DEBUG, message);
                mObjectMapper = GlobalJsonFactoryHolderJackson.getInstance().createNewObjectMapper();
            }
            try {
                return mObjectMapper.writeValueAsString(log.getClickstreamData().getData());
            } catch (JsonGenerationException e) {
                final String message = "Failed to create JSON out from the clickstream data given";
                MapsLog.warn(TAG, DEBUG, message);
            } catch (JsonMappingException e) {
                final String message = "JSON Mapping failed. Check what you're putting into ClickstreamAction";
                MapsLog.warn(TAG, DEBUG, message);
            } catch (IOException e) {
                final String message = "Unable to write JSON";
                MapsLog.warn(TAG, DEBUG, message);
            }
            return null;
        }

    }

    /**
     * Records the search-rendered action with no other data.
     */
    @Override
    @ThreadRestricted("UI")
    public void logRenderEndTime() {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.SEARCH_RENDERED));
        log(clickstreamAction);
    }

    /**
     * Logs the cancellation after undoing the last resetQid. The event carries no ids, so the undo
     * only affects later getQid, getSearchTaskId and getRequestId calls.
     */
    @Override
    @ThreadRestricted("UI")
    public void logSearchCancelled() {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        restorePreviousState();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.SEARCH_CANCELLED));
        log(clickstreamAction);
    }

    /**
     * Undoes the last resetQid, then picks the action from the exception type; the first match
     * wins. A null or unlisted exception gives SEARCH_UNKNOWN_ERROR.
     */
    @Override
    public void logSearchFailed(Exception e) {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        restorePreviousState();
        if (e instanceof SearchNoResultsException) {
            clickstreamAction.addData("action",
                    mClickstreamTransformer.convert(A9Actions.SEARCH_NO_RESULTS));
        }
        else if (e instanceof NoConnectivityException) {
            clickstreamAction.addData("action",
                    mClickstreamTransformer.convert(A9Actions.SEARCH_NO_CONNECTION));
        }
        else if (e instanceof SearchIOException) {
            clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.SEARCH_IO_ERROR));
        }
        else {
            clickstreamAction.addData("action",
                    mClickstreamTransformer.convert(A9Actions.SEARCH_UNKNOWN_ERROR));
        }
        log(clickstreamAction);
    }

    /**
     * Fills only fields that are still unset (null ids, zero time), so ids already created by this
     * instance take precedence over saved ones. Missing keys read as 0 or null and are ignored.
     */
    @Override
    public void restoreIds(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final long searchTaskIdRefreshTime = savedInstanceState.getLong(ID_STATE_SEARCH_TASK_ID_REFRESH_TIME);
            // Each field is restored on its own, so the time can be restored while the id is kept,
            // or the other way round.
            if (mSearchTaskIdRefreshTime == 0 && searchTaskIdRefreshTime != 0) {
                mSearchTaskIdRefreshTime = searchTaskIdRefreshTime;
            }

            final String searchTaskId = savedInstanceState.getString(ID_STATE_SEARCH_TASK_ID);
            if (mSearchTaskId == null && searchTaskId != null) {
                // UUID.fromString throws IllegalArgumentException on a malformed string; values
                // written by saveIds are valid UUID strings.
                mSearchTaskId = UUID.fromString(searchTaskId);
            }

            final String queryId = savedInstanceState.getString(ID_STATE_QUERY_ID);
            if (mQueryId == null && queryId != null) {
                mQueryId = UUID.fromString(queryId);
            }

            final String routeId = savedInstanceState.getString(ID_STATE_ROUTE_ID);
            if (mRouteId == null && routeId != null) {
                mRouteId = UUID.fromString(routeId);
            }
        }
    }

    /**
     * Writes only the fields that are set, so restoreIds finds no key for an unset field. The
     * previous-id fields are not saved.
     */
    @Override
    public void saveIds(Bundle outState) {
        if (mSearchTaskIdRefreshTime != 0) {
            outState.putLong(ID_STATE_SEARCH_TASK_ID_REFRESH_TIME, mSearchTaskIdRefreshTime);
        }

        if (mSearchTaskId != null) {
            outState.putString(ID_STATE_SEARCH_TASK_ID, mSearchTaskId.toString());
        }

        if (mQueryId != null) {
            outState.putString(ID_STATE_QUERY_ID, mQueryId.toString());
        }

        if (mRouteId != null) {
            outState.putString(ID_STATE_ROUTE_ID, mRouteId.toString());
        }
    }

    /**
     * Stores the A9Actions value under "action" as passed, not through the transformer, plus the
     * full request id. When the id contains "rid", the text from the first "rid" to the end also
     * goes under "externalRequestId".
     */
    @Override
    public void logRid(A9Actions type, String rid) {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", type);
        clickstreamAction.addData("requestId", rid);
        if (rid != null) {
            final int externalRIDindex = rid.indexOf(RID_PREFIX);
            // Example: for "P_T_ridQ_1000" from getRequestId, externalRequestId is "ridQ_1000".
            // Hyphenated UUID parts contain only hex digits and hyphens, so they cannot contain
            // "rid".
            if (externalRIDindex != -1) {
                final String externalRID = rid.substring(externalRIDindex);
                clickstreamAction.addData("externalRequestId", externalRID);
            }
        }
        log(clickstreamAction);
    }

    /**
     * Builds "pid_searchTaskId_rid" + qid + "_" + currentMillis. pid is a new random UUID on each
     * call, so two calls still differ when the ids and the millisecond are the same.
     */
    @Override
    public String getRequestId() {
        final StringBuilder sb = new StringBuilder();
        // getQid runs first, so a missing query id is created through resetQid, which also creates
        // a missing search task id.
        final String qid = getQid();
        final String searchTaskId = getSearchTaskId();
        final String pid = UUID.randomUUID().toString();
        final long timestamp = System.currentTimeMillis();
        sb.append(pid).append("_").append(searchTaskId).append("_").append(RID_PREFIX)
                .append(qid).append("_").append(timestamp);
        return sb.toString();
    }

    /**
     * Records the start of navigation with the route's step count under "navNumSteps".
     */
    @Override
    public void logNavigationStart(final int routeSteps) {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.NAVIGATION_START));
        clickstreamAction.addData("navNumSteps", routeSteps);
        log(clickstreamAction);
    }

    /**
     * Same keys as logNavigationStart, tagged as a new route during navigation, such as after a
     * reroute.
     */
    @Override
    public void logNavigationNewRoute(final int routeSteps) {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.NAVIGATION_NEW_ROUTE));
        clickstreamAction.addData("navNumSteps", routeSteps);
        log(clickstreamAction);
    }

    /**
     * Records a completed navigation step under "navRouteStep", a different key from the
     * "routeStep" used by logRouteStepChange.
     */
    @Override
    public void logNavigationRouteStepComplete(int stepNumber) {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.NAVIGATION_STEP_COMPLETE));
        clickstreamAction.addData("navRouteStep", stepNumber);
        log(clickstreamAction);
    }

    /**
     * Records the id of the tapped POI under "tappedPoiId"; no location or account fields are
     * added.
     */
    @Override
    public void logTappablePoiTapped(final String tappablePoiId) {
        final SearchClickstreamAction clickstreamAction = mActionFactory.instance();
        clickstreamAction.addData("action", mClickstreamTransformer.convert(A9Actions.TAPPABLE_POI_TAPPED));
        clickstreamAction.addData("tappedPoiId", tappablePoiId);
        log(clickstreamAction);
    }

}
