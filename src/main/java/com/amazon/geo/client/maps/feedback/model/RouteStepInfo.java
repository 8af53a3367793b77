package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.routing.RouteStep;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Class to hold information as the turn on a route.
 */
@JsonSerialize
public class RouteStepInfo implements Parcelable, Jsonable {

    /**
     * Creates instances of this class from a Parcel.
     */
    public static final Parcelable.Creator<RouteStepInfo> CREATOR = new Parcelable.Creator<RouteStepInfo>() {
        @Override
        public RouteStepInfo createFromParcel(final Parcel source) {
            return new RouteStepInfo(source);
        }

        @Override
        public RouteStepInfo[] newArray(final int size) {
            return new RouteStepInfo[size];
        }
    };

    /**
     * Creates instances of this class from Json.
     */
    public static final Jsonable.Creator<RouteStepInfo> JSON_CREATOR = new Jsonable.Creator<RouteStepInfo>() {
        @Override
        public RouteStepInfo createFromJson(final MapsJsonParser parser) throws JsonParseException, IOException {
            return new RouteStepInfo(parser);
        }
    };

    private final String mTurn;
    private final String mRoad;

    /**
     * Constructor.
     * @param step Route step to hold for feedback
     */
    public RouteStepInfo(final RouteStep step) {
        // The turn is stored as the text of the route action, not the action itself.
        this.mTurn = step.getRouteAction().toString();
        // With a road number, the road reads "number:name". For example, number "5" and name "Main
        // St" give "5:Main St", and a null name gives "5:null". Without a number, only the name is
        // kept, and that may be null.
        if (step.getRoadNumber() != null) {
            this.mRoad = step.getRoadNumber() + ":" + step.getRoadName();
        } else {
            this.mRoad = step.getRoadName();
        }
    }

    /**
     * Get turn instruction.
     * @return The turn instruction
     */
    public String getTurn() {
        return mTurn;
    }

    /**
     * Get road information.
     * @return The road information
     */
    public String getRoad() {
        return mRoad;
    }

    /**
     * Turn and road are compared as strings, and two nulls count as equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof RouteStepInfo) {
            final RouteStepInfo other = (RouteStepInfo) obj;

            if (mTurn == null) {
                if (other.mTurn != null) {
                    return false;
                }
            } else if (!mTurn.equals(other.mTurn)) {
                return false;
            }

            if (mRoad == null) {
                if (other.mRoad != null) {
                    return false;
                }
            } else if (!mRoad.equals(other.mRoad)) {
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (mTurn == null ? 0 : mTurn.hashCode());
        result = 31 * result + (mRoad == null ? 0 : mRoad.hashCode());
        return result;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order must match the Parcel constructor: turn, then road.
        dest.writeString(this.mTurn);
        dest.writeString(this.mRoad);
    }

    private RouteStepInfo(final Parcel in) {
        this.mTurn = in.readString();
        this.mRoad = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void toJson(final MapsJsonGenerator generator) throws JsonGenerationException, IOException {
        generator.writeStringField("turn", mTurn);
        generator.writeStringField("road", mRoad);
    }

    /**
     * Constructs a RouteStepInfo object from a MapsJsonParser object.
     * @param parser The MapsJsonParser object.
     * @throws JsonParseException If a problem occurs while parsing.
     * @throws IOException If a problem occurs while decoding.
     */
    public RouteStepInfo(final MapsJsonParser parser) throws JsonParseException, IOException {
        // Reads turn then road, the order toJson writes them.
        this.mTurn = parser.getText(true);
        this.mRoad = parser.getText(true);
    }
}
