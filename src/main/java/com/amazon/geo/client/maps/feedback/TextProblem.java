package com.amazon.geo.client.maps.feedback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents the state of the problem
 */
public class TextProblem extends Problem {
    private String mValue;
    private boolean mSelected;

    /**
     * Construct a text problem without a value.
     * 
     * @param controlId
     */
    public TextProblem(int controlId) {
       // The value starts as null.
       this(controlId,null);
    }

    public TextProblem(int controlId, String value) {
        super(controlId);
        mValue = value;
        // New problems always start unselected.
        mSelected = false;
    }

    /**
     * Returns the text value of the problem
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Sets the text value of the problem
     */
    public void setValue(String value) {
        mValue = value;
    }

    /**
     * Return true if selected.
     */
    public boolean getSelected() {
        return mSelected;
    }

    /**
     * Sets the selected checkbox state.
     * 
     * @param value the state of checkbox of selection
     */
    public void setSelected(boolean value) {
        mSelected = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state. The parcel constructor reads in the same order.
        dest.writeString(mValue);
        // The boolean is stored as byte 1 or 0. Any non-zero byte reads back as true.
        dest.writeByte((getSelected() ? (byte) 1 : (byte) 0));
    }

    public static final Parcelable.Creator<TextProblem> CREATOR = new Parcelable.Creator<TextProblem>() {
        @Override
        public TextProblem createFromParcel(Parcel in) {
            return new TextProblem(in);
        }

        @Override
        public TextProblem[] newArray(int size) {
            return new TextProblem[size];
        }
    };

    /**
     * Reads must mirror writeToParcel: superclass state, then value, then the selected byte.
     */
    protected TextProblem(Parcel in) {
        super(in);
        mValue = in.readString();
        mSelected = in.readByte() != 0;
    }
}
