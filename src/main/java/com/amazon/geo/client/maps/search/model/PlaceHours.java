/*
 * Stores one day's opening and closing times for a place, as a day index 0 to 6 and two time
 * strings such as "0800" and "2100", and carries them through an Android Parcel. The public
 * constructor checks its inputs, while the Parcel constructor reads values back in the order
 * writeToParcel wrote them.
 */
package com.amazon.geo.client.maps.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Hours of operation for the place.
 */
public class PlaceHours implements Parcelable {
  private static final String TAG = MapsLog.getTag(PlaceHours.class);

  private final int MIN_DAY_VALUE = 0;
  private final int MAX_DAY_VALUE = 6;

  private final int mDay;
  private final String mOpenMilitaryHours; // (e.g. 0800 for 8am)
  private final String mCloseMilitaryHours; // (e.g. 2100 for 9pm)

  /**
   * Generalized constructor for this class. Checks arguments.
   */
  public PlaceHours(final int day, final String openMilitaryHours, final String closeMilitaryHours) {
    IllegalConstructionAttemptException.checkNonNull(openMilitaryHours,"openMilitaryHours",TAG);
    IllegalConstructionAttemptException.checkNonNull(closeMilitaryHours, "closeMilitaryHours",TAG);
    // All three arguments go through the null and range checks before any field is set.
    IllegalConstructionAttemptException.checkWithinRange(day, MIN_DAY_VALUE, MAX_DAY_VALUE, "day", TAG);

    mDay = day;
    mOpenMilitaryHours = openMilitaryHours;
    mCloseMilitaryHours = closeMilitaryHours;
  }
  
  private PlaceHours(final Parcel in){
    // Parcel order is open time, close time, then day, which differs from the constructor's
    // argument order; writeToParcel uses this same order.
    mOpenMilitaryHours = in.readString();
    mCloseMilitaryHours = in.readString();
    mDay =in.readInt();
  }
  @Override
  public int describeContents() {
    return 0;
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Relies on both strings being non-null, as the public constructor requires.
    dest.writeString(mOpenMilitaryHours.toString());
    dest.writeString(mCloseMilitaryHours.toString());
    dest.writeInt(mDay);
    
  }

  public static final Parcelable.Creator<PlaceHours> CREATOR = new Parcelable.Creator<PlaceHours>() {
	      @Override
	      public PlaceHours createFromParcel(final Parcel in) {
	          return new PlaceHours(in);
	      }

	      @Override
	      public PlaceHours[] newArray(final int size) {
	          return new PlaceHours[size];
	      }
	  };
  
  /**
   * @return Military time string (e.g. "0800") for the open hours
   */
  public String getOpenMilitaryHours() {
    return mOpenMilitaryHours;
  }
  /**
   * @return Military time string (e.g. "2100") for the close hours
   */
  public String getCloseMilitaryHours() {
    return mCloseMilitaryHours;
  }
  /**
   * @return day of the week (0 to 6)
   */
  public int getDay() {
    return mDay;
  }

}
