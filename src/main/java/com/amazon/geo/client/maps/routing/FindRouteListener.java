package com.amazon.geo.client.maps.routing;

import java.util.List;

/**
 * Listener to be notified about operations of FindRouteCommand.
 */
public interface FindRouteListener {
    /**
     * Called before the routing operation is started
     * 
     * @param command the command object for this operation.
     */
    void onFindRouteStart(FindRouteCommand command);

    /**
     * Called when the routing operation completes successfully
     *
     * @param command the command object for this operation.
     * @param routes the result of the find operation
     */
    void onFindRouteSuccess(FindRouteCommand command, List<Route> routes);

    /**
     * Called when the routing operation fails
     *
     * @param command the command object for this operation.
     * @param ex the reason for failure
     */
    void onFindRouteFail(FindRouteCommand command, Throwable ex);

    /**
     * Called when the routing operation is canceled
     * 
     * @param command the command object for this operation.
     */
    void onFindRouteCancel(FindRouteCommand command);
}
