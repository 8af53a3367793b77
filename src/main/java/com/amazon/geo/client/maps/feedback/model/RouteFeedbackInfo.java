/*
 * Captures one route calculation for feedback: the candidate routes, which one is selected, the
 * start and end places, the end point, the transport mode, the typed queries and any error. The
 * private four-argument constructor does all the gathering. The selected route supplies places,
 * end point and mode, and the request params then replace the mode and fill in any place still
 * missing. The Parcel and JSON writers emit fields in one fixed order, and the matching
 * constructors read them back in that same order, so each writer and its reader must change
 * together. Equality and hashing cover the end point, end place, mode, routes and both queries,
 * but not the start place, selected index or error fields.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.routing.Route;
import com.amazon.geo.client.maps.routing.RouteRequestParams;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;
import com.amazon.geo.client.renderer.location.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Wrapper class holding information about a route for feedback.
 */
@JsonSerialize
public class RouteFeedbackInfo implements Parcelable, Jsonable {

    public static final int VERSION = 2;

    /**
     * Creates instances of this class from a Parcel.
     */
    public static final Parcelable.Creator<RouteFeedbackInfo> CREATOR = new Parcelable.Creator<RouteFeedbackInfo>() {
        @Override
        public RouteFeedbackInfo createFromParcel(final Parcel source) {
            return new RouteFeedbackInfo(source);
        }

        @Override
        public RouteFeedbackInfo[] newArray(final int size) {
            return new RouteFeedbackInfo[size];
        }
    };

    /**
     * Creates instances of this class from Json.
     */
    public static final Jsonable.Creator<RouteFeedbackInfo> JSON_CREATOR = new Jsonable.Creator<RouteFeedbackInfo>() {
        @Override
        public RouteFeedbackInfo createFromJson(final MapsJsonParser parser) throws JsonParseException, IOException {
            return new RouteFeedbackInfo(parser);
        }
    };

    private final PlaceFeedbackInfo mStartPlaceInfo;
    private final PlaceFeedbackInfo mEndPlaceInfo;
    private final GeoPoint mEndGeo;

    private final TransportationMode mMode;

    private final List<RouteCalculationInfo> mRoutes;
    private int mSelectedIndex;

    private final String mStartQuery;
    private final String mEndQuery;

    private final String mErrorType;
    private final String mErrorMessage;

    /**
     * Constructor for successful results.
     * @param routes Routes
     * @param selectedIndex Selected index
     * @param params Route request params
     */
    public RouteFeedbackInfo(final Route[] routes, final int selectedIndex, final RouteRequestParams params) {
        // Passes a null error, so the error type and message fields end up null for a successful
        // result.
        this(routes, selectedIndex, params, null);
    }

    /**
     * Constructor for error results.
     * @param params Route request params
     * @param error Error
     */
    public RouteFeedbackInfo(final RouteRequestParams params, final MapsException error) {
        // With null routes and index -1, the range check in the private constructor fails. No
        // place, end point or mode is taken from a route, so only the params can supply them.
        this(null, -1, params, error);
    }

    private RouteFeedbackInfo(final Route[] routes, final int selectedIndex, final RouteRequestParams params, final MapsException error) {
        // A null routes array gives an empty list rather than a null one. This matters because
        // equals calls mRoutes.equals without a null check.
        int numRoutes = 0;
        if (routes != null) {
            numRoutes = routes.length;
        }
        this.mRoutes = new ArrayList<RouteCalculationInfo>(numRoutes);

        if (routes != null) {
            for (final Route route : routes) {
                // Routes are wrapped in array order, so the selected index still points at the
                // matching RouteCalculationInfo.
                mRoutes.add(new RouteCalculationInfo(route));
            }
        }

        this.mSelectedIndex = selectedIndex;

        GeoPoint geoPoint = null;

        PlaceFeedbackInfo startPlace = null;
        PlaceFeedbackInfo endPlace = null;

        TransportationMode mode = null;

        // This guards both a bad index and a null array, because numRoutes stays 0 when routes is
        // null. For example, with 3 routes only indexes 0, 1 and 2 pass; -1 or 3 skip this block
        // entirely.
        if ((selectedIndex >= 0) && (selectedIndex < numRoutes)) {
            final Route toUse = routes[selectedIndex];

            if (toUse.getStartPlace() != null) {
                startPlace = new PlaceFeedbackInfo(toUse.getStartPlace());
            }

            if (toUse.getEndPlace() != null) {
                endPlace = new PlaceFeedbackInfo(toUse.getEndPlace());
            }

            final GeoPoint point = toUse.getEndPoint();
            if (point != null) {
                // Builds a new GeoPoint from the latitude and longitude instead of keeping the
                // route's own point object.
                geoPoint = new GeoPoint(point.getLatitude(), point.getLongitude());
            }

            // This mode is only kept when params is null; otherwise the params mode replaces it
            // below.
            mode = toUse.getTransportationMode();
        }

        this.mEndGeo = geoPoint;

        if (params != null) {
            // The params mode always wins here, even when it is null and the selected route had a
            // mode.
            this.mMode = params.getTransportMode();

            this.mStartQuery = params.getStartQuery();
            this.mEndQuery = params.getEndQuery();

            // Start place precedence is the selected route's start place, then the params place,
            // then the params suggestion. For example, with no valid selection and only a start
            // suggestion in params, the suggestion is used.
            if (startPlace == null) {
                if (params.getStartPlace() != null) {
                    startPlace = new PlaceFeedbackInfo(params.getStartPlace());
                }
                else if (params.getStartSuggestion() != null) {
                    startPlace = new PlaceFeedbackInfo(params.getStartSuggestion());
                }
            }

            // The end place follows the same precedence as the start: route, then params place,
            // then params suggestion.
            if (endPlace == null) {
                if (params.getEndPlace() != null) {
                    endPlace = new PlaceFeedbackInfo(params.getEndPlace());
                }
                else if (params.getEndSuggestion() != null) {
                    endPlace = new PlaceFeedbackInfo(params.getEndSuggestion());
                }
            }
        } else {
            // Without params, the mode comes from the selected route and is null if no route was
            // selected. Both queries are left null.
            this.mMode = mode;

            this.mStartQuery = null;
            this.mEndQuery = null;
        }

        this.mStartPlaceInfo = startPlace;
        this.mEndPlaceInfo = endPlace;

        if (error != null) {
            // Only the exception's simple class name and message are kept, as two strings that can
            // be written to a Parcel or JSON.
            this.mErrorType = error.getClass().getSimpleName();
            this.mErrorMessage = error.getMessage();
        } else {
            this.mErrorType = null;
            this.mErrorMessage = null;
        }
    }

    /**
     * Get the routes.
     * @return The Routes
     */
    public List<RouteCalculationInfo> getRoutes() {
        return mRoutes;
    }

    /**
     * Get the selected route index.
     * @return The selected route index
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Get the start place.
     * @return Start place.
     */
    public PlaceFeedbackInfo getStart() {
        return mStartPlaceInfo;
    }

    /**
     * Get the end place.
     * @return End place.
     */
    public PlaceFeedbackInfo getEnd() {
        return mEndPlaceInfo;
    }

    /**
     * Get the end point.
     * @return End point.
     */
    public GeoPoint getEndPoint() {
        return mEndGeo;
    }

    /**
     * Get the transportation mode.
     * @return The transportation mode
     */
    public TransportationMode getMode() {
        return mMode;
    }

    /**
     * Get the start query.
     * @return Start query
     */
    public String getStartQuery() {
        return mStartQuery;
    }

    /**
     * Get the end query.
     * @return End query
     */
    public String getEndQuery() {
        return mEndQuery;
    }

    /**
     * Get error type
     * @return Error type
     */
    public String getErrorType() {
        return mErrorType;
    }

    /**
     * Get the error message.
     * @return Error message
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Set the selected index.
     * @param selectedIndex The new selected index
     */
    public void setSelectedIndex(final int selectedIndex) {
        // Changing the index after construction does not affect equals or hashCode. It also does
        // not refresh the places, end point or mode taken from the route selected at construction.
        this.mSelectedIndex = selectedIndex;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the same six fields that equals compares, with null counted as 0, so equal
        // objects give equal hashes.
        result = prime * result + ((mEndGeo == null) ? 0 : mEndGeo.hashCode());
        result = prime * result + ((mEndPlaceInfo == null) ? 0 : mEndPlaceInfo.hashCode());
        result = prime * result + ((mMode == null) ? 0 : mMode.hashCode());
        result = prime * result + ((mRoutes == null) ? 0 : mRoutes.hashCode());
        result = prime * result + ((mStartQuery == null) ? 0 : mStartQuery.hashCode());
        result = prime * result + ((mEndQuery == null) ? 0 : mEndQuery.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof RouteFeedbackInfo) {
            final RouteFeedbackInfo other = (RouteFeedbackInfo) obj;

            if (mEndGeo == null) {
                if (other.mEndGeo != null) {
                    return false;
                }
            } else if (!mEndGeo.equals(other.mEndGeo)) {
                return false;
            }

            if (mEndPlaceInfo == null) {
                if (other.mEndPlaceInfo != null) {
                    return false;
                }
            } else if (!mEndPlaceInfo.equals(other.mEndPlaceInfo)) {
                return false;
            }

            // Modes are compared with !=, so they count as equal only when both are the same
            // instance or both are null.
            if (this.mMode != other.mMode) {
                return false;
            }

            // List equality compares the route entries element by element and in order. The same
            // routes in a different order are therefore unequal.
            if (!mRoutes.equals(other.mRoutes)) {
                return false;
            }

            if (mStartQuery == null) {
                if (other.mStartQuery != null) {
                    return false;
                }
            } else if (!mStartQuery.equals(other.mStartQuery)) {
                return false;
            }

            if (mEndQuery == null) {
                if (other.mEndQuery != null) {
                    return false;
                }
            } else if (!mEndQuery.equals(other.mEndQuery)) {
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(this.mStartPlaceInfo, flags);
        dest.writeParcelable(this.mEndPlaceInfo, flags);
        dest.writeParcelable(this.mEndGeo, flags);

        // The mode is written as its string form, or as a null string when there is no mode. The
        // Parcel constructor turns it back with TransportationMode.valueOf.
        dest.writeString((this.mMode == null) ? null : this.mMode.toString());
        // The routes count and selected index follow the mode; the reader must consume them in
        // exactly this position.
        dest.writeList(this.mRoutes);
        dest.writeInt(this.mSelectedIndex);

        dest.writeString(this.mStartQuery);
        dest.writeString(this.mEndQuery);

        dest.writeString(this.mErrorType);
        dest.writeString(this.mErrorMessage);
    }

    private RouteFeedbackInfo(final Parcel in) {
        // Reads fields in the exact order writeToParcel wrote them. Reordering either side would
        // misassign every later field.
        this.mStartPlaceInfo = in.readParcelable(PlaceFeedbackInfo.class.getClassLoader());
        this.mEndPlaceInfo = in.readParcelable(PlaceFeedbackInfo.class.getClassLoader());
        this.mEndGeo = in.readParcelable(GeoPoint.class.getClassLoader());

        final String modeName = in.readString();
        // A null name read back from the Parcel gives a null mode, mirroring how writeToParcel
        // wrote a null mode.
        this.mMode = (modeName == null) ? null : TransportationMode.valueOf(modeName);

        // Starts from a fresh empty list because readList adds the parcelled items into the list
        // it is given.
        this.mRoutes = new ArrayList<RouteCalculationInfo>();
        in.readList(this.mRoutes, RouteCalculationInfo.class.getClassLoader());
        this.mSelectedIndex = in.readInt();

        this.mStartQuery = in.readString();
        this.mEndQuery = in.readString();

        this.mErrorType = in.readString();
        this.mErrorMessage = in.readString();
    }

    @Override
    public void toJson(final MapsJsonGenerator generator) throws JsonGenerationException, IOException {
        // Field names are written, but the parser constructor reads the values back by position.
        // The order here must therefore match that constructor.
        generator.writeObjectField("startPlace", mStartPlaceInfo);
        generator.writeObjectField("endPlace", mEndPlaceInfo);
        generator.writeObjectField("endGeo", mEndGeo);

        generator.writeStringField("mode", (mMode == null) ? null : mMode.toString());

        generator.writeArrayField("routes", mRoutes);
        generator.writeNumberField("selectedIndex", mSelectedIndex);

        generator.writeStringField("startQuery", mStartQuery);
        generator.writeStringField("endQuery", mEndQuery);

        generator.writeStringField("errorType", mErrorType);
        generator.writeStringField("errorMessage", mErrorMessage);
    }

    /**
     * Constructs a RouteFeedbackInfo object from a MapsJsonParser object.
     * @param parser The MapsJsonParser object.
     * @throws JsonParseException If a problem occurs while parsing.
     * @throws IOException If a problem occurs while decoding.
     */
    public RouteFeedbackInfo(final MapsJsonParser parser) throws JsonParseException, IOException {
        // Reads values in the same sequence toJson writes them: places, end point, mode, routes,
        // index, queries, then error fields.
        this.mStartPlaceInfo = (PlaceFeedbackInfo) parser.readJsonable(PlaceFeedbackInfo.class, true);
        this.mEndPlaceInfo = (PlaceFeedbackInfo) parser.readJsonable(PlaceFeedbackInfo.class, true);
        this.mEndGeo = (GeoPoint) parser.readJsonable(GeoPoint.class, true);

        final String modeName = parser.getText(true);
        this.mMode = (modeName == null) ? null : TransportationMode.valueOf(modeName);

        this.mRoutes = parser.readJsonableArray(RouteCalculationInfo.JSON_CREATOR, true);
        this.mSelectedIndex = parser.getIntValue(true);

        this.mStartQuery = parser.getText(true);
        this.mEndQuery = parser.getText(true);

        this.mErrorType = parser.getText(true);
        this.mErrorMessage = parser.getText(true);
    }
}
