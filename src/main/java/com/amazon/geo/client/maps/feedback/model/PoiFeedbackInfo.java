/*
 * Carries a user's corrections for one point of interest: its position as strings, paired old and
 * corrected values with a wrong flag for name, phone, category and URL, optional address and hours
 * corrections, three standalone problem flags and a string map. Callers fill a
 * PoiFeedbackInfoBuilder and call build(), which assigns each builder field to the matching final
 * field of a new instance. That instance can be passed between Android components as a Parcelable
 * and is marked for Jackson serialization. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order, because a parcel carries no field names.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.annotations.Immutable;

import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Encapsulates the content of the feedback sent when the user provides
 * feedback for a POI.
 */
@JsonSerialize
@Immutable
public class PoiFeedbackInfo implements Parcelable {
  /**
   * Latitude and longitude are kept as the strings given to the builder; nothing here parses them
   * or checks their range.
   */
  private final String mLatitude;
  private final String mLongitude;
  private final boolean mNameWrong;
  private final String mNameOld;
  private final String mNameCorrected;
  private final AddressForCorrection mAddressForCorrection;
  private final HoursForCorrection mHoursForCorrection;
  private final boolean mPhoneWrong;
  private final String mPhoneOld;
  private final String mPhoneCorrected;
  private final boolean mCategoryWrong;
  private final String mCategoryOld;
  private final String mCategoryCorrected;
  private final boolean mUrlWrong;
  private final String mUrlOld;
  private final String mUrlCorrected;
  private final boolean mPermanentlyClosed;
  private final boolean mWrongPlace;
  private final boolean mOther;
  /**
   * Null unless setCovers was called; the builder stores the caller's map reference and the
   * constructor assigns it, so this field holds that same map instance.
   */
  private final Map<String, String> mCovers;

  /**
   * Reachable only through PoiFeedbackInfoBuilder.build(); it reads the builder's current values,
   * so a builder reused without clear() carries its earlier values into the next build.
   */
  private PoiFeedbackInfo(PoiFeedbackInfoBuilder builder) {
    mLatitude = builder.mLatitude;
    mLongitude = builder.mLongitude;
    mNameWrong = builder.mNameWrong;
    mNameOld = builder.mNameOld;
    mNameCorrected = builder.mNameCorrected;
    mAddressForCorrection = builder.mAddressForCorrection;
    mHoursForCorrection = builder.mHoursForCorrection;
    mPhoneWrong = builder.mPhoneWrong;
    mPhoneOld = builder.mPhoneOld;
    mPhoneCorrected = builder.mPhoneCorrected;
    mCategoryWrong = builder.mCategoryWrong;
    mCategoryOld = builder.mCategoryOld;
    mCategoryCorrected = builder.mCategoryCorrected;
    mUrlWrong = builder.mUrlWrong;
    mUrlOld = builder.mUrlOld;
    mUrlCorrected = builder.mUrlCorrected;
    mPermanentlyClosed = builder.mPermanentlyClosed;
    mWrongPlace = builder.mWrongPlace;
    mOther = builder.mOther;
    mCovers = builder.mCovers;
  }

  public String getLatitude() { return mLatitude; }
  public String getLongitude() { return mLongitude; }
  public boolean getNameWrong() { return mNameWrong; }
  public String getNameOld() { return mNameOld; }
  public String getNameCorrected() { return mNameCorrected; }
  public AddressForCorrection getAddressForCorrection() { return mAddressForCorrection; }
  public HoursForCorrection getHoursForCorrection() { return mHoursForCorrection; }
  public boolean getPhoneWrong() { return mPhoneWrong; }
  public String getPhoneOld() { return mPhoneOld; }
  public String getPhoneCorrected() { return mPhoneCorrected; }
  public boolean getCategoryWrong() { return mCategoryWrong; }
  public String getCategoryOld() { return mCategoryOld; }
  public String getCategoryCorrected() { return mCategoryCorrected; }
  public boolean getUrlWrong() { return mUrlWrong; }
  public String getUrlOld() { return mUrlOld; }
  public String getUrlCorrected() { return mUrlCorrected; }
  public boolean getPermanentlyClosed() { return mPermanentlyClosed; }
  public boolean getWrongPlace() { return mWrongPlace; }
  public boolean getOther() { return mOther; }
  /**
   * Returns the stored map itself, or null if none was set.
   */
  public Map<String, String> getCovers() { return mCovers; }

  /* Parcelable implementation */

  @Override
  public int describeContents() {
    // Zero tells Android that the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order of these writes is the parcel layout, and the Parcel constructor reads in exactly
    // this sequence; adding, removing or moving one write needs the same change there, or every
    // later field is misread.
    dest.writeString(mLatitude);
    dest.writeString(mLongitude);
    // Each boolean is written as one byte, 1 for true and 0 for false; for example, mNameWrong
    // true becomes byte 1, which the reader turns back into true because it is non-zero.
    dest.writeByte((byte)(mNameWrong ? 1 : 0));
    dest.writeString(mNameOld);
    dest.writeString(mNameCorrected);
    // Nested corrections are written with writeParcelable, which records their class name and
    // accepts null, the builder default.
    dest.writeParcelable(mAddressForCorrection, flags);
    dest.writeParcelable(mHoursForCorrection, flags);
    dest.writeByte((byte)(mPhoneWrong ? 1 : 0));
    dest.writeString(mPhoneOld);
    dest.writeString(mPhoneCorrected);
    dest.writeByte((byte)(mCategoryWrong ? 1 : 0));
    dest.writeString(mCategoryOld);
    dest.writeString(mCategoryCorrected);
    dest.writeByte((byte)(mUrlWrong ? 1 : 0));
    dest.writeString(mUrlOld);
    dest.writeString(mUrlCorrected);
    dest.writeByte((byte)(mPermanentlyClosed ? 1 : 0));
    dest.writeByte((byte)(mWrongPlace ? 1 : 0));
    dest.writeByte((byte)(mOther ? 1 : 0));
    // A null map, the builder default, is written as a null marker and read back as null.
    dest.writeMap(mCovers);
  }

  /**
   * Rebuilds an instance in write order; the unchecked warning is suppressed because readHashMap
   * returns a raw HashMap that is assigned to Map<String, String>.
   */
  @SuppressWarnings("unchecked")
  private PoiFeedbackInfo(Parcel parcel) {
    mLatitude = parcel.readString();
    mLongitude = parcel.readString();
    mNameWrong = parcel.readByte() != 0;
    mNameOld = parcel.readString();
    mNameCorrected = parcel.readString();
    // Each nested Parcelable is read with its own class's loader so that its stored class name can
    // be resolved.
    mAddressForCorrection = parcel.readParcelable(
        AddressForCorrection.class.getClassLoader());
    mHoursForCorrection = parcel.readParcelable(
        HoursForCorrection.class.getClassLoader());
    mPhoneWrong = parcel.readByte() != 0;
    mPhoneOld = parcel.readString();
    mPhoneCorrected = parcel.readString();
    mCategoryWrong = parcel.readByte() != 0;
    mCategoryOld = parcel.readString();
    mCategoryCorrected = parcel.readString();
    mUrlWrong = parcel.readByte() != 0;
    mUrlOld = parcel.readString();
    mUrlCorrected = parcel.readString();
    mPermanentlyClosed = parcel.readByte() != 0;
    mWrongPlace = parcel.readByte() != 0;
    mOther = parcel.readByte() != 0;
    // readHashMap builds a new HashMap, so an unparceled instance does not share the map the
    // sender's builder was given.
    mCovers = parcel.readHashMap(PoiFeedbackInfo.class.getClassLoader());
  }

  /**
   * Android looks up this public static field by the name CREATOR to rebuild instances from a
   * parcel, so renaming it breaks unparceling.
   */
  public static final Parcelable.Creator<PoiFeedbackInfo> CREATOR = new Parcelable.Creator<PoiFeedbackInfo>() {
    @Override
    public PoiFeedbackInfo createFromParcel(Parcel in) {
      return new PoiFeedbackInfo(in);
    }

    @Override
    public PoiFeedbackInfo[] newArray(int size) {
      // Returns an array of nulls for the framework to fill.
      return new PoiFeedbackInfo[size];
    }
  };

  /**
   * Mutable holder for every field, starting from empty strings, false flags and null for the
   * nested corrections and the map; build() can be called more than once, and each call yields a
   * new instance with the values current at that moment.
   */
  public static final class PoiFeedbackInfoBuilder {
    private String mLatitude = "";
    private String mLongitude = "";
    private boolean mNameWrong = false;
    private String mNameOld = "";
    private String mNameCorrected = "";
    private AddressForCorrection mAddressForCorrection = null;
    private HoursForCorrection mHoursForCorrection = null;
    private boolean mPhoneWrong = false;
    private String mPhoneOld = "";
    private String mPhoneCorrected = "";
    private boolean mCategoryWrong = false;
    private String mCategoryOld = "";
    private String mCategoryCorrected = "";
    private boolean mUrlWrong = false;
    private String mUrlOld = "";
    private String mUrlCorrected = "";
    private boolean mPermanentlyClosed = false;
    private boolean mWrongPlace = false;
    private boolean mOther = false;
    private Map<String, String> mCovers = null;

    /**
     * Restores the same defaults as the field initializers so that one builder can be reused for
     * another POI; instances already built keep the references they were given.
     */
    public void clear() {
      mLatitude = "";
      mLongitude = "";
      mNameWrong = false;
      mNameOld = "";
      mNameCorrected = "";
      mAddressForCorrection = null;
      mHoursForCorrection = null;
      mPhoneWrong = false;
      mPhoneOld = "";
      mPhoneCorrected = "";
      mCategoryWrong = false;
      mCategoryOld = "";
      mCategoryCorrected = "";
      mUrlWrong = false;
      mUrlOld = "";
      mUrlCorrected = "";
      mPermanentlyClosed = false;
      mWrongPlace = false;
      mOther = false;
      mCovers = null;
    }

    /**
     * These setters return nothing and so cannot be chained, unlike the setters below; a null
     * argument is stored as is and replaces the empty-string default.
     */
    public void setLatitude(String latitude) { mLatitude = latitude; }
    public void setLongitude(String longitude) { mLongitude = longitude; }
    public void setOldName(String oldName) { mNameOld = oldName; }
    public void setOldPhone(String oldPhone) { mPhoneOld = oldPhone; }
    public void setOldCategory(String oldCategory) { mCategoryOld = oldCategory; }
    public void setOldUrl(String oldUrl) { mUrlOld = oldUrl; }
    /**
     * Stores the caller's map reference without copying it.
     */
    public void setCovers(Map<String, String> covers) { mCovers = covers; }

    /**
     * Each flag is stored independently of its old and corrected values, so nothing here requires
     * a corrected value when a flag is true.
     */
    public PoiFeedbackInfoBuilder setNameWrong(boolean wrong) {
      mNameWrong = wrong;
      return this;
    }
    public PoiFeedbackInfoBuilder setPhoneWrong(boolean wrong) {
      mPhoneWrong = wrong;
      return this;
    }
    public PoiFeedbackInfoBuilder setCategoryWrong(boolean wrong) {
      mCategoryWrong = wrong;
      return this;
    }
    public PoiFeedbackInfoBuilder setUrlWrong(boolean wrong) {
      mUrlWrong = wrong;
      return this;
    }

    public PoiFeedbackInfoBuilder setNameCorrected(String corrected) {
      mNameCorrected = corrected;
      return this;
    }
    public PoiFeedbackInfoBuilder setAddressForCorrection(AddressForCorrection addressForCorrection) {
      mAddressForCorrection = addressForCorrection;
      return this;
    }
    public PoiFeedbackInfoBuilder setHoursForCorrection(HoursForCorrection hoursForCorrection) {
      mHoursForCorrection = hoursForCorrection;
      return this;
    }
    public PoiFeedbackInfoBuilder setPhoneCorrected(String corrected) {
      mPhoneCorrected = corrected;
      return this;
    }
    public PoiFeedbackInfoBuilder setCategoryCorrected(String corrected) {
      mCategoryCorrected = corrected;
      return this;
    }
    public PoiFeedbackInfoBuilder setUrlCorrected(String corrected) {
      mUrlCorrected = corrected;
      return this;
    }

    /**
     * Standalone flags with no old or corrected value; each is parcelled as one byte.
     */
    public PoiFeedbackInfoBuilder setPermanentlyClosed(boolean closed) {
      mPermanentlyClosed = closed;
      return this;
    }
    public PoiFeedbackInfoBuilder setWrongPlace(boolean wrong) {
      mWrongPlace = wrong;
      return this;
    }
    public PoiFeedbackInfoBuilder setOtherProblems(boolean other) {
      mOther = other;
      return this;
    }

    /**
     * No field is validated, so any defaults left unset pass through unchanged into the new
     * instance.
     */
    public PoiFeedbackInfo build() {
      return new PoiFeedbackInfo(this);
    }
  }
}
