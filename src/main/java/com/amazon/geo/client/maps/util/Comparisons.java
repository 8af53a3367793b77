package com.amazon.geo.client.maps.util;

/**
 * Utility methods for object comparison.
 * 
 */
public class Comparisons
{
    /* Color channel values above this threshold (up to 255) are treated as close to white
     */
    public static final int WHITE_COLOR_THRESHOLD = 240;
    /**
     * Compared against the squared distance, so 100 means a Euclidean RGB distance under 10.
     */
    private static final double DEFAULT_COLOR_SIMILARITY_TOLERANCE = 100.0;

    /**
     * Compares two nullable objects where a null object is considered less than a non-null object.
     *
     * @param object1
     * @param object2
     * @return a negative integer, zero, or a positive integer as the 'this' is less than, equal to, or
     *         greater than the specified object.
     */
    public static int ofNullable(Object object1, Object object2)
    {
        // Only nullness is compared. Two non-null objects return 0, so this is meant as one step
        // in a CompoundComparator that sorts nulls first.
        if ((object1 == null) && (object2 != null))
            return -1;

        if ((object1 != null) && (object2 == null))
            return 1;
        return 0;
    }

    /**
     * Utility to determine if two objects are both null
     * 
     * @param object1
     * @param object2
     * @return True if both objects are null
     */
    public static boolean areBothNull(Object object1, Object object2)
    {
        return (object1 == null) && (object2 == null);
    }

    /**
     * Compares two longs
     * 
     * @param long1
     * @param long2
     * @return 0 if they are equal, otherwise returns -1 if long1 is less than long2 or 1 if long1 is greater
     */
    public static int ofLong(long long1, long long2)
    {
        if (long1 < long2)
            return -1;
        if (long1 > long2)
            return 1;
        return 0;
    }

    /**
     * Compares two Strings where a null or empty String is considered greater than a non-null or non-empty.
     * Note: Strings made only of whitespace count as empty
     * 
     * @param string1
     * @param string2
     * @return a negative integer, zero, or a positive integer as the 'string1' is less than, equal to, or
     *         greater than the 'string2'.
     */
    public static int ofNullOrEmpty(String string1, String string2)
    {
        // This is the opposite direction to ofNullable: null or blank strings sort last. Two
        // non-empty strings return 0.
        boolean isNullOrEmpty1 = isNullOrEmpty(string1);
        boolean isNullOrEmpty2 = isNullOrEmpty(string2);

        if (isNullOrEmpty1 && !isNullOrEmpty2)
        {
            return 1;
        }

        if (!isNullOrEmpty1 && isNullOrEmpty2)
        {
            return -1;
        }

        return 0;
    }

    /**
     * Checks if two Strings are both null or empty.
     * 
     * @param string1
     * @param string2
     * @return true if both are null or empty
     */
    public static boolean areBothNullOrEmpty(String string1, String string2)
    {
        return isNullOrEmpty(string1) && isNullOrEmpty(string2);
    }

    /**
     * Compares two integers.
     * 
     * @param int1
     * @param int2
     * @return 0 if they are equal, otherwise returns -1 if int1 is less than int2 or 1 if int1 is greater
     */
    public static int ofInteger(int int1, int int2)
    {
        if (int1 < int2)
            return -1;
        if (int1 > int2)
            return 1;
        return 0;
    }

    /**
     * Tests if the string is null or empty.
     * Note: Strings made only of whitespace count as empty
     * 
     * @param string
     * @return true is the string is null or empty, otherwise false
     */
    public static boolean isNullOrEmpty(String string)
    {
        // Whitespace-only strings count as empty.
        return string == null || string.trim().isEmpty();
    }

    /**
     * Tests if two colors are within a certain distance of each other
     * 
     * The colors are converted to RGB values, and the squared Euclidean distance between them in RGB space
     * is calculated.
     * 
     * @param color1
     * @param color2
     * @param distanceSquared
     *            Squared distance to be used for the comparison algorithm
     * @return True if the two colors passed as arguments have a distance less than the one
     *         specified by the input parameter
     */
    public static boolean areColorsWithinDistance(int color1, int color2, double distanceSquared)
    {
        // Reads packed ARGB ints. The alpha byte is ignored.
        final int r1 = (color1 >>> 16) & 0xFF;
        final int g1 = (color1 >>> 8) & 0xFF;
        final int b1 = color1 & 0xFF;

        final int r2 = (color2 >>> 16) & 0xFF;
        final int g2 = (color2 >>> 8) & 0xFF;
        final int b2 = color2 & 0xFF;

        // Example: 0xFF0000 against 0xF70000 differs by 8 in red, giving 64, which is within the
        // default 100.
        double distBetweenColors = Math.pow(r1 - r2, 2) + Math.pow(g1 - g2, 2) + Math.pow(b1 - b2, 2);

        // Strictly less, so a distance equal to the limit is not within it.
        return distBetweenColors < distanceSquared;
    }

    /**
     * Tests if two colors are within the default distance of each other
     * 
     * @param color1
     * @param color2
     * @return True if the two colors passed as arguments have a distance less than the
     *         DEFAULT_COLOR_SIMILARITY_TOLERANCE
     */
    public static boolean areColorsWithinDefaultDistance(int color1, int color2)
    {
        return areColorsWithinDistance(color1, color2, DEFAULT_COLOR_SIMILARITY_TOLERANCE);
    }

    /**
     * Prevent instantiation
     */
    private Comparisons()
    {
        throw new UnsupportedOperationException("Should not instatiate static class");
    }

    /**
     * Every channel must be strictly above WHITE_COLOR_THRESHOLD. Example: (241, 255, 250) is
     * close to white, and (240, 255, 255) is not.
     */
    public static boolean isCloseToWhite(final int red, final int green, final int blue)
    {
        for (final int c : new int[]{red, green, blue})
        {
            if (c <= WHITE_COLOR_THRESHOLD)
            {
                return false;
            }
        }
        return true;
    }
}
