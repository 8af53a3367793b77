/*
 * Holds a single FindRouteCommand, fixed at construction, and returns it unchanged from its only
 * getter.
 */
package com.amazon.geo.client.maps.routing;

class RoutingActivityState {

    private final FindRouteCommand mFindRouteCommand;

    public RoutingActivityState(final FindRouteCommand findRouteCommand) {
        mFindRouteCommand = findRouteCommand;
    }

    public FindRouteCommand getFindRouteCommand() {
        return mFindRouteCommand;
    }

}
