/*
 * Represents an authentication failure as a maps exception. Each constructor passes on only a
 * message, either the one given or the cause's own, and accept hands this object to the visitor's
 * matching visit overload.
 */
package com.amazon.geo.client.maps.search.service.exceptions;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsExceptionVisitor;

public class RemoteAuthenticationException extends MapsException {
    private static final long serialVersionUID = 1L;

    public RemoteAuthenticationException(Throwable e) {
        super(e.getMessage());
    }

    public RemoteAuthenticationException(String message) {
        super(message);
    }

    @Override
    public void accept(final MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
