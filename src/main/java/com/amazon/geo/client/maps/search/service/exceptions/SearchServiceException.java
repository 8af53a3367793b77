/*
 * Abstract base for search-service failures that adds one optional field, the request URL, to the
 * maps exception. Constructors either set it or leave it null, and concrete subclasses supply the
 * visitor dispatch.
 */
package com.amazon.geo.client.maps.search.service.exceptions;

import com.amazon.geo.client.maps.MapsException;

public abstract class SearchServiceException extends MapsException {
    private static final long serialVersionUID = 1L;

    /**
     * Set once in the constructor; it is null whenever the chosen constructor takes no URL
     * argument.
     */
    private final String mRequestUrl;

    public SearchServiceException(String detailMessage) {
        super(detailMessage);
        mRequestUrl = null;
    }

    public SearchServiceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mRequestUrl = null;
    }

    public SearchServiceException(Throwable throwable) {
        super(throwable);
        mRequestUrl = null;
    }

    public SearchServiceException(String detailMessage, String requestUrl) {
        super(detailMessage);
        mRequestUrl = requestUrl;
    }

    public SearchServiceException(String detailMessage, Throwable throwable, String requestUrl) {
        super(detailMessage, throwable);
        mRequestUrl = requestUrl;
    }

    public SearchServiceException(Throwable throwable, String requestUrl) {
        super(throwable);
        mRequestUrl = requestUrl;
    }

    /**
     * Returns null when no URL was supplied, so callers must check before using it.
     */
    public String getRequestUrl() {
        return mRequestUrl;
    }
}
