/*
 * Wraps an optional MapsException describing why a search failed, turning any other Exception into
 * a SearchUnknownException; toString gives the wrapped message, or an empty string when no error
 * is held.
 */
package com.amazon.geo.client.maps.search.model;

import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.search.service.exceptions.SearchUnknownException;

@Immutable
public class SearchError {
    private final MapsException mError;

    public SearchError() {
        mError = null;
    }

    public SearchError(MapsException error) {
        mError = error;
    }

    public SearchError(Exception error) {
        mError = new SearchUnknownException(error);
    }

    @Override
    public String toString() {
        return mError == null ? "" : mError.getMessage();
    }

    public MapsException getError() {
        return mError;
    }
}
