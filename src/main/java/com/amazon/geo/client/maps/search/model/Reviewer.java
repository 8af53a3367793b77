/*
 * Holds a reviewer's name and optional thumbnail URI as one immutable value. equals and hashCode
 * combine both fields with null allowed in each. The parcel form is two strings in a fixed order,
 * name first and then the URI text, which CREATOR reads back in that same order.
 */
package com.amazon.geo.client.maps.search.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.annotations.Immutable;

/**
 * The author of a {@link PlaceReview}: a name and an optional photo.
 */
@Immutable
public class Reviewer implements Parcelable {
  private final String mName;
  private final Uri mThumbnailUri;

  public Reviewer(final String name, final Uri thumbnailUri) {
    mName = name;
    mThumbnailUri = thumbnailUri;
  }

  public String getName() {
    return mName;
  }

  public Uri getThumbnailUri() {
    return mThumbnailUri;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Each field is folded in with the 31 multiplier; with both fields null the result is 31 * (31
    // * 1 + 0) + 0 = 961.
    result = prime * result + ((mName == null) ? 0 : mName.hashCode());
    result = prime * result + ((mThumbnailUri == null) ? 0 : mThumbnailUri.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    Reviewer other = (Reviewer) obj;
    return (mName == null ? other.mName == null : mName.equals(other.mName))
        && (mThumbnailUri == null ? other.mThumbnailUri == null
            : mThumbnailUri.equals(other.mThumbnailUri));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mName);
    // A null string is written for a missing photo, so the reader sees null and skips parsing.
    dest.writeString(mThumbnailUri != null ? mThumbnailUri.toString() : null);
  }

  public static final Parcelable.Creator<Reviewer> CREATOR = new Parcelable.Creator<Reviewer>() {
    @Override
    public Reviewer createFromParcel(final Parcel in) {
      final String name = in.readString();
      // Reads must follow writeToParcel's order, since a parcel holds values by position and not
      // by name; swapping these two lines would put the URI text into the name.
      final String uri = in.readString();
      return new Reviewer(name, uri != null ? Uri.parse(uri) : null);
    }

    @Override
    public Reviewer[] newArray(final int size) {
      return new Reviewer[size];
    }
  };
}
