/*
 * Wraps a current-location label as a search suggestion, passing null or false for every other
 * constructor argument.
 */
package com.amazon.geo.client.maps.routing.history;

import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;

public class CurrentLocationSuggestion extends SearchSuggestion {

    public CurrentLocationSuggestion(String currentLocation) {
        super(currentLocation, null, null, null, null, false);
    }

    /**
     * The action bar shows the same text as the drop-down entry.
     */
    @Override
    public String getTextForActionBar() {
        return getDisplayText();
    }

}
