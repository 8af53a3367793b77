package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.util.EnumSerializer;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * Holds the search parameters used to request a route. The start and end points must be specified.
 * They can be given either as a query string that will be resolved to a place by the service, or as
 * a specific place. Note that the places or query strings cannot both be given, nor can both a
 * placeID and a place be given.
 */
@Immutable
public class RouteRequestParams implements Jsonable {

    private static final String START_PARAM = "start";
    private static final String END_PARAM = "end";

    /**
     * Enumeration controlling how the route is displayed within the routing dialog.
     */
    public enum RouteView {
        /**
         * Use the default view.
         */
        DEFAULT,

        /**
         * Use a view that is intended for navigation.
         */
        NAV;

        public static final EnumSerializer<RouteView> SERIALIZER = EnumSerializer
                .of(RouteView.class);
    }

    /**
     * Each endpoint is given exactly one of query, POI id or place. Hints and suggestions are
     * optional extras beside it.
     */
    private final String mStartQuery;
    private final String mEndQuery;
    private final TransportationMode mTransportMode;
    private final Place mStartPlace;
    private final Place mEndPlace;
    private final LookupHandle mStartPoiId;
    private final LookupHandle mEndPoiId;
    private final Hint mStartHint;
    private final Hint mEndHint;
    private final SearchSuggestion mStartSuggestion;
    private final SearchSuggestion mEndSuggestion;
    private final PublicTransitTime mTime;
    private final int mAlternateRouteCount;
    private final RouteView mView;
    private final boolean mSearchAtCurrentLocation;

    /**
     * Constructor for {@code RouteRequestParams}
     *
     * @param startQuery
     *            The text used to search for the start point. Must be non-null if startPoiId or
     *            startPlace are null.
     * @param startPoiId
     *            The ID that uniquely identifies a POI on the start point. Must be non-null if
     *            startQuery or startPlace are not set.
     * @param startPlace
     *            The location for the route start point. Must be non-null if startQuery or
     *            startPlaceId are not set.
     * @param endQuery
     *            The text used to search for the end point. Must be non-null if endPoi or endPlace
     *            are null.
     * @param endPoiId
     *            The ID that uniquely identifies a POI on the end point. Must be non-null if
     *            endQuery or endPlace are not set.
     * @param endPlace
     *            The location for the route end point. Must be non-null if endQuery or endPlaceId
     *            are not set.
     * @param transportMode
     *            The type of transportation that should be used to calculate the route.
     * @param startHint
     *            An optional hint as to where in the map the search for the start point should be
     *            performed
     * @param endHint
     *            An optional hint as to where in the map the search for the end point should be
     *            performed
     * @param startSuggestion
     *            An optional suggestion for the start point.
     * @param endSuggestion
     *            An optional suggestion for the end point.
     * @param time
     *            Optional time for a PT route.
     * @param alternateRouteCount
     *            Number of alternate routes to request
     */
    RouteRequestParams(String startQuery, LookupHandle startPoiId, Place startPlace,
            String endQuery, LookupHandle endPoiId, Place endPlace, TransportationMode transportMode,
            Hint startHint, Hint endHint, SearchSuggestion startSuggestion,
            SearchSuggestion endSuggestion, PublicTransitTime time, Integer alternateRouteCount) {

        // Defaults to the DEFAULT view and searchAtCurrentLocation false.
        this(startQuery, startPoiId, startPlace, endQuery, endPoiId, endPlace, transportMode,
                startHint, endHint, startSuggestion, endSuggestion, time, alternateRouteCount,
                RouteView.DEFAULT, false);

    }

    /**
     * Constructor for {@code RouteRequestParams}
     *
     * @param startQuery
     *            The text used to search for the start point. Must be non-null if startPoiId or
     *            startPlace are null.
     * @param startPoiId
     *            The ID that uniquely identifies a POI on the start point. Must be non-null if
     *            startQuery or startPlace are not set.
     * @param startPlace
     *            The location for the route start point. Must be non-null if startQuery or
     *            startPlaceId are not set.
     * @param endQuery
     *            The text used to search for the end point. Must be non-null if endPoi or endPlace
     *            are null.
     * @param endPoiId
     *            The ID that uniquely identifies a POI on the end point. Must be non-null if
     *            endQuery or endPlace are not set.
     * @param endPlace
     *            The location for the route end point. Must be non-null if endQuery or endPlaceId
     *            are not set.
     * @param transportMode
     *            The type of transportation that should be used to calculate the route.
     * @param startHint
     *            An optional hint as to where in the map the search for the start point should be
     *            performed
     * @param endHint
     *            An optional hint as to where in the map the search for the end point should be
     *            performed
     * @param startSuggestion
     *            An optional suggestion for the start point.
     * @param endSuggestion
     *            An optional suggestion for the end point.
     * @param time
     *            Optional time for a PT route.
     * @param alternateRouteCount
     *            Number of alternate routes to request
     * @param view
     *            The default view initially used to display the route.
     * @param searchAtCurrentLocation
     *            Whether the route search happened at the current location.
     */
    RouteRequestParams(String startQuery, LookupHandle startPoiId, Place startPlace,
            String endQuery, LookupHandle endPoiId, Place endPlace, TransportationMode transportMode,
            Hint startHint, Hint endHint, SearchSuggestion startSuggestion,
            SearchSuggestion endSuggestion, PublicTransitTime time, Integer alternateRouteCount,
            RouteView view, boolean searchAtCurrentLocation) {


        // Each endpoint needs exactly one non-null value among query, POI id and place. For
        // example, a query alone passes, while a query plus a place throws, as does all null.
        validateEndpointParameter(START_PARAM, startQuery, startPoiId, startPlace);
        validateEndpointParameter(END_PARAM, endQuery, endPoiId, endPlace);

        // Hints, suggestions, time and view are not checked and may be null. Only the transport
        // mode is required.
        if (transportMode == null) {
            throw new IllegalArgumentException("transportMode cannot be null");
        }

        mStartQuery = startQuery;
        mStartPlace = startPlace;
        mStartPoiId = startPoiId;

        mEndQuery = endQuery;
        mEndPlace = endPlace;
        mEndPoiId = endPoiId;

        mTransportMode = transportMode;

        mStartHint = startHint;
        mEndHint = endHint;

        mStartSuggestion = startSuggestion;
        mEndSuggestion = endSuggestion;

        mTime = time;

        // A null count is stored as -1, meaning "not overridden". Null gives -1, so not
        // overridden. 0 is overridden with alternates disabled. 2 is overridden and enabled. Any
        // negative value passed in also counts as not overridden.
        mAlternateRouteCount = alternateRouteCount == null ? -1 : alternateRouteCount;
        mView = view;
        mSearchAtCurrentLocation = searchAtCurrentLocation;
    }

    /**
     * Throws unless exactly one of the given values is non-null. The name only labels the error
     * message.
     */
    private static void validateEndpointParameter(String parameterName, Object ... parameters) {
        boolean parameterSet = false;
        for (int i=0; i<parameters.length; ++i) {
            Object arg = parameters[i];
            if (arg != null) {
                if (parameterSet) {
                    throw new IllegalArgumentException(
                            "More than one" + parameterName + "parameter has been set");
                } else {
                    parameterSet = true;
                }
            }
        }
        if (!parameterSet) {
            throw new IllegalArgumentException("One " + parameterName + " parameter must be set");
        }

    }

    /**
     * The query to use to search for the locaiton of the start point
     */
    public String getStartQuery() {
        return mStartQuery;
    }

    /**
     * The location where the route start point should be located. Note that the route response may
     * yield a location that is different from the one indicated.
     */
    public Place getStartPlace() {
        return mStartPlace;
    }

    /**
     * The ID that uniquely identifies a POI on the start point.
     */
    public LookupHandle getStartPoiId() {
        return mStartPoiId;
    }

    /**
     * The search query used to find the location where the route end point should be located.
     */
    public String getEndQuery() {
        return mEndQuery;
    }

    /**
     * The location where the route end point should be located. Note that the route response may
     * yield a location that is different from the one indicated.
     */
    public Place getEndPlace() {
        return mEndPlace;
    }

    /**
     * The ID that uniquely identifies a POI on the end point.
     */
    public LookupHandle getEndPoiId() {
        return mEndPoiId;
    }

    /**
     * The type of transportation that should be used to calculate the route.
     */
    public TransportationMode getTransportMode() {
        return mTransportMode;
    }

    /**
     * Whether the start location has been specified using a {@link Place}
     */
    public boolean hasStartPlace() {
        return mStartPlace != null;
    }

    /**
     * Whether the end location has been specified using a {@link Place}
     */
    public boolean hasEndPlace() {
        return mEndPlace != null;
    }

    /**
     * Whether the start location has been specified using a poi ID
     */
    public boolean hasStartPoiId() {
        return mStartPoiId != null;
    }

    /**
     * Whether the end location has been specified using a poi ID
     */
    public boolean hasEndPoiId() {
        return mEndPoiId != null;
    }

    /**
     * Optional hint as to where in the map the start point is located. This information is used to
     * perform the query associated with {@link #getStartQuery()}.
     */
    public Hint getStartHint() {
        return mStartHint;
    }

    /**
     * Optional hint as to where in the map the end point is located. This information is used to
     * perform the query associated with {@link #getEndQuery()}.
     */
    public Hint getEndHint() {
        return mEndHint;
    }

    /**
     * Whether the start location has been specified using a {@link SearchSuggestion}
     */
    public boolean hasStartSuggestion() {
        return mStartSuggestion != null;
    }

    /**
     * Whether the end location has been specified using a {@link SearchSuggestion}
     */
    public boolean hasEndSuggestion() {
        return mEndSuggestion != null;
    }

    /**
     * Optional suggestion for the location of the start point. This information is used to perform
     * the query associated with {@link #getStartQuery()}.
     */
    public SearchSuggestion getStartSuggestion() {
        return mStartSuggestion;
    }

    /**
     * Optional suggestion for the location of the end point. This information is used to perform
     * the query associated with {@link #getEndQuery()}.
     */
    public SearchSuggestion getEndSuggestion() {
        return mEndSuggestion;
    }

    public PublicTransitTime getTime() {
        return mTime;
    }

    /**
     * Returns {@code true} if number of alternate routes have been overriden, otherwise {@code
     * false}.
     */
    public boolean areAlternateRouteSettingsOverridden() {
        return mAlternateRouteCount >= 0;
    }

    /**
     * Returns number of alternate routes requested.
     *
     * @throws IllegalStateException
     *             if overrides are not set, i.e. areAlternateRouteSettingsOverridden() == false.
     */
    public int getAlternateRouteCount() {
        if (mAlternateRouteCount < 0) {
            throw new IllegalStateException("Alternate coute count is not set.");
        }
        return mAlternateRouteCount;
    }

    /**
     * Returns whether alternate routes are enabled.
     * see areAlternateRouteSettingsOverridden() and getAlternateRouteCount()
     */
    public boolean areAlternateRoutesEnabled() {
        // Calls getAlternateRouteCount, so it throws IllegalStateException when the count was
        // never overridden. Check areAlternateRouteSettingsOverridden first.
        return getAlternateRouteCount() > 0;
    }

    /**
     * Gets the default view initially used to display the route.
     */
    public RouteView getView() {
        return mView;
    }

    /**
     * @return Whether the route search happened at the current location.
     */
    public boolean shouldSearchAtCurrentLocation() {
        return mSearchAtCurrentLocation;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields compared in equals. Suggestions, searchAtCurrentLocation
        // and the alternate count are left out. Equal instances still get equal hashes. Any field
        // added here must also be compared in equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mEndHint == null) ? 0 : mEndHint.hashCode());
        result = prime * result + ((mEndPlace == null) ? 0 : mEndPlace.hashCode());
        result = prime * result + ((mEndPoiId == null) ? 0 : mEndPoiId.hashCode());
        result = prime * result + ((mEndQuery == null) ? 0 : mEndQuery.hashCode());
        result = prime * result + ((mStartHint == null) ? 0 : mStartHint.hashCode());
        result = prime * result + ((mStartPlace == null) ? 0 : mStartPlace.hashCode());
        result = prime * result + ((mStartPoiId == null) ? 0 : mStartPoiId.hashCode());
        result = prime * result + ((mStartQuery == null) ? 0 : mStartQuery.hashCode());
        result = prime * result + ((mTime == null) ? 0 : mTime.hashCode());
        result = prime * result + ((mTransportMode == null) ? 0 : mTransportMode.hashCode());
        // View may be null, because the long constructor does not check it.
        result = prime * result + ((mView != null) ? mView.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RouteRequestParams other = (RouteRequestParams) obj;
        if (mEndHint == null) {
            if (other.mEndHint != null) return false;
        } else if (!mEndHint.equals(other.mEndHint)) {
            return false;
        }
        if (mEndPlace == null) {
            if (other.mEndPlace != null) return false;
        } else if (!mEndPlace.equals(other.mEndPlace)) {
            return false;
        }
        if (mEndPoiId == null) {
            if (other.mEndPoiId != null) return false;
        } else if (!mEndPoiId.equals(other.mEndPoiId)) {
            return false;
        }
        if (mEndQuery == null) {
            if (other.mEndQuery != null) return false;
        } else if (!mEndQuery.equals(other.mEndQuery)) {
            return false;
        }
        if (mStartHint == null) {
            if (other.mStartHint != null) return false;
        } else if (!mStartHint.equals(other.mStartHint)) {
            return false;
        }
        if (mStartPlace == null) {
            if (other.mStartPlace != null) return false;
        } else if (!mStartPlace.equals(other.mStartPlace)) {
            return false;
        }
        if (mStartPoiId == null) {
            if (other.mStartPoiId != null) return false;
        } else if (!mStartPoiId.equals(other.mStartPoiId)) {
            return false;
        }
        if (mStartQuery == null) {
            if (other.mStartQuery != null) return false;
        } else if (!mStartQuery.equals(other.mStartQuery)) {
            return false;
        }
        if (mTime == null) {
            if (other.mTime != null) return false;
        } else if (!mTime.equals(other.mTime)) {
            return false;
        }
        // Transport mode and view are enums, so identity comparison is enough.
        if (mTransportMode != other.mTransportMode) {
            return false;
        }
        if (mStartSuggestion == null) {
            if (other.mStartSuggestion != null) return false;
        } else if (!mStartSuggestion.equals(other.mStartSuggestion)) {
            return false;
        }
        if (mEndSuggestion == null) {
            if (other.mEndSuggestion != null) return false;
        } else if (!mEndSuggestion.equals(other.mEndSuggestion)) {
            return false;
        }
        if (mView != other.mView) {
            return false;
        }
        // Any negative alternate route count means "not overridden", so all negatives compare
        // equal.
        if (Math.max(mAlternateRouteCount, -1) != Math.max(other.mAlternateRouteCount, -1)) {
            return false;
        }
        if (mSearchAtCurrentLocation != other.mSearchAtCurrentLocation) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "RouteRequestParams:["
               + "mEndHint:" + mEndHint
               + ", mEndPlace:" + mEndPlace
               + ", mEndPoiId:" + mEndPoiId
               + ", mEndQuery:" + mEndQuery
               + ", mStartHint:" + mStartHint
               + ", mStartPlace:" + mStartPlace
               + ", mStartPoiId:" + mStartPoiId
               + ", mStartQuery:" + mStartQuery
               + ", mTime:" + mTime
               + ", mTransportMode:" + mTransportMode
               + ", mStartSuggestion:" + mStartSuggestion
               + ", mEndSuggestion:" + mEndSuggestion
               + ", mView:" + mView
               + ", mSearchAtCurrentLocation:" + mSearchAtCurrentLocation
               + "]";
    }

    @Override
    public void toJson(MapsJsonGenerator json) throws JsonGenerationException, IOException {
        // The parsing constructor reads these values back in this exact order without using the
        // field names, so both lists must change together.
        json.writeStringField("mStartQuery", mStartQuery);
        json.writeStringField("mEndQuery", mEndQuery);
        json.writeEnumField("mTransportMode", mTransportMode);
        json.writeObjectField("mStartPlace", mStartPlace);
        json.writeObjectField("mEndPlace", mEndPlace);
        // POI ids and hints are written as strings and rebuilt with LookupHandle.of and Hint.of
        // when parsed.
        json.writeStringField("mStartPoiId", LookupHandle.valueOf(mStartPoiId));
        json.writeStringField("mEndPoiId", LookupHandle.valueOf(mEndPoiId));
        json.writeStringField("mStartHint", Hint.valueOf(mStartHint));
        json.writeStringField("mEndHint", Hint.valueOf(mEndHint));
        json.writeObjectField("mTime", mTime);
        // The -1 "not overridden" marker is written as is, so parsing restores the same state.
        json.writeNumberField("mAlternateRouteCount", mAlternateRouteCount);
        json.writeEnumField("mView", mView);
        json.writeBooleanField("mSearchFromCurrentLocation", mSearchAtCurrentLocation);
    }

    /**
     * Builds an instance from a parser positioned at values written by toJson. Endpoint validation
     * is not run here. Suggestions are not in the stream and are always null after parsing.
     */
    public RouteRequestParams(MapsJsonParser json) throws JsonParseException, IOException {
        mStartQuery = json.getText(true);
        mEndQuery = json.getText(true);
        mTransportMode = json.getEnumValue(TransportationMode.class, true);
        mStartPlace = (Place) json.readJsonable(Place.class, true);
        mEndPlace = (Place) json.readJsonable(Place.class, true);
        mStartPoiId = LookupHandle.of(json.getText(true));
        mEndPoiId = LookupHandle.of(json.getText(true));
        mStartHint = Hint.of(json.getText(true));
        mEndHint = Hint.of(json.getText(true));
        mStartSuggestion = null;
        mEndSuggestion = null;
        mTime = (PublicTransitTime) json.readJsonable(PublicTransitTime.class, true);
        mAlternateRouteCount = json.getIntValue(true);
        mView = json.getEnumValue(RouteView.class, true);
        mSearchAtCurrentLocation = json.getBooleanValue(true);
    }

    /**
     * Used to rebuild instances that were written with toJson.
     */
    public static final Jsonable.Creator<RouteRequestParams> JSON_CREATOR
            = new Jsonable.Creator<RouteRequestParams>() {
        @Override
        public RouteRequestParams createFromJson(MapsJsonParser json) throws JsonParseException,
                IOException {
            return new RouteRequestParams(json);
        }
    };
}
