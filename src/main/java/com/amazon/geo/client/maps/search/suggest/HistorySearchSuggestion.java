/*
 * A search history entry offered as a suggestion. It keeps the usual display text, detail, hint,
 * lookup handle and location, and always marks itself as history. It also adds the last-accessed
 * date and the history type it came from. It can be built from explicit values or straight from a
 * SearchHistoryItem, and both constructors fill the same fields.
 */
package com.amazon.geo.client.maps.search.suggest;

import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.history.SearchHistoryItem;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.util.Geolocation;

import java.util.Date;

@Immutable
public class HistorySearchSuggestion extends SearchSuggestion {

    /**
     * Taken from the caller or the history item without any check, so it may be null.
     */
    private final Date mLastAccessed;
    private final SearchHistoryDataSource.SearchHistoryTypes mHistoryType;

    public HistorySearchSuggestion(final String displayString, final String detailString,
            final Hint hint, final LookupHandle lookupHandle, final Geolocation geo, final Date lastAccessed,
            final SearchHistoryDataSource.SearchHistoryTypes type) {
        // The final true marks this as a history item; the other suggestion types here pass false.
        super(displayString, detailString, hint, lookupHandle, geo, true);
        mLastAccessed = lastAccessed;
        mHistoryType = type;
    }

    /**
     * Copies the display name, details, hint, lookup, location, date and type from the item one by
     * one.
     */
    public HistorySearchSuggestion(final SearchHistoryItem searchHistoryItem) {
        super(searchHistoryItem.getDisplayName(), searchHistoryItem.getDetails(), searchHistoryItem.getHint(),
                searchHistoryItem.getLookup(), searchHistoryItem.getGeolocation(), true);
        mLastAccessed = searchHistoryItem.getLastAccessedDate();
        mHistoryType = searchHistoryItem.getType();
    }

    public Date getLastAccessed() {
        return mLastAccessed;
    }

    public SearchHistoryDataSource.SearchHistoryTypes getHistoryType() {
        return mHistoryType;
    }

    @Override
    public String getTextForActionBar() {
        // With display text "Cafe" and detail "Main Street" this returns "Cafe, Main Street"; a
        // null detail returns just the display text, with no trailing comma.
        return (getDetailText() == null) ? getDisplayText() : getDisplayText() + ", " + getDetailText();
    }
}
