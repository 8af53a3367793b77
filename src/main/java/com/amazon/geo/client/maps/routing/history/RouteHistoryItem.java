/*
 * Holds the start and end places of one route history entry. Callers can give the two places
 * directly or take them from a Route.
 */
package com.amazon.geo.client.maps.routing.history;

import com.amazon.geo.client.maps.routing.Route;
import com.amazon.geo.client.maps.search.model.Place;

public class RouteHistoryItem {
    private final Place mStart;
    private final Place mEnd;

    public RouteHistoryItem(Place start, Place end) {
        // This constructor rejects null places. The Route constructor below checks only the route
        // and copies whatever places it returns.
        if (start == null) {
            throw new IllegalArgumentException("start is null");
        }
        if (end == null) {
            throw new IllegalArgumentException("end is null");
        }
        mStart = start;
        mEnd = end;
    }
    
    public RouteHistoryItem(Route route) {
        if (route == null) {
            throw new IllegalArgumentException("route is null");
        }
        mStart = route.getStartPlace();
        mEnd = route.getEndPlace();
    }

    public Place getStartPlace() {
        return mStart;
    }

    public Place getEndPlace() {
        return mEnd;
    }
}
