package com.amazon.geo.client.maps.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;
import com.amazon.geo.client.renderer.location.GeoPoint;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * Representation of an endpoint for routing that contains a {@link Place} and a
 * {@link GeoPoint}. A {@link GeoPoint} is used to visually place the endpoint but
 * additional information may be derived and displayed from the underlying {@link Place}.
 */
public class RoutingEndpoint implements Parcelable, Jsonable {
    /** The place to be visited. */
    private final Place mPlace;

    /** The location to display on the map. */
    private final GeoPoint mPoint;

    /**
     * Default constructor that takes a {@link Place}.  The GeoPoint returned
     * will also be derived from the {@link Place}.
     *
     * @param place The {@link Place} to create this endpoint from.  Must not
     * be null.
     */
    public RoutingEndpoint(Place place) {
        if (place == null) {
            throw new IllegalArgumentException("place is null");
        }

        mPlace = place;
        PlaceAddress address = place.getAddress();
        // The display point is taken from the place address's latitude and longitude.
        mPoint = new GeoPoint(address.getLatitude(), address.getLongitude());
    }

    /**
     * Constructor that takes a {@link Place} and a {@link GeoPoint}.
     *
     * @param place this place provided by the search response
     * @param point this point can be added or MyLocation
     */
    public RoutingEndpoint(Place place, GeoPoint point) {
        if (place == null) {
            throw new IllegalArgumentException("place is null");
        }
        if (point == null) {
            throw new IllegalArgumentException("point is null");
        }

        mPlace = place;
        mPoint = point;
    }

    /** @return the destination place */
    public Place getPlace() {
        return mPlace;
    }

    /** @return the location to be displayed on the map */
    public GeoPoint getPoint() {
        return mPoint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the reads in the parcel constructor: place first, then
        // point.
        dest.writeParcelable(mPlace, flags);
        dest.writeParcelable(mPoint, flags);
    }

    /**
     * Factory for {@link RoutingEndpoint} instances.
     */
    public static final Parcelable.Creator<RoutingEndpoint> CREATOR =
            new Parcelable.Creator<RoutingEndpoint>() {

                @Override
                public RoutingEndpoint createFromParcel(Parcel in) {
                    return new RoutingEndpoint(in);
                }

                @Override
                public RoutingEndpoint[] newArray(int size) {
                    return new RoutingEndpoint[size];
                }

            };

    /**
     * Constructor to pull values from the parcel.
     */
    private RoutingEndpoint(Parcel in) {
        // Each value is read with its own class's loader, in the same order as writeToParcel.
        mPlace = (Place) in.readParcelable(Place.class.getClassLoader());
        mPoint = (GeoPoint) in.readParcelable(GeoPoint.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void toJson(MapsJsonGenerator jsonGen)
            throws JsonGenerationException, IOException {
        // The JSON constructor reads place and then point, so keep the same order here.
        jsonGen.writeObjectField("mPlace", mPlace);
        jsonGen.writeObjectField("mPoint", mPoint);
    }

    public static final Jsonable.Creator<RoutingEndpoint> JSON_CREATOR =
            new Jsonable.Creator<RoutingEndpoint>() {
                @Override
                public RoutingEndpoint createFromJson(MapsJsonParser parser)
                        throws JsonParseException, IOException {
                    return new RoutingEndpoint(parser);
                }
            };

    /**
     * Unlike the public constructors, this one and the parcel constructor do not reject null place
     * or point values.
     */
    public RoutingEndpoint(MapsJsonParser parser)
            throws JsonParseException, IOException {
        mPlace = (Place) parser.readJsonable(Place.class, true);
        mPoint = (GeoPoint) parser.readJsonable(GeoPoint.class, true);
    }
}
