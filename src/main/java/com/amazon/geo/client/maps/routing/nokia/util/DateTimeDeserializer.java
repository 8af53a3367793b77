package com.amazon.geo.client.maps.routing.nokia.util;

import com.amazon.geo.client.maps.util.MapsLog;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

/**
 * Parses the DateTime as returned by the Routing service.
 */
public class DateTimeDeserializer {

    private static final String TAG = MapsLog.getTag(DateTimeDeserializer.class);

    public static Date parse(JsonParser jp) throws IOException {
        // Expects a date-time with no zone or fraction, read as GMT. A new formatter per call
        // keeps it unshared between threads.
        String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
        String dateTimeText = jp.getText();
        Date date = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat);
        dateFormat.setTimeZone(TimeZone.GMT_ZONE);

        try {
            date = dateFormat.parse(dateTimeText);
        } catch (ParseException e) {
            // If the parse process fails, we leave a log to record the issue.
            MapsLog.error(TAG, "Date string is not in the expected format.");
        }
        // Returns null when the text does not match the format, so callers must handle that.
        return date;
    }

}
