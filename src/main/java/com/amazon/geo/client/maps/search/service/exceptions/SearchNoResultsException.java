/*
 * Signals a search that produced no results, optionally recording the request URL that returned
 * the empty answer, and dispatches itself to the visitor's overload for this type.
 */
package com.amazon.geo.client.maps.search.service.exceptions;

import com.amazon.geo.client.maps.MapsExceptionVisitor;

public class SearchNoResultsException extends SearchServiceException {
    private static final long serialVersionUID = 1L;

    public SearchNoResultsException(String detailMessage) {
        super(detailMessage);
    }

    public SearchNoResultsException(String detailMessage, String url) {
        super(detailMessage, url);
    }

    @Override
    public void accept(final MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
