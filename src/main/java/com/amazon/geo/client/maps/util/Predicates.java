/*
 * Shares one stateless predicate that accepts every input, cast to whatever element type the
 * caller needs.
 */
package com.amazon.geo.client.maps.util;

/**
 * Ready-made {@link Predicate}s.
 */
public final class Predicates {
    private static final Predicate<Object> ALWAYS_TRUE = new Predicate<Object>() {
        @Override
        public boolean apply(Object object) {
            return true;
        }
    };

    private Predicates() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> alwaysTrue() {
        // The cast cannot fail in use because apply never reads its argument.
        return (Predicate<T>) ALWAYS_TRUE;
    }
}
