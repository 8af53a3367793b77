package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

/**
 * Thrown when the requested route is too long.
 */
public class RouteTooLongException extends MapsException {
    /** Transportation mode associated with this route. */
    private final TransportationMode mTransportMode;

    /**
     * Constructor.
     *
     * @param transportMode The transportation mode associated with the requested route.
     */
    public RouteTooLongException(final TransportationMode transportMode) {
        // The mode is put into the message, so it shows in logs even without
        // getTransportationMode.
        super("Requested route is too long (TransportationMode = " + transportMode + ")");
        mTransportMode = transportMode;
    }

    public TransportationMode getTransportationMode() {
        return mTransportMode;
    }

    @Override
    public void accept(final MapsExceptionVisitor visitor) {
        // Double dispatch lets the visitor pick its overload for this exception type.
        visitor.visit(this);
    }
}
