/*
 * Sorts bookmarks by last-accessed time, with null bookmarks ranked by Comparisons.ofNullable.
 */
package com.amazon.geo.client.maps.bookmarks.util;

import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.util.Comparisons;

import java.util.Comparator;

/**
 * Comparator that sorts {@link Bookmark} by their last time they were accessed.
 */
public class BookmarksLastAccessedComparator implements Comparator<Bookmark> {

    @Override
    public int compare(Bookmark book1, Bookmark book2) {
        if (Comparisons.areBothNull(book1, book2)) {
            return 0;
        }

        int bookmarkComparison = Comparisons.ofNullable(book1, book2);
        if (bookmarkComparison != 0) {
            return bookmarkComparison;
        }

        // The arguments are swapped, reversing ofLong's order; times 200 and 100 are compared as
        // ofLong(100, 200).
        return Comparisons.ofLong(book2.getLastAccessed(), book1.getLastAccessed());
    }
}
