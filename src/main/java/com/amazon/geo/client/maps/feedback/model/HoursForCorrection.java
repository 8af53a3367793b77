/*
 * Holds per-day time slots used to correct a place's hours, and carries them across Parcels and
 * through JSON. populateTimeSlotsForCorrections turns each PlaceHours entry into a
 * TimeSlotForCorrection that records that day's current open and close times as the old hours. The
 * array can also be replaced directly through the setter. The Parcel constructor rebuilds a typed
 * array from what writeToParcel wrote.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.search.model.PlaceAttributes;
import com.amazon.geo.client.maps.search.model.PlaceHours;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize
public class HoursForCorrection implements Parcelable {
    /**
     * Package-private and null until it is populated or set; the getter returns this same array,
     * not a copy.
     */
    TimeSlotForCorrection[] mTimeSlotsForCorrection;

    public HoursForCorrection() {
    }

    public TimeSlotForCorrection[] getTimeSlotsForCorrection() {
        return mTimeSlotsForCorrection;
    }

    public void setTimeSlotsForCorrections(TimeSlotForCorrection[] aTimeSlotsForCorrection) {
        mTimeSlotsForCorrection = aTimeSlotsForCorrection;
    }

    /**
     * Populate the list of time slots from an PlaceAttributes Object
     *
     * @param aAttribs placeAttributesObject used for the population of Time Slots For Correction
     */
    public void populateTimeSlotsForCorrections(PlaceAttributes aAttribs) {
        // Null attributes, or a null or empty hours list, leave any existing array untouched, so
        // earlier slots survive the call.
        if (aAttribs != null) {
            // Set the data for the Place
            List<PlaceHours> phList = aAttribs.getHoursOfOperation();
            if (phList != null && phList.size() > 0) {
                int aListSize = phList.size();
                // Replaces any previous array, and slot i corresponds to list entry i; a list of
                // three PlaceHours gives an array of length 3.
                mTimeSlotsForCorrection = new TimeSlotForCorrection[aListSize];
                for (int i = 0; i < aListSize; i++) {
                    mTimeSlotsForCorrection[i] = new TimeSlotForCorrection();
                    PlaceHours aPlaceHour = phList.get(i);
                    TimeSlot aTimeSlot = new TimeSlot();
                    aTimeSlot.setOpen(aPlaceHour.getOpenMilitaryHours());
                    aTimeSlot.setClose(aPlaceHour.getCloseMilitaryHours());
                    // Only the old hours and the day are filled in here, taken from the place's
                    // open and close military hours.
                    mTimeSlotsForCorrection[i].setHoursOld(aTimeSlot);
                    mTimeSlotsForCorrection[i].setDay(aPlaceHour.getDay());
                }
            }
        }
    }

    /*
    * PARCELABLE INTERFACE IMPLEMENTATION
    */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Paired with the readParcelableArray call in the Parcel constructor; the element class is
        // written with each element so it can be recreated.
        dest.writeParcelableArray(mTimeSlotsForCorrection, flags);
    }

    public static final Parcelable.Creator<HoursForCorrection> CREATOR = new Parcelable.Creator<HoursForCorrection>() {
        public HoursForCorrection createFromParcel(final Parcel in) {
            return new HoursForCorrection(in);
        }

        public HoursForCorrection[] newArray(final int size) {
            return new HoursForCorrection[size];
        }
    };

    /**
     * If the Parcel held a null array, the field stays null, just as after the no-argument
     * constructor.
     */
    public HoursForCorrection(final Parcel in) {
        // the parcel hands back a Parcelable[], so copy it into a typed array
        Parcelable[] timeSlots = in.readParcelableArray(TimeSlotForCorrection.class.getClassLoader());
        if (timeSlots != null) {
            // Arrays.copyOf with a target array type converts Parcelable[] to
            // TimeSlotForCorrection[]; an element of another type would throw ArrayStoreException.
            mTimeSlotsForCorrection = Arrays.copyOf(timeSlots, timeSlots.length, TimeSlotForCorrection[].class);
        }
    }
}
