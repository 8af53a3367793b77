/*
 * Holds one address line for correction: its original text, a corrected text, a flag that marks it
 * wrong, and its position in the source address. AddressForCorrection fills in the original text
 * and the index for each line, and the rest is set later. It is Parcelable, so it can travel
 * inside AddressForCorrection's parcel array, and it is marked for Jackson JSON serialization.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize
public class AddressLineForCorrection implements Parcelable {
    private String mAddressLineOld;
    private String mAddressLineCorrected;
    private boolean mAddressLineWrong;
    /**
     * Zero-based position of the line in the source address, matching the index passed to
     * PlaceAddress.getAddressLine.
     */
    private int mAddressLineIndex;

    /**
     * Leaves both strings null, the flag false and the index 0, so the index must be set
     * explicitly for any line other than the first.
     */
    public AddressLineForCorrection() {
    }

    public int getAddressLineIndex() {
        return mAddressLineIndex;
    }

    public void setAddressLineIndex(int addressLineIndex) {
        this.mAddressLineIndex = addressLineIndex;
    }

    public String getAddressLineOld() {
        return mAddressLineOld;
    }

    public void setAddressLineOld(String addressLineOld) {
        mAddressLineOld = addressLineOld;
    }

    public String getAddressLineCorrected() {
        return mAddressLineCorrected;
    }

    public void setAddressLineCorrected(String addressLineCorrected) {
        mAddressLineCorrected = addressLineCorrected;
    }

    public boolean getAddressLineWrong() {
        return mAddressLineWrong;
    }

    public void setAddressLineWrong(boolean addressLineWrong) {
        mAddressLineWrong = addressLineWrong;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the parcel constructor: old line, corrected line, the wrong
        // flag, then the index.
        dest.writeString(this.mAddressLineOld);
        dest.writeString(this.mAddressLineCorrected);
        // The boolean is written with writeByte as a single byte, 1 or 0, and the reader treats
        // any non-zero byte as true.
        dest.writeByte((byte) (this.mAddressLineWrong ? 1 : 0));
        dest.writeInt(this.mAddressLineIndex);
    }

    public static final Creator<AddressLineForCorrection> CREATOR =
            new Creator<AddressLineForCorrection>() {
                @Override
                public AddressLineForCorrection createFromParcel(Parcel in) {
                    return new AddressLineForCorrection(in);
                }

                @Override
                public AddressLineForCorrection[] newArray(int size) {
                    return new AddressLineForCorrection[size];
                }
            };

    /**
     * Reads the four values in the order writeToParcel writes them.
     */
    private AddressLineForCorrection(Parcel in) {
        this.mAddressLineOld = in.readString();
        this.mAddressLineCorrected = in.readString();
        this.mAddressLineWrong = in.readByte() != 0;
        this.mAddressLineIndex = in.readInt();
    }
}
