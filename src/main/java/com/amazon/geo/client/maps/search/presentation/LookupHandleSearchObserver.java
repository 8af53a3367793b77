package com.amazon.geo.client.maps.search.presentation;

import com.amazon.geo.client.maps.NetworkConnectingException;
import com.amazon.geo.client.maps.search.model.LookupRequest;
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
public class LookupHandleSearchObserver extends
        CancelableSearchObserver<PlaceResultSet, SearchError> {

    private static final String TAG = MapsLog.getTag(LookupHandleSearchObserver.class);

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
     * Creates a new lookup by handle search observable.
     *
     * @param validator the precondition validator for this search
     * @param searchService the search service to use when the search conditions have been verified
     */
    public LookupHandleSearchObserver(SearchPreconditionValidator validator,
            AsyncSearchService searchService) {

        super(searchService);

        mSearchService = searchService;
        mConditionValidator = validator;
    }

    @Override
    protected void invoke() {
        // Only LookupRequest is accepted. Any other request type is a programming error.
        if (!(mSearchRequest instanceof LookupRequest)) {
            throw new IllegalStateException("LookupHandleSearchObserver called with invalid " +
                    "request type " + mSearchRequest.getClass().getSimpleName());
        }

        SearchError error = mConditionValidator.verifySearchConditions();
        // A validator error caused by NetworkConnectingException still lets the lookup run. Any
        // other error fails the request without calling the service.
        if ((error == null) || (error.getError() instanceof NetworkConnectingException)) {
            // The future is stored so that onCancel can stop this lookup.
            mSearchFuture = mSearchService.lookupByHandle((LookupRequest) mSearchRequest, this);
        } else {
            onRequestFailed(error);
        }
    }

    /**
     * Both delegates are no-ops, so completion and failure are handled only by the parent's
     * callbacks.
     */
    @Override
    protected void onRequestCompleteDelegate(PlaceResultSet placeResultSet) {
        // do nothing
    }

    @Override
    protected void onRequestFailedDelegate(SearchError error) {
        // do nothing
    }

    /**
     * A null or empty place list becomes a SearchNoResultsException failure instead of a completed
     * result.
     */
    @Override
    public void onRequestComplete(PlaceResultSet placeResultSet) {
        // check if it's empty
        if (placeResultSet.getPlaceResults() == null
                || placeResultSet.getPlaceResults().isEmpty()) {
            onRequestFailed(new SearchError(new SearchNoResultsException("No results found")));
        } else {
            super.onRequestComplete(placeResultSet);
        }
    }

    /**
     * When no lookup was started, nothing is cancelled, but a canceled error is still returned.
     */
    @Override
    protected SearchError onCancel() {
        if (mSearchFuture != null) {
            MapsLog.debug(TAG, true, "Cancelling in LookupHandleSearchObserver");
            mSearchFuture.cancel(true);
        }
        return new SearchCanceledError();
    }

}
