/*
 * Declares the search operations that concrete services provide on top of AsyncService's
 * handler-based callbacks. Some return a Future of a Validation carrying either a SearchError or
 * the result, for callers that wait; others take an OnRequestCompleteListener, which
 * implementations can notify on the UI thread through the base class helpers.
 */
package com.amazon.geo.client.maps.search.service;

import android.os.Handler;

import com.amazon.geo.client.maps.log.SearchKpiTimers;
import com.amazon.geo.client.maps.search.model.LookupByIdRequest;
import com.amazon.geo.client.maps.search.model.LookupRequest;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.model.SearchRequest;
import com.amazon.geo.client.maps.util.Validation;

import java.util.concurrent.Future;

public abstract class AsyncSearchService extends AsyncService {
    public AsyncSearchService(final Handler uiHandler) {
        super(uiHandler);
    }

    /**
     * Future-only search, with no listener to notify.
     */
    public abstract Future<Validation<SearchError, PlaceResultSet>> search(
            SearchRequest aRequest);

    /**
     * Takes a listener as well as returning a Future, so the result can be read either way.
     */
    public abstract Future<Validation<SearchError, PlaceResultSet>> lookupById(final LookupByIdRequest request,
            OnRequestCompleteListener<PlaceResultSet, SearchError> creator);

    public abstract Future<Validation<SearchError, PlaceResultSet>> lookupByHandle(final LookupRequest request,
            OnRequestCompleteListener<PlaceResultSet, SearchError> creator);

    /**
     * No return value, so the outcome reaches the caller only through the listener.
     */
    public abstract void retrievePlaceDetailsByLookupHandle(final Place place,
            OnRequestCompleteListener<Place, SearchError> listener);

    public abstract void retrievePlaceDetailsById(final Place place,
            OnRequestCompleteListener<Place, SearchError> listener);

    public abstract Future<Validation<SearchError, Place>> retrievePlaceDetails(final Place place);

    /**
     * Search variant that also receives KPI timers; its Future is untyped, so results come through
     * the listener.
     */
    public abstract Future<?> search(final SearchRequest request,
            OnRequestCompleteListener<PlaceResultSet, SearchError> creator, final SearchKpiTimers searchKpiTimers);
}
