package com.amazon.geo.client.maps.util.widget;

/**
 * Interface to expose a OnDraw event.
 */
public interface DrawEventSource {
    /**
     * Listeners registered here are notified through DrawListener.onDraw.
     */
    public void addDrawListener(DrawListener listener);
    
    public void removeDrawListener(DrawListener listener);
}
