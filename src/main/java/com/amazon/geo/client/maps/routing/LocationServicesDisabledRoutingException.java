package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

/**
 * Exception used to indicate that routing could not be performed because Location
 * Based Services is disabled.
 */
public class LocationServicesDisabledRoutingException extends MapsException {
    public LocationServicesDisabledRoutingException() {
        super("Unable to find route because Location Based Services is disabled.");
    }


    /**
     * Double dispatch: this calls the most specific visit overload for this class, so handlers can
     * branch on the exception kind.
     */
    @Override
    public void accept(MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
