/*
 * Builds one clickstream event as a map from the string keys declared here to values. The
 * constructor seeds queryId, searchTaskId, routeId and eventTime from whatever log Clickstream
 * holds at that moment. Callers then add fields with addData and pass the action to
 * Clickstream.log, whose log reads the map through getClickstreamData.
 */
package com.amazon.geo.client.maps.util.clickstream;

import java.util.HashMap;
import java.util.Map;

public class SearchClickstreamAction implements ClickstreamAction {

    // Metadata
    public static final String EVENT_TIME = "eventTime";
    public static final String QUERY_ID = "queryId";
    public static final String SEARCH_TASK_ID = "searchTaskId";
    public static final String ROUTE_ID = "routeId";
    public static final String USER_LOCALE = "userLocale";
    public static final String COUNTRY_OF_RESIDENCE = "countryOfResidence";
    public static final String PREFERRED_MARKETPLACE = "preferredMarketplace";
    public static final String USER_AGENT = "userAgent";

    // clicks
    public static final String ACTION = "action";
    public static final String KEYWORDS = "keywords";
    public static final String GEOLOCATION = "geolocation";
    public static final String MAP_VIEWPORT = "mapViewport";
    public static final String COVERAGE = "coverage";
    public static final String IS_GEOCODED = "isGeocoded";
    public static final String REQUEST_ID = "requestId";
    public static final String EXTERNAL_REQUEST_ID = "externalRequestId";
    public static final String ORIGIN_KEYWORDS = "originKeywords";
    public static final String DESTINATION_KEYWORDS = "destinationKeywords";
    public static final String SEARCH_RESULT = "searchResult";
    public static final String SEARCH_RESULTS = "searchResults";
    public static final String NAV_ROUTE_STEP = "navRouteStep";
    /**
     * Step-count fields use different keys for navigation and routing: "navNumSteps" here and
     * "numSteps" in ROUTE_STEP_COUNT.
     */
    public static final String NAV_STEP_COUNT = "navNumSteps";
    public static final String FROM_HISTORY = "fromHistory";
    public static final String REDIRECT_URL = "redirectUrl";
    public static final String WEBLABS = "weblabs";
    public final static String OPAQUE_LOG = "opaqueLog";
    public final static String TAPPED_POI_ID = "tappedPoiId";

    // Inline Search Related Data
    public static final String INLINE_SEARCH_SUGGESTION_NUMBER_SHOWN = "numSuggestions";
    public static final String INLINE_SEARCH_SUGGESTION_HINT = "hint";
    public static final String INLINE_SEARCH_SUGGESTION_SELECTED_POSITION = "selectedPosition";

    // Routing related data
    public static final String ROUTE_STEP = "routeStep";
    public static final String ROUTE_STEP_COUNT = "numSteps";

    // FEEDBACK RELATED DATA
    public static final String FEEDBACK_TYPE = "feedbackType";
    public static final String FEEDBACK_SUB_TYPE = "feedbackSubType";
    public static final String FEEDBACK_POSITIVE = "feedbackPositive";

    /**
     * HashMap gives the keys no defined order, and putting a key again replaces its earlier value.
     */
    private final Map<String, Object> mClickstreamData = new HashMap<String, Object>();

    /**
     * Uses put directly rather than addData, so null values from the log are stored. With
     * DummyClickstreamLog all four keys are present, each mapped to null.
     */
    public SearchClickstreamAction() {
        // Fill in the initial data that is in each of the clickstream events
        mClickstreamData.put(QUERY_ID, Clickstream.getQid());
        mClickstreamData.put(SEARCH_TASK_ID, Clickstream.getSearchTaskId());
        mClickstreamData.put(ROUTE_ID, Clickstream.getRouteId());
        mClickstreamData.put(EVENT_TIME, Clickstream.getCurrentFormattedTime());
    }

    /**
     * Skips the call when the key or value is null, so addData(KEYWORDS, null) leaves the map
     * unchanged. A non-null value overwrites an existing entry, including the four seeded ones;
     * addData(EVENT_TIME, t) replaces the constructor's time with t.
     */
    public void addData(final String key, final Object data) {
        if ((key != null) && (data != null)) {
            mClickstreamData.put(key, data);
        }
    }

    @Override
    public ClickstreamData getClickstreamData() {
        // Passes this action's own map rather than a copy, so addData calls made after this still
        // show up in a ClickstreamData returned earlier.
        return new ClickstreamData(mClickstreamData);
    }

}
