/*
 * Sorts bookmarks by special location id. Null bookmarks and null ids are ranked by
 * Comparisons.ofNullable, and two non-null ids by their enum ordinal. Two bookmarks without a
 * special location count as equal.
 */
package com.amazon.geo.client.maps.bookmarks.util;

import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.SpecialLocationDefinition;
import com.amazon.geo.client.maps.util.Comparisons;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.Comparator;

/**
 * Comparator that sorts {@link Bookmark} by their special locations, ordered by the
 * ordinal of the special location.
 */
public class BookmarksSpecialLocationComparator implements Comparator<Bookmark> {

    private static final String TAG = MapsLog.getTag(BookmarksSpecialLocationComparator.class);

    @Override
    public int compare(Bookmark book1, Bookmark book2) {
        if (Comparisons.areBothNull(book1, book2)) {
            return 0;
        }

        int bookmarkComparison = Comparisons.ofNullable(book1, book2);
        if (bookmarkComparison != 0) {
            return bookmarkComparison;
        }

        SpecialLocationDefinition specialLocationId1 = book1.getSpecialLocationId();
        SpecialLocationDefinition specialLocationId2 = book2.getSpecialLocationId();

        // Bookmarks with no special location compare equal, so their relative order is left to the
        // sort.
        if (Comparisons.areBothNull(specialLocationId1, specialLocationId2)) {
            return 0;
        }

        // The arguments are swapped relative to the bookmark check above, so null ids are ranked
        // in the opposite direction to null bookmarks.
        int specialLocationComparison = Comparisons.ofNullable(specialLocationId2, specialLocationId1);
        if (specialLocationComparison != 0) {
            return specialLocationComparison;
        }

        // For example, ids with ordinals 1 and 0 give the same result as ofInteger(1, 0).
        specialLocationComparison = Comparisons.ofInteger(specialLocationId1.ordinal(), specialLocationId2.ordinal());

        // The same ordinal means the same special location on two bookmarks; this is logged but
        // still returned as equal.
        if (specialLocationComparison == 0) {
            MapsLog.error(TAG, "Somehow got two Bookmarks with the same special location ordinal for "
                    + specialLocationId1 + " and " + specialLocationId2);
        }

        return specialLocationComparison;
    }
}
