package com.amazon.geo.client.maps.util;

/**
 * Helper functions that operate on any {@code Object}, and are not already provided in either
 * {@link Object} or {@link java.util.Objects}.
 */
public class Objects {
    /**
     * Throws even when the constructor is reached through reflection.
     */
    private Objects() { throw new UnsupportedOperationException("don't instantiate"); }

    /**
     * Determines whether two possibly-null objects are equal. Returns:
     *
     * <ul>
     * <li>{@code true} if {@code a} and {@code b} are both null.
     * <li>{@code true} if {@code a} and {@code b} are both non-null and they are equal.
     * <li>{@code false} if exactly one of {@code a} and {@code b} are null.
     * </ul>
     *
     * <p>This assumes that any non-null objects passed to this function conform to the
     * {@link Object#equals(Object)} contract.
     */
    public static boolean equal(Object a, Object b) {
        // equals is only invoked when both are non-null, so a.equals need not handle null.
        return null == a ? null == b : (null != b && a.equals(b));
    }
}
