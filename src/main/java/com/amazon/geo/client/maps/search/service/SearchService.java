package com.amazon.geo.client.maps.search.service;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.search.model.LookupByIdRequest;
import com.amazon.geo.client.maps.search.model.LookupRequest;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchRequest;
import com.amazon.geo.client.maps.search.service.exceptions.SearchServiceException;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionInput;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionOutput;

/**
 * The SearchService provides an interface for MapsModule components to be
 * able to search for a given request.
 *
 *  - search() returns a PlaceResultSet based on the results of the query.
 *  - lookup() returns a more detailed representation of a place that the
 *    search service has decided exists in the search results set.
 *  - lookupById() looks up a place from a Tappable POI and returns a
 *    detailed Place
 *  - suggest() returns search suggestions for the given input.
 */
@RegisteredComponent("comp.app.geo.searchservice")
public interface SearchService extends ApplicationComponent {
    /**
     * 
     * Search for a query and return information on the results
     * 
     * @param request
     *            The search request.
     * @param metricEvent
     *            The metric event to record into.
     * @return PlaceResultSet if query succeeds
     * @throws SearchServiceException
     *             if query fails
     */
    @ThreadSafe
    public PlaceResultSet search(SearchRequest request, ApplicationMetricEvent metricEvent)
        throws SearchServiceException;

    /**
     * 
     * Look up a place and return a Place with more detailed information
     * 
     * @param lookupId
     *            The lookup ID denoting a POI.
     * @param metricEvent
     *            The metric event to record into.
     * @return Place if the lookup succeeds
     * @throws SearchServiceException
     *             if the lookup fails
     */
    @ThreadSafe
    public Place lookupById(LookupByIdRequest lookupId, ApplicationMetricEvent metricEvent)
        throws SearchServiceException;

    /**
     * 
     * Look up a place and return a Place with more detailed information
     *
     * @param handle
     *            The lookup request holding the handle of a place.
     * @param metricEvent
     *            The metric event to record into.
     * @return Place if the lookup succeeds
     * @throws SearchServiceException
     *             if the lookup fails
     */
    @ThreadSafe
    public Place lookup(LookupRequest handle, ApplicationMetricEvent metricEvent)
        throws SearchServiceException;

    /**
     * 
     * Return search suggestions for the given input
     *
     * @param input The SearchSuggestionInput containing the input params for suggest
     * @param metricEvent The metric event to record into.
     * 
     * @return SearchSuggestionOutput with the suggestions
     * @throws SearchServiceException
     */
    @ThreadSafe
    public SearchSuggestionOutput suggest(SearchSuggestionInput input,
            ApplicationMetricEvent metricEvent) throws SearchServiceException;
}
