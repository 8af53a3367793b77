package com.amazon.geo.client.maps.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.renderer.location.GeoPoint;

/**
 * Representation of a problem located at a point on the map. It is ready for submission once a
 * point is set.
 */
public class GeoPointProblem extends Problem {

    public static final Parcelable.Creator<GeoPointProblem> CREATOR = new Parcelable.Creator<GeoPointProblem>() {
        @Override
        public GeoPointProblem createFromParcel(final Parcel in) {
            return new GeoPointProblem(in);
        }

        @Override
        public GeoPointProblem[] newArray(final int size) {
            return new GeoPointProblem[size];
        }
    };

    private GeoPoint mValue;

    public GeoPointProblem(final int bindId) {
        super(bindId);
    }

    public GeoPoint getValue() {
        return mValue;
    }

    /**
     * No view binds this problem, so setting the point also sets its readiness.
     */
    public void setValue(final GeoPoint value) {
        mValue = value;
        setReadyForSubmit(value != null);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mValue, flags);
    }

    private GeoPointProblem(final Parcel in) {
        super(in);
        setValue((GeoPoint) in.readParcelable(GeoPoint.class.getClassLoader()));
    }
}
