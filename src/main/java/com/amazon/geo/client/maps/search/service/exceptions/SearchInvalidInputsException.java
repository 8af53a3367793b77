/*
 * Signals that a search was given invalid inputs; it carries only a message, leaves the request
 * URL null, and dispatches itself to the visitor.
 */
package com.amazon.geo.client.maps.search.service.exceptions;

import com.amazon.geo.client.maps.MapsExceptionVisitor;

public class SearchInvalidInputsException extends SearchServiceException {
    private static final long serialVersionUID = 1L;

    public SearchInvalidInputsException(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public void accept(final MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
