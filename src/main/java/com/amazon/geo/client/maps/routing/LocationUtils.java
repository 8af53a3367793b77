package com.amazon.geo.client.maps.routing;

import android.location.Location;

import java.math.BigDecimal;

/**
 * Helper class for Location Manipulations
 */
public class LocationUtils {
    // Per-thread result buffer for Location.distanceBetween
    private static final ThreadLocal<float[]> sResults = new ThreadLocal<float[]>() {
        @Override
        protected float[] initialValue() {
            return new float[1];
        }
    };

    /**
     * Check whether the distance between point A and point B is less than a given distance
     * @param distance Distance check
     * @param lat0 Latitude for point A
     * @param long0 Longitude for point A
     * @param lat1 Latitude for point B
     * @param long1 Longitude for point B
     * @return True if within distance
     */
    public static boolean isDistanceWithinRange(float distance, double lat0, double long0, double lat1, double long1) {
        // Each thread has its own buffer, so concurrent callers do not overwrite each other's
        // result and no array is allocated per call.
        float[] results = sResults.get();
        Location.distanceBetween(lat0, long0, lat1, long1, results);
        // The distance is in meters, and the bound is exclusive.
        return results[0] < distance;
    }

    /**
     * Get a hashCode from a latitude and longitude.
     *
     * @param digitsPrecision the precision to use, as a number of decimal digits.
     * @param latitude The latitude
     * @param longitude The longitude.
     * @return the hash code as an int.
     */
    public static int locationHash(int digitsPrecision, double latitude, double longitude) {
        BigDecimal s1 = normalizeValue(latitude, digitsPrecision);
        BigDecimal s2 = normalizeValue(longitude, digitsPrecision);

        // Both parts use the same normalization as equalLocations, so locations it treats as equal
        // get the same hash.
        return (s1.hashCode() + 527) * 31 + s2.hashCode();
    }

    /**
     * Determine if two locations are equal within a certain degree of precision.
     *
     * @param digitsPrecision the number of decimal places to use for the comparison.
     * @param latitude1       Latitude for point A
     * @param longitude1      Longitude for point A
     * @param latitude2       Latitude for point B
     * @param longitude2      Longitude for point B
     * @return <code>true</code> if the two locations are equal, <code>false</code> otherwise.
     */
    public static boolean equalLocations(int digitsPrecision, double latitude1, double longitude1, double latitude2, double longitude2) {
        BigDecimal s1 = normalizeValue(latitude1, digitsPrecision);
        BigDecimal s2 = normalizeValue(longitude1, digitsPrecision);

        BigDecimal s3 = normalizeValue(latitude2, digitsPrecision);
        BigDecimal s4 = normalizeValue(longitude2, digitsPrecision);

        return (s1.equals(s3) && s2.equals(s4));
    }

    private static BigDecimal normalizeValue(double lat, int digitsPrecision) {
        // valueOf uses the decimal form of the double. For example, 47.123456 at precision 4 gives
        // 471234.56, which rounds half up to 471235. Scale 0 makes equals and hashCode compare
        // values alone.
        return BigDecimal.valueOf(lat).movePointRight(digitsPrecision).setScale(0, BigDecimal.ROUND_HALF_UP);
    }
}
