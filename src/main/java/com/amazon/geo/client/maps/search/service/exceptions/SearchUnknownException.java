/*
 * Catch-all search failure for errors that fit no narrower type. It can wrap a cause, with or
 * without a message and request URL, and dispatches itself to the visitor.
 */
package com.amazon.geo.client.maps.search.service.exceptions;

import com.amazon.geo.client.maps.MapsExceptionVisitor;

public class SearchUnknownException extends SearchServiceException {

    private static final long serialVersionUID = 1L;

    public SearchUnknownException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Only the three-argument constructor records a URL; after any other, getRequestUrl returns
     * null.
     */
    public SearchUnknownException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SearchUnknownException(String detailMessage, Throwable throwable, String requestUrl) {
        super(detailMessage, throwable, requestUrl);
    }

    public SearchUnknownException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public void accept(final MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
