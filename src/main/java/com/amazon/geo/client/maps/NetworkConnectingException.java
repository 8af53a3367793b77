package com.amazon.geo.client.maps;

/**
 * Thrown when a network request is issued while Maps is attempting to connect to the network.
 */
public class NetworkConnectingException extends MapsException {

    /**
     * Fixed message with no cause attached.
     */
    public NetworkConnectingException() {
        super("Currently attempting to connect to network.");
    }
    
    /**
     * Overriding here makes overload resolution pass this concrete type to the visitor.
     */
    @Override
    public void accept(MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
