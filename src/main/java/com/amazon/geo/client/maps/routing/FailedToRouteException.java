/*
 * An exception for a routing request that failed, carrying the request text and the transport mode
 * for handlers; the request text is also included in the exception message.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

/**
 * Signifies that the routing flow failed, with the given request
 */
@SuppressWarnings("serial")
public class FailedToRouteException extends MapsException
{
    private final String mRequest;
    private final TransportationMode mTransportMode;

    /**
     * Both values are stored as given; a null request appears as the text null in the message.
     */
    public FailedToRouteException(final String request, final TransportationMode transportMode)
    {
        super("Failed to route, request: " + request);
        mRequest = request;
        mTransportMode = transportMode;
    }


    public TransportationMode getTransportationMode()
    {
        return mTransportMode;
    }

    public String getRequest()
    {
        return mRequest;
    }

    /**
     * Passing this selects the visitor overload for this concrete exception type.
     */
    @Override
    public void accept(MapsExceptionVisitor visitor)
    {
        visitor.visit(this);
    }
}
