package com.amazon.geo.client.maps.search.presentation;

import com.amazon.geo.client.maps.NetworkConnectingException;
import com.amazon.geo.client.maps.log.KPILogger;
import com.amazon.geo.client.maps.log.SearchKpiTimers;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchCanceledError;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.model.SearchRequest;
import com.amazon.geo.client.maps.search.service.AsyncSearchService;
import com.amazon.geo.client.maps.search.service.exceptions.SearchNoResultsException;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.concurrent.Future;

/**
 * Observer class responsible for fullfilling a QuerySearch request. This will perform validations,
 * make a call to the search service, and perform error handling.
 *
 */
public class QuerySearchObserver extends CancelableSearchObserver<PlaceResultSet, SearchError> {
    /**
     * This same service is handed to the superclass in the constructor.
     */
    private final AsyncSearchService mSearchService;
    private final SearchPreconditionValidator mConditionValidator;
    private final SearchKpiTimers mTimers;

    private Future<?> mSearchFuture;

    /**
     * Constructor for the QuerySearchObserver class.
     *
     * @param searchConditionValidator The SearchPreconditionValidator that will be used to validate
     *            search conditions.
     * @param service The AsyncSearchService which will be used to perform the search.
     * @param timers The timers to use for logging kpi's
     */
    public QuerySearchObserver(SearchPreconditionValidator searchConditionValidator,
            AsyncSearchService service, SearchKpiTimers timers) {
        super(service);
        this.mSearchService = service;
        this.mConditionValidator = searchConditionValidator;
        this.mTimers = timers;
    }

    /**
     * Fulfills a QuerySearchObserver request. First, search conditions are validated. If they fail
     * validation, onRequestFailed will be called immediately. Otherwise, the search request is
     * executed via the SearchService.
     */
    @Override
    protected void invoke() {
        // Only SearchRequest is accepted. The explicit check reports the actual request type
        // instead of failing later at the cast below.
        if (!(this.mSearchRequest instanceof SearchRequest)) {
            throw new IllegalStateException(
                    "QuerySearchObserver called with invalid request type " + this.mSearchRequest.getClass().getSimpleName());
        }

        // Null means all preconditions passed. A network that is still connecting is the only
        // error that lets the search go ahead.
        SearchError errorVal = this.mConditionValidator.verifySearchConditions();
        // a network that is still connecting does not stop the search
        if (errorVal != null && (!(errorVal.getError() instanceof NetworkConnectingException))) {
            onRequestFailed(errorVal);
        } else {
            // The future is kept so that onCancel can interrupt the running search.
            this.mSearchFuture = this.mSearchService.search((SearchRequest)this.mSearchRequest, this, this.mTimers);
        }
    }

    /**
     * Completes a QuerySearchObserver request. It is an error for the resulting search to yield no
     * results. Thus, if no PlaceResults are found, it will be treated as an error. An error will
     * be passed to all listeners if that is the case. If results do exist, they will be passed to
     * all listeners.
     *
     * @param returnVal The search results. It is expected that a PlaceResultSet will be returned for
     *            all search requests.
     */
    @Override
    public void onRequestComplete(PlaceResultSet returnVal) {
        // A null or empty result list counts as a failure. Listeners get a
        // SearchNoResultsException carrying the request URL instead of an empty result.
        if (returnVal.getPlaceResults() != null && !returnVal.getPlaceResults().isEmpty()) {
            // log kpi
           if (this.mTimers != null) {
               KPILogger.logEvent(this.mTimers.requestComplete);
           }
            super.onRequestComplete(returnVal);
        } else {
            onRequestFailed(new SearchError(new SearchNoResultsException("No results found", returnVal.getRequestUrl())));
        }
    }

    @Override
    protected void onRequestCompleteDelegate(PlaceResultSet returnVal) {
    }

    @Override
    protected void onRequestFailedDelegate(SearchError errorVal) {
    }

    @Override
    protected SearchError onCancel() {
        // There is no future if the request failed validation or was never invoked. A cancellation
        // error is returned either way.
        if (this.mSearchFuture != null) {
            MapsLog.debug(MapsLog.getTag(QuerySearchObserver.class), true, "Cancelling in QuerySearchObserver");
            // true interrupts the search thread if it is already running.
            this.mSearchFuture.cancel(true);
        }
        return new SearchCanceledError();
    }
}
