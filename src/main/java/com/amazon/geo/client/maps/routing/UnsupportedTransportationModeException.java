package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

/**
 * Exception indicating an unsupported transportation mode in routing.
 */
public class UnsupportedTransportationModeException extends MapsException {
    private static final long serialVersionUID = 1L;
    private final TransportationMode mTransportMode;

    /**
     * Constructs an UnsupportedTransportationModeException with {@link TransportationMode}
     * that has failed in routing.
     * @param transportMode invalid TransportationMode
     */
    public UnsupportedTransportationModeException(TransportationMode transportMode) {
        // The mode is shown through toString, e.g. "(TransportationMode = TRANSIT)". A null mode
        // prints "null".
        super("Unsupported Transportation Mode (TransportationMode = "
                + transportMode + ")");
        mTransportMode = transportMode;
    }

    /**
     * Returns a TransportationMode failed in routing.
     * @return {@link TransportationMode} for which exception was thrown.
     */
    public TransportationMode getTransportationMode() {
        return mTransportMode;
    }

    @Override
    public void accept(MapsExceptionVisitor visitor) {
        // Double dispatch, so the visitor's overload for this exception type is the one that runs.
        visitor.visit(this);
    }
}
