/*
 * Wraps one category name as the whole value: toString returns it, equality and hashing compare it
 * with null allowed, and a parcel holds just that string, so a category read back from a parcel
 * equals the one written.
 */
package com.amazon.geo.client.maps.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.annotations.Immutable;

/**
 * A category a place belongs to (e.g. "Coffee &amp; Tea"), shown as its name.
 */
@Immutable
public class PlaceCategory implements Parcelable {
  private final String mName;

  public PlaceCategory(final String name) {
    mName = name;
  }

  @Override
  public String toString() {
    return mName;
  }

  @Override
  public int hashCode() {
    // A null name hashes to 0, matching equals, which treats two null names as equal.
    return (mName == null) ? 0 : mName.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // plain PlaceCategory.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    PlaceCategory other = (PlaceCategory) obj;
    return (mName == null) ? other.mName == null : mName.equals(other.mName);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mName);
  }

  public static final Parcelable.Creator<PlaceCategory> CREATOR = new Parcelable.Creator<PlaceCategory>() {
    @Override
    public PlaceCategory createFromParcel(final Parcel in) {
      return new PlaceCategory(in.readString());
    }

    @Override
    public PlaceCategory[] newArray(final int size) {
      return new PlaceCategory[size];
    }
  };
}
