/*
 * Hosts the add-bookmark screen. It reads the Place from the launching intent and hands it to a
 * new AddBookmarkFragment, which later returns the saved bookmark's id under EXTRA_BOOKMARK_ID.
 */
package com.amazon.geo.client.maps.bookmarks.places.view;

import android.app.Fragment;

import com.amazon.geo.client.maps.search.model.Place;

/**
 * A full screen activity container for launching {@link AddBookmarkFragment}
 */
public class AddBookmarkActivity extends SingleFragmentActivity {

    /**
     * Result key that AddBookmarkFragment fills with the saved bookmark's id before finishing this
     * activity.
     */
    public static String EXTRA_BOOKMARK_ID = "extra.bookmarkId";

    public static String EXTRA_PLACE = "extra.place";

    public AddBookmarkActivity() {
        super("AddBookmarkActivity");
    }

    @Override
    protected Fragment createFragment() {
        // Get the place
        Place place = getIntent().getParcelableExtra(EXTRA_PLACE);
        // The place is moved from the intent extra into the fragment's argument bundle, which uses
        // its own key.
        return AddBookmarkFragment.newInstance(place);
    }
}
