/*
 * Orders bookmark suggestion items by their special location. Items and locations that are null
 * are ranked by the Comparisons helpers; otherwise the ordinal of each location's id decides.
 * Equal ordinals are logged as an error but still returned as equal.
 */
package com.amazon.geo.client.maps.bookmarks.util;

import com.amazon.geo.client.maps.bookmarks.places.SpecialLocation;
import com.amazon.geo.client.maps.bookmarks.places.view.BookmarkListSuggestionItem;
import com.amazon.geo.client.maps.util.Comparisons;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.Comparator;

/**
 * Comparator that sorts {@link BookmarkListSuggestionItem} by their {@link SpecialLocation}.
 */
public class BookmarkListSuggestionItemComparator implements Comparator<BookmarkListSuggestionItem> {

    private static final String TAG = MapsLog.getTag(BookmarkListSuggestionItemComparator.class);

    @Override
    public int compare(BookmarkListSuggestionItem item1, BookmarkListSuggestionItem item2) {
        if (Comparisons.areBothNull(item1, item2)) {
            return 0;
        } else {
            SpecialLocation specialLocation1 = item1.getSpecialLocation();
            SpecialLocation specialLocation2 = item2.getSpecialLocation();

            // Two items without a special location count as equal and skip the ordinal check.
            if (Comparisons.areBothNull(specialLocation1, specialLocation2)) {
                return 0;
            }

            // When only one location is null this helper decides the order; a zero result goes on
            // to the ordinal comparison.
            int specialLocationComparison = Comparisons.ofNullable(specialLocation1, specialLocation2);
            if (specialLocationComparison != 0) {
                return specialLocationComparison;
            }

            // For example, ids with ordinals 0 and 2 give the same result as ofInteger(0, 2).
            specialLocationComparison = Comparisons.ofInteger(specialLocation1.getId().ordinal(), specialLocation2.getId().ordinal());

            // Equal ordinals are only logged; the zero is still returned.
            if(specialLocationComparison == 0) {
                MapsLog.error(TAG, "Somehow got the same special location ordinals for " + specialLocation1 + " and " + specialLocation2);
            }

            return specialLocationComparison;
        }
    }
}
