package com.amazon.geo.client.maps.search.suggest;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The list of all available {@link SearchSuggestion} elements. This is used to provide auto
 * suggest for search queries.
 */
public class SearchSuggestionList extends ArrayList<SearchSuggestion>
{
    /**
     * Kept with the list so the adapter can show each entry against the query that produced it.
     */
    private final String mQuery;

    /**
     * Initializes a list with no suggestions, but includes the corresponding
     * user query.
     *
     * @param query The query the list of suggestions correspond with, or
     *     <code>null</code> to indicate there is no relevant query
     */
    public SearchSuggestionList(String query)
    {
        mQuery = query;
    }

    /**
     * Initializes a list to contain the specified elements in the order they
     * are returned by the collection's iterator, and the original query to
     * which they correspond.
     *
     * @param suggestions The collection of {@link SearchSuggestion}s
     * @param query The query the list of suggestions correspond with, or
     *     <code>null</code> to indicate there is no relevant query
     */
    public SearchSuggestionList(Collection<SearchSuggestion> suggestions, String query)
    {
        // Elements are copied in iteration order. For the controller this is the insertion order
        // of the merged map.
        super(suggestions);
        mQuery = query;
    }

    /**
     * Returns the query this list of suggestions corresponds with.
     *
     * @return The query the list of suggestions correspond with, or
     *     <code>null</code> if there is no relevant query
     */
    public String getQuery()
    {
        return mQuery;
    }
}
