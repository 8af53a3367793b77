package com.amazon.geo.client.maps.routing;

/**
 * Listener for changes to the routing viewing mode.
 */
public interface RoutingViewingModeListener {
    /**
     * Informs the listener that the current viewing mode of the routing Activity has changed
     * 
     * @param viewingMode The current viewing mode of the router
     */
    void onViewingModeChanged(String viewingMode);
}
