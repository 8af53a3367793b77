package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

/**
 * Exception class indicating a general routing exception, meaning we weren't able to figure out the
 * exact error, so we want to direct the user up the support pipeline
 */
public class GeneralRoutingException extends MapsException {

    public GeneralRoutingException(Throwable ex) {
        // Only the message of ex is passed on. ex itself is not handed to the superclass.
        super(ex.getMessage());
    }

    @Override
    public void accept(MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
