/*
 * Holds a place's score, the scale maximum, a reviewer count and the data provider, and moves them
 * through an Android Parcel. The public constructor checks the two scores, and equals and hashCode
 * cover all four fields. writeToParcel and the Parcel constructor share one field order.
 */
package com.amazon.geo.client.maps.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.util.MapsLog;

@Immutable
public class PlaceRating implements Parcelable {
  private static final String TAG = MapsLog.getTag(PlaceRating.class);
    
  private final double mActualRating;
  private final double mRatingMax;

  private final int mNumberOfReviewers;
  
  private final DataProvider mProvider;

  public PlaceRating(final double actualRating, final double ratingMax,
      final int numberOfReviewers, final DataProvider provider) {
    // Both scores go through the positive check; the reviewer count and provider are taken without
    // checks.
    IllegalConstructionAttemptException.checkPositive(actualRating, "actualRating", TAG);
    IllegalConstructionAttemptException.checkPositive(ratingMax, "ratingMax", TAG);
    
    mActualRating = actualRating;
    mRatingMax = ratingMax;
    mNumberOfReviewers = numberOfReviewers;
    mProvider = provider;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    long temp;
    // Folds the 64-bit pattern into an int by XOR-ing its halves: 2.0 has bits 0x4000000000000000,
    // the fold gives 0x4000000040000000, and the int cast keeps 0x40000000.
    temp = Double.doubleToLongBits(mActualRating);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + mNumberOfReviewers;
    result = prime * result + ((mProvider == null) ? 0 : mProvider.hashCode());
    temp = Double.doubleToLongBits(mRatingMax);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    PlaceRating other = (PlaceRating) obj;
    // Comparing bit patterns keeps equals consistent with hashCode: NaN equals NaN, while 0.0 and
    // -0.0 count as different.
    if (Double.doubleToLongBits(mActualRating) != Double.doubleToLongBits(other.mActualRating)) {
      return false;
    }
    if (mNumberOfReviewers != other.mNumberOfReviewers) {
      return false;
    }
    if (mProvider == null) {
      if (other.mProvider != null) {
        return false;
      }
    } else if (!mProvider.equals(other.mProvider)) {
      return false;
    }
    if (Double.doubleToLongBits(mRatingMax) != Double.doubleToLongBits(other.mRatingMax)) {
      return false;
    }
    return true;
  }

  public double getActualRating() {
    return mActualRating;
  }

  public double getRatingMax() {
    return mRatingMax;
  }

  public int getNumberOfReviewers() {
    return mNumberOfReviewers;
  }

  public DataProvider getProvider() {
    return mProvider;
  }
  
  private PlaceRating(final Parcel in){
    // Read order matches writeToParcel: provider, actual rating, maximum, reviewer count; changing
    // one side without the other misreads every later field.
    mProvider = in.readParcelable(DataProvider.class.getClassLoader());
    mActualRating = in.readDouble();
    mRatingMax = in.readDouble();
    mNumberOfReviewers = in.readInt();
  }
  @Override
  public int describeContents() {
    return 0;
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A null provider is written as a null marker and reads back as null.
    dest.writeParcelable(mProvider,flags);
    dest.writeDouble(mActualRating);
    dest.writeDouble(mRatingMax);
    dest.writeInt(mNumberOfReviewers);
    
  }
  /**
   * readParcelable in PlaceDetails and PlaceReview finds this CREATOR to rebuild nested ratings.
   */
  public static final Parcelable.Creator<PlaceRating> CREATOR = new Parcelable.Creator<PlaceRating>() {
	      @Override
	      public PlaceRating createFromParcel(final Parcel in) {
	          return new PlaceRating(in);
	      }

	      @Override
	      public PlaceRating[] newArray(final int size) {
	          return new PlaceRating[size];
	      }
	  };
}
