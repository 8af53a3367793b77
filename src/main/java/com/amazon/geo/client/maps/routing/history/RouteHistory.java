package com.amazon.geo.client.maps.routing.history;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.routing.Route;
import com.amazon.geo.client.maps.search.model.Place;

import java.util.List;

/**
 * Route History for sharing and accessing it between different modules.
 */

public interface RouteHistory extends PlaceHistory {

    /**
     * @return A list of route history items.
     */
    @ThreadRestricted("Background")
    List<RouteHistoryItem> getRoutes();

    /**
     * Stores the route so it appears in getRoutes(). Must run off the UI thread.
     */
    @ThreadRestricted("Background")
    boolean insertRoute(Route route);

    @ThreadRestricted("Background")
    Place getMostRecentRouteEnd();

    /**
     * Unlike the other methods, this one carries no thread restriction.
     */
    void clearAllData();

}
