package com.amazon.geo.client.maps.routing.nokia;

import com.amazon.geo.client.maps.routing.FailedToRouteException;
import com.amazon.geo.client.maps.routing.GeneralRoutingException;
import com.amazon.geo.client.maps.routing.PublicTransitTime;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.routing.UnsupportedTransportationModeException;
import com.amazon.geo.client.maps.routing.nokia.response.NlpFullRoutingResponse;
import com.amazon.geo.client.maps.search.model.PlaceAddress;

/**
 * Interface to the Nokia Route Service.
 */
public interface NokiaRoutingService {
    /**
     * Given a start location and a end location, return a Nokia
     * Route Response.
     *
     * @param start
     *            The start location for the route request.
     * @param end
     *            The end location for the route request.
     * @param transportMode
     *            The TransportationMode for the route request.
     * @param alternateRouteCount
     *            The number of alternate routes to request
     * @param ptTime
     *            The time to base the route calculation on if transportMode is transit.
     * @return NlpFullRoutingResponse
     * @throws FailedToRouteException
     *             if Nokia was unable to find a route
     * @throws GeneralRoutingException
     *             if there was a network/hardware issue
     * @throws UnsupportedTransportationModeException
     *             if the transport mode is not currently supported
     */
    public NlpFullRoutingResponse calculateRoute(PlaceAddress start,
            PlaceAddress end, TransportationMode transportMode, int alternateRouteCount, PublicTransitTime ptTime)
            throws FailedToRouteException, GeneralRoutingException,
            UnsupportedTransportationModeException;
}
