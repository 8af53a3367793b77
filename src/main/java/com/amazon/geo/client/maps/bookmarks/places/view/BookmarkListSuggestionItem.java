/*
 * Display model for one suggestion row: a title, an optional formatted address and an icon
 * resource id. These are either given directly or derived from a SpecialLocation. Only the
 * SpecialLocation constructor sets getSpecialLocation; the other constructor leaves it null.
 */
package com.amazon.geo.client.maps.bookmarks.places.view;

import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.SpecialLocation;
import com.amazon.geo.client.maps.search.model.FormattedAddress;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.util.Preconditions;

/**
 * This class is used display relevant information for bookmark suggestions
 */
public class BookmarkListSuggestionItem {

    private final String mTitle;

    private final FormattedAddress mAddress;

    private final int mResourceId;

    private final SpecialLocation mSpecialLocation;

    public BookmarkListSuggestionItem(final String title, final FormattedAddress address,
            final int resourceId) {
        mTitle = title;
        mAddress = address;
        mResourceId = resourceId;
        mSpecialLocation = null;
    }

    public BookmarkListSuggestionItem(final SpecialLocation specialLocation) {
        // A null special location is rejected, because every field below is derived from it.
        Preconditions
                .checkArgument(
                        specialLocation != null,
                        "Cannot create a BookmarkListSuggestionItem with a null specialLocation. Perhaps use BookmarkListSuggestionItem(String, String, int)");

        mSpecialLocation = specialLocation;
        mTitle = specialLocation.getName();

        Bookmark bookmark = specialLocation.getBookmark();
        // The address exists only when the special location already holds a bookmark. It is
        // formatted from that bookmark's stored address with null resources, and is null
        // otherwise.
        if (bookmark != null) {
            mAddress = PlaceUtils.getDisplayAddressFromPlaceAddress(bookmark.getAddress(), null,
                    false);
        } else {
            mAddress = null;
        }
        // The icon comes from the special location's definition, not from its bookmark.
        mResourceId = specialLocation.getId().getIconId();
    }

    public String getTitle() {
        return mTitle;
    }

    public FormattedAddress getAddress() {
        return mAddress;
    }

    public int getReourceId() {
        return mResourceId;
    }

    public SpecialLocation getSpecialLocation() {
        return mSpecialLocation;
    }
}
