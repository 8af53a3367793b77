package com.amazon.geo.client.maps.util;

/**
 * Predicate interface.
 * 
 * @param <T> The type of the tested object.
 */
public interface Predicate<T> {
    boolean apply(T object);

    /**
     * Redeclaring equals adds no obligation, since every implementation inherits it from Object.
     */
    @Override
    boolean equals(Object object);
}
