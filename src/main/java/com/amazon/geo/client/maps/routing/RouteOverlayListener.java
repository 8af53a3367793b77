package com.amazon.geo.client.maps.routing;

/**
 * Listener interface for route overlay events.
 */
public interface RouteOverlayListener {

    /**
     * Called once the models are loaded.
     */
    void onModelsLoaded();

    /**
     * Called once the overlays for a route were applied.
     *
     * @param route
     *            for which the overlays were applied
     */
    void onOverlaysApplied(Route route);

    /**
     * Called once the paths of a route were created.
     */
    void onPathCreated();

}
