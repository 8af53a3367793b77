package com.amazon.geo.client.maps.uri;

import android.location.Address;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.geo.client.maps.InvalidIntentUriException;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.RouteRequestParams;
import com.amazon.geo.client.maps.routing.RouteRequestParamsBuilder;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.TextUtils;
import com.amazon.geo.client.maps.util.UriUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for Google Maps specific URI formats
 *
 */
public class GoogleMapsUriParser implements DirectionsUriParser
{
    /**
     * Only these two schemes, compared case-sensitively, together with the exact host below
     * identify the Google Maps web format.
     */
    private static final Set<String> SCHEMES = new HashSet<String>(Arrays.asList("http", "https"));
    private static final String NAVIGATION_SCHEME = "google.navigation";
    private static final String HOST = "maps.google.com";
    private static final String QUERY_PARAM_NAME = "q";
    private static final String TAG = MapsLog.getTag(GoogleMapsUriParser.class);

    private final MapsResources mResources;

    /**
     * Constructs a new instance of this class.
     * 
     * @param res
     *            is used to fill in the source field in the event of an Google Maps shorthand URI with no
     *            origin specified.
     */
    public GoogleMapsUriParser(MapsResources res)
    {
        mResources = res;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws InvalidIntentUriException
     */
    @Override
    public void parseDirectionsUri(RouteRequestParamsBuilder requestBuilder, Uri src, Bundle extras)
            throws InvalidIntentUriException
    {
        // Null arguments throw IllegalArgumentException rather than InvalidIntentUriException.
        if (requestBuilder == null)
        {
            throw new IllegalArgumentException("Required requestBuilder argument was null");
        }
        if (src == null)
        {
            throw new IllegalArgumentException("Required src argument was null");
        }

        // Handle turn by turn format
        if (isNavigationUri(src))
        {
            // The navigation format is read from the raw scheme-specific part, so it gets no
            // plus-to-space handling.
            parseTBTQuery(requestBuilder, src);
        }
        // Handle Maps format
        else
        {
            // Applied only to the web format, before any query parameter is read.
            src = UriUtils.encodePlusAsSpace(src);

            parseSBSQuery(requestBuilder, src);
        }
    }

    /**
     * Fills start, end and mode from the "saddr", "daddr" and "dirflg" parameters. A missing or
     * empty "saddr" becomes the localized current-location string. A missing or empty "daddr"
     * leaves the end unset. Control characters in both addresses become spaces.
     */
    private void parseSBSQuery(RouteRequestParamsBuilder requestBuilder, Uri src)
    {
        String symbol = TextUtils.replaceControlChars(src.getQueryParameter("saddr"), ' ');

        Address addr = null;

        if ((symbol == null) || symbol.isEmpty())
        {
            symbol = mResources.getString(R.string.current_location);
        }
        else
        {
            addr = parseAddrParam(symbol);
        }

        // addr stays null when "saddr" was empty or has no parsable "@lat,lng" suffix. In that
        // case the plain text is used as the start.
        if (addr == null)
        {
            requestBuilder.setStart(symbol);
        }
        else
        {
            requestBuilder.setStart(Place.createReverseGeoCodePlace(addr, null));
        }

        symbol = TextUtils.replaceControlChars(src.getQueryParameter("daddr"), ' ');

        if ((symbol != null) && !symbol.isEmpty())
        {
            // addr is reassigned here, so a coordinate parsed from "saddr" never leaks into the
            // end.
            addr = parseAddrParam(symbol);

            if (addr == null)
            {
                requestBuilder.setEnd(symbol);
            }
            else
            {
                requestBuilder.setEnd(Place.createReverseGeoCodePlace(addr, null));
            }
        }

        // Any "dirflg" other than "w" or "r", including none, means driving.
        TransportationMode mode = TransportationMode.DRIVE;
        symbol = src.getQueryParameter("dirflg");

        if ("w".equals(symbol))
        {
            mode = TransportationMode.WALK;
        }
        else if ("r".equals(symbol))
        {
            mode = TransportationMode.TRANSIT;
        }

        requestBuilder.setTransportMode(mode);
    }

    /**
     * Expects "google.navigation:q=Destination". The key "q" matches case-insensitively. Splitting
     * on "=" cuts the value at a second "=": "q=a=b" yields "a". Start, mode and view are always
     * forced, whatever the URI holds.
     */
    private void parseTBTQuery(RouteRequestParamsBuilder requestBuilder, Uri src)
    {
        // Split between parameter key and parameter value string
        String[] keyValSplit = src.getSchemeSpecificPart().split("=");

        // Stays null when there is no "=" or the key is not "q", and then the end is left unset.
        String paramValue = null;
        if ((keyValSplit != null) && (keyValSplit.length > 1))
        {
            if (QUERY_PARAM_NAME.equalsIgnoreCase(keyValSplit[0].trim()))
            {
                paramValue = keyValSplit[1];
                // Drop any parameter that follows the destination, such as "&mode=w". Only a
                // further "=" marks one, so a decoded "&" in the destination itself stays.
                int ampIndex = paramValue.lastIndexOf('&');
                if ((keyValSplit.length > 2) && (ampIndex >= 0))
                {
                    paramValue = paramValue.substring(0, ampIndex);
                }
                paramValue = paramValue.trim();
            }
        }

        if ((paramValue != null) && !paramValue.isEmpty())
        {
            requestBuilder.setEnd(paramValue);
        }

        // Set current location as origin
        requestBuilder.setStart(mResources.getString(R.string.current_location));

        // Force drive mode - this is a turn-by-turn navigation problem
        // Set route view to nav - this is a turn-by-turn navigation problem
        requestBuilder.setTransportMode(TransportationMode.DRIVE);
        requestBuilder.setView(RouteRequestParams.RouteView.NAV);

    }

    /**
     * Parses a Google Maps search URI into geo intent parameters.
     * 
     * @throws GeoUriParsingException
     */
    public GeoIntentParams parseSearchUri(Uri geoUri) throws GeoUriParsingException
    {
        GeoIntentParams.GeoIntentParamsBuilder builder = new GeoIntentParams.GeoIntentParamsBuilder();
        boolean isMomentaryLocation = false;

        // default is to use the current device's location if not set in the uri
        builder.setUseCurrentLocation(true);
        
        geoUri = UriUtils.encodePlusAsSpace(geoUri);

        // access the camera or marker location if present, and don't show query string dialog
        String query = TextUtils.replaceControlChars(geoUri.getQueryParameter("q"), ' ');
        // Same shape as in parseAddrParam: an optional label, "@", then signed decimal latitude
        // and longitude with no spaces.
        Pattern queryPattern = Pattern.compile("(.*)@(-?\\d+\\.?\\d*),(-?\\d+\\.?\\d*)");

        Matcher matcher = queryPattern.matcher(query);
        if (matcher.matches())
        {
            isMomentaryLocation = true;
        }

        // Populate the GeoIntentParams based on array of known parameters
        GeoUriParser.parseUriParams(builder, geoUri);

        // set showQuery based on whether there is a momentary location in the uri or not
        builder.setShowQuery(!isMomentaryLocation);

        return builder.build();
    }

    /**
     * Determine if the uri specifies a search
     * 
     * @param uri
     * @return True if it appears to be a search Google Maps URI, false is not
     */
    public static boolean isSearchUri(Uri uri)
    {
        if (uri != null)
        {
            // Directions are checked first, so a URI carrying both "q" and "daddr" is never a
            // search. A search also needs a non-empty "q".
            if (!isDirectionsUri(uri) && SCHEMES.contains(uri.getScheme()) && HOST.equals(uri.getHost()))
            {
                String q = uri.getQueryParameter(QUERY_PARAM_NAME);

                if (!android.text.TextUtils.isEmpty(q))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determine if the uri specifies directions
     * 
     * @param uri
     * @return True if it appears to specify Google Maps directions, false if not
     */
    public static boolean isDirectionsUri(Uri uri)
    {
        // Handle maps.google.com/maps?f=d&daddr=... format
        // OR
        // Handle turn by turn format
        return ((SCHEMES.contains(uri.getScheme()) && HOST.equals(uri.getHost())) && (("d".equals(uri
                .getQueryParameter("f"))) || (uri.getQueryParameterNames().contains("daddr")))) || isNavigationUri(uri);
    }

    /**
     * Case-sensitive scheme match.
     */
    private static boolean isNavigationUri(Uri uri)
    {
        // Only a case-sensitive match of the turn-by-turn (TBT) scheme is treated as a navigation request
        return "google.navigation".equals(uri.getScheme());
    }

    private static Address parseAddrParam(String s)
    {
        Address addr = null;

        Pattern coordPattern = Pattern.compile("(.*)@(-?\\d+\\.?\\d*),(-?\\d+\\.?\\d*)");
        Matcher coordMatcher = coordPattern.matcher(s);

        if (coordMatcher.matches())
        {
            String address = coordMatcher.group(1);
            double latitude;

            try
            {
                // A failure returns null, so the caller falls back to the raw text.
                latitude = Double.parseDouble(coordMatcher.group(2));
            }
            catch (NumberFormatException e)
            {
                MapsLog.debug(TAG, "Failed to parse latitude: " + coordMatcher.group(2));
                return null;
            }

            double longitude;

            try
            {
                longitude = Double.parseDouble(coordMatcher.group(3));
            }
            catch (NumberFormatException e)
            {
                MapsLog.debug(TAG, "Failed to parse longitude: " + coordMatcher.group(3));
                return null;
            }

            // The Address carries the device default locale.
            addr = new Address(Locale.getDefault());
            addr.setLatitude(latitude);
            addr.setLongitude(longitude);
            addr.setAddressLine(0, address.trim());
        }

        return addr;
    }
}
