/*
 * A search I/O failure for timeouts that builds its own message from the text being searched for.
 */
package com.amazon.geo.client.maps.search.service.exceptions;

import com.amazon.geo.client.maps.MapsExceptionVisitor;

public class SearchTimeoutException extends SearchIOException {
    private static final long serialVersionUID = 1L;

    public SearchTimeoutException(String detailMessage) {
        // Delegates with a null request URL.
        this(detailMessage, null);
    }

    public SearchTimeoutException(String detailMessage, String requestUrl) {
        // The argument is the searched-for text, not a full message: passing "pizza" yields
        // "Search timed out while searching for pizza".
        super("Search timed out while searching for " + detailMessage, requestUrl);
    }

    @Override
    public void accept(final MapsExceptionVisitor visitor) {
        visitor.visit(this);
    }
}
