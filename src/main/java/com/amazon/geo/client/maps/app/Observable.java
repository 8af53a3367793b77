package com.amazon.geo.client.maps.app;

/**
 * A generic interface for observables that notify listeners of events in order of occurrence.
 * Specifies a composite message type for notifications, which forwards those notifications to
 * appropriate observer methods.
 */
public interface Observable<M extends ObserverMessage<L>, L> {
    /**
     * Registers a listener for all changes specified by this observable.
     * @param listener must not be null.
     */
    void addListener(final L listener);

    /**
     * Unregisters a listener.
     * @param listener must not be null
     */
    void removeListener(final L listener);

    /**
     * Notifies all observers of the specified message in the same order the messages were
     * provided via this method.
     * @param message must not be null
     */
    void notifyObservers(final M message);
}
