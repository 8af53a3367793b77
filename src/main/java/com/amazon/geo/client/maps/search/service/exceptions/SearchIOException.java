/*
 * Represents an I/O failure during search, built on SearchServiceException so it can carry a
 * message, a cause and an optional request URL. Each constructor forwards its arguments unchanged
 * to the matching superclass constructor.
 */
package com.amazon.geo.client.maps.search.service.exceptions;

import com.amazon.geo.client.maps.MapsExceptionVisitor;

public class SearchIOException extends SearchServiceException {

    private static final long serialVersionUID = 1L;

    public SearchIOException(String detailMessage) {
        super(detailMessage);
    }

    public SearchIOException(String detailMessage, String requestUrl) {
        super(detailMessage, requestUrl);
    }

    public SearchIOException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SearchIOException(String detailMessage, Throwable throwable, String requestUrl) {
        super(detailMessage, throwable, requestUrl);
    }

    public SearchIOException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Subclasses such as SearchTimeoutException override this again, so the visitor always
     * receives the most specific type.
     */
    @Override
    public void accept(final MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
