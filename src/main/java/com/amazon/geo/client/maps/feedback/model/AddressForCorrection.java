/*
 * Records corrections to a place address by splitting it into city, state, country, postal code
 * and numbered address lines. Each part keeps its original value, a corrected value and a flag
 * that marks it wrong. The constructor fills only the original values from a PlaceAddress, and the
 * corrections and flags are set later through setters. It moves between Android components as a
 * Parcelable. It is also marked for Jackson JSON serialization, which reads its public getters.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.search.model.PlaceAddress;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize
public class AddressForCorrection implements Parcelable {

    private AddressLineForCorrection[] mAddressLinesForCorrection;

    private String mCityOld;
    private String mCityCorrected;
    private boolean mCityWrong;

    private String mStateOld;
    private String mStateCorrected;
    private boolean mStateWrong;

    private String mCountryOld;
    private String mCountryCorrected;
    private boolean mCountryWrong;

    private String mPostalCodeOld;
    private String mPostalCodeCorrected;
    private boolean mPostalCodeWrong;

    /**
     * A null address leaves every field null and the line array unset. Otherwise the locality
     * becomes the city, the admin area the state and the country code the country, and the address
     * lines are copied.
     */
    public AddressForCorrection(PlaceAddress placeAddress) {
        if (placeAddress != null) {
            this.mCityOld = placeAddress.getLocality();
            this.mCountryOld = placeAddress.getCountryCode();
            this.mStateOld = placeAddress.getAdminArea();
            this.mPostalCodeOld = placeAddress.getPostalCode();
            populateAddressLinesForCorrection(placeAddress);
        }
    }

    /**
     * Create the address lines for correction which are created from the {@link PlaceAddress}
     * 
     * @param address - the place address that contains the address lines
     */
    public void populateAddressLinesForCorrection(PlaceAddress address) {
        AddressLineForCorrection[] addressLinesForCorrection;

        // The address must be non-null, and the constructor checks this before calling. A maximum
        // index of -1 means the address has no lines; in that case the existing array is kept, and
        // it may be null.
        final int maxAddressIdx = address.getMaxAddressLineIndex();

        if (maxAddressIdx > -1) {
            addressLinesForCorrection = new AddressLineForCorrection[maxAddressIdx + 1];

            for (int i = 0; i <= maxAddressIdx; i++) {
                addressLinesForCorrection[i] = new AddressLineForCorrection();
                addressLinesForCorrection[i].setAddressLineOld(address.getAddressLine(i));
                addressLinesForCorrection[i].setAddressLineIndex(i);
            }
            // The whole array is replaced, so any corrections recorded on earlier line objects are
            // dropped.
            setAddressLinesForCorrection(addressLinesForCorrection);
        }
    }

    public AddressLineForCorrection[] getAddressLinesForCorrection() {
        return mAddressLinesForCorrection;
    }

    public void setAddressLinesForCorrection(
            AddressLineForCorrection[] addressLinesForCorrection) {
        this.mAddressLinesForCorrection = addressLinesForCorrection;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the lines first, then city, country, state and postal code, each as old value,
        // corrected value and a wrong byte. This order differs from the field declarations and
        // must match the parcel constructor exactly.
        dest.writeParcelableArray(mAddressLinesForCorrection, flags);

        dest.writeString(mCityOld);
        dest.writeString(mCityCorrected);
        dest.writeByte((byte) (this.mCityWrong ? 1 : 0));

        dest.writeString(mCountryOld);
        dest.writeString(mCountryCorrected);
        dest.writeByte((byte) (this.mCountryWrong ? 1 : 0));

        dest.writeString(mStateOld);
        dest.writeString(mStateCorrected);
        dest.writeByte((byte) (this.mStateWrong ? 1 : 0));

        dest.writeString(mPostalCodeOld);
        dest.writeString(mPostalCodeCorrected);
        dest.writeByte((byte) (this.mPostalCodeWrong ? 1 : 0));
    }

    public static final Creator<AddressForCorrection> CREATOR =
            new Creator<AddressForCorrection>() {
                @Override
                public AddressForCorrection createFromParcel(Parcel in) {
                    return new AddressForCorrection(in);
                }

                @Override
                public AddressForCorrection[] newArray(int size) {
                    return new AddressForCorrection[size];
                }
            };

    private AddressForCorrection(Parcel in) {
        // The parcel returns a Parcelable[], so the elements are copied into a typed array
        final Parcelable[] addressLines =
                in.readParcelableArray(AddressLineForCorrection.class.getClassLoader());
        // A null array written to the parcel reads back as null, so the field stays null in that
        // case.
        if (addressLines != null) {
            this.mAddressLinesForCorrection = new AddressLineForCorrection[addressLines.length];
            System.arraycopy(addressLines, 0, this.mAddressLinesForCorrection, 0,
                    addressLines.length);
        }

        // Reads in the same order that writeToParcel writes. Each boolean is one byte, and any
        // non-zero value means true.
        this.mCityOld = in.readString();
        this.mCityCorrected = in.readString();
        this.mCityWrong = in.readByte() != 0;

        this.mCountryOld = in.readString();
        this.mCountryCorrected = in.readString();
        this.mCountryWrong = in.readByte() != 0;

        this.mStateOld = in.readString();
        this.mStateCorrected = in.readString();
        this.mStateWrong = in.readByte() != 0;

        this.mPostalCodeOld = in.readString();
        this.mPostalCodeCorrected = in.readString();
        this.mPostalCodeWrong = in.readByte() != 0;
    }

    /**
     * Old values come from the constructor. Corrected values and wrong flags stay null or false
     * until they are set here or read from a parcel.
     */
    public String getCityOld() {
        return mCityOld;
    }

    public void setCityOld(String cityOld) {
        this.mCityOld = cityOld;
    }

    public String getCityCorrected() {
        return mCityCorrected;
    }

    public void setCityCorrected(String cityCorrected) {
        this.mCityCorrected = cityCorrected;
    }

    public boolean getCityWrong() {
        return mCityWrong;
    }

    public void setCityWrong(boolean cityWrong) {
        this.mCityWrong = cityWrong;
    }

    public String getCountryOld() {
        return mCountryOld;
    }

    public void setCountryOld(String countryOld) {
        this.mCountryOld = countryOld;
    }

    public String getCountryCorrected() {
        return mCountryCorrected;
    }

    public void setCountryCorrected(String countryCorrected) {
        this.mCountryCorrected = countryCorrected;
    }

    public boolean getCountryWrong() {
        return mCountryWrong;
    }

    public void setCountryWrong(boolean countryWrong) {
        this.mCountryWrong = countryWrong;

    }

    public String getPostalCodeOld() {
        return mPostalCodeOld;
    }

    public void setPostalCodeOld(String postalCodeOld) {
        this.mPostalCodeOld = postalCodeOld;
    }

    public String getPostalCodeCorrected() {
        return mPostalCodeCorrected;
    }

    public void setPostalCodeCorrected(String postalCodeCorrected) {
        this.mPostalCodeCorrected = postalCodeCorrected;
    }

    public boolean getPostalCodeWrong() {
        return mPostalCodeWrong;
    }

    public void setPostalCodeWrong(boolean postalCodeWrong) {
        this.mPostalCodeWrong = postalCodeWrong;
    }

    public String getStateOld() {
        return mStateOld;
    }

    public void setStateOld(String stateOld) {
        this.mStateOld = stateOld;
    }

    public String getStateCorrected() {
        return mStateCorrected;
    }

    public void setStateCorrected(String stateCorrected) {
        this.mStateCorrected = stateCorrected;
    }

    public boolean getStateWrong() {
        return mStateWrong;
    }

    public void setStateWrong(boolean stateWrong) {
        this.mStateWrong = stateWrong;
    }
}
