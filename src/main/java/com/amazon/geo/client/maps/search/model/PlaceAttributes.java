/*
 * Holds opening-hours, open-status, price-level and provider data for a place and moves it through
 * an Android Parcel. The public constructor requires a non-null open status, and isCurrentlyOpen
 * and isPermanentlyClosed compare that status with fixed values. writeToParcel and the private
 * Parcel constructor must keep the same field order. CREATOR is what Android calls to rebuild an
 * instance from that stream.
 */
package com.amazon.geo.client.maps.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.util.Preconditions;

import java.util.List;

/**
 * Object which holds attribute based data for a place.
 */
@Immutable
public class PlaceAttributes implements Parcelable {
  /**
   * Price level; writeToParcel stores its ordinal, so reordering or inserting constants changes
   * how earlier parcels are read back.
   */
  public enum ExpenseType {
    LOW, MEDIUM, HIGH, HIGHEST;
  }

  private final List<PlaceHours> mHoursOfOperation;
  private final String mCurrentHours;
  private final PlaceOpenStatus mOpenStatus;
  private final ExpenseType mExpenseType;
  private final DataProvider mProvider;

  public PlaceAttributes(final String currentHours, final List<PlaceHours> hoursOfOperation,
      final PlaceOpenStatus openStatus, final ExpenseType expenseType, final DataProvider provider) {
    // A non-null status is what lets writeToParcel call mOpenStatus.write without its own check.
    Preconditions.checkArgument(openStatus != null, "openStatus cannot be null");

    mCurrentHours = currentHours;
    mOpenStatus = openStatus;
    mHoursOfOperation = hoursOfOperation;
    mExpenseType = expenseType;
    mProvider = provider;
  }

  public List<PlaceHours> getHoursOfOperation() {
    return mHoursOfOperation;
  }

  public ExpenseType getExpenseType() {
    return mExpenseType;
  }

  public DataProvider getProvider() {
    return mProvider;
  }

  public String getCurrentHours() {
    return mCurrentHours;
  }

  /**
   * Only CURRENTLY_OPEN gives true; CURRENTLY_CLOSED and PERMANENTLY_CLOSED both give false.
   */
  public boolean isCurrentlyOpen() {
    return PlaceOpenStatus.CURRENTLY_OPEN.equals(mOpenStatus);
  }

  public boolean isPermanentlyClosed() {
    return PlaceOpenStatus.PERMANENTLY_CLOSED.equals(mOpenStatus);
  }

  @Override
  public String toString() {
    return "RenderableAttributes [mHoursOfOperation=" + mHoursOfOperation + ", mExpenseType="
        + mExpenseType + "]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Hashing, like equals, looks only at the expense type and the hours list, so instances
    // differing only in current hours, status or provider compare equal and hash the same.
    result = prime * result + ((mExpenseType == null) ? 0 : mExpenseType.hashCode());
    result = prime * result + ((mHoursOfOperation == null) ? 0 : mHoursOfOperation.hashCode());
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
    PlaceAttributes other = (PlaceAttributes) obj;
    if (mExpenseType != other.mExpenseType) {
      return false;
    }
    if (mHoursOfOperation == null) {
      if (other.mHoursOfOperation != null) {
        return false;
      }
    } else if (!mHoursOfOperation.equals(other.mHoursOfOperation)) {
      return false;
    }
    return true;
  }

  private PlaceAttributes(final Parcel in) {
    mCurrentHours = in.readString();
    // Status is read as one byte; PlaceOpenStatus.read maps an out-of-range byte to
    // CURRENTLY_CLOSED rather than failing.
    mOpenStatus = PlaceOpenStatus.read(in);
    mHoursOfOperation = in.readArrayList(PlaceHours.class.getClassLoader());
    mProvider = in.readParcelable(DataProvider.class.getClassLoader());
    // A presence byte precedes the ordinal: MEDIUM arrives as byte 1 then int 1, while a null type
    // arrives as byte 0 with no int after it.
    final boolean hasExpenseType = in.readByte() == 1;
    if (hasExpenseType) {
      // An ordinal outside ExpenseType.values() throws ArrayIndexOutOfBoundsException here.
      mExpenseType = ExpenseType.values()[in.readInt()];
    } else {
      mExpenseType = null;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order is current hours, status byte, hours list, provider, then the optional expense type,
    // exactly as the Parcel constructor reads it.
    dest.writeString(mCurrentHours);
    mOpenStatus.write(dest);
    dest.writeList(mHoursOfOperation);
    dest.writeParcelable(mProvider, flags);

    final boolean hasExpenseType = mExpenseType != null;
    dest.writeByte((byte) (hasExpenseType ? 1 : 0));
    if (hasExpenseType) {
      dest.writeInt(mExpenseType.ordinal());
    }
  }

  public static final Parcelable.Creator<PlaceAttributes> CREATOR =
      new Parcelable.Creator<PlaceAttributes>() {
        @Override
        public PlaceAttributes createFromParcel(final Parcel in) {
          return new PlaceAttributes(in);
        }

        @Override
        public PlaceAttributes[] newArray(final int size) {
          return new PlaceAttributes[size];
        }
      };

}
