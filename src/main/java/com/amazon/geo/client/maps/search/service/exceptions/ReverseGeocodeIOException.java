/*
 * Wraps an I/O failure from reverse geocoding as a maps exception that keeps only the cause's
 * message and dispatches itself to the visitor's overload for this type.
 */
package com.amazon.geo.client.maps.search.service.exceptions;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

public class ReverseGeocodeIOException extends MapsException {
    private static final long serialVersionUID = 1L;

    public ReverseGeocodeIOException(Throwable e) {
        super(e.getMessage());
    }

    @Override
    public void accept(final MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
