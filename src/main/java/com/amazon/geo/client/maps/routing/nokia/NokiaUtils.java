/*
 * Converts routing response coordinates and bounding boxes into renderer types, and formats a Date
 * as a UTC timestamp string with no zone suffix.
 */
package com.amazon.geo.client.maps.routing.nokia;

import com.amazon.geo.client.maps.routing.nokia.response.NlpGeoBoundingBox;
import com.amazon.geo.client.maps.routing.nokia.response.NlpGeoCoordinate;
import com.amazon.geo.client.maps.util.TimeUtils;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.BoundingBox;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NokiaUtils {
    /**
     * Date format: 2013-01-31T12:19:00
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * printf form of DATE_FORMAT: month, day and time fields are zero-padded to two digits, and
     * the year is printed as is.
     */
    public static final String PRINTF_DATE_FORMAT = "%d-%02d-%02dT%02d:%02d:%02d";

    /**
     * Calendar months run from 0 to 11, so 1 is added to get the calendar month number.
     */
    private static final int CALENDAR_MONTH_OFFSET = 1; // JAN == 0, DEC == 11

    public static GeoPoint convert(NlpGeoCoordinate position) {
        return new GeoPoint(position.getLatitude(), position.getLongitude());
    }

    /**
     * Both corners are converted to GeoPoints first, and the projector then builds the renderer
     * box from top-left and bottom-right.
     */
    public static BoundingBox convert(MapProjector projector, NlpGeoBoundingBox box) {
        final GeoPoint topLeft = convert(box.getTopLeft());
        final GeoPoint bottomRight = convert(box.getBottomRight());
        return projector.createBoundingBox(topLeft, bottomRight);
    }

    /**
     * Given a Date, convert it to UTC time zone and return the string format.
     * 
     * @param time
     *            Date to convert
     * @return the String representation
     */
    public static String getNokiaDateTime(Date time) {
        // Locale.US keeps the digits ASCII whatever the default locale is.
        final Calendar calendarTime = TimeUtils.getUtcCalendarInstance(time);

        // 2013-01-31T12:19:00
        String formattedTime = String.format(Locale.US,
                PRINTF_DATE_FORMAT,
                calendarTime.get(Calendar.YEAR),
                calendarTime.get(Calendar.MONTH) + CALENDAR_MONTH_OFFSET,
                calendarTime.get(Calendar.DAY_OF_MONTH),
                calendarTime.get(Calendar.HOUR_OF_DAY),
                calendarTime.get(Calendar.MINUTE),
                calendarTime.get(Calendar.SECOND));
        // Example: 5 March 2013, 09:07:03 UTC has MONTH 2, which becomes 3, giving
        // "2013-03-05T09:07:03".
        return formattedTime;
    }
}
