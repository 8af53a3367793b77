package com.amazon.client.framework.acf;

import java.util.Iterator;

/**
 * A set of listeners kept in registration order. Iterating it walks a snapshot, so a listener may
 * add or remove listeners while it is being notified.
 *
 * @param <T> the listener type.
 */
public interface Registrar<T> extends Iterable<T> {
    /**
     * Adds the listener; a listener already present is not added twice.
     */
    void add(T listener);

    /**
     * Removes the listener if present.
     *
     * @return true if the listener was registered.
     */
    boolean remove(T listener);

    /**
     * Removes every listener.
     */
    void clear();

    /**
     * @return an iterator over a snapshot of the listeners, last registered first.
     */
    Iterator<T> rback();
}
