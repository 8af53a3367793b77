package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

/**
 * Signifies that the Routing Flow failed when attempting to obtain
 * Current Location route endpoints 
 */
@SuppressWarnings("serial")
public class CurrentLocationFailedRoutingException extends MapsException
{
    public CurrentLocationFailedRoutingException()
    {
        super("Could not obtain Current Location route endpoint");
    }

    /**
     * Double dispatch calls the visitor overload for this exact type, so each subclass needs its
     * own override.
     */
    @Override
    public void accept(MapsExceptionVisitor visitor)
    {
        visitor.visit(this);
    }
}
