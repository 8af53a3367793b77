/*
 * Holds the map location where a problem is reported, the camera information and an upload key
 * string, all set through setters after the no-argument constructor. It is Parcelable, writing the
 * two nested objects and then the key, and it is marked for Jackson JSON serialization.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.renderer.location.GeoPoint;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize
public class CartoFeedbackInfo implements Parcelable {
    private GeoPoint mProblemLocation;
    private MapsCameraInfo mCameraInfo;
    private String mS3UploadKey;

    public CartoFeedbackInfo() {

    }

    public GeoPoint getProblemLocation() {
        return mProblemLocation;
    }

    public void setProblemLocation(GeoPoint problemLocation) {
        this.mProblemLocation = problemLocation;
    }

    public MapsCameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    public void setCameraInfo(MapsCameraInfo cameraInfo) {
        this.mCameraInfo = cameraInfo;
    }

    public String getS3UploadKey() {
        return mS3UploadKey;
    }

    public void setS3UploadKey(String s3UploadKey) {
        mS3UploadKey = s3UploadKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name with each object, so either field may be null and
        // reads back as null.
        dest.writeParcelable(this.mProblemLocation, flags);
        dest.writeParcelable(this.mCameraInfo, flags);
        dest.writeString(this.mS3UploadKey);
    }

    public static final Creator<CartoFeedbackInfo> CREATOR = new Creator<CartoFeedbackInfo>() {
        @Override
        public CartoFeedbackInfo createFromParcel(Parcel in) {
            return new CartoFeedbackInfo(in);
        }

        @Override
        public CartoFeedbackInfo[] newArray(int size) {
            return new CartoFeedbackInfo[size];
        }
    };

    private CartoFeedbackInfo(Parcel in) {
        // This class's own class loader is used to find the classes of both nested objects when
        // they are read back.
        final ClassLoader cl = CartoFeedbackInfo.class.getClassLoader();
        this.mProblemLocation = in.readParcelable(cl);
        this.mCameraInfo = in.readParcelable(cl);
        this.mS3UploadKey = in.readString();
    }
}
