package com.amazon.geo.client.maps.log;

/**
 * Provides an enum-like way to access sets of timer values key constants.
 * <p>
 * This allows code that records timer information in metric events to elimate hard-coded key values,
 * while also providing a means for the code to access the recoded timer value using standard POJO
 * accessors.
 * <p>
 * The purpose of this class is specifically to have distinct sets of timer keys for different KPI
 * scenarios (Search, Place Details, Reverse Geocode, etc.), as well as to associate a full set of
 * timer keys with an instance of this class.
 */
public class SearchKpiTimers {

    /**
     * Each set passes seven keys in constructor order: start, connect, connected, parsed,
     * transformed, requestComplete, displayed. Swapping two arguments would record timings under
     * the wrong key without any error.
     */
    private static final SearchKpiTimers SEARCH_TIMERS = new SearchKpiTimers("SEARCH_START",
            "SEARCH_CONNECT", "SEARCH_CONNECTED", "SEARCH_PARSED", "SEARCH_TRANSFORMED",
            "SEARCH_REQUEST_COMPLETE", "SEARCH_DISPLAYED");

    private static final SearchKpiTimers PLACE_DETAILS_TIMERS = new SearchKpiTimers(
            "PLACE_DETAILS_START", "PLACE_DETAILS_CONNECT", "PLACE_DETAILS_CONNECTED",
            "PLACE_DETAILS_PARSED", "PLACE_DETAILS_TRANSFORMED", "PLACE_DETAILS_REQUEST_COMPLETE",
            "PLACE_DETAILS_DISPLAYED");

    private static final SearchKpiTimers REV_GEOCODE_TIMERS = new SearchKpiTimers(
            "REVERSE_GEOCODE_START", "REVERSE_GEOCODE_CONNECT",
            "REVERSE_GEOCODE_CONNECTED", "REVERSE_GEOCODE_PARSED",
            "REVERSE_GEOCODE_TRANSFORMED", "REVERSE_GEOCODE_REQUEST_COMPLETE",
            "REVERSE_GEOCODE_DISPLAYED");

    /**
     * Contains the key for the time spent in the code path before the initial connect.
     */
    public final String start;
    
    /**
     * Contains the key for the time spent that measures how long the host takes to connect.
     */
    public final String connect;

    /**
     * Contains the key for the time spent measures how long the underlying http request takes to
     * respond (may include buffering).
     */
    public final String connected;

    /**
     * Contains the key for the time spent measures how long the code take to parse the response
     * into an object model.
     */
    public final String parsed;

    /**
     * Contains the key for the time spent that measures how long post-parsing transforms take.
     */
    public final String transformed;

    /**
     * Contains the key for the time spent that measures how long a full trip to the host takes,
     * including all request preparation related function calls and post processing.
     */
    public final String requestComplete;

    /**
     * Contains the key for the time spent that measures how long it takes for the UI to be updated
     * once data is returned.
     */
    public final String displayed;

    /**
     * Sets final values for all of the instance fields of the timers.
     */
    private SearchKpiTimers(final String start, final String connect, final String connected, final String parsed,
            final String transformed, final String requestComplete, final String displayed) {
        // All fields are public final Strings, so instances are immutable and the three shared
        // sets can be handed out without copying.
        this.start = start;
        this.connect = connect;
        this.connected = connected;
        this.parsed = parsed;
        this.transformed = transformed;
        this.requestComplete = requestComplete;
        this.displayed = displayed;
    }

    /**
     * The same instance is returned on every call, so callers may compare sets by reference.
     */
    public static SearchKpiTimers getSearchRequestTimers() {
        return SEARCH_TIMERS;
    }

    public static SearchKpiTimers getPlaceDetailsRequestTimers() {
        return PLACE_DETAILS_TIMERS;
    }

    public static SearchKpiTimers getReverseGeocodeRequestTimers() {
        return REV_GEOCODE_TIMERS;
    }
}
