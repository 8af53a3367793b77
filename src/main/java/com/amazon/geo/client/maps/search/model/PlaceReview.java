/*
 * Holds one review of a place (title, snippet, link to the full review, timestamp, rating and
 * reviewer) and passes it through an Android Parcel. The public constructor checks the snippet,
 * rating and timestamp, leaving the title, link and reviewer optional. equals and hashCode cover
 * all six fields. writeToParcel and the Parcel constructor share one field order, and the link
 * travels as its string form and is parsed back into a Uri on reading.
 */
package com.amazon.geo.client.maps.search.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.util.MapsLog;

@Immutable
public class PlaceReview implements Parcelable{
  private final static String TAG = MapsLog.getTag(PlaceReview.class);
  final private String mTitle;
  final private String mSnippet;
  
  /**
   * @see {@link #getTimeStampOfReview()}
   */
  final private long mTimeStampOfReview;
  
  private final PlaceRating mRating;
  private final Reviewer mReviewer;
  private final Uri mCompleteReviewUri;

  public PlaceReview(final String title, final String snippet, final Uri completeReviewUri,
      final long timestampOfReview, final PlaceRating rating, final Reviewer reviewer) {
    // Snippet, rating and timestamp are checked before any field is set; title, link and reviewer
    // may be null.
    IllegalConstructionAttemptException.checkNonNullNonEmpty(snippet,"snippet",TAG);
    IllegalConstructionAttemptException.checkNonNull(rating,"rating",TAG);
    IllegalConstructionAttemptException.checkPositive(timestampOfReview,"timestamp",TAG);
    
    mTitle = title;
    mSnippet = snippet;
    mCompleteReviewUri = completeReviewUri;
    mTimeStampOfReview = timestampOfReview;
    mRating = rating;
    mReviewer = reviewer;
  }
  public String getTitle() {
    return mTitle;
  }
  public String getSnippet() {
    return mSnippet;
  }

  /**
   * @return - timestamp of the review
   */
  public long getTimeStampOfReview() {
    return mTimeStampOfReview;
  }

  public PlaceRating getRating() {
    return mRating;
  }
  public Reviewer getReviewer() {
    return mReviewer;
  }
  
  public Uri getCompleteReviewUri() {
    return mCompleteReviewUri;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((mCompleteReviewUri == null) ? 0 : mCompleteReviewUri.hashCode());
    result = prime * result + ((mRating == null) ? 0 : mRating.hashCode());
    result = prime * result + ((mReviewer == null) ? 0 : mReviewer.hashCode());
    result = prime * result + ((mSnippet == null) ? 0 : mSnippet.hashCode());
    // The long timestamp is folded to an int by XOR-ing its upper and lower 32 bits, as
    // Long.hashCode does.
    result = prime * result + (int) (mTimeStampOfReview ^ (mTimeStampOfReview >>> 32));
    result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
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
    PlaceReview other = (PlaceReview) obj;
    // Nullable fields are compared with both-null as equal and one-null as different; the
    // timestamp is compared directly as a long.
    if (mCompleteReviewUri == null) {
      if (other.mCompleteReviewUri != null) {
        return false;
      }
    } else if (!mCompleteReviewUri.equals(other.mCompleteReviewUri)) {
      return false;
    }
    if (mRating == null) {
      if (other.mRating != null) {
        return false;
      }
    } else if (!mRating.equals(other.mRating)) {
      return false;
    }
    if (mReviewer == null) {
      if (other.mReviewer != null) {
        return false;
      }
    } else if (!mReviewer.equals(other.mReviewer)) {
      return false;
    }
    if (mSnippet == null) {
      if (other.mSnippet != null) {
        return false;
      }
    } else if (!mSnippet.equals(other.mSnippet)) {
      return false;
    }
    if (mTimeStampOfReview != other.mTimeStampOfReview) {
      return false;
    }
    if (mTitle == null) {
      if (other.mTitle != null) {
        return false;
      }
    } else if (!mTitle.equals(other.mTitle)) {
      return false;
    }
    return true;
  }
  
  private PlaceReview(final Parcel in){
    mTitle = in.readString();
    mSnippet = in.readString();
    // The link arrives as a string; a null string means no link was written and leaves the field
    // null instead of calling Uri.parse.
    String uri = in.readString();
    if(uri!= null)
      mCompleteReviewUri = Uri.parse(uri);
    else
      mCompleteReviewUri = null;
    // Remaining order must match writeToParcel: timestamp, rating, reviewer.
    mTimeStampOfReview = in.readLong();
    mRating = in.readParcelable(PlaceRating.class.getClassLoader());
    mReviewer = in.readParcelable(Reviewer.class.getClassLoader());
  }
  @Override
  public int describeContents() {
    return 0;
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order is title, snippet, link string, timestamp, rating, reviewer; the Parcel constructor
    // reads in exactly this order.
    dest.writeString(mTitle);
    dest.writeString(mSnippet);
    // Writing an explicit null string keeps the slot in place, so the reader's position stays
    // aligned when there is no link.
    if (mCompleteReviewUri != null)
      dest.writeString(mCompleteReviewUri.toString());
    else
      dest.writeString(null);
    dest.writeLong(mTimeStampOfReview);
    // Rating and reviewer are written as nested parcelables, each rebuilt through its own CREATOR;
    // a null reviewer comes back as null.
    dest.writeParcelable(mRating,flags);
    dest.writeParcelable(mReviewer,flags);
    
  }
  
  public static final Parcelable.Creator<PlaceReview> CREATOR = new Parcelable.Creator<PlaceReview>() {
	      @Override
	      public PlaceReview createFromParcel(final Parcel in) {
	          return new PlaceReview(in);
	      }

	      @Override
	      public PlaceReview[] newArray(final int size) {
	          return new PlaceReview[size];
	      }
	  };
  
}
