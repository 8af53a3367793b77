package com.amazon.geo.client.maps.search.presentation;

import com.amazon.geo.client.maps.NetworkConnectingException;
import com.amazon.geo.client.maps.search.model.LookupByIdRequest;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchCanceledError;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.service.AsyncSearchService;
import com.amazon.geo.client.maps.search.service.exceptions.SearchNoResultsException;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.concurrent.Future;

/**
 * Callback for search error and completion.
 *
 */
public class LookupByIdSearchObserver extends
        CancelableSearchObserver<PlaceResultSet, SearchError> {

    /**
     * The search service to use.
     */
    protected final AsyncSearchService mSearchService;

    /**
     * Future object associated with this request. Can be used to cancel the
     * request if need be.
     */
    protected Future<?> mSearchFuture;

    /**
     * The precondition validator for this search.
     */
    protected final SearchPreconditionValidator mConditionValidator;

    /**
     * Creates a new lookup by id search observable.
     *
     * @param validator the precondition validator for this search
     * @param searchService the search service to use when the search conditions have been verified
     */
    public LookupByIdSearchObserver(SearchPreconditionValidator validator,
            AsyncSearchService searchService) {

        // The service is also passed to the parent constructor, and kept here for starting the
        // lookup.
        super(searchService);

        mSearchService = searchService;
        mConditionValidator = validator;
    }

    @Override
    protected void invoke() {
        // Only LookupByIdRequest is accepted. Any other request type is a programming error.
        if (!(mSearchRequest instanceof LookupByIdRequest)) {
            throw new IllegalStateException("LookupSearchObserver called with invalid request type "
                    + mSearchRequest.getClass().getSimpleName());
        }

        SearchError error = mConditionValidator.verifySearchConditions();
        // A NetworkConnectingException from the validator does not block the lookup. It runs
        // anyway, and only other errors fail the request at once.
        if ((error == null) || (error.getError() instanceof NetworkConnectingException)) {
            // The future is kept so onCancel can cancel the running lookup.
            mSearchFuture = mSearchService.lookupById((LookupByIdRequest) mSearchRequest, this);
        } else {
            onRequestFailed(error);
        }
    }

    @Override
    protected void onRequestCompleteDelegate(PlaceResultSet placeResultSet) {
        // do nothing
    }

    @Override
    protected void onRequestFailedDelegate(SearchError error) {
        // do nothing
    }

    /**
     * A null or empty result list is reported as failure with SearchNoResultsException, so success
     * always carries at least one place.
     */
    @Override
    public void onRequestComplete(PlaceResultSet placeResultSet) {
        // check if it's empty
        if ((placeResultSet.getPlaceResults() == null) || placeResultSet.getPlaceResults().isEmpty()) {
            onRequestFailed(new SearchError(new SearchNoResultsException("No results found")));
        } else {
            super.onRequestComplete(placeResultSet);
        }
    }

    /**
     * Returns a canceled error even when no lookup was started. cancel(true) may interrupt a
     * running one.
     */
    @Override
    protected SearchError onCancel() {
        if (mSearchFuture != null) {
            MapsLog.debug(MapsLog.getTag(LookupByIdSearchObserver.class), true,
                    "Cancelling in LookupSearchObserver");
            mSearchFuture.cancel(true);
        }

        return new SearchCanceledError();
    }

}
