package com.amazon.geo.client.maps.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utilities to manipulate time and dates based representation
 */
public class TimeUtils {
    private static String UTC_TIME_ZONE = "UTC";

    /**
     * Return a UTC {@link Calendar} instance for the current time.
     * 
     * @return a UTC Calendar instance.
     */
    public static Calendar getUtcCalendarInstance() {
        // A new instance is returned on each call, so callers may mutate it freely.
        return Calendar.getInstance(TimeZone.getTimeZone(UTC_TIME_ZONE));
    }

    /**
     * Return a UTC {@link Calendar} instance for the given {@link Date}
     * 
     * @param date the given Date
     * @return a UTC Calendar instance.
     */
    public static Calendar getUtcCalendarInstance(Date date) {
        // date must be non-null.
        return getUtcCalendarInstance(date.getTime());
    }

    /**
     * Return a UTC {@link Calendar} instance for the given time in
     * milliseconds
     * 
     * @param timeInMillis the given time in milliseconds
     * @return a UTC Calendar instance.
     */
    public static Calendar getUtcCalendarInstance(long timeInMillis) {
        Calendar calendar = getUtcCalendarInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * Return the UTC {@link Date} for now
     * 
     * @return a UTC Date instance.
     * @see #getUtcCalendarInstance()
     */
    public static Date getUtcNow() {
        // Unlike getUtcCalendarInstance(), this shifts the current instant by the device's zone
        // offset; see convertToUTC(long).
        return convertToUTC(System.currentTimeMillis());
    }

    /**
     * Return a UTC {@link Calendar} instance for {@link #getUtcNow()}
     * 
     * @return a UTC Calendar instance.
     * @see #getUtcCalendarInstance()
     */
    public static Calendar getUtcNowCalendar() {
        // The calendar therefore holds the shifted instant, not the current one.
        return getUtcCalendarInstance(getUtcNow());
    }

    /**
     * Convert the given {@link Date} to UTC, with the timezone taken from the
     * default locale.
     * 
     * @param date the given Date
     * @return a UTC Date instance.
     */
    public static Date convertToUTC(Date date) {
        return convertToUTC(date.getTime());
    }

    /**
     * Convert the given time in milliseconds to UTC, with the timezone taken
     * from the default locale.
     * 
     * @param timeInMillis the given time in milliseconds
     * @return a UTC Date instance.
     */
    public static Date convertToUTC(long timeInMillis) {
        // Calculate how many milliseconds we have to compensate the timezone
        // for.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeInMillis);
        // The offset is taken for this instant, so daylight saving in force at that time is
        // included.
        int offsetMS = now.getTimeZone().getOffset(timeInMillis);

        // Apply the difference on "now".
        now.add(Calendar.MILLISECOND, offsetMS);

        // Return what we have computed
        return now.getTime();
    }

}
