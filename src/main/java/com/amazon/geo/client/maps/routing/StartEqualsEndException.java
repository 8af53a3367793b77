/*
 * Raised when a route's start and end are the same, carrying a fixed message and dispatching
 * itself to the visitor's matching visit overload.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

public class StartEqualsEndException extends MapsException {

    public StartEqualsEndException() {
        super("Start equals end");
    }

    /** {@inheritDoc} */
    @Override
    public void accept(MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }

}
