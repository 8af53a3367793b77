package com.amazon.geo.client.maps.feedback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "other problems" choice of a POI feedback: a checkbox, bound like any {@link TextProblem}.
 */
public class OtherProblem extends TextProblem {

    public OtherProblem(int controlId) {
        super(controlId);
    }

    public static final Parcelable.Creator<OtherProblem> CREATOR = new Parcelable.Creator<OtherProblem>() {
        @Override
        public OtherProblem createFromParcel(Parcel in) {
            return new OtherProblem(in);
        }

        @Override
        public OtherProblem[] newArray(int size) {
            return new OtherProblem[size];
        }
    };

    private OtherProblem(Parcel in) {
        super(in);
    }
}
