package com.amazon.geo.client.maps.util;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A geographical location, which may be encoded as a "geo:" URI.
 * 
 */
public final class Geolocation extends StringWrapper
{
    private static final double MAX_LATITUDE = 90.0;
    private static final double MIN_LATITUDE = -MAX_LATITUDE;
    private static final double MAX_LONGITUDE = 180.0;
    private static final double MIN_LONGITUDE = -MAX_LONGITUDE;

    public static final int LAT_LONG_MAX_DECIMALS = 8;

    /**
     * Accepts "geo:" and then signed decimal latitude and longitude only: no spaces, exponents or
     * extra parameters. "geo:47.6,-122.3" matches. "geo:47.6,-122.3?z=10" and "geo:.5,1" do not.
     */
    private static final Pattern PARSE_REGEX = Pattern.compile("^geo:(\\-?\\d+(?:\\.\\d*)?),(\\-?\\d+(?:\\.\\d*)?)$");
    /**
     * Locale.US keeps "." as the decimal separator, which the parse pattern requires.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance(Locale.US);
    static
    {
        // Rounds to at most 8 decimals, e.g. 1.123456789 is formatted as "1.12345679".
        NUMBER_FORMAT.setMaximumFractionDigits(LAT_LONG_MAX_DECIMALS);
    }

    private final double latitude;
    private final double longitude;

    private Geolocation(String value, double latitude, double longitude)
    {
        super(value);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Returns this geolocation's latitude.
     *
     */
    public double getLatitude()
    {
        return this.latitude;
    }

    /**
     * Returns this geolocation's longitude.
     *
     */
    public double getLongitude()
    {
        return this.longitude;
    }

    /**
     * Converts the given string to a geolocation.
     *
     * @param value
     *            a string
     * @return the newly created geolocation or null if the specified string is null
     * @throws IllegalArgumentException
     *             If the given value is not null but does not match the expected format.
     * @see #valueOf(Geolocation)
     */
    public static Geolocation of(String value) throws IllegalArgumentException
    {
        if (value == null)
        {
            return null;
        }

        Matcher matcher = PARSE_REGEX.matcher(value);
        // The pattern is anchored with ^ and $, so find only succeeds on a match of the whole
        // string.
        if (matcher.find())
        {
            int i = 0;
            double latitude = parseDouble(matcher.group(++i), "latitude", MIN_LATITUDE, MAX_LATITUDE);
            double longitude = parseDouble(matcher.group(++i), "longitude", MIN_LONGITUDE, MAX_LONGITUDE);
            // Keeps the caller's string unchanged as the value, not a reformatted one.
            return new Geolocation(value, latitude, longitude);
        }

        throw new IllegalArgumentException("Illegal geolocation format \"" + value + "\" (doesn't match " +
                PARSE_REGEX + ")");
    }

    /**
     * Creates a new geolocation with the given latitude and longitude.
     *
     * @see #valueOf(Geolocation)
     */
    public static Geolocation of(double latitude, double longitude)
    {
        validateRange(latitude, "latitude", MIN_LATITUDE, MAX_LATITUDE);
        validateRange(longitude, "longitude", MIN_LONGITUDE, MAX_LONGITUDE);
        // The stored doubles keep full precision while the string is rounded, so parsing the
        // string back can differ beyond 8 decimals.
        String value;
        synchronized (NUMBER_FORMAT)
        {
            value = "geo:" + NUMBER_FORMAT.format(latitude) + "," + NUMBER_FORMAT.format(longitude);
        }
        return new Geolocation(value, latitude, longitude);
    }

    /**
     * 
     * @param value
     * @return the "geo:" string of the given geolocation, or null if it is null
     */
    public static String valueOf(Geolocation value)
    {
        return value == null ? null : value.getValue();
    }

    private static double parseDouble(String str, String name, double min, double max)
    {
        if (str == null)
        {
            throw new IllegalArgumentException("No " + name + " specified");
        }
        double result;
        try
        {
            result = Double.parseDouble(str);
        }
        catch (NumberFormatException ex)
        {
            throw new IllegalArgumentException("Invalid " + name + " format: " + str);
        }
        validateRange(result, name, min, max);
        return result;
    }

    private static void validateRange(double val, String name, double min, double max)
    {
        // Bounds are inclusive, e.g. latitude 90 and longitude -180 are valid.
        if ((val < min) || (val > max))
        {
            throw new IllegalArgumentException("Invalid " + name + " value: " + val);
        }
    }
}
