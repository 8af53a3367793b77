/*
 * Declares a registered application component that creates the three routing command objects from
 * route request parameters. How each command is built is left to implementations. Two of the
 * methods also take the map's bounding box and centre at the moment of the route request.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.renderer.location.GeoLocation;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * Provides commands for Routing.
 * 
 */
@RegisteredComponent("comp.app.geo.routingcommandfactory")
public interface RoutingCommandFactory extends ApplicationComponent {

    /**
     * Only this method takes a GeoLocation and a metric factory, besides the request parameters
     * and the map bounding box and centre.
     */
    public FindEndpointsCommand createFindEndpointsCommand(
            final GeoLocation location, final MapsMetricFactory metricFactory,
            final RouteRequestParams requestParams,
            final BoundingBox routeRequestBoundingBox,
            final Vector3d mapCenterAtRouteRequest);

    /**
     * Takes only the request parameters, with no map bounding box or centre.
     */
    public EndpointsToRouteCommand createEndpointsToRouteCommand(
            final RouteRequestParams requestParams);

    public FindRouteCommand createFindRouteCommand(
            final RouteRequestParams requestParams,
            final BoundingBox routeRequestBoundingBox,
            final Vector3d mapCenterAtRouteRequest);

}
