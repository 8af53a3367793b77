package com.amazon.geo.client.maps;

/**
 * Thrown when a network request is issued when the device is not connected to a network.
 *
 */
public class NoConnectivityException extends MapsException {

    public NoConnectivityException() {
        super("The network is not available.");
    }
    
    /**
     * Same double dispatch as the other MapsException types.
     */
    @Override
    public void accept(MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
