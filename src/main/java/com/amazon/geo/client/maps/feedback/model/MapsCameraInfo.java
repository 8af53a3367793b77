/*
 * Holds an immutable camera snapshot for feedback: latitude, longitude, pitch and roll as strings,
 * plus depth level, node and an optional viewport. MapCameraFeedbackInfoBuilder collects the
 * values, and the private constructor copies them, making its own Viewport copy. The object is
 * Parcelable and JSON-serializable. The Parcel layout is four strings, an int, a long, a presence
 * byte, and four doubles when a viewport exists.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.util.Viewport;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@Immutable
@JsonSerialize
public class MapsCameraInfo implements Parcelable {
    private final String mLatitude;
    private final String mLongitude;
    private final String mRoll;
    private final String mPitchClassical;
    /**
     * Depth level and node stay 0 when the builder never sets them.
     */
    private final int mDepthLevel;
    private final long mNode;
    private final Viewport mViewport;

    /**
     * MapsCameraInfo use Builder pattern.
     */
    public static final class MapCameraFeedbackInfoBuilder {

        private String mLatitude;
        private String mLongitude;
        private String mPitchClassical;
        private String mRoll;
        private int mDepthLevel;
        private long mNode;
        private Viewport mViewport;

        public MapCameraFeedbackInfoBuilder setLatitude(String latitude) {
            this.mLatitude = latitude;
            return this;
        }

        public MapCameraFeedbackInfoBuilder setLongitude(String longitude) {
            this.mLongitude = longitude;
            return this;
        }

        /**
         * setPitch stores its value in mPitchClassical, which getPitchClassical returns.
         */
        public MapCameraFeedbackInfoBuilder setPitch(String pitchClassical) {
            this.mPitchClassical = pitchClassical;
            return this;
        }

        public MapCameraFeedbackInfoBuilder setRoll(String roll) {
            this.mRoll = roll;
            return this;
        }

        public MapCameraFeedbackInfoBuilder setDepthLevel(int depthLevel) {
            this.mDepthLevel = depthLevel;
            return this;
        }

        public MapCameraFeedbackInfoBuilder setNode(long node) {
            this.mNode = node;
            return this;
        }

        public MapCameraFeedbackInfoBuilder setViewport(Viewport viewport) {
            this.mViewport = viewport;
            return this;
        }

        public MapsCameraInfo build() {
            return new MapsCameraInfo(this);
        }

    }

    private MapsCameraInfo(MapCameraFeedbackInfoBuilder feedbackInfoBuilder) {
        this.mLatitude = feedbackInfoBuilder.mLatitude;
        this.mLongitude = feedbackInfoBuilder.mLongitude;
        this.mPitchClassical = feedbackInfoBuilder.mPitchClassical;
        this.mRoll = feedbackInfoBuilder.mRoll;
        this.mDepthLevel = feedbackInfoBuilder.mDepthLevel;
        this.mNode = feedbackInfoBuilder.mNode;
        // Copies the builder's Viewport, so changes to the passed object after build() do not
        // reach this snapshot.
        this.mViewport = feedbackInfoBuilder.mViewport == null ?
                null : new Viewport(feedbackInfoBuilder.mViewport);
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() { return mLongitude; }

    public String getPitchClassical() {
        return mPitchClassical;
    }

    public String getRoll() {
        return mRoll;
    }

    public int getDepthLevel() { return mDepthLevel; }

    public long getNode() { return mNode; }

    public Viewport getViewport() { return mViewport; }



    /*
    * PARCELABLE INTERFACE IMPLEMENTATION
    */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match MapsCameraInfo(Parcel): strings, then depth level, then node, then
        // the viewport block.
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
        dest.writeString(mPitchClassical);
        dest.writeString(mRoll);
        dest.writeInt(mDepthLevel);
        dest.writeLong(mNode);
        // writeDouble cannot encode null, so a flag byte comes first: 0 means no viewport, and 1
        // means four doubles follow in north, south, east, west order.
        if (mViewport == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(mViewport.getNorth());
            dest.writeDouble(mViewport.getSouth());
            dest.writeDouble(mViewport.getEast());
            dest.writeDouble(mViewport.getWest());
        }
    }

    public static final Parcelable.Creator<MapsCameraInfo> CREATOR = new Parcelable.Creator<MapsCameraInfo>() {
        public MapsCameraInfo createFromParcel(final Parcel in) {
            return new MapsCameraInfo(in);
        }

        public MapsCameraInfo[] newArray(final int size) {
            return new MapsCameraInfo[size];
        }
    };

    private MapsCameraInfo(final Parcel parcel) {
        mLatitude = parcel.readString();
        mLongitude = parcel.readString();
        mPitchClassical = parcel.readString();
        mRoll = parcel.readString();
        mDepthLevel = parcel.readInt();
        mNode = parcel.readLong();
        // Any nonzero byte counts as present, which matches the 1 written by writeToParcel.
        boolean viewportExists = parcel.readByte() != 0;
        if (viewportExists) {
            // The viewport is rebuilt with the no-argument constructor and setters, and only the
            // four bounds that writeToParcel wrote are restored.
            mViewport = new Viewport();
            mViewport.setNorth(parcel.readDouble());
            mViewport.setSouth(parcel.readDouble());
            mViewport.setEast(parcel.readDouble());
            mViewport.setWest(parcel.readDouble());
        } else {
            mViewport = null;
        }
    }

}
