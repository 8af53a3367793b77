/*
 * Wraps an illegal-argument failure from reverse geocoding as a maps exception; the constructor
 * copies only the cause's message, and accept routes to the visitor's overload for this class.
 */
package com.amazon.geo.client.maps.search.service.exceptions;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

public class ReverseGeocodeIllegalArgumentsException extends MapsException {
    private static final long serialVersionUID = 1L;

    public ReverseGeocodeIllegalArgumentsException(Throwable e) {
        super(e.getMessage());
    }

    @Override
    public void accept(final MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
