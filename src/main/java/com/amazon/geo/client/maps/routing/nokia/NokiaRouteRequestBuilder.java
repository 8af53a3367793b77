package com.amazon.geo.client.maps.routing.nokia;

import android.net.Uri;
import android.net.Uri.Builder;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.routing.PublicTransitTime;
import com.amazon.geo.client.maps.routing.PublicTransitTime.Constraint;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.routing.UnsupportedTransportationModeException;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.location.GeoPoint;

import java.util.Locale;

/**
 * Helper class to build a Nokia route request {@link Uri}. Use the various setter methods to init
 * the request Uri. Once all parameters have been configured, call
 * {@link NokiaRouteRequestBuilder#build()} to construct the route request Uri.
 */
public class NokiaRouteRequestBuilder {
    private static final String TAG = MapsLog.getTag(NokiaRouteRequestBuilder.class);

    private static final String MODE_DRIVE = "car";
    private static final String MODE_WALK = "pedestrian";
    private static final String MODE_TRANSIT_TIMETABLE = "publicTransportTimeTable";
    private static final String MODE_TRANSIT_ESTIMATED = "publicTransport";

    private String mEndpoint;
    private GeoPoint mStart;
    private String mStartStreet;
    private GeoPoint mDestination;
    private String mDestinationStreet;
    private TransportationMode mTransportMode;
    private PublicTransitTime mTime;
    /**
     * Used for the language parameter unless setLocale replaces it.
     */
    private Locale mLocale = Locale.US; // default
    private Double mWalkTimeMultiplier;
    private Integer mMinDurationforChange;
    private Integer mMaxNumberOfChanges;
    private Double mWalkSpeed;
    private boolean mTraffic = false;
    /**
     * Zero requests no alternative routes.
     */
    private int mAltRoutes = 0;
    /**
     * Only affects TRANSIT requests. It chooses between the timetable and estimated mode values
     * and decides whether the estimated-only parameters are sent.
     */
    private boolean mEnablePublicTransitTimeTable = true;

    /**
     * Sets the locale.
     *
     * @param locale The name of the locale.
     * @return The request builder instance.
     */
    public NokiaRouteRequestBuilder setLocale(Locale locale) {
        mLocale = locale;
        return this;
    }

    /**
     * Sets the service endpoint.
     *
     * @param endpoint The service endpoint.
     * @return The request builder instance.
     */
    public NokiaRouteRequestBuilder setServiceEndpoint(String endpoint) {
        mEndpoint = endpoint;
        return this;
    }

    /**
     * Sets the start location.
     *
     * @param latitude The latitude of start location.
     * @param longitude The longitude of start location.
     * @param streetInfo The street information of start location.
     * @return The request builder instance.
     */
    public NokiaRouteRequestBuilder setStartLocation(double latitude, double longitude,
            String streetInfo) {
        mStart = new GeoPoint(latitude, longitude);
        mStartStreet = streetInfo;
        return this;
    }

    /**
     * Sets the destination.
     *
     * @param latitude The latitude of destination.
     * @param longitude The longitude of destination.
     * @param streetInfo The street information of destination.
     * @return The request builder instance.
     */
    public NokiaRouteRequestBuilder setDestination(double latitude, double longitude,
            String streetInfo) {
        setDestination(new GeoPoint(latitude, longitude), streetInfo);
        return this;
    }

    /**
     * Sets the destination.
     *
     * @param destination The destination.
     * @param streetInfo The street information of destination.
     * @return The request builder instance.
     */
    public NokiaRouteRequestBuilder setDestination(GeoPoint destination, String streetInfo) {
        mDestination = destination;
        mDestinationStreet = streetInfo;
        return this;
    }

    /**
     * Sets the transportation mode.
     *
     * @param transportMode The transportation mode.
     * @return The request builder instance.
     */
    public NokiaRouteRequestBuilder setTransportMode(TransportationMode transportMode) {
        mTransportMode = transportMode;
        return this;
    }

    /**
     * Sets the time.
     *
     * @param time The Public Transit time.
     * @return The request builder instance.
     *
     */
    public NokiaRouteRequestBuilder setTime(PublicTransitTime time) {
        mTime = time;
        return this;
    }

    /**
     * Sets the walk time multiplier used to calculate Public Transit route time.
     *
     * @param mult The walk time multiplier.
     * @return The request builder instance.
     * @see NokiaRouteRequestBuilder#setWalkSpeed(Double)
     */

    public NokiaRouteRequestBuilder setWalkTimeMultiplier(Double mult) {
        mWalkTimeMultiplier = mult;
        return this;
    }

    /**
     * Sets the walking speed.
     *
     * @param speed The walking speed.
     * @return The request builder instance.
     */
    public NokiaRouteRequestBuilder setWalkSpeed(Double speed) {
        mWalkSpeed = speed;
        return this;
    }

    /**
     * Sets the minimum trip duration allowed for a Bus to Bus change.
     *
     * @param time The minimum trip duration allowed for a Bus to Bus change.
     * @return The request builder instance.
     */
    public NokiaRouteRequestBuilder setMinDurationforChange(Integer time) {
        mMinDurationforChange = time;
        return this;
    }

    /**
     * Sets the maximum number of Bus to Bus changes allowed for a particular route.
     *
     * @param num The maximum number of Bus to Bus changes.
     * @return The request builder instance.
     */
    public NokiaRouteRequestBuilder setMaxNumberOfChanges(Integer num) {
        mMaxNumberOfChanges = num;
        return this;
    }

    /**
     * Controls whether Public Transit routes are calculated against the public transit time table or
     * estimated. Requires additional parameters to be set to be effective.
     * Default is to use time table
     *
     * @param enable If true, calculate against the time table.
     * @return The request builder instance.
     *
     * @see {@link #setMaxNumberOfChanges}
     * @see {@link #setMinDurationforChange}
     * @see {@link #setWalkSpeed}
     * @see {@link #setWalkTimeMultiplier}
     */

    public NokiaRouteRequestBuilder enablePublicTransitTimeTable(boolean enable) {
        mEnablePublicTransitTimeTable = enable;
        return this;
    }

    /**
     * Sets the number of alternative routes to calculate.
     *
     * @param num The number of alternative routes.
     * @return The request builder instance.
     */
    public NokiaRouteRequestBuilder setAlternativeRoutes(int num) {
        mAltRoutes = num;
        return this;
    }

    /**
     * Enables traffic. Traffic is disabled by default.
     * Note: Traffic is only enabled for driving directions.
     *
     * @param enable Whether to enable traffic for the request.
     * @return The request builder instance.
     */

    public NokiaRouteRequestBuilder enableTraffic(boolean enable) {
        mTraffic = enable;
        return this;
    }

    /**
     * Construct the Nokia Route request Uri.
     *
     * @return The request Uri.
     * @throws UnsupportedTransportationModeException If the transportation mode is unspecified or
     *             unrecognized.
     */
    public Uri build() throws UnsupportedTransportationModeException {

        // These checks run before Uri.parse, so a missing endpoint, start, destination or mode
        // fails here. Because of the mode check, the switch in addModeParameters never sees a null
        // mode.
        IllegalConstructionAttemptException.checkNonNullNonEmpty(mEndpoint,
                        "serviceEndpoint", TAG);
        IllegalConstructionAttemptException.checkNonNull(mStart, "startLocation", TAG);
        IllegalConstructionAttemptException.checkNonNull(mDestination, "destination", TAG);
        IllegalConstructionAttemptException.checkNonNull(mTransportMode, "transportMode", TAG);

        // buildUpon keeps any query already in the endpoint. The calls below append in order,
        // which fixes the parameter order in the Uri.
        Builder builder = Uri.parse(mEndpoint).buildUpon();
        addDefaultParameters(builder);
        addWaypointParameters(builder);
        addModeParameters(builder);
        addRouteParameters(builder);
        addLegParameters(builder);
        addManeuverParameters(builder);
        addLineParameters(builder); // only for PT

        return builder.build();
    }

    // add default parameters
    private void addDefaultParameters(Builder builder) {

        // This parameter decides what format of instruction the Nokia service
        // should return in
        builder.appendQueryParameter("instructionformat", "html");

        // Set the language parameter to the correct format
        builder.appendQueryParameter("language", mLocale.toString().replace('_', '-'));

        // Locale.US keeps the digits ASCII regardless of the device locale.
        builder.appendQueryParameter("alternatives", String.format(Locale.US, "%d", mAltRoutes));

        builder.appendQueryParameter("linkattributes", "none");
    }

    // add way point parameters for the origin and destination
    private void addWaypointParameters(Builder builder) {

        builder.appendQueryParameter("waypoint0", formatGeoPoint(mStart, mStartStreet));
        builder.appendQueryParameter("waypoint1", formatGeoPoint(mDestination, mDestinationStreet));
    }

    private String formatGeoPoint(final GeoPoint geo, final String street) {
        // If the street name is not known, use the GEO format otherwise use the street format.
        final String result;
        if(street == null || street.isEmpty()) {
            // Locale.US forces a dot as the decimal separator, and %f prints six decimals. For
            // example, 47.6,-122.3 gives "geo!47.600000,-122.300000".
            result = String.format(Locale.US, "geo!%f,%f", geo.getLatitude(), geo.getLongitude());
        } else {
            // Sanitize the streetname as per the Nokia API mandated rules.
            String sanitizedStreet = street;
            // Backslashes are escaped first so the backslashes added for ';' and '!' are not
            // doubled. For example, "A;B!" becomes "A\;B\!".
            sanitizedStreet = sanitizedStreet.replace("\\", "\\\\"); // backslash
            sanitizedStreet = sanitizedStreet.replace(";", "\\;"); // semi-colon
            sanitizedStreet = sanitizedStreet.replace("!", "\\!"); // exclamation point

            // The street name follows the coordinates after a ';', which is why a raw ';' in the
            // name must be escaped.
            result = String.format(Locale.US, "street!!%f,%f;%s",
                    geo.getLatitude(), geo.getLongitude(), sanitizedStreet);
        }
        return result;
    }

    // leg parameters
    private void addLegParameters(Builder builder) {

        builder.appendQueryParameter("legattributes", "none,mn,sh,ix,bb");
    }

    private void addModeParameters(Builder builder)
            throws UnsupportedTransportationModeException {

        StringBuilder value = new StringBuilder(50);
        value.append("fastest;");
        switch (mTransportMode) {
            case WALK:
                value.append(MODE_WALK);
                break;
            case DRIVE:
                value.append(MODE_DRIVE);
                break;
            case TRANSIT:
                value.append(mEnablePublicTransitTimeTable?MODE_TRANSIT_TIMETABLE:
                    MODE_TRANSIT_ESTIMATED);
                break;
            default:
                throw new UnsupportedTransportationModeException(mTransportMode);
        }

        value.append(";");
        // Traffic is sent as enabled only for DRIVE. WALK and TRANSIT always get traffic:disabled,
        // even after enableTraffic(true).
        if (mTraffic && mTransportMode == TransportationMode.DRIVE) {
            value.append("traffic:enabled");
        } else {
            value.append("traffic:disabled");
        }

        if (mTransportMode == TransportationMode.TRANSIT) {
            value.append(";");
            // The default time is stored in the field, so later builds on this builder reuse that
            // same time instead of taking a new default.
            if (mTime == null) {
                mTime = PublicTransitTime.createDefault();
            }
            String nokiaDateTime = NokiaUtils.getNokiaDateTime(mTime.getTime());
            // Any constraint other than ARRIVE_BY is sent as a departure time.
            String constraint = (mTime.getConstraint() == Constraint.ARRIVE_BY) ? "arrival" :
                    "departure";
            builder.appendQueryParameter(constraint, nokiaDateTime);

            // These tuning values are sent only for estimated transit. With the timetable enabled,
            // they are dropped even when set.
            if (!mEnablePublicTransitTimeTable) {
                if (mWalkTimeMultiplier != null) {
                    // %f prints six decimals, for example 1.5 gives "1.500000".
                    String val = String.format(Locale.US, "%f", mWalkTimeMultiplier);
                    builder.appendQueryParameter("walkTimeMultiplier", val);
                }
                if (mMinDurationforChange != null) {
                    String val = String.format(Locale.US, "%d", mMinDurationforChange);
                    builder.appendQueryParameter("mindurationforchange", val);
                }
                if (mMaxNumberOfChanges != null) {
                    String val = String.format(Locale.US, "%d", mMaxNumberOfChanges);
                    builder.appendQueryParameter("maxnumberofchanges", val);
                }
            }
        }

        // Walk speed is sent for WALK and TRANSIT but never for DRIVE. %.2f rounds to two
        // decimals, for example 1.234 gives "1.23".
        if (mWalkSpeed != null && mTransportMode != TransportationMode.DRIVE) {
            String val = String.format(Locale.US, "%.2f", mWalkSpeed);
            builder.appendQueryParameter("walkSpeed", val);
        }

        // The mode parameter is appended last in this method, after the time and tuning parameters
        // built along the way.
        builder.appendQueryParameter("mode", value.toString());
    }

    // maneuver parameters
    private void addManeuverParameters(Builder builder) {

        String value = "none,ac,ix,le,tt,rn,nr,ru,nu,sp,fe,sa,bb,no";

        // PT maneuver attributes are requested only if transport mode is PT
        if (mTransportMode == TransportationMode.TRANSIT) {
            // TRANSIT requests the same maneuver attributes plus the public transport ones.
            value = "none,ac,ix,le,tt,rn,nr,ru,nu,sp,fe,sa,bb,no,pt,ti,wt,po";
        }
        builder.appendQueryParameter("maneuverattributes", value);
    }

    // line parameters - only PT route request should have this parameter set
    private void addLineParameters(Builder builder) {
        if (mTransportMode == TransportationMode.TRANSIT) {
            String value = "none,ls,st,fg";
            builder.appendQueryParameter("LineAttributes", value);
        }

    }

    // route parameters
    private void addRouteParameters(Builder builder) {

        StringBuilder value = new StringBuilder("none,lg,sm");

        if (mTransportMode == TransportationMode.TRANSIT) {
            // Transit routes also request line and group data, which the route factory passes to
            // the public transport step factory.
            value.append(",li,gr");
        }

        builder.appendQueryParameter("routeattributes", value.toString());
    }

}
