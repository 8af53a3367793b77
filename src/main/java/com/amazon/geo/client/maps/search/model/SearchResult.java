/*
 * Holds the outcome of a search as one PlaceDetailsRetriever per place, together with the search
 * type, request URL and contact. The list-based constructor builds each retriever with the shared
 * search service, bookmarks controller, type and contact. saveToBundle and the Bundle constructor
 * form a matching pair: type, count, one nested bundle per index, then URL. The contact is not
 * written, so a restored result has none.
 */
package com.amazon.geo.client.maps.search.model;

import android.os.Bundle;

import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.search.service.AsyncSearchService;
import com.amazon.geo.client.maps.search.service.PlaceDetailsRetriever;

import java.util.ArrayList;
import java.util.List;

/**
 * General class for encapsulating search request result: the list of places and the url used to get
 * that result.
 */
public class SearchResult {
    private final List<PlaceDetailsRetriever> mHandlers;
    private final SearchType mSearchType;
    private final String mRequestUrl;
    private final Contact mContact;

    /**
     * Nested place bundles are keyed by this prefix plus the index, so two results are stored as
     * "PlaceHandler_0" and "PlaceHandler_1".
     */
    private static final String PLACE_PREFIX = "PlaceHandler_";
    private static final String SEARCH_TYPE = "SearchResultType";
    private static final String SEARCH_SIZE = "SearchResultSize";
    private static final String SEARCH_REQUEST_URL = "SearchRequestUrl";

    public SearchResult(List<Place> places, SearchType searchType, AsyncSearchService searchService,
                        String requestUrl, BookmarksController bookmarksController,
                        Contact contact) {
        mSearchType = searchType;
        mRequestUrl = requestUrl;
        mHandlers = new ArrayList<PlaceDetailsRetriever>();
        mContact = contact;
        // Handlers follow the order of the places list, so getHandler(i) matches the i-th place.
        for (Place place: places) {
            mHandlers.add(new PlaceDetailsRetriever(place, searchService, bookmarksController,
                    searchType, mContact));
        }
    }

    public SearchResult(final Bundle bundle, final AsyncSearchService searchService,
                        final BookmarksController bookmarksController) {
        mSearchType = SearchType.SERIALIZER.deserialize(bundle.getString(SEARCH_TYPE));
        // A bundle without this key yields 0 from getInt, giving an empty result.
        int size = bundle.getInt(SEARCH_SIZE);
        mHandlers = new ArrayList<PlaceDetailsRetriever>(size);
        for (int i = 0; i < size; i++) {
            Bundle handlerBundle = bundle.getBundle(PLACE_PREFIX + i);
            mHandlers.add(new PlaceDetailsRetriever(handlerBundle, searchService, bookmarksController));
        }
        mRequestUrl = bundle.getString(SEARCH_REQUEST_URL);
        // saveToBundle does not store the contact, so it cannot be restored here.
        mContact = null;
    }

    public SearchType getSearchType() {
            return mSearchType;
    }

    /**
     * Index must lie in 0 to size()-1, otherwise the list throws IndexOutOfBoundsException.
     */
    public PlaceDetailsRetriever getHandler(int index) {
        return mHandlers.get(index);
    }

    /**
     * @return number of distinct search result items
     */
    public int size() {
        return mHandlers.size();
    }

    /**
     * @return original search request url
     */
    public String getRequestUrl() {
        return mRequestUrl;
    }

    /**
     * @return the Contact object relevant to the search that generated this result
     */
    public Contact getContact() {
        return mContact;
    }

    public void saveToBundle(final Bundle bundle) {
        bundle.putString(SEARCH_TYPE, SearchType.SERIALIZER.serialize(mSearchType));
        bundle.putInt(SEARCH_SIZE, mHandlers.size());
        // The indices written here must match what the Bundle constructor reads, which loops from
        // 0 up to the stored size.
        for (int i = 0; i < mHandlers.size(); i++) {
            PlaceDetailsRetriever handler = mHandlers.get(i);
            Bundle handlerBundle = new Bundle();
            handler.saveToBundle(handlerBundle);
            bundle.putBundle(PLACE_PREFIX + i, handlerBundle);
        }
        bundle.putString(SEARCH_REQUEST_URL, mRequestUrl);
    }
}
