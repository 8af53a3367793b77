package com.amazon.geo.client.maps.search.suggest;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A class that contains all the state required to track a session of typeahead suggestions
 */
@ThreadRestricted("Background")
public class SearchSuggestionState {

    /**
     * Sentinel for the last key press time meaning none has been recorded yet. A new state starts
     * with it.
     */
    public static final long NO_KEY_PRESS = 0;
    
    /**
     * Suggestions keyed by their type.
     * The known types are near, street, address, neighborhood, city, county,
     * state, country, category and poi.
     */
    private final Map<String, SearchSuggestionOutput> mSuggestionOutputMap =
            new HashMap<String, SearchSuggestionOutput>();

    private final long mSession;
    private String mQuery;
    private String mViewport;
    private long mLastKeyPress;

    /**
     * Starts with no query, no viewport and no key press. Suggestions for each type are added
     * later through updateSuggestions.
     */
    public SearchSuggestionState(long session) {
        mSession = session;
        mQuery = null;
        mLastKeyPress = NO_KEY_PRESS;
    }

    public long getSession() {
        return mSession;
    }

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    public String getViewport() {
        return mViewport;
    }

    public void setViewport(String viewport) {
        mViewport = viewport;
    }

    public long getLastKeypress() {
        return mLastKeyPress;
    }

    public void setLastKeyPress(long lastKeyPress) {
        mLastKeyPress = lastKeyPress;
    }

    /**
     * Get suggestions associated with a given type of suggestions
     * 
     * @param type of suggestions
     * @return suggestions for the type
     */
    public SearchSuggestionOutput getSuggestions(String type) {
        // Returns null for a type that has no suggestions yet.
        return mSuggestionOutputMap.get(type);
    }

    /**
     * Update resources with the suggestions from a query
     * 
     * @param suggestionOutputList type-associated suggestions
     */
    public void updateSuggestions(SearchSuggestionOutput suggestionOutputList) {
        // Keeps one output per type, so a later output of the same type replaces the earlier one.
        mSuggestionOutputMap.put(suggestionOutputList.getType(), suggestionOutputList);
    }

    public Set<String> getTypes() {
        // Live view of the map's keys. It changes with later updates, and removing a key from it
        // removes that type's suggestions.
        return mSuggestionOutputMap.keySet();
    }
    
}
