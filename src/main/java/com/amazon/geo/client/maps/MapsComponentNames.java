package com.amazon.geo.client.maps;

/**
 * Keys for the maps components. Shared, app-wide keys start with PREFIX_APP, and per-activity keys
 * start with PREFIX. Derived keys are joined with no separator. For example,
 * APPCOMPONENT_LOCATION_REPORTING is "comp.app.geo.locationreporting" and
 * APPCOMPONENT_SEARCH_SERVICE is "comp.app.geo.searchservice". APPCOMPONENT_MAPSERVICE and
 * APPCOMPONENT_MAPS_RESOURCES are spelled out in full. They match PREFIX_APP today, but changing
 * PREFIX_APP would not move them.
 */
public final class MapsComponentNames {

    /** Prefix for activity components. */
    public static final String PREFIX = "comp.activity.geo.";

    /** Prefix for application components. These are for components shared across activities (eg, location) */
    public static final String PREFIX_APP = "comp.app.geo.";

    /** Location component */
    public static final String APPCOMPONENT_LOCATION = PREFIX_APP + "location";

    /** The persistent feedback data source */
    public static final String APPCOMPONENT_DATASOURCE_FEEDBACK = PREFIX_APP + "persistentfeedback";

    /** The feedback web service object  */
    public static final String APPCOMPONENT_FEEDBACK_SERVICE = PREFIX_APP + "feedbackservice";

    /** Location reporting.  */
    public static final String APPCOMPONENT_LOCATION_REPORTING = MapsComponentNames.APPCOMPONENT_LOCATION + "reporting";

    /** The current country location data source */
    public static final String APPCOMPONENT_COUNTRY_LOCATION = PREFIX_APP + "countrylocation";

    /** The locale override helper */
    public static final String APPCOMPONENT_LOCALE_OVERRIDE = PREFIX_APP + "localeoverride";

    /** Orientation configuration */
    public static final String APPCOMPONENT_ORIENTATION_CONFIGURATION = PREFIX_APP + "orientationconfiguration";

    /** The map service object */
    public static final String APPCOMPONENT_MAPSERVICE = "comp.app.geo.mapservice";

    /** The directional and other static image resources.*/
    public static final String APPCOMPONENT_MAPS_RESOURCES = "comp.app.geo.mapsresources";

    /** Metrics factory */
    public static final String APPCOMPONENT_METRICS_FACTORY = PREFIX_APP + "metricsFactory";

    /** Metrics session manager */
    public static final String APPCOMPONENT_SESSION_METRICS_MANAGER = PREFIX_APP + "sessionManager";

    /** Background executor */
    public static final String APPCOMPONENT_EXECUTOR_BACKGROUND   = PREFIX_APP + "backgroundexecutor";

    /** Shared message formatter */
    public static final String APPCOMPONENT_MESSAGE_FORMATTER = PREFIX_APP + "messageformatter";

    /** Search component */
    public static final String APPCOMPONENT_SEARCH = PREFIX_APP + "search";

    /** Auto-complete suggestion service. */
    public static final String APPCOMPONENT_MLS_SUGGESTION_SERVICE = PREFIX_APP + "mlssuggestionservice";

    /** Search history wrapper  */
    public static final String APPCOMPONENT_DATASOURCE_SEARCH_HISTORY = PREFIX_APP + "searchhistory";

    /** Search service */
    public static final String APPCOMPONENT_SEARCH_SERVICE = APPCOMPONENT_SEARCH + "service";

    /** Maps account information manager. */
    public static final String APPCOMPONENT_ACCOUNT_INFO_MANAGER = PREFIX_APP + "accountinfomanager";

    /** Traffic live request service. */
    public static final String APPCOMPONENT_TRAFFIC_SERVICE = PREFIX_APP + "trafficservice";

    /** Persistent notification manager. */
    public static final String APPCOMPONENT_PERSISTENT_NOTIFICATION_MANAGER = PREFIX_APP + "persistentnotificationmanager";

    /** Theme override helper */
    public static final String APPCOMPONENT_THEME_HELPER = PREFIX_APP + "themeoverrridehelper";

    /**  Key manager. */
    public static final String APPCOMPONENT_KEY_MANAGER = PREFIX_APP + "keyManager";

    /** Routing controller. */
    public static final String APPCOMPONENT_CONTROLLER_ROUTING = PREFIX_APP + "routing";

    /** Shared bookmark list (across all maps activities) */
    public static final String APPCOMPONENT_BOOKMARKS_CONTROLLER = PREFIX_APP + "bookmarkscontroller";

    /** Shared Hero widget controller */
    public static final String APPCOMPONENT_HERO_CONTROLLER = PREFIX_APP + "herowidgetcontroller";

    /** Demo manager. */
    public static final String APPCOMPONENT_DEMO_MANAGER = PREFIX_APP + "demomanager";

    /**
     * Same scheme as the documented keys: these resolve to "comp.app.geo.whispersync" and
     * "comp.app.geo.cartouploadservice".
     */
    public static final String APPCOMPONENT_WHISPERSYNC = PREFIX_APP + "whispersync";
    public static final String APPCOMPONENT_CARTO_UPLOAD_SERVICE = PREFIX_APP + "cartouploadservice";

    /** Hero image cache */
    public static final String APPCOMPONENT_CACHE_HEROIMAGE   = PREFIX_APP + "heroimagecache";

    /** Routing command factory */
    public static final String APPCOMPONENT_ROUTING_COMMAND_FACTORY = PREFIX_APP + "routingcommandfactory";

    /**
     * Constant holder only, so it is never instantiated.
     */
    private MapsComponentNames() {}
}
