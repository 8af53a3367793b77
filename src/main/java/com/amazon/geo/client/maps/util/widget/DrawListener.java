package com.amazon.geo.client.maps.util.widget;

/**
 * @see {@link DrawEventSource}
 */
public interface DrawListener {

    /**
     * Called when the source draws. It carries no arguments.
     */
    public void onDraw();
}
