/*
 * Feedback problem that holds an editable copy of an address's lines plus a selected flag;
 * selecting the problem also marks it ready for submission. It is parcelable, writing the parent's
 * fields, then the lines, then the flag, and reading them back in that same order.
 */
package com.amazon.geo.client.maps.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.search.model.PlaceAddress;

public class AddressProblem extends Problem {
    private final String[] mValues;
    private boolean mSelected = false;

    public AddressProblem(int instructionId, PlaceAddress address) {
        super(instructionId);
        if (address == null) {
            throw new IllegalArgumentException("Address cannot be null");
        }

        int size = address.getMaxAddressLineIndex() + 1;
        if (size == 0) {
            throw new IllegalArgumentException("Address must have at least 1 address line");
        }

        mValues = new String[size];
        for (int index = 0; index < size; index++) {
            mValues[index] = address.getAddressLine(index);
        }
    }

    public void setSelected(boolean value) {
        mSelected = value;
        setReadyForSubmit(value);
    }

    public boolean isSelected() {
        return mSelected;
    }

    public int getSize() {
        return mValues.length;
    }

    /**
     * Index must be in 0 to getSize() - 1, because the number of lines is fixed at construction.
     */
    public String getValue(int index) {
        return mValues[index];
    }

    public void setValue(int index, String value) {
        mValues[index] = value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeStringArray(mValues);
        out.writeByte((byte) (mSelected ? 1 : 0));
    }

    public static final Parcelable.Creator<AddressProblem> CREATOR = new Parcelable.Creator<AddressProblem>() {
        public AddressProblem createFromParcel(Parcel in) {
            return new AddressProblem(in);
        }

        public AddressProblem[] newArray(int size) {
            return new AddressProblem[size];
        }
    };

    protected AddressProblem(Parcel in) {
        super(in);
        mValues = in.createStringArray();
        mSelected = (1 == in.readByte());
    }

}
