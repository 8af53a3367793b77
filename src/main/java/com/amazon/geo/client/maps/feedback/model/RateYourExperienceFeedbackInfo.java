/*
 * Holds one float rating for experience feedback; it is set through the no-argument constructor
 * and setRating, and marked for Jackson serialization. As a Parcelable its parcel form is only
 * that float: writeToParcel writes it, and the private Parcel constructor, reached through
 * CREATOR, reads it back.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Encapsulates the content of the feedback sent when the user sends ratings.
 * It's a simple feedback, it only contains a rating.
 */
@JsonSerialize
public class RateYourExperienceFeedbackInfo implements Parcelable {
  
  /**
   * Is 0.0 until setRating is called; no range is enforced, so any float, including NaN, is stored
   * and parcelled as is.
   */
  private float mRating;
  
  public float getRating() {
    return mRating;
  }
  
  public void setRating(float rating) {
    mRating = rating;
  }
  
  /* Parcelable implementation */
  
  public RateYourExperienceFeedbackInfo() {}

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeFloat(mRating);
  }
  
  private RateYourExperienceFeedbackInfo(Parcel in) {
    mRating = in.readFloat();
  }
  
  public static final Parcelable.Creator<RateYourExperienceFeedbackInfo> CREATOR = new Parcelable.Creator<RateYourExperienceFeedbackInfo>() {
    @Override
    public RateYourExperienceFeedbackInfo createFromParcel(Parcel in) {
      return new RateYourExperienceFeedbackInfo(in);
    }

    @Override
    public RateYourExperienceFeedbackInfo[] newArray(int size) {
      return new RateYourExperienceFeedbackInfo[size];
    }
  };
}
