package com.amazon.geo.client.maps.search.model;

import com.amazon.geo.client.maps.util.StringWrapper;

/**
 * Representation of a formatted address for a {@link Place}. A formatted
 * address may be single-line (e.g. a street address), or multi-line (e.g.
 * a place name followed by a street address on the next line).
 */
public class FormattedAddress extends StringWrapper {

    private FormattedAddress(final String value) {
        super(value);
    }

    /**
     * Creates an address from the passed value. If the value is null, or only
     * whitespace, a null item is returned.
     *
     * @param value address String to wrap
     * @return an wrapper containing that value or null if the value is null or whitespace
     */
    public static FormattedAddress of(final String value) {
        if (value != null) {
            // Ensure value is neither null nor whitespace
            String trimmed = value.trim();
            if (!trimmed.isEmpty()) {
                // The trimmed value is stored, so "  Main St\n" becomes "Main St", and an address
                // never starts or ends with a newline.
                return new FormattedAddress(trimmed);
            }
        }
        return null;
    }

    /**
     * Converts a FormattedAddress wrapper to the underlying String.
     *
     * @param value address to convert to a String
     * @return value or null if value is null
     */
    public static String valueOf(final FormattedAddress value) {
        return value == null ? null : value.getValue();
    }

    /**
     * @return An array of the address lines, split by newline.
     */
    public String[] toAddressLines() {
        // Splits only on "\n", so a "\r\n" ending leaves "\r" on a line, and "A\n\nB" gives an
        // empty middle line.
        return getValue().split("\n");
    }

    /**
     * @return Whether or not the address is on a single line.
     */
    public boolean isSingleLine() {
        return !getValue().contains("\n");
    }

    /**
     * Coerces the address to a single line. Newlines are replaced
     * with ", ".
     *
     * @return An address that is either this address, or
     *         is this address as one line with ", "
     *         separating each line.
     */
    public FormattedAddress asSingleLine() {
        // "A\nB" becomes "A, B". The result goes back through of(), which trims it and never
        // returns null here, because the value is non-blank.
        return isSingleLine() ? this : of(getValue().replace("\n", ", "));
    }
}
