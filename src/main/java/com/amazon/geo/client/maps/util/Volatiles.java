package com.amazon.geo.client.maps.util;

/**
 * A generic helper class for working with volatiles.
 */
public class Volatiles {

    /**
     * Take in a volatile, and force a copy - returning a reference that is not
     * volatile.
     *
     * @param ref reference that contains a volatile value
     * @param <T> the type of the reference
     * @return a non-volatile reference
     */
    public static <T> T getNonVolatileReference(T ref) {
        T nonVolatileRef;
        // The volatile read happens once, when the caller evaluates the argument. The returned
        // value is a plain copy that later writes to the field do not change.
        nonVolatileRef = ref;

        return nonVolatileRef;
    }

    /**
     * Not meant to be instantiated.
     */
    private Volatiles() {
        // Throwing here also blocks creation through reflection.
        throw new UnsupportedOperationException(
                "Class Volatiles should not be instantiated");
    }
}
