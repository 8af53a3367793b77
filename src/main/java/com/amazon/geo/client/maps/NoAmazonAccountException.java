package com.amazon.geo.client.maps;

/**
 * Thrown when the device has no account associated with it and thus cannot authenticate with services.
 */
public class NoAmazonAccountException extends MapsException {

    public NoAmazonAccountException() {
        super("Device not registered with Amazon");
    }
    
    /**
     * Same double dispatch as the other MapsException types.
     */
    @Override
    public void accept(MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
