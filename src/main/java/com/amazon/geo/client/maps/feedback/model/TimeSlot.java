/*
 * Holds one pair of opening and closing times as strings, read and written through bean getters
 * and setters and carried between Android components as a Parcelable.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Opening and closing time of a place on one day, in military hours (e.g. "0900" and "1730").
 */
@JsonSerialize
public class TimeSlot implements Parcelable {

    /**
     * Android rebuilds parcelled instances through this static field, which must be named CREATOR.
     */
    public static final Parcelable.Creator<TimeSlot> CREATOR = new Parcelable.Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(final Parcel source) {
            return new TimeSlot(source);
        }

        @Override
        public TimeSlot[] newArray(final int size) {
            return new TimeSlot[size];
        }
    };

    private String mOpen;

    private String mClose;

    /**
     * Leaves both times null. Jackson, whose annotation the class carries, can create an instance
     * with it and fill it through the setters.
     */
    public TimeSlot() {
    }

    public String getOpen() {
        return mOpen;
    }

    public void setOpen(final String open) {
        this.mOpen = open;
    }

    public String getClose() {
        return mClose;
    }

    public void setClose(final String close) {
        this.mClose = close;
    }

    /**
     * Reads must follow the order writeToParcel writes in: open first, then close.
     */
    private TimeSlot(final Parcel in) {
        this.mOpen = in.readString();
        this.mClose = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.mOpen);
        dest.writeString(this.mClose);
    }
}
