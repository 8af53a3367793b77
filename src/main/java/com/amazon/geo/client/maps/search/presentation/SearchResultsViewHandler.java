/*
 * Reacts to the end of a place search of one SearchType. An error goes first to the base handler,
 * and for QUERY searches it is also reported to the controller's feedback. Results are handled in
 * a fixed order: the current location is saved, the results are logged to clickstream, and then
 * they are handed to the controller.
 */
package com.amazon.geo.client.maps.search.presentation;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;

/**
 * Handles notifications that the search has completed.
 */
public class SearchResultsViewHandler extends CancelableSearchViewHandler {

    private final SearchType mSearchType;

    public SearchResultsViewHandler(final ActivityComponent mapActivityComponent,
            SearchType searchType) {
        super(mapActivityComponent);
        mSearchType = searchType;
    }

    /**
     * Show an error, and report it to feedback for query searches.
     */
    @Override
    public void notifyError(final SearchError error) {
        super.notifyError(error);
        // Other search types get only the base handler's error handling.
        if (mSearchType == SearchType.QUERY) {
            mSearchUIController.getFeedback().reportError(error);
        }
    }

    @Override
    protected void onProcessResults(final PlaceResultSet returnVal) {
        mSearchUIController.saveCurrentLocation();
        Clickstream.logSearchResults(returnVal);
        // The final flag is passed as true for every result this handler processes.
        mSearchUIController.setSearchResults(  
                returnVal, 
                mSearchType, 
                true);
    }
}
