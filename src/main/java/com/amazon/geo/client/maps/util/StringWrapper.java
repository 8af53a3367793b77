package com.amazon.geo.client.maps.util;

/**
 * Wrapper around a string that is primarily meant to override the
 * {@link #equals(Object)} and {@link #hashCode()} methods, so that
 * semantically different values can't be interpreted as the same one (because
 * they share the same string value). Type safety (via the subtype's class)
 * and a more meaningful {@link #toString()} (when compared with the
 * canonical {@code Object.toString()}) are added bonuses. Strings wrapped by
 * instances of this class are guaranteed to be non-null.
 */
public abstract class StringWrapper {
    private final String value;

    protected StringWrapper(String value) {
        Preconditions.checkArgument(value != null, "value cannot be null");
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }

    @Override
    public final boolean equals(Object other) {
        // An exact class match, not instanceof, keeps equals symmetric. Two subclasses wrapping
        // the same string are never equal.
        if (other == null || !getClass().equals(other.getClass())) {
            return false;
        }

        StringWrapper o = getClass().cast(other);
        return o.value.equals(this.value);
    }

    @Override
    public final int hashCode() {
        // Mixing in the class hash matches equals: the same string in different subclasses usually
        // lands in different buckets.
        return getClass().hashCode() ^ value.hashCode();
    }
}
