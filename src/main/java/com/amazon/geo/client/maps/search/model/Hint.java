package com.amazon.geo.client.maps.search.model;

import android.text.TextUtils;

import com.amazon.geo.client.maps.util.StringWrapper;

/**
 * Wrapper around a hint String. When only a hint exists, a field a user can enter
 * into that does not correspond to a place. For example, "Car rental, San Francisco"
 * does not actually correspond to a real place but merely searches for places
 * that match the hint, "Car rental, San Francisco."
 */
public class Hint extends StringWrapper {

    /**
     * Constructor is protected so sub-classes can extend.
     *
     * @param value String value for this Hint
     */
    protected Hint(final String value) {
        super(value);
    }

    /**
     * Creates a Hint wrapper from the passed value. If the value is null,
     * null is returned.
     *
     * @param value String to wrap
     * @return A wrapper containing that value, or null if value is null
     */
    public static Hint of(final String value) {
        // Unlike FormattedAddress, nothing is trimmed: empty and whitespace-only strings still
        // produce a Hint.
        return value == null ? null : new Hint(value);
    }

    /**
     * Converts a Hint wrapper to the underlying String.
     *
     * @param value Hint to convert to a String
     * @return value or null if value is null
     */
    public static String valueOf(final Hint value) {
        return value == null ? null : value.getValue();
    }

    /**
     * @return Whether the hint is empty
     */
    public static boolean isEmpty(final Hint hint) {
        // True for a null hint and for an empty value. A whitespace-only hint counts as not empty.
        return TextUtils.isEmpty(Hint.valueOf(hint));
    }
}
