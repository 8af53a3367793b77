package com.amazon.geo.client.maps.search.model;

import android.location.Address;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.annotations.NotNull;
import com.amazon.geo.client.maps.util.EnumSerializer;
import com.amazon.geo.client.maps.util.Jsonable;
import com.amazon.geo.client.maps.util.MapsJsonGenerator;
import com.amazon.geo.client.maps.util.MapsJsonParser;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Preconditions;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.math.BoundingBox;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;

/**
 * <code>Place</code> represents a geolocation, which has a defined absolute or relative location, which is
 * discoverable among users via search.Eg.Starbucks at 59 Main Street.
 * <p>
 * This class also contains some synthetic creation methods like
 * {@link #createCurrentLocationPlace(Address)} and
 * {@link #createReverseGeoCodePlace(Address, String)} , which create non-geolocations.
 * </p>
 */
public class Place implements Parcelable, Jsonable {
    private static final String TAG = MapsLog.getTag(Place.class);
    @NotNull
    private final PlaceId mId;
    private final LookupHandle mLookupHandle;
    private final String mName;
    @NotNull
    private final PlaceAddress mAddress;
    private final PlaceDetails mDetails;
    private final BoundingBox mBoundingBox;
    private final long mLastAccessed;
    private final SyntheticPlaceType mSyntheticType;
    private final Covers mCovers;
    private final PlaceType mType;
    
    public enum PlaceType {
        CURRENT, NAME, POI, ADDRESS, COORDINATES;
        public static final EnumSerializer<PlaceType> SERIALIZER = EnumSerializer.of(PlaceType.class);
    }
    
    /**
     * SyntheticPlaceType is used to constrain two subtypes of synthetic data.
     * Reverse Geocode : An address which can be unambiguously translated to resolvable
     * coordinates
     * CurrentLocation : The value for this type is settable via a constructor.
     */
    public enum SyntheticPlaceType {
        SYNTHETICPLACE_CURRENTLOCATION {
            @Override
            public PlaceId generateId(PlaceAddress address) {
                // Every current-location place gets this same id.
                return PlaceId.of("synthetic_cl");
            }
        },
        SYNTHETICPLACE_REVERSEGEOCODE {
            @Override
            public PlaceId generateId(PlaceAddress address) {
                Preconditions.checkArgument(address != null, "address cannot be null");

                // The id is built from the coordinates, so both must be present.
                if (!address.hasLatitude() || !address.hasLongitude()) {
                    throw new IllegalConstructionAttemptException(
                            "No latitude and/or longitude in "
                            + "reverse-geo-coded address.");
                }
                String addressString = address.toString();

                if (addressString.isEmpty()) {
                    throw new IllegalConstructionAttemptException(
                            "Empty address in reverse-geo-coded data. Cannot "
                            + "form a valid value");
                }
                // Locale.ROOT keeps '.' as the decimal separator whatever the device locale is, so
                // the same address always gives the same id. For example, latitude 47.6 and
                // longitude -122.3 give "synthetic_rg_47.600000_-122.300000_" followed by the hash
                // of the address text. Two addresses at the same coordinates but with different
                // text get different ids unless their hashes collide.
                String value = String.format(Locale.ROOT, "synthetic_rg_%.6f_%.6f_%d",
                        address.getLatitude(),
                        address.getLongitude(), 
                        addressString.hashCode());
                return PlaceId.of(value);
            }
        };
        
        public static EnumSerializer<SyntheticPlaceType> SERIALIZER = EnumSerializer.of(SyntheticPlaceType.class);

        public abstract PlaceId generateId(PlaceAddress placeAddress);
    }

    /**
     * <code>UNDEFINED_ACCESS_TIME</code> should be used when a given <code>Place</code>'s
     * last accessed time has not been set.
     */
    public static final long UNDEFINED_ACCESS_TIME = -1;

    /**
     * <code>CURRENT_LOCATION_NAME</code> is the name given to a <code>Place</code>
     * representing the device's current location.
     */
    public static final String CURRENT_LOCATION_NAME = "current_location";

    private Place(Place.PlaceBuilder builder) {
        mLookupHandle = builder.mLookupHandle;
        mName = builder.mName;
        mAddress = builder.mAddress;
        mDetails = builder.mDetails;
        mBoundingBox = builder.mBoundingBox;
        mLastAccessed = builder.mLastAccessed;
        mSyntheticType = builder.mSyntheticType;
        mCovers = builder.mCovers;
        mType = builder.mPlaceType;
        mId = builder.mId;

    }

    /**
     * @return An ID of the place.
     */
    @NotNull
    public PlaceId getId() {
        return mId;
    }

    /**
     * 
     * @return the optional lookup handle
     */
    public LookupHandle getLookupHandle() {
        return mLookupHandle;
    }

    /**
     * @return The name of the place, or null if the place doesn't have a name (eg. an address)
     */
    public String getName() {
        return mName;
    }

    /**
     * @return An address of the place.
     */
    @NotNull
    public PlaceAddress getAddress() {
        return mAddress;
    }

    /**
     * @return The details of the place, or null if no details
     */
    public PlaceDetails getDetails() {
        return mDetails;
    }

    /**
     * @return The bounding box of the place, or null if the place has no bounding box.
     */
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    /**
     * Returns the last instance this instance was accessed in milliseconds since epoch, January
     * 1,1970 GMT.
     * 
     * @return {@link #UNDEFINED_ACCESS_TIME} if it is not set yet, otherwise the milliseconds.
     */
    public long getLastAccessed() {
        return mLastAccessed;
    }

    /**
     * Returns the covered area of this place.
     * 
     * @return null if not set.
     */
    public Covers getCovers() {
        return mCovers;
    }

    /**
     * Returns whether this {@link Place} represents the "current" location
     * of the device.
     * @return {@code true} if it is equal to the device's location.
     */
    public boolean isCurrentLocation() {
        return SyntheticPlaceType.SYNTHETICPLACE_CURRENTLOCATION == mSyntheticType;
    }

    /**
     * @return {@code true} if the {@link Place} represents a non-existing location
     * (e.g. a geocoded adress).
     */
    public boolean isSynthetic() {
        return mSyntheticType != null;
    }

    /**
     * @return {@code true} if the {@link Place} was created from the geocoder.
     */
    public boolean isGeocoded() {
        return SyntheticPlaceType.SYNTHETICPLACE_REVERSEGEOCODE == mSyntheticType;
    }

    /**
     * @return {@code true} if the other {@link Place} has the same synthetic type as this one.
     */
    public boolean isSameDataSet(Place other) {
        // Two non-synthetic places share a null type, so they count as the same data set.
        return other != null && mSyntheticType == other.mSyntheticType;
    }

    /**
     * Returns the place type.
     * @return the place type
     */
    public PlaceType getPlaceType() {
        return mType;
    }

    @Override
    public String toString() {
        return "Place [mId=" + mId
                + ", mName=" + mName + ", mAddress=" + mAddress
                + ", mDetails=" + mDetails
                + ", mSyntheticType=" + mSyntheticType + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mAddress == null) ? 0 : mAddress.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mDetails == null) ? 0 : mDetails.hashCode());
        result = prime * result + ((mId != null) ? mId.hashCode() : 0);
        // Folds the high and low 32 bits of the long into one int.
        result = prime * result + (int) (mLastAccessed ^ (mLastAccessed >>> 32));
        // A null synthetic type hashes to -1 rather than 0. The lookup handle is left out of the
        // hash even though equals compares it; equal places still hash alike.
        result = prime * result + ((mSyntheticType == null) ? -1 :
                mSyntheticType.hashCode());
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
        // Covers, bounding box and place type are not compared, so places that differ only in
        // those are equal.
        final Place other = (Place) obj;
        if (mName == null) {
            if (other.mName != null) {
                return false;
            }
        } else if (!mName.equals(other.mName)) {
            return false;
        }
        if (mAddress == null) {
            if (other.mAddress != null) {
                return false;
            }
        } else if (!mAddress.equals(other.mAddress)) {
            return false;
        }
        if (mDetails == null) {
            if (other.mDetails != null) {
                return false;
            }
        } else if (!mDetails.equals(other.mDetails)) {
            return false;
        }
        if (mId == null) {
            if (other.mId != null) {
                return false;
            }
        } else if (!mId.equals(other.mId)) {
            return false;
        }
        if (mSyntheticType != other.mSyntheticType) {
            return false;
        }
        if (mLastAccessed != other.mLastAccessed) {
            return false;
        }

        if (mLookupHandle == null) {
            if (other.mLookupHandle != null) {
                return false;
            }
        } else if (!mLookupHandle.equals(other.mLookupHandle)) {
            return false;
        }

        return true;
    }

    public static PlaceBuilder builder(PlaceId id, PlaceAddress address) {
        return new PlaceBuilder(id, address);
    }

    /**
     * Factory to build a synthetic <code>Place</code> from a reverse geocode result.
     * 
     * @param reverseGeoCodeAddress
     *            the reverse geocoded address. May not be null.
     * @param displayName
     *            the name to set for this place.
     * @return A <code>Place</code> instance.
     */
    public static Place createReverseGeoCodePlace(Address reverseGeoCodeAddress, String displayName) {

        PlaceAddress addr = new PlaceAddress(reverseGeoCodeAddress);
        return new PlaceBuilder(SyntheticPlaceType.SYNTHETICPLACE_REVERSEGEOCODE,
                addr).name(displayName).build();
    }

    /**
     * Returns a <code>Place</code> representing the user's current location.
     * 
     * @param currentLocationAddress An <code>Address</code> with location details populated.
     * @return A new Place instance.
     */
    public static Place createCurrentLocationPlace(Address currentLocationAddress) {
        PlaceAddress addr = new PlaceAddress(currentLocationAddress);
        Place.PlaceBuilder builder = new PlaceBuilder(
                SyntheticPlaceType.SYNTHETICPLACE_CURRENTLOCATION, addr);
        builder.name(CURRENT_LOCATION_NAME);
        return builder.build();
    }

    /**
     * Returns a <code>Place</code> representing the user's current location.
     * 
     * @param geoPoint A <code>GeoPoint</code> with location details populated.
     * @return A new Place instance.
     */
    public static Place createCurrentLocationPlace(GeoPoint geoPoint) {
        if (geoPoint == null) {
            throw new IllegalConstructionAttemptException("geoPoint parameter was null.");
        }
        // The Address holds only coordinates and no address lines, but the place is still typed
        // CURRENT because the synthetic check comes before the address checks.
        Address androidAddress = new Address(Locale.ROOT);
        androidAddress.setLatitude(geoPoint.getLatitude());
        androidAddress.setLongitude(geoPoint.getLongitude());
        return createCurrentLocationPlace(androidAddress);
    }

    /**
     * Private CREATOR constructor for Parcelable.
     *
     * @param in Parcel from which the Place is created.
     */
    private Place(Parcel in) {
        mId = PlaceId.of(in.readString());
        mLookupHandle = LookupHandle.of(in.readString());
        mName = in.readString();
        mAddress = in.readParcelable(PlaceAddress.class.getClassLoader());
        mDetails = in.readParcelable(PlaceDetails.class.getClassLoader());
        // The bounding box is never written to the parcel, so a parcelled place always comes back
        // without one.
        mBoundingBox = null;
        mLastAccessed = in.readLong();
        // A flag byte of 1 means a synthetic type string follows; with any other value no string
        // was written, so nothing more is read for it.
        boolean isSynthenicType = in.readByte() == 1;
        if (isSynthenicType) {
            mSyntheticType = SyntheticPlaceType.SERIALIZER.deserialize(in.readString());
        } else {
            mSyntheticType = null;
        }
        // The covers bundle is null when none was written, which gives null covers.
        final Bundle covers = in.readBundle();
        if (covers != null) {
            final Map<String, String> coversMap = new HashMap<String, String>();
            for (final String id : covers.keySet()) {
                coversMap.put(id, covers.getString(id));
            }
            mCovers = Covers.fromMap(coversMap);
        } else {
            mCovers = null;
        }
        mType = PlaceType.SERIALIZER.deserialize(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Place(Parcel) constructor reads back in the
        // same order, so any change here must be mirrored there. The bounding box is not written
        // at all.
        dest.writeString(PlaceId.valueOf(mId));
        dest.writeString(LookupHandle.valueOf(mLookupHandle));
        dest.writeString(mName);
        dest.writeParcelable(mAddress, flags);
        dest.writeParcelable(mDetails, flags);
        dest.writeLong(mLastAccessed);
        Bundle covers = null;
        final boolean isSyntheticType = isSynthetic();
        dest.writeByte((byte) (isSyntheticType ? 1 : 0));
        // Covers go into the bundle only for non-synthetic places; a synthetic place always writes
        // a null bundle and therefore comes back from a parcel with null covers.
        if (isSyntheticType) {
            dest.writeString(SyntheticPlaceType.SERIALIZER.serialize(mSyntheticType));
        } else if (mCovers != null) {
            covers = new Bundle();
            final Map<String, String> coversMap = Covers.getMap(mCovers);
            for (final String id : coversMap.keySet()) {
                covers.putString(id, coversMap.get(id));
            }
        }
        dest.writeBundle(covers);
        dest.writeString(PlaceType.SERIALIZER.serialize(mType));
    }

    /**
     * {@link Parcelable.Creator} for converting {@link Place} from a Parcel to an instance of {@link Place}.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {

        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

  @Override
  public void toJson(MapsJsonGenerator jsonGenerator)
      throws JsonGenerationException, IOException {
    // Fields are written in the exact order that Place(MapsJsonParser) reads them back, so any
    // change here must be mirrored in both places. Details are not written.
    jsonGenerator.writeStringField("mId", PlaceId.valueOf(mId));
    jsonGenerator.writeStringField("mLookupHandle", LookupHandle.valueOf(mLookupHandle));
    jsonGenerator.writeStringField("mName", mName);
    jsonGenerator.writeNumberField("mLastAccessed", mLastAccessed);
    jsonGenerator.writeObjectField("mAddress", mAddress);
    jsonGenerator.writeObjectField("mBoundingBox", mBoundingBox);
    jsonGenerator.writeEnumField("mSyntheticType", mSyntheticType);
    jsonGenerator.writeMapField("mCovers", Covers.getMap(mCovers));
    jsonGenerator.writeEnumField("mType", mType);
  }
  
  public Place(MapsJsonParser jsonParser)
      throws JsonParseException, IOException {
    // Reads fields in the order toJson writes them. Details are not part of the JSON, so a place
    // read from JSON has null details.
    mId = PlaceId.of(jsonParser.getText(true));
    mLookupHandle = LookupHandle.of(jsonParser.getText(true));
    mName = jsonParser.getText(true);
    mLastAccessed = jsonParser.getLongValue(true);
    mAddress = jsonParser.readJsonable(PlaceAddress.class, true);
    mBoundingBox = jsonParser.readJsonable(BoundingBox.class, true);
    mSyntheticType = jsonParser.getEnumValue(SyntheticPlaceType.class, true);
    final Map<String, String> coversMap = new HashMap<String, String>();
    if (jsonParser.loadMap(coversMap, true)) {
      mCovers = Covers.fromMap(coversMap);
    } else {
      mCovers = null;
    }
    mType = jsonParser.getEnumValue(PlaceType.class, true);
    mDetails = null;
  }

  public static final Jsonable.Creator<Place> JSON_CREATOR = new Jsonable.Creator<Place>() {
    @Override
    public Place createFromJson(MapsJsonParser jsonParser)
        throws JsonParseException, IOException {
      return new Place(jsonParser);
    }
  };

    public static class PlaceBuilder {

        private final PlaceId mId;
        private final PlaceAddress mAddress;
        private LookupHandle mLookupHandle;
        private String mName;
        private PlaceDetails mDetails;
        private BoundingBox mBoundingBox;
        private long mLastAccessed;
        private SyntheticPlaceType mSyntheticType;
        private Covers mCovers;
        private PlaceType mPlaceType;

        public PlaceBuilder(PlaceId id, PlaceAddress address) {
            mId = id;
            mAddress = address;
            // Places built without an explicit access time report UNDEFINED_ACCESS_TIME.
            mLastAccessed = Place.UNDEFINED_ACCESS_TIME;
        }

        public PlaceBuilder(SyntheticPlaceType syntheticPlaceType, PlaceAddress address) {
            // The id is generated before the synthetic type is stored. A null type throws
            // NullPointerException, and a reverse-geocode address without coordinates or with
            // empty text throws from generateId.
            this(syntheticPlaceType.generateId(address), address);
            mSyntheticType = syntheticPlaceType;
        }

        /**
         * The copy does not carry over the lookup handle or the synthetic type, so the built place
         * is non-synthetic and its type is recomputed by build().
         */
        public PlaceBuilder(Place place) {
            mId = place.getId();
            mAddress = place.getAddress();
            mName = place.getName();
            mDetails = place.getDetails();
            mBoundingBox = place.getBoundingBox();
            mLastAccessed = place.getLastAccessed();
            mCovers = place.getCovers();
        }

        public PlaceBuilder name(String name) {
            mName = name;
            return this;
        }

        public PlaceBuilder lookupHandle(LookupHandle lookupHandle) {
            mLookupHandle = lookupHandle;
            return this;
        }

        public PlaceBuilder details(PlaceDetails details) {
            mDetails = details;
            return this;
        }

        public PlaceBuilder boundingBox(BoundingBox boundingBox) {
            mBoundingBox = boundingBox;
            return this;
        }

        public PlaceBuilder lastAccessed(long lastAccessed) {
            mLastAccessed = lastAccessed;
            return this;
        }

        public PlaceBuilder covers(Covers covers) {
            mCovers = covers;
            return this;
        }

        private PlaceType determinePlaceType() {
            // This is a reference comparison, so only the PlaceId.NAME instance itself matches,
            // not an equal id. Order matters: this check comes before the current-location check,
            // so a current-location place whose id is PlaceId.NAME is typed NAME.
            if(mId == PlaceId.NAME) {
                return PlaceType.NAME;
            } else if(mSyntheticType == SyntheticPlaceType.SYNTHETICPLACE_CURRENTLOCATION) {
                return PlaceType.CURRENT;
            } else if (mAddress == null) {
                return PlaceType.POI;
            } else if (mAddress.getMaxAddressLineIndex() < 0) {
                return PlaceType.COORDINATES;
            } else {
                String addrLine = mAddress.getAddressLine(0);
                // A missing or empty name, or a first address line that starts with the name,
                // gives ADDRESS. For example, the name "59 Main Street" with the line "59 Main
                // Street, Springfield" gives ADDRESS, while the name "Cafe" gives POI.
                return (mName == null || mName.length() <= 0 || addrLine.startsWith(mName)) ? 
                        PlaceType.ADDRESS : PlaceType.POI;
            }
        }

        public Place build() {
          // The id must be non-null; the address is not checked here.
          IllegalConstructionAttemptException.checkNonNull(mId, "id", TAG);
          // The place type is always recomputed here from the id, the synthetic type, the address
          // and the name. It cannot be set from outside.
          mPlaceType = determinePlaceType();
          IllegalConstructionAttemptException.checkNonNull(mPlaceType, "placeType", TAG);
          return new Place(this);
        }
    }
}
