/*
 * Names every user or system action that can be logged as a clickstream event, grouped by the
 * screen or flow it comes from. Clickstream.logAction, logActionWithUrl and logRid take one of
 * these constants, and ClickstreamTransformer.convert turns a constant into its name() string.
 * That string is the value written to the log, so renaming a constant changes the emitted value
 * while moving it within the list does not. A null constant converts to null.
 */
package com.amazon.geo.client.maps.util.clickstream;

/**
 * The verbs of our clickstream.
 */
public enum A9Actions {
    /**
     * The ISS_OFFERED group separates an offer from its explicit, implicit and ambiguous implicit
     * acceptance, so each outcome is logged as its own name rather than as one event with a flag.
     */
    ISS_OFFERED,
    ISS_OFFERED_AND_ACCEPTED,
    ISS_OFFERED_AND_ACCEPTED_IMPLICITLY,
    ISS_OFFERED_AND_AMBIGUOUSLY_ACCEPTED_IMPLICITLY,

    // search|show|route result actions
    SEARCH,
    SR_WEBSITE,
    SR_CALL,
    SR_EMAIL,
    SR_SHARE,
    SR_YELP_REVIEW,
    SR_YELP_ALL_REVIEWS,
    SR_YELP_PHOTO,
    SR_YELP_ALL_PHOTOS,
    SR_ROUTE,
    SR_REPORT_A_PROBLEM,

    // Routing Actions
    ROUTE,

    // GeoIntent events
    GEOINTENT,
    DROPPED_PIN,
    GEOINTENT_DROPPED_PIN,

    // Property Sheet actions (for both tablet and phone)
    PROPERTY_SHEET_OPENED_PARTIAL,
    PROPERTY_SHEET_OPENED_FULL,
    PROPERTY_SHEET_CLOSED,
    PROPERTY_SHEET_ITEM_SELECTION_CHANGED,

    DESELECT,
    MAP_CLEARED,

    CHANGE_TO_LIST_VIEW,

    CHANGE_TO_MAP_VIEW,

    SEARCH_RENDERED,

    SEARCH_RESPONSE_RECEIVED,

    /**
     * Report failure scenarios
     */
    SEARCH_CANCELLED,
    /**
     * Each failure cause has its own constant, so a failed search is logged under exactly one of
     * these names.
     */
    SEARCH_NO_RESULTS,
    SEARCH_NO_CONNECTION,
    SEARCH_IO_ERROR,
    SEARCH_UNKNOWN_ERROR,

    SEARCH_LIST_VIEW_REPORT_POSITIVE_FEEDBACK,
    SEARCH_LIST_VIEW_REPORT_A_PROBLEM,
    ROUTE_LIST_VIEW_REPORT_POSITIVE_FEEDBACK,
    ROUTE_LIST_VIEW_REPORT_A_PROBLEM,

    /*************************
     * ROUTE RELATED EVENTS
     *************************/
    OVERVIEW_PRESSED,

    STEPS_PRESSED,

    CHANGE_TO_ROUTE_INPUT,

    CHANGE_TO_ROUTE_LIST_VIEW,

    STEP_SELECTION_CHANGED,
    CHANGE_TO_ROUTE_SETUP_VIEW,

    ROUTE_REQUEST_CHANGE_MODE,
    ROUTE_REQUEST_INITIAL,
    ROUTE_RESPONSE_RECEIVED,
    ROUTE_CLEARED,

    // Some error cases in getting the route response back.
    ROUTE_CANCELLED,
    ROUTE_NO_CONNECTION_ERROR,
    ROUTE_ENDPOINTS_NOT_FOUND_ERROR,
    ROUTE_UNKNOWN_ERROR,
    ROUTE_NOT_FOUND_ERROR,

    // Routing
    ROUTE_RENDERED,
    DRIVE_ROUTE,
    TRANSIT_ROUTE,
    WALK_ROUTE,

    // Navigation
    NAVIGATION_START,
    NAVIGATION_FINISH,
    NAVIGATION_CANCEL,
    NAVIGATION_REPORT_A_PROBLEM,
    NAVIGATION_OFF_ROUTE,
    NAVIGATION_NEW_ROUTE,
    NAVIGATION_STEP_COMPLETE,

    /*******************************
     * Side Panel
     ******************************/
    LEFT_PANEL_OPENED,
    LEFT_PANEL_CLOSED,
    LEFT_PANEL_ABOUT,
    LEFT_PANEL_REPORT_A_PROBLEM,
    LEFT_PANEL_RATE_YOUR_EXPERIENCE,
    LEFT_PANEL_SATELLITE,
    LEFT_PANEL_TRAFFIC,
    RIGHT_PANEL_OPENED,
    RIGHT_PANEL_CLOSED,

    // Feedback Panel
    FEEDBACK_MENU_SEARCH,
    FEEDBACK_MENU_ROUTING,
    FEEDBACK_MENU_ABOUT,
    FEEDBACK_SUBMIT,
    GENERAL_FEEDBACK,
    MAP_FEEDBACK,
    SEARCH_FEEDBACK,
    ROUTE_FEEDBACK,
    POI_FEEDBACK,
    RATE_YOUR_EXPERIENCE_FEEDBACK,

    // Request IDs
    SEARCH_REQUEST_ID,
    /**
     * These constants label which request an id belongs to when passed as the first argument of
     * Clickstream.logRid.
     */
    LOOKUP_REQUEST_ID,
    LOOKUP_BY_ID_REQUEST_ID,

    /*******************************
     * Tapped POI
     ******************************/
    TAPPABLE_POI_TAPPED,
    NON_TAPPABLE_POI_TAPPED,

    /***************************
     * Application life-cycle
     ***************************/
    APP_OPEN,
    /**
     * The trailing comma after the last constant is legal Java, so a constant can be appended
     * below it without editing this line.
     */
    APP_CLOSE,
}
