/*
 * Captures a place as plain strings for a feedback report, built either from a search Place or
 * from a SearchSuggestion. Instances are moved as a Parcel through writeToParcel and the private
 * Parcel constructor, and as JSON through toJson and the parser constructor. Each pair handles the
 * same eight fields in one fixed order, so each side of a pair must match the other. Equality and
 * hashing look at only name, covers, lookup handle and address.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.util.Geolocation;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize
public class PlaceFeedbackInfo implements Parcelable, Jsonable {

    private final String mName;
    private final String mCovers;
    private final String mLookupHandle;
    private final String mAddress;
    private final String mPhone;
    private final String mLatitude;
    private final String mLongitude;
    private final String mUrl;

    /**
     * Null covers become "" rather than null. Latitude and longitude come from the place's
     * address, not from the place, and are stored as text through Double.toString, so 47.6 becomes
     * "47.6".
     */
    public PlaceFeedbackInfo(Place place) {
        mName = place.getName();
        if (place.getCovers() != null) {
            mCovers = place.getCovers().toString();
        } else {
            mCovers = "";
        }

        mLookupHandle = LookupHandle.valueOf(place.getLookupHandle());

        PlaceAddress placeAddress = place.getAddress();
        if (placeAddress.getMaxAddressLineIndex() != -1) {
            StringBuilder addr = new StringBuilder(placeAddress.getAddressLine(0));
            for (int i = 1; i <= placeAddress.getMaxAddressLineIndex(); i++) {
                addr.append(", ");
                addr.append(placeAddress.getAddressLine(i));
            }

            mAddress = addr.toString();
        } else {
            mAddress = "";
        }

        mLongitude = Double.toString(placeAddress.getLongitude());
        mLatitude = Double.toString(placeAddress.getLatitude());
        mUrl = placeAddress.getUrl();
        mPhone = placeAddress.getPhone();
    }

    /**
     * The display text becomes the name and the detail text becomes the address. When there is no
     * geolocation, both coordinates are "" rather than null, which matches how the Place
     * constructor treats missing covers.
     */
    public PlaceFeedbackInfo(SearchSuggestion searchSuggestion) {
        mName = searchSuggestion.getDisplayText();
        mAddress = searchSuggestion.getDetailText();

        mLookupHandle = LookupHandle.valueOf(searchSuggestion.getLookup());

        Geolocation geoLocation = searchSuggestion.getGeolocation();
        if (geoLocation != null) {
            mLongitude = Double.toString(geoLocation.getLongitude());
            mLatitude = Double.toString(geoLocation.getLatitude());
        } else {
            mLongitude = "";
            mLatitude = "";
        }

        // Deliberately setting these unavailable bits to ""
        mCovers = "";
        // The Place constructor takes the url and phone from the address; a suggestion gives
        // neither, so they are set empty here.
        mUrl = "";
        mPhone = "";
    }

    /**
     * Uses the same four fields as equals and skips coordinates, url and phone, so two places that
     * differ only in those fields hash alike. Any change to the fields compared in equals must
     * also be made here.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAddress == null) ? 0 : mAddress.hashCode());
        result = prime * result + ((mCovers == null) ? 0 : mCovers.hashCode());
        result = prime * result + ((mLookupHandle == null) ? 0 : mLookupHandle.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test lets subclasses compare equal. For each field, null matches only
        // null; otherwise the String values are compared.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PlaceFeedbackInfo)) {
            return false;
        }
        PlaceFeedbackInfo other = (PlaceFeedbackInfo) obj;
        if (mAddress == null) {
            if (other.mAddress != null) {
                return false;
            }
        } else if (!mAddress.equals(other.mAddress)) {
            return false;
        }
        if (mCovers == null) {
            if (other.mCovers != null) {
                return false;
            }
        } else if (!mCovers.equals(other.mCovers)) {
            return false;
        }
        if (mLookupHandle == null) {
            if (other.mLookupHandle != null) {
                return false;
            }
        } else if (!mLookupHandle.equals(other.mLookupHandle)) {
            return false;
        }
        if (mName == null) {
            if (other.mName != null) {
                return false;
            }
        } else if (!mName.equals(other.mName)) {
            return false;
        }
        return true;
    }

    public String getCovers() {
        return mCovers;
    }

    public String getName() {
        return mName;
    }

    public String getLookupHandle() {
        return mLookupHandle;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPhone() {
        return mPhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the private Parcel constructor exactly, because a Parcel holds no
     * field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mCovers);
        dest.writeString(mLookupHandle);
        dest.writeString(mAddress);
        dest.writeString(mPhone);
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
        dest.writeString(mUrl);
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel; it hands off to the
     * private Parcel constructor.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PlaceFeedbackInfo> CREATOR = new Parcelable.Creator<PlaceFeedbackInfo>() {
        /**
         * Creates the Java object from the given Parcel.
         */
        @Override
        public PlaceFeedbackInfo createFromParcel(final Parcel in) {
            return new PlaceFeedbackInfo(in);
        }

        /**
         * This method is used to create a new array of PlaceFeedbackInfo with the
         * given size.
         */
        @Override
        public PlaceFeedbackInfo[] newArray(final int size) {
            return new PlaceFeedbackInfo[size];
        }
    };

    /**
     * Reads the strings in the order writeToParcel wrote them. Reordering either method, or only
     * one of them, shifts every later field into the wrong member.
     */
    private PlaceFeedbackInfo(Parcel in) {
        mName = in.readString();
        mCovers = in.readString();
        mLookupHandle = in.readString();
        mAddress = in.readString();
        mPhone = in.readString();
        mLatitude = in.readString();
        mLongitude = in.readString();
        mUrl = in.readString();
    }

    @Override
    public void toJson(MapsJsonGenerator generator) throws JsonGenerationException, IOException {
        // Only the eight named fields are written here; no object start or end is written by this
        // method.
        generator.writeStringField("name", mName);
        generator.writeStringField("covers", mCovers);
        generator.writeStringField("handle", mLookupHandle);
        generator.writeStringField("addr", mAddress);
        generator.writeStringField("phone", mPhone);
        generator.writeStringField("lat", mLatitude);
        generator.writeStringField("lon", mLongitude);
        generator.writeStringField("url", mUrl);
    }

    /**
     * Constructs a PlaceFeedbackInfo by deserializing from JSON data
     *
     * @param parser The parser which contains the JSON encoded PlaceFeedbackInfo
     * @throws JsonParseException
     * @throws IOException
     */
    public PlaceFeedbackInfo(MapsJsonParser parser) throws JsonParseException, IOException {
        // Takes eight consecutive text values through getText(true) and assigns them in the order
        // toJson writes them. The field names are not read here, so any change to the order must
        // be made in both methods.
        mName = parser.getText(true);
        mCovers = parser.getText(true);
        mLookupHandle = parser.getText(true);
        mAddress = parser.getText(true);
        mPhone = parser.getText(true);
        mLatitude = parser.getText(true);
        mLongitude = parser.getText(true);
        mUrl = parser.getText(true);
    }

    /**
     * Lets generic Jsonable code rebuild a PlaceFeedbackInfo by handing the parser to the parser
     * constructor.
     */
    public static final Jsonable.Creator<PlaceFeedbackInfo> JSON_CREATOR = new Jsonable.Creator<PlaceFeedbackInfo>() {
        @Override
        public PlaceFeedbackInfo createFromJson(MapsJsonParser parser) throws JsonParseException, IOException {
            return new PlaceFeedbackInfo(parser);
        }
    };
}
