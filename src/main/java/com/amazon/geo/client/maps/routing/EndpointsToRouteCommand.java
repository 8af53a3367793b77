package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.util.Validation;

import java.util.List;

// @formatter:off

/**
 * 
 * Use this interface to provide an object that transforms endpoints into routes.
 * You can create objects of this type in the {@link RoutingCommandFactory}, like so:
 * 
 * RoutingCommandFactory mRoutingCommandFactory;
 * EndpointsToRouteCommand mCommand = mRoutingCommandFactory.createEndpointsToRouteCommand(mRouteRequestParams);
 * 
 * To calculate a route between the start and end places, call the execute() method:
 * mCommand.execute(startPlace, endPlace);
 * 
 * To determine whether a route can be executed, call the precheck() method:
 * 
 * try {
 *   mCommand.precheck(mRouteRequestParams);
 * } catch (final MapsException e) {}
 *
 */

public interface EndpointsToRouteCommand
{
    /**
     * Returns either a failure or the route list. The caching wrapper does not store an empty
     * success list.
     */
    public Validation<Throwable, List<Route>> execute(Place start, Place end);
    
    /**
     * This is part of the caching key, so it must name the mode the routes are computed for.
     */
    public TransportationMode getMode();
    
    /**
     * Throws MapsException when a route cannot be requested with these params.
     */
    public void precheck(RouteRequestParams params) throws MapsException;

};
