package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.annotations.Immutable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Immutable feedback payload sent across processes as a Parcelable. Only the MapAppState is
 * required; any of the feature-specific info objects may be null.
 */
@JsonSerialize
@Immutable
public class MapsFeedbackData implements Parcelable {
    /**
     * Fluent builder in which every setter returns this. Object fields left unset stay null and
     * boolean flags stay false; build() enforces the one required field.
     */
    public static final class MapsFeedbackDataBuilder {
        private String mOverallTextFeedback;
        public boolean mPositive;
        private MapAppState mMapAppState;

        private PoiFeedbackInfo mPoiFeedbackInfo;
        private SearchFeedbackInfo mSearchFeedbackInfo;
        private RouteFeedbackInfo mRouteFeedbackInfo;
        private RateYourExperienceFeedbackInfo mRateYourExperienceFeedbackInfo;
        private CartoFeedbackInfo mCartoFeedbackInfo;

        private DeviceInfo mDeviceInfo;

        private boolean mDemoMode;
        private boolean mTestMode;
        private boolean mSatelliteMode;
        private boolean mTrafficMode;

        public MapsFeedbackDataBuilder() {
        }

        /**
         * Sets the value for the user's free form text feedback
         * @param overallTextFeedback
         * @return this builder
         */
        public MapsFeedbackDataBuilder setOverallTextFeedback(String overallTextFeedback) {
            mOverallTextFeedback = overallTextFeedback;
            return this;
        }

        /**
         * Sets the value for the user's positive or negative feedback
         * @param positive
         * @return this builder
         */
        public MapsFeedbackDataBuilder setPositive(boolean positive) {
            mPositive = positive;
            return this;
        }

        /**
         * Sets the value for the object which represents the current map state
         * @param mapAppState
         * @return this builder
         */
        public MapsFeedbackDataBuilder setMapAppState(MapAppState mapAppState) {
            mMapAppState = mapAppState;
            return this;
        }

        /**
         * Sets the value for the object which represents the current poi feedback information
         * @param poiFeedbackInfo
         * @return this builder
         */
        public MapsFeedbackDataBuilder setPoiFeedbackInfo(PoiFeedbackInfo poiFeedbackInfo) {
            mPoiFeedbackInfo = poiFeedbackInfo;
            return this;
        }

        /**
         * Sets the value for the object which represents the current search feedback information
         * @param searchFeedbackInfo
         * @return this builder
         */
        public MapsFeedbackDataBuilder setSearchFeedbackInfo(SearchFeedbackInfo searchFeedbackInfo) {
            mSearchFeedbackInfo = searchFeedbackInfo;
            return this;
        }

        /**
         * Sets the value for the object which represents the current route feedback information
         * @param routeFeedbackInfo
         * @return this builder
         */
        public MapsFeedbackDataBuilder setRouteFeedbackInfo(RouteFeedbackInfo routeFeedbackInfo) {
            mRouteFeedbackInfo = routeFeedbackInfo;
            return this;
        }

        /**
         * Sets the value for the object which represents the current rate-your-experience feedback information
         * @param rateYourExperienceFeedbackInfo
         * @return this builder
         */
        public MapsFeedbackDataBuilder setRateYourExperienceFeedbackInfo(
                RateYourExperienceFeedbackInfo rateYourExperienceFeedbackInfo) {
            mRateYourExperienceFeedbackInfo = rateYourExperienceFeedbackInfo;
            return this;
        }
        
        /**
         * Sets the value for the object which represents metadata about the Carto artifact
         * @param cartoFeedbackInfo
         * @return this builder
         */
        public MapsFeedbackDataBuilder setCartoFeedbackInfo(CartoFeedbackInfo cartoFeedbackInfo) {  
            mCartoFeedbackInfo = cartoFeedbackInfo;
            return this;
        }

        /**
         * Sets the value of the object which represents the device state
         * @param deviceInfo
         * @return this builder
         */
        public MapsFeedbackDataBuilder setDeviceInfo(DeviceInfo deviceInfo) {

            mDeviceInfo = deviceInfo;
            return this;
        }

        /**
         * Sets the value for whether or not the user is in Demo Mode
         * @param demoMode
         * @return this builder
         */
        public MapsFeedbackDataBuilder setDemoMode(boolean demoMode) {

            mDemoMode = demoMode;
            return this;
        }

        /**
         * Sets the value for whether or not the user is in test mode
         * @param testMode
         * @return this builder
         */
        public MapsFeedbackDataBuilder setTestMode(boolean testMode) {

            mTestMode = testMode;
            return this;
        }

        /**
         * Sets the value for whether or not the user is in satellite mode
         * @param satelliteMode
         * @return this builder
         */
        public MapsFeedbackDataBuilder setSatelliteMode(boolean satelliteMode) {

            mSatelliteMode = satelliteMode;
            return this;
        }

        /**
         * Sets the value for whether or not the user is in traffic mode
         * @param trafficMode
         * @return this builder
         */
        public MapsFeedbackDataBuilder setTrafficMode(boolean trafficMode) {

            mTrafficMode = trafficMode;
            return this;
        }

        /**
         * A helper function to create an instance of MapsFeedbackData based
         * on the values set in this builder instance.
         * @return The created instance of MapsFeedbackData
         */
        public MapsFeedbackData build() {
            // Throws AssertionError when setMapAppState was never called or was given null.
            return new MapsFeedbackData(this);
        }
    }

    public static final int DATA_VERSION = 1;

    // Define an Android Parcelable CREATOR static class which allows this class
    // to be created from a parcel
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MapsFeedbackData> CREATOR = new Parcelable.Creator<MapsFeedbackData>() {
        /**
         * Creates the Java object from the given Parcel.
         */
        @Override
        public MapsFeedbackData createFromParcel(final Parcel in) {
            return new MapsFeedbackData(in);
        }

        /**
         * This method is used to create a new array of MapsFeedbackData with the
         * given size.
         */
        @Override
        public MapsFeedbackData[] newArray(final int size) {
            return new MapsFeedbackData[size];
        }
    };

    private final String mOverallTextFeedback;
    private final boolean mPositive;
    private final MapAppState mMapAppState;
    private final DeviceInfo mDeviceInfo;

    // Feature specific FeedbackInfo objects - one per feature, any of which may be null
    private final PoiFeedbackInfo mPoiFeedbackInfo;
    private final SearchFeedbackInfo mSearchFeedbackInfo;
    private final RouteFeedbackInfo mRouteFeedbackInfo;
    private final RateYourExperienceFeedbackInfo mRateYourExperienceFeedbackInfo;
    private final CartoFeedbackInfo mCartoFeedbackInfo;


    private final boolean mDemoMode;
    private final boolean mTestMode;
    private boolean mSatelliteMode;
    private boolean mTrafficMode;

    /**
     * Copies the builder's references, so later setter calls on the same builder do not change
     * this instance. The contained objects themselves are shared, not copied.
     */
    private MapsFeedbackData(MapsFeedbackDataBuilder builder) {
        mOverallTextFeedback = builder.mOverallTextFeedback;
        mPositive = builder.mPositive;
        mMapAppState = builder.mMapAppState;
        mDeviceInfo = builder.mDeviceInfo;
        mPoiFeedbackInfo = builder.mPoiFeedbackInfo;
        mSearchFeedbackInfo = builder.mSearchFeedbackInfo;
        mRouteFeedbackInfo = builder.mRouteFeedbackInfo;
        mRateYourExperienceFeedbackInfo = builder.mRateYourExperienceFeedbackInfo;
        mCartoFeedbackInfo = builder.mCartoFeedbackInfo;
        mDemoMode = builder.mDemoMode;
        mTestMode = builder.mTestMode;
        mTrafficMode = builder.mTrafficMode;
        mSatelliteMode = builder.mSatelliteMode;

        // Checked after all fields are assigned because the final fields must be definitely
        // assigned. A null MapAppState is the only input this constructor rejects.
        if (mMapAppState == null) {
            throw new AssertionError("MapsFeedbackData: mMapAppState can not be null");
        }
    }

    public PoiFeedbackInfo getPoiFeedbackInfo() {
        return mPoiFeedbackInfo;
    }

    public SearchFeedbackInfo getSearchFeedbackInfo() {
        return mSearchFeedbackInfo;
    }

    public RouteFeedbackInfo getRouteFeedbackInfo() {
        return mRouteFeedbackInfo;
    }

    public RateYourExperienceFeedbackInfo getRateYourExperienceFeedbackInfo() {
        return mRateYourExperienceFeedbackInfo;
    }
    
    public CartoFeedbackInfo getCartoFeedbackInfo() {
        return mCartoFeedbackInfo;
    }

    public String getOverallTextFeedback() {
        return mOverallTextFeedback;
    }

    public boolean isPositive() {
        return mPositive;
    }

    public MapAppState getMapAppState() {
        return mMapAppState;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public boolean isDemoMode() {
        return mDemoMode;
    }

    public boolean isTestMode() {
        return mTestMode;
    }

    public boolean isSatelliteMode() {
        return mSatelliteMode;
    }

    public boolean isTrafficMode() {
        return mTrafficMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format. The Parcel constructor must read exactly the same
     * sequence of fields in the same order, or every later field shifts. For example, traffic mode
     * is written before satellite mode, and the reader relies on that.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        /**
         * We just need to write each field into the parcel. When we read
         * from parcel, they will come back in the same order
         */

        dest.writeString(mOverallTextFeedback);
        // Booleans travel as one byte each, 1 for true and 0 for false. The reader treats only 1
        // as true.
        dest.writeByte((byte) ((mPositive) ? 1 : 0));

        // writeParcelable accepts null and readParcelable returns null for it, which is how absent
        // feature info survives the round trip.
        dest.writeParcelable(mMapAppState, flags);
        dest.writeParcelable(mDeviceInfo, flags);

        dest.writeParcelable(mPoiFeedbackInfo, flags);
        dest.writeParcelable(mSearchFeedbackInfo, flags);
        dest.writeParcelable(mRouteFeedbackInfo, flags);
        dest.writeParcelable(mRateYourExperienceFeedbackInfo, flags);
        dest.writeParcelable(mCartoFeedbackInfo, flags);

        dest.writeByte((byte) (mDemoMode ? 1 : 0));
        dest.writeByte((byte) (mTestMode ? 1 : 0));
        // Traffic mode comes before satellite mode, unlike the field declaration order. The read
        // side mirrors this, so swapping only one side would exchange the two flags.
        dest.writeByte((byte) (mTrafficMode ? 1 : 0));
        dest.writeByte((byte) (mSatelliteMode ? 1 : 0));
    }

    /**
     * Recreates a MapsFeedbackData from the given Parcel
     *
     * @param parcel The parcel from which to recreate the object
     */
    private MapsFeedbackData(final Parcel parcel) {
        // Mirrors writeToParcel field for field. Any field added there must be added here in the
        // same position.
        mOverallTextFeedback = parcel.readString();
        mPositive = parcel.readByte() == 1;
        // readParcelable needs a class loader that can find the nested Parcelable classes. This
        // class's own loader is used because those classes live alongside it.
        final ClassLoader loader = MapsFeedbackData.class.getClassLoader();

        mMapAppState = parcel.readParcelable(loader);
        mDeviceInfo = parcel.readParcelable(loader);

        mPoiFeedbackInfo = parcel.readParcelable(loader);
        mSearchFeedbackInfo = parcel.readParcelable(loader);
        mRouteFeedbackInfo = parcel.readParcelable(loader);
        mRateYourExperienceFeedbackInfo = parcel.readParcelable(loader);
        mCartoFeedbackInfo = parcel.readParcelable(loader);

        mDemoMode = parcel.readByte() == 1;
        mTestMode = parcel.readByte() == 1;
        // Read order must stay traffic then satellite to match writeToParcel.
        mTrafficMode = parcel.readByte() == 1;
        mSatelliteMode = parcel.readByte() == 1;
    }
}
