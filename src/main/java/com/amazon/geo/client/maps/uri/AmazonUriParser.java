/*
 * Turns amazon-maps URIs plus optional intent extras into route requests and search parameters,
 * and applies map display toggles. For directions, parseDirectionsUri reads start, end, mode and
 * view from the query, with start_id and end_id taken from extras before the URI, and fills a
 * RouteRequestParamsBuilder. For search, parseSearchUri builds a GeoIntentParams in which a query
 * id wins over query text, and the search area comes from a viewport, then a loc point, then the
 * current position. Both parseGeoPoint overloads share one coordinate pattern, and GeoUriParser
 * also calls the builder overload. handleCommonStateParameters looks up MapControl and
 * TrafficService from the context to apply the satellite and traffic values.
 */
package com.amazon.geo.client.maps.uri;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.InvalidIntentUriException;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.realtime.TrafficService;
import com.amazon.geo.client.maps.routing.RouteRequestParams;
import com.amazon.geo.client.maps.routing.RouteRequestParamsBuilder;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.util.EnumSerializer;
import com.amazon.geo.client.maps.util.UriUtils;
import com.amazon.geo.client.maps.util.Viewport;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.location.GeoPoint;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for amazon-maps uris.
 */
public class AmazonUriParser implements DirectionsUriParser {
  public static final String SCHEME = "amazon-maps";
  /** Hosts used within the scheme */
  public static final String DIRECTION_HOST = "directions";
  public static final String LOCATION_HOST = "location";
  public static final String SEARCH_HOST = "search";

  // Location Parameters
  public static final String SATELLITE_PARAM = "satellite";
  public static final String TRAFFIC_PARAM = "traffic";
  public static final String VIEW_PARAM = "view";
  public static final String VIEWPORT_NW_PARAM = "view_nw";
  public static final String VIEWPORT_SE_PARAM = "view_se";
  public static final String ZOOM_PARAM = "zoom";

  // Direction Parameters
  // see below for START_ID_PARAM and END_ID_PARAM
  public static final String START_PARAM = "start";
  public static final String END_PARAM = "end";
  public static final String MODE_PARAM = "mode";

  // Reverse Geocode
  public static final String CONTEXT_PARAM = "loc";

  // Search Parameters
  public static final String QUERY_PARAM = "query";
  public static final String HINT_PARAM = "hint";

  // Search and Direction Parameters
  public static final String START_ID_PARAM = "start_id";
  public static final String END_ID_PARAM = "end_id";
  public static final String QUERY_ID_PARAM = "query_id";

  /**
   * Two signed decimal numbers separated by a comma and optional whitespace; callers use
   * matches(), so the whole string must fit, e.g. "47.6, -122.3" gives groups "47.6" and "-122.3",
   * while ".5,1" fails because a digit must come before any dot.
   */
  private static final Pattern GEO_POINT_PATTERN = Pattern
      .compile("([-+]?\\d+\\.?\\d*),\\s*([-+]?\\d+\\.?\\d*)");

  /**
   * Read only to fetch the localized current-location label used as the default route start.
   */
  private final MapsResources mResources;

  public AmazonUriParser(MapsResources res) {
    mResources = res;
  }

  /** Holds values representing a change of some state. */
  public enum StateChange {
    NONE(),
    ENABLE(),
    DISABLE();

    /**
     * The parse helpers treat a null result from deserialize as an invalid value and throw.
     */
    public static final EnumSerializer<StateChange> SERIALIZER = EnumSerializer.of(StateChange.class);
  }

  @Override
  public void parseDirectionsUri(RouteRequestParamsBuilder requestBuilder, Uri uri, Bundle extras)
      throws InvalidIntentUriException {

    // Missing builder or uri is a programming error, hence IllegalArgumentException rather than
    // InvalidIntentUriException; a null extras becomes Bundle.EMPTY so the getString lookups below
    // fall back to the URI values.
    if (requestBuilder == null) {
      throw new IllegalArgumentException("Required requestBuilder argument was null");
    }
    if (uri == null) {
      throw new IllegalArgumentException("Required uri argument was null");
    }
    if (extras == null) {
      extras = Bundle.EMPTY;
    }

    // We want to treat '+' in the query portion of the uri as spaces.
    uri = UriUtils.encodePlusAsSpace(uri);

    // Figure out our start and end points. If start is empty or doesn't exist we assume the user
    // wants to start at their current location.
    LookupHandle startId = LookupHandle.of(extras.getString(START_ID_PARAM,
        UriUtils.getQueryParameter(uri, START_ID_PARAM)));
    // getString(key, default) returns the extra when the key is present and the URI value
    // otherwise, so an id in extras overrides one in the URI; the code treats a null handle as no
    // id.
    LookupHandle endId = LookupHandle.of(extras.getString(END_ID_PARAM,
        UriUtils.getQueryParameter(uri, END_ID_PARAM)));
    String start = UriUtils.getQueryParameter(uri, START_PARAM);
    String end = UriUtils.getQueryParameter(uri, END_PARAM);
    String mode = UriUtils.getQueryParameter(uri, MODE_PARAM);
    String view = UriUtils.getQueryParameter(uri, VIEW_PARAM);

    boolean useCurrentLocation = (start == null || start.isEmpty()) && startId == null;

    if (useCurrentLocation) {
      start = mResources.getString(R.string.current_location);
    }

    // A destination is required as either end text or end_id; an empty end string counts as
    // missing.
    if ((end == null || end.isEmpty()) && endId == null) {
      throw new InvalidIntentUriException("The directions URI must contain a destination parameter");
    }

    // An id takes precedence over text: if both start and start_id are given, only the POI id
    // reaches the builder and the start text is dropped.
    if (startId == null) {
      requestBuilder.setStart(start);
    } else {
      requestBuilder.setStartPoiId(startId);
    }

    if (endId == null) {
      requestBuilder.setEnd(end);
    } else {
      requestBuilder.setEndPoiId(endId);
    }

    // Without a mode the route is DRIVE; a given mode is upper-cased with Locale.US, so "drive"
    // becomes "DRIVE" regardless of device locale, and an unknown name throws instead of falling
    // back.
    TransportationMode transportationMode = TransportationMode.DRIVE;
    if (mode != null) {
      transportationMode = TransportationMode.SERIALIZER.deserialize(mode.toUpperCase(Locale.US));
      if (transportationMode == null) {
        throw new InvalidIntentUriException(mode + " is not a vaild TransportationMode.");
      }
    }
    requestBuilder.setTransportMode(transportationMode);

    // Same rule as mode: no view means DEFAULT, and an unrecognised value is an error.
    RouteRequestParams.RouteView viewParam = RouteRequestParams.RouteView.DEFAULT;
    if (view != null) {
      viewParam = RouteRequestParams.RouteView.SERIALIZER.deserialize(view.toUpperCase(Locale.US));
      if (viewParam == null) {
        throw new InvalidIntentUriException(view + " is not a vaild route view.");
      }
    }
    requestBuilder.setView(viewParam);
  }

  /**
   * Builds search parameters from query, query_id, hint, view_nw, view_se, loc and zoom; query_id
   * may also come from extras, which win over the URI.
   */
  public GeoIntentParams parseSearchUri(Uri uri, Bundle extras) throws GeoUriParsingException {
    if (uri == null) {
      throw new IllegalArgumentException("Required uri argument was null");
    }
    if (extras == null) {
      extras = Bundle.EMPTY;
    }

    // We want to treat '+' in the query portion of the uri as spaces.
    uri = UriUtils.encodePlusAsSpace(uri);

    String query = UriUtils.getQueryParameter(uri, QUERY_PARAM);
    LookupHandle queryId = LookupHandle.of(extras.getString(QUERY_ID_PARAM,
        UriUtils.getQueryParameter(uri, QUERY_ID_PARAM)));
    Hint hint = Hint.of(UriUtils.getQueryParameter(uri, HINT_PARAM));
    String viewPortNW = UriUtils.getQueryParameter(uri, VIEWPORT_NW_PARAM);
    String viewPortSE = UriUtils.getQueryParameter(uri, VIEWPORT_SE_PARAM);
    String latlon = UriUtils.getQueryParameter(uri, CONTEXT_PARAM);
    String zoomLevel = UriUtils.getQueryParameter(uri, ZOOM_PARAM);

    GeoIntentParams.GeoIntentParamsBuilder builder = new GeoIntentParams.GeoIntentParamsBuilder();

    // An empty query string counts as missing, so at least one of non-empty query text or query_id
    // must be present.
    if (TextUtils.isEmpty(query) && queryId == null) {
      throw new GeoUriParsingException("Query or Query must be set");
    }

    // When a query id is used, hint, viewport, loc and zoom are all ignored and current-location
    // use stays false.
    if (queryId != null) {
      builder.setQueryId(queryId);
    } else {
      builder.setQuery(query);

      if (!Hint.isEmpty(hint)) {
        builder.setHint(hint);
      }
      // Both corners are needed; with only one, control falls to the loc branch. E.g.
      // view_nw=48,-123 and view_se=47,-122 give north 48, west -123, south 47, east -122; a
      // corner that fails the pattern throws.
      if (!TextUtils.isEmpty(viewPortNW) && !TextUtils.isEmpty(viewPortSE)) {
        GeoPoint northwest = parseGeoPoint(viewPortNW);
        GeoPoint southeast = parseGeoPoint(viewPortSE);
        Viewport viewPort = new Viewport();
        viewPort.setNorth(northwest.getLatitude());
        viewPort.setWest(northwest.getLongitude());
        viewPort.setSouth(southeast.getLatitude());
        viewPort.setEast(southeast.getLongitude());
        builder.setViewport(viewPort);
      } else if (!TextUtils.isEmpty(latlon)) {
        // if uri param 'loc' is available, set as lat/lon for a default search
        parseGeoPoint(latlon, builder);
      } else {
        // otherwise, uses the current GPS position
        builder.setUseCurrentLocation(true);
      }
      // Zoom must be a whole number, so "12.5" throws; setting it also stops build() from deriving
      // the scale from coordinate precision.
      if (!TextUtils.isEmpty(zoomLevel)) {
        try {
          builder.setZoom(Integer.parseInt(zoomLevel));
        } catch (NumberFormatException e) {
          throw new GeoUriParsingException("Unable to parse zoom level: " + zoomLevel);
        }
      }
    }

    return builder.build();
  }

  /**
   * Returns a plain point without precision; the pattern check throws GeoUriParsingException on
   * any string that is not exactly a coordinate pair.
   */
  public static GeoPoint parseGeoPoint(String latlon) throws GeoUriParsingException {
    Matcher matcher = GEO_POINT_PATTERN.matcher(latlon);
    if (!matcher.matches()) {
      throw new GeoUriParsingException("No latlong found: " + latlon);
    }
    double lat;
    try {
      lat = Double.parseDouble(matcher.group(1));
    } catch (NumberFormatException e) {
      throw new GeoUriParsingException("Unable to parse latitude: " + matcher.group(1));
    }

    double lon;
    try {
      lon = Double.parseDouble(matcher.group(2));
    } catch (NumberFormatException e) {
      throw new GeoUriParsingException("Unable to parse longitude: " + matcher.group(2));
    }

    return new GeoPoint(lat, lon);
  }

  /**
   * Uses BigDecimal so the number of decimals typed is kept as precision, e.g. "47.61,-122.3"
   * stores latitude precision 2 and longitude precision 1, which build() turns into a default map
   * scale.
   */
  public static void parseGeoPoint(String latlon, GeoIntentParams.GeoIntentParamsBuilder builder)
      throws GeoUriParsingException {
    Matcher matcher = GEO_POINT_PATTERN.matcher(latlon);
    if (!matcher.matches()) {
      throw new GeoUriParsingException("No latlong found: " + latlon);
    }

    try {
      BigDecimal lat = new BigDecimal(matcher.group(1));
      builder.setLat(lat.doubleValue());
      builder.setLatitudePrecision(lat.scale());
    } catch (NumberFormatException e) {
      throw new GeoUriParsingException("Unable to parse latitude perecision: " + matcher.group(1));
    }

    try {
      BigDecimal lon = new BigDecimal(matcher.group(2));
      builder.setLon(lon.doubleValue());
      builder.setLongitudePrecision(lon.scale());
    } catch (NumberFormatException e) {
      throw new GeoUriParsingException("Unable to parse longitude perecision: " + matcher.group(2));
    }
  }

  /**
   * Searches the uri for satellite and traffic parameters, and changes the state of the map.
   * <p>
   * Assumes that the map has already been loaded.
   */
  public static void handleCommonStateParameters(Context context, Uri uri)
      throws InvalidIntentUriException {
    // Satellite mode is set directly; MapControl comes from Required and traffic from Optional,
    // and each is null-checked before use.
    StateChange satellite = parseSatelliteParameter(uri);
    if (satellite != StateChange.NONE) {
      MapControl mapControl = Required.from(context, MapControl.class);
      if (mapControl != null) {
        mapControl.setSatelliteHybridEnabled(satellite == StateChange.ENABLE);
      }
    }

    StateChange traffic = parseTrafficParameter(uri);
    if (traffic != StateChange.NONE) {
      TrafficService trafficService = Optional.from(context, TrafficService.class);
      if (trafficService != null) {
        // The traffic service only offers a toggle, so it is called only when the current state
        // differs from the requested one; toggling unconditionally would invert an already correct
        // state.
        boolean currentlyEnabled = trafficService.isUserRequestingTrafficDisplayed();
        boolean enableTraffic = traffic == StateChange.ENABLE;
        if (currentlyEnabled != enableTraffic) {
          trafficService.toggleUserRequestsTrafficDisplayed();
        }
      }
    }
  }

  /**
   * Absent parameter gives NONE; a present value must name a StateChange, case-insensitively, or
   * the URI is rejected.
   */
  private static StateChange parseSatelliteParameter(Uri uri) throws InvalidIntentUriException {
    String satellite = UriUtils.getQueryParameter(uri, SATELLITE_PARAM);
    StateChange satelliteParam = StateChange.NONE;
    if (satellite != null) {
      satelliteParam = StateChange.SERIALIZER.deserialize(satellite.toUpperCase(Locale.US));
      if (satelliteParam == null) {
        throw new InvalidIntentUriException(satellite + " is not a vaild satellite parameter.");
      }
    }
    return satelliteParam;
  }

  private static StateChange parseTrafficParameter(Uri uri) throws InvalidIntentUriException {
    String traffic = UriUtils.getQueryParameter(uri, TRAFFIC_PARAM);
    StateChange trafficParam = StateChange.NONE;
    if (traffic != null) {
      trafficParam = StateChange.SERIALIZER.deserialize(traffic.toUpperCase(Locale.US));
      if (trafficParam == null) {
        throw new InvalidIntentUriException(traffic + " is not a vaild traffic parameter.");
      }
    }
    return trafficParam;
  }

  /**
   * Calls getScheme directly, so uri must not be null here.
   */
  public static boolean isAmazonMapsUri(Uri uri) {
    return SCHEME.equals(uri.getScheme());
  }

  public static boolean isDirectionsUri(Uri uri) {
    return SCHEME.equals(uri.getScheme()) && DIRECTION_HOST.equals(uri.getHost());
  }

  public static boolean isSearchUri(Uri uri) {
    return uri != null && SCHEME.equals(uri.getScheme()) && SEARCH_HOST.equals(uri.getHost());
  }

  public static boolean isLocationUri(Uri uri) {
    return uri != null && SCHEME.equals(uri.getScheme()) && LOCATION_HOST.equals(uri.getHost());
  }
}
