/*
 * Adapts a saved bookmark into a search suggestion. The bookmark's display name becomes the main
 * text and its formatted address the detail, and the bookmark itself is kept for the code that
 * handles the selection.
 */
package com.amazon.geo.client.maps.search.suggest;

import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.PlaceUtils;

@Immutable
public class BookmarkSuggestion extends SearchSuggestion {

    private final Bookmark mBookmark;

    public BookmarkSuggestion(final Bookmark bookmark) {
        // No hint, lookup handle or location is passed, and the history flag is false.
        super(bookmark.getDisplayName(),
              FormattedAddress.valueOf(PlaceUtils.getDisplayAddressFromPlaceAddress(bookmark.getAddress(), null, false)),
              null /* hint */,
              null /* lookup */,
              null /* geo */,
              false /* history */);
        mBookmark = bookmark;
    }

    public Bookmark getBookmark() {
        return mBookmark;
    }

    /**
     * The action bar shows the address detail rather than the name.
     */
    @Override
    public String getTextForActionBar() {
        return getDetailText();
    }

    @Override
    public String toString() {
        return "BookmarkSuggestion [getKey()=" + getKey() + "]";
    }
}
