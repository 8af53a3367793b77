/*
 * Parses geo: URIs into GeoIntentParams. parseUri first reads the required coordinate pair before
 * '?' through AmazonUriParser.parseGeoPoint, then the z, q and amzn_showPin query values, then
 * calls build(). The order matters: a q value holding coordinates and a label overwrites the
 * coordinates and precision taken from the path. The raw query is split and decoded here, treating
 * '+' as a space.
 */
package com.amazon.geo.client.maps.uri;

import android.net.Uri;
import android.text.TextUtils;

import com.amazon.geo.client.maps.util.MapsLog;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoUriParser {

  private static final boolean DEBUG = true;
  private static final String TAG = MapsLog.getTag(GeoUriParser.class);

  private static final String ZOOM_LEVEL = "z";
  private static final String QUERY = "q";
  private static final String SHOW_PIN = "amzn_showPin";

  /**
   * Optional leading non-space text, a coordinate pair, at most one whitespace, then a
   * parenthesised label; e.g. "47.61,-122.3(Cafe)" gives "47.61", "-122.3" and "Cafe". Without
   * parentheses there is no match.
   */
  private static final Pattern LATLON_LABEL_PATTERN = Pattern
      .compile("\\S*?([-+]?\\d+\\.?\\d*),\\s*([-+]?\\d+\\.?\\d*)\\s?\\((.*)\\)");

  public GeoIntentParams parseUri(Uri uri) throws GeoUriParsingException {
    if (uri == null) {
      MapsLog.error(TAG, "Uri passed was null");
      throw new GeoUriParsingException("Uri passed was null");
    }

    MapsLog.debug(TAG, DEBUG, "Start parsing geo uri: " + uri.toString());

    GeoIntentParams.GeoIntentParamsBuilder geoIntentParamsBuilder = GeoIntentParams.builder();
    // The coordinate pair is required, so a URI with nothing valid before '?' fails before any
    // query value is read.
    parseLatLon(geoIntentParamsBuilder, uri);
    parseUriParams(geoIntentParamsBuilder, uri);

    GeoIntentParams parsedUri = geoIntentParamsBuilder.build();

    MapsLog.debug(TAG, "Lat lon parsed: " + parsedUri.toString());

    return parsedUri;
  }

  public static boolean isGeoUri(Uri uri) {
    if (uri == null) {
      return false;
    }
    final String scheme = uri.getScheme();
    return GeoIntentParams.SCHEME.equals(scheme);
  }

  private static void parseLatLon(GeoIntentParams.GeoIntentParamsBuilder builder, Uri uri)
      throws GeoUriParsingException {
    String coord = uri.getSchemeSpecificPart();
    int qmIndex = coord.indexOf('?');
    // If a '?' is found then everything before it is the lat/lon pair
    if (qmIndex >= 0) {
      coord = coord.substring(0, qmIndex);
    }
    AmazonUriParser.parseGeoPoint(coord, builder);
  }

  // raw query string for a search of "my cafe"
  // "my cafe" becomes "my+cafe" in the raw query
  // some clients will handle encoding/decoding differently, need to be prepared to handle
  // all of these cases.
  // %20 %2B q=my%20cafe
  // + %2B q=my%2Bcafe
  // %2B %252B q=my%252Bcafe
  // %20 unspecified (don't encode) q=my%20cafe
  // + unspecified q=my+cafe
  // unspecified unspecified q=my+cafe
  public static void parseUriParams(GeoIntentParams.GeoIntentParamsBuilder builder, Uri uri)
      throws GeoUriParsingException {
    // More than one '?' in the URI is rejected, e.g. "geo:1,2?q=a?b" splits into three parts.
    String[] parts = uri.toString().split("\\?");
    if (parts.length > 2) {
      throw new GeoUriParsingException("Invalid geo Uri: " + uri);
    }

    String queryString = uri.getEncodedQuery();
    if (queryString == null) {
      return;
    }
    Map<String, String> query = getQueryStringParameters(queryString);
    // Nothing to read from the query.
    if (query.isEmpty()) {
      return;
    }

    String zoomLevel = query.get(ZOOM_LEVEL);
    String placeName = query.get(QUERY);
    String showPin = query.get(SHOW_PIN);

    // Boolean.parseBoolean accepts "true" in any case; any other non-empty value turns reverse
    // geocoding off.
    if (!TextUtils.isEmpty(showPin)) {
      builder.setUseReverseGeocode(Boolean.parseBoolean(showPin));
    }

    if (!TextUtils.isEmpty(zoomLevel)) {
      try {
        int internalZoomLevel = Integer.parseInt(zoomLevel);
        builder.setZoom(internalZoomLevel);
      } catch (NumberFormatException e) {
        throw new GeoUriParsingException("Invalid geo uri, unable to parse zoom level: " + uri);
      }
    }
    // A q of the form "lat,lon(label)" moves the point and sets its label, e.g.
    // "geo:0,0?q=47.61,-122.3(Cafe)" ends at 47.61 with precision 2 and -122.3 with precision 1;
    // any other q becomes a text query.
    if (!TextUtils.isEmpty(placeName)) {
      Matcher matcher = LATLON_LABEL_PATTERN.matcher(placeName);
      if (matcher.matches()) {
        try {
          BigDecimal lat = new BigDecimal(matcher.group(1));
          builder.setLat(lat.doubleValue());
          builder.setLatitudePrecision(lat.scale());
        } catch (NumberFormatException e) {
          throw new GeoUriParsingException("Unable to parse latitude precision: " + matcher.group(1));
        }

        try {
          BigDecimal lon = new BigDecimal(matcher.group(2));
          builder.setLon(lon.doubleValue());
          builder.setLongitudePrecision(lon.scale());
        } catch (NumberFormatException e) {
          throw new GeoUriParsingException("Unable to parse longitude precision: "
              + matcher.group(2));
        }
        if (matcher.group(3) != null) {
          String labelName = matcher.group(3);
        }
        builder.setLabel(matcher.group(3));
      } else {
        builder.setQuery(placeName);
      }
    }
  }

  /**
   * Each '&'-separated part is split at its first '='; a part with no '=' makes substring throw,
   * which turns into a GeoUriParsingException for the whole query. With duplicate keys the later
   * value wins.
   */
  private static Map<String, String> getQueryStringParameters(String queryString)
      throws GeoUriParsingException {
    if (queryString == null) {
      return Collections.emptyMap();
    }
    final Map<String, String> params;
    try {
      params = new LinkedHashMap<String, String>();
      String[] queries = queryString.split("&");

      for (String query : queries) {
        int equalsSignIndex = query.indexOf("=");
        params.put(decodeUriQuery(query.substring(0, equalsSignIndex)),
            decodeUriQuery(query.substring(equalsSignIndex + 1)));
      }
    } catch (Exception e) {
      throw new GeoUriParsingException("Unable to parse query string");
    }
    return params;
  }

  /**
   * Decodes a uri query, also removes invisible control characters.
   *
   * @param queryStr the raw(not decoded) query string
   */
  private static String decodeUriQuery(String queryStr) {
    // '+' becomes a space before percent-decoding, so "my+cafe" yields "my cafe" while "my%2Bcafe"
    // yields "my+cafe".
    return com.amazon.geo.client.maps.util.TextUtils.replaceControlChars(Uri.decode(queryStr.replace(
        '+', ' ')), ' ');
  }
}
