/*
 * Mutable holder for a correction to one day's hours for a place: the day value, the hours
 * previously shown, the corrected hours and a flag saying whether the old hours are wrong. It is
 * filled in through setters after the no-argument constructor and is passed between Android
 * components as a Parcel. writeToParcel and the private Parcel constructor handle the fields in
 * the same order: day, old hours, corrected hours, then the flag.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Class to represent a time slot associated with a place to correct.
 */
@JsonSerialize
public class TimeSlotForCorrection implements Parcelable {

    /**
     * Creates a TimeSlotForCorrection from a Parcel of information.
     */
    public static final Parcelable.Creator<TimeSlotForCorrection> CREATOR = new Parcelable.Creator<TimeSlotForCorrection>() {
        @Override
        public TimeSlotForCorrection createFromParcel(final Parcel source) {
            return new TimeSlotForCorrection(source);
        }

        @Override
        public TimeSlotForCorrection[] newArray(final int size) {
            return new TimeSlotForCorrection[size];
        }
    };

    /**
     * Leaves the day as 0, both time slots null and the flag false until the setters are called.
     */
    public TimeSlotForCorrection() {
    }

    /** Day. */
    private int mDay;

    /** Old hours for the place. */
    private TimeSlot mHoursOld;

    /** Corrected hours for the place. */
    private TimeSlot mHoursCorrected;

    /** Are the old hours wrong? */
    private boolean mHoursWrong;

    public int getDay() {
        return mDay;
    }

    public void setDay(final int day) {
        this.mDay = day;
    }

    public TimeSlot getHoursOld() {
        return mHoursOld;
    }

    public void setHoursOld(final TimeSlot hoursOld) {
        this.mHoursOld = hoursOld;
    }

    public TimeSlot getHoursCorrected() {
        return mHoursCorrected;
    }

    public void setHoursCorrected(final TimeSlot hoursCorrected) {
        this.mHoursCorrected = hoursCorrected;
    }

    public boolean getHoursWrong() {
        return mHoursWrong;
    }

    public void setHoursWrong(final boolean hoursWrong) {
        this.mHoursWrong = hoursWrong;
    }

    private TimeSlotForCorrection(final Parcel in) {
        // One class loader serves both TimeSlot reads, since both fields hold the same type.
        final ClassLoader loader = TimeSlot.class.getClassLoader();

        this.mDay = in.readInt();

        // The old hours are read before the corrected hours, matching the order writeToParcel
        // uses; swapping either side would swap the two slots.
        this.mHoursOld = in.readParcelable(loader);
        this.mHoursCorrected = in.readParcelable(loader);

        // The flag travels as one byte; the writer emits 1 or 0, and any nonzero byte reads back
        // as true.
        this.mHoursWrong = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.mDay);

        dest.writeParcelable(this.mHoursOld, flags);
        dest.writeParcelable(this.mHoursCorrected, flags);

        // The boolean is encoded as byte 1 for true and 0 for false. It must stay the last field
        // to match the Parcel constructor.
        dest.writeByte((byte) (this.mHoursWrong ? 1 : 0));
    }
}
