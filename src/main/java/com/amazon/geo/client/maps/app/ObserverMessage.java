package com.amazon.geo.client.maps.app;

/**
 * Called once per registered listener; the implementation chooses which observer method receives
 * it.
 */
public interface ObserverMessage<T> {
    /**
     * Dispatches a composite message to an appropriate observer method.
     * @param obj an observer to dispatch to
     */
    void dispatchMessage(final T obj);
}
