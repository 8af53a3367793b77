package com.amazon.geo.client.maps.util;

public class MathUtils {
    /**
     * sqrt(1.25) ≈ 1.118 is the exact ratio when the shorter side is half the longer one. The
     * estimate runs about 12% high along an axis and about 21% low on a diagonal.
     */
    private static final double AVERAGE_SLOPE = Math.sqrt(1.25);

    /**
     * Compares two double values to see whether they are the same within a given tolerance
     * @param a double value (not NaN)
     * @param b double value (not NaN)
     * @param tolerance Must be >= 0
     * @return true if a == b, or if the distance between a and b <= |tolerance| 
     */
    public static boolean equals(double a, double b, double tolerance) {
        // The a == b test keeps equal infinities equal, where a - b would be NaN. A negative
        // tolerance acts as its absolute value.
        return (a == b) || Math.abs(a - b) <= Math.abs(tolerance);
    }

    /**
     * Returns a rounded to the nearest multiple of b.
     * 
     * @param a double value
     * @return a rounded to the nearest multiple (halves round up)
     */
    public static double round(double a, int b) {
        // With b = 50, 124 gives 100, 125 gives 150 and -25 gives 0. b must not be 0, since that
        // always gives NaN.
        return Math.floor((a + 0.5 * b) / b) * b;
    }

    /**
     * @return Linear interpolation between a and b.
     */
    public static double lerp(double a, double b, double proportion) {
        return a + (b - a) * proportion;
    }

    /**
     * @return Linear interpolation between a and b.
     */
    public static float lerp(float a, float b, float proportion) {
        return a + (b - a) * proportion;
    }

    /**
     * @return Inverse of lerp() function. Calculates the percentage of any value between a and b
     */
    public static double inverseLerp(double a, double b, double value) {
        // When a == b the division gives infinity or NaN, and no exception is thrown.
        return (value - a) / (b - a);
    }

    /**
     * @return Inverse of lerp() function. Calculates the percentage of any value between a and b
     */
    public static float inverseLerp(float a, float b, float value) {
        return (value - a) / (b - a);
    }

    /**
     * @return value (if within range) or nearest value from range (if outside of range)
     */
    public static double clamp(double lowerLimit, double upperLimit, double value) {
        // Expects lowerLimit <= upperLimit. A NaN value fails both tests and comes back unchanged.
        if (value < lowerLimit) {
            return lowerLimit;
        } else if (value > upperLimit) {
            return upperLimit;
        }
        return value;
    }

    /**
     * @return value (if within range) or nearest value from range (if outside of range)
     */
    public static float clamp(float lowerLimit, float upperLimit, float value) {
        if (value < lowerLimit) {
            return lowerLimit;
        } else if (value > upperLimit) {
            return upperLimit;
        }
        return value;
    }

    /**
     * @return value (if within range) or nearest value from range (if outside of range)
     */
    public static int clamp(int lowerLimit, int upperLimit, int value) {
        if (value < lowerLimit) {
            return lowerLimit;
        } else if (value > upperLimit) {
            return upperLimit;
        }
        return value;
    }

    /**
     * Calculates the distance between two points.
     * 
     * @param a
     *            First point specified as a (x,y) pair
     * @param b
     *            Second point specified as a (x,y) pair
     * @return Euclidean distance between the two points
     */
    public static double distance2d(double[] a, double[] b) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Estimates the distance between two points
     * 
     * @param a
     *            First point specified as a (x,y) pair
     * @param b
     *            Second point specified as a (x,y) pair
     * @return Rough distance between the two points
     */
    public static double roughDistance2d(double[] a, double[] b) {
        double dx = Math.abs(b[0] - a[0]);
        double dy = Math.abs(b[1] - a[1]);
        return AVERAGE_SLOPE * Math.max(dx, dy);
    }
}
