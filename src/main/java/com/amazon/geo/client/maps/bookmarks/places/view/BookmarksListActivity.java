/*
 * Hosts BookmarksListFragment in a single-fragment activity and declares extra keys for a selected
 * bookmark place and a history item.
 */
package com.amazon.geo.client.maps.bookmarks.places.view;

import android.app.Fragment;

/**
 * An activity to bring up bookmarks list page
 */
public class BookmarksListActivity extends SingleFragmentActivity {

    /**
     * This key has the same string value as AddBookmarkActivity.EXTRA_PLACE.
     */
    public static final String EXTRA_SELECTED_BOOKMARK_PLACE = "extra.place";

    public static final String EXTRA_SELECTED_HISTORY_ITEM = "history.item";

    public BookmarksListActivity() {
        super("BookmarksListActivity");
    }

    @Override
    protected Fragment createFragment() {
        return new BookmarksListFragment();
    }
}
