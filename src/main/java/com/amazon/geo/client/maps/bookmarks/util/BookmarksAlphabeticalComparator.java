/*
 * Sorts bookmarks by display name: null bookmarks and null names are ranked by
 * Comparisons.ofNullable, and non-null names by String.compareTo.
 */
package com.amazon.geo.client.maps.bookmarks.util;

import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.util.Comparisons;

import java.util.Comparator;

/**
 * Comparator that sorts {@link Bookmark} by their display name.
 */
public class BookmarksAlphabeticalComparator implements Comparator<Bookmark> {

    @Override
    public int compare(Bookmark book1, Bookmark book2) {
        if (Comparisons.areBothNull(book1, book2)) {
            return 0;
        }

        int bookmarkComparison = Comparisons.ofNullable(book1, book2);
        if (bookmarkComparison != 0) {
            return bookmarkComparison;
        }

        String title1 = book1.getDisplayName();
        String title2 = book2.getDisplayName();

        if (Comparisons.areBothNull(title1, title2)) {
            return 0;
        }

        int titleComparison = Comparisons.ofNullable(title1, title2);

        if (titleComparison != 0) {
            return titleComparison;
        }

        // compareTo is case-sensitive and compares UTF-16 code units, so "Zoo" sorts before
        // "apple".
        return title1.compareTo(title2);
    }
}
