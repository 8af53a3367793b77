/*
 * Holds one fixed latitude and longitude pair and carries it across process boundaries as a Parcel
 * and into JSON via the Jsonable generator. Both formats put latitude first and longitude second,
 * and the matching creators read the values back by position, so writers and readers must keep
 * that order in step.
 */
package com.amazon.geo.client.renderer.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * A latitude and longitude in degrees (WGS84).
 */
public class GeoPoint implements Parcelable, Jsonable {

    private final double mLatitude;

    private final double mLongitude;

    public GeoPoint(final double latitude, final double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public int describeContents() {
        // No content flags are set, because the parcel holds only two doubles and no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Latitude must go first, because CREATOR reads the first double back as latitude.
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
    }

    public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(final Parcel in) {
            // Java evaluates arguments left to right, so the first readDouble() becomes the
            // latitude.
            return new GeoPoint(in.readDouble(), in.readDouble());
        }

        @Override
        public GeoPoint[] newArray(final int size) {
            return new GeoPoint[size];
        }
    };

    @Override
    public void toJson(final MapsJsonGenerator generator) throws JsonGenerationException, IOException {
        generator.writeNumberField("latitude", mLatitude);
        generator.writeNumberField("longitude", mLongitude);
    }

    public static final Jsonable.Creator<GeoPoint> JSON_CREATOR = new Jsonable.Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromJson(final MapsJsonParser parser) throws JsonParseException, IOException {
            // Reads the values in the order toJson writes them.
            return new GeoPoint(parser.getDoubleValue(true), parser.getDoubleValue(true));
        }
    };

    @Override
    public String toString() {
        // The text has no space or brackets, e.g. (47.6, -122.3) gives "47.6,-122.3".
        return mLatitude + "," + mLongitude;
    }
}
