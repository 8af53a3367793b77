/*
 * Drives BookmarksController and its screens against the app's database: saving a place as a
 * special location, deleting several bookmarks in edit mode, toggling bookmarks from search
 * results, and restoring a result from a Bundle. It also checks recent-bookmark ordering, prefix
 * suggestions and the naming rules of Bookmark. Each test gets the shared controller in setUp and
 * calls MapsStart.idle after each step that queues work, before it asserts.
 */
package com.amazon.geo.client.maps.bookmarks.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.bookmarks.places.view.AddBookmarkActivity;
import com.amazon.geo.client.maps.actionbar.ActionBarItem;
import com.amazon.geo.client.maps.bookmarks.places.view.BookmarkListSuggestionItem;
import com.amazon.geo.client.maps.bookmarks.places.view.BookmarksListActivity;
import com.amazon.geo.client.maps.bookmarks.places.view.BookmarksListFragment;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.SearchResult;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.service.PlaceDetailsRetriever;
import com.amazon.geo.client.renderer.location.GeoLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Bookmarks kept by the app's BookmarksController over the maps database.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksControllerTest {
    private Context mContext;
    private BookmarksController mController;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // The controller comes from the application context, so all tests and screens in a run see
        // the same instance.
        mController = Required.from(mContext, BookmarksController.class);
        // Lets the controller's start-up work finish before a test adds or reads bookmarks.
        MapsStart.idle();
    }

    @Test
    public void addScreenSavesAPlaceAsSchoolInPlaceOfTheOldSchool() {
        final Bookmark oldSchool = new Bookmark.BookmarkBuilder(mContext.getResources(), PlaceId.of("old"))
                .bookmarkType(Bookmark.BookmarkType.SEARCH_RESULT_BOOKMARK).displayName("Old School")
                .address(address("9 Old Road", 47.5, -122.2))
                .specialLocationId(SpecialLocationDefinition.SCHOOL).build();
        // A bookmark that already holds the SCHOOL slot, so the test can check that the new place
        // replaces it.
        mController.addBookmark(oldSchool, null);
        MapsStart.idle();

        final Place place = Place.builder(PlaceId.of("new"), address("5 New Street", 47.6, -122.3)).build();
        // The add screen is opened with the new place in its intent, as another screen would open
        // it.
        final Activity activity = Robolectric.buildActivity(AddBookmarkActivity.class,
                new Intent(mContext, AddBookmarkActivity.class).putExtra(AddBookmarkActivity.EXTRA_PLACE, place))
                .setup().get();
        MapsStart.idle();
        final ListView suggestions = activity.findViewById(R.id.bookmarks_list_view_suggestedBookmarks);
        // Clicks the suggestion row titled School, wherever the list puts it.
        for (int position = 0; position < suggestions.getCount(); position++) {
            final Object item = suggestions.getItemAtPosition(position);
            if (item instanceof BookmarkListSuggestionItem
                    && "School".equals(((BookmarkListSuggestionItem) item).getTitle())) {
                shadowOf(suggestions).performItemClick(position);
            }
        }
        // The synced store asks no confirmation before replacing a special location.
        activity.findViewById(R.id.bookmark_button_submit).performClick();
        MapsStart.idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the saved bookmark's id, which is the id of the place passed
        // in.
        assertEquals("new", shadowOf(activity).getResultIntent().getStringExtra(AddBookmarkActivity.EXTRA_BOOKMARK_ID));
        final Bookmark school = mController.getSpecialLocation(SpecialLocationDefinition.SCHOOL).getBookmark();
        assertEquals(PlaceId.of("new"), school.getId());
        assertEquals("School", school.getDisplayName());
        // The old school is gone from the store, not just moved out of the slot.
        assertNull(mController.getBookmark(oldSchool.getId()));
    }

    @Test
    public void listScreenDeletesSeveralAndReturnsTheChosenPlace() {
        final Bookmark cafe = bookmark("cafe", "Blue Cafe", 47.61, -122.33);
        final Bookmark park = bookmark("park", "Green Park", 47.62, -122.35);
        final Bookmark zoo = bookmark("zoo", "City Zoo", 47.67, -122.35);
        for (Bookmark bookmark : Arrays.asList(cafe, park, zoo)) {
            mController.addBookmark(bookmark, null);
        }
        MapsStart.idle();
        final Activity main = MapsStart.launch(null);
        // The request starts the list activity from the main activity, and the next line builds
        // that activity from the intent it started.
        mController.onListBookmarksRequest(main, BookmarksListFragment.UserItemTabInfo.BOOKMARKS_TAB);
        final Activity list = Robolectric.buildActivity(BookmarksListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        MapsStart.idle();
        final ListView rows = list.findViewById(R.id.list_bookmarks_listview);
        // One row per bookmark added above.
        assertEquals(3, rows.getCount());

        // Edit mode turns row clicks into selection, so the loop below marks rows and does not
        // choose a place.
        actionBarItem(list.getWindow().getDecorView(), ActionBarItem.EDIT).performClick();
        MapsStart.idle();
        // Selects every row except Green Park, so the cafe and the zoo are marked.
        for (int position = 0; position < rows.getCount(); position++) {
            if (!"Green Park".equals(name(rows, position))) {
                shadowOf(rows).performItemClick(position);
            }
        }
        ((ViewGroup) list.findViewById(R.id.bookmarksTabBar)).getChildAt(0).performClick();
        MapsStart.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapsStart.idle();
        // Of 3 rows, 2 were selected and deleted, leaving Green Park alone.
        assertEquals(1, rows.getCount());

        // Pressing EDIT again leaves edit mode, so the next click on row 0 returns that place as
        // the result.
        actionBarItem(list.getWindow().getDecorView(), ActionBarItem.EDIT).performClick();
        MapsStart.idle();
        shadowOf(rows).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        final Place chosen = shadowOf(list).getResultIntent().getParcelableExtra(BookmarksListActivity.EXTRA_SELECTED_BOOKMARK_PLACE);
        assertEquals(park.getId(), chosen.getId());

        // A new controller reads the bookmarks back from the database.
        final BookmarksController reloaded = new BookmarksController(mContext);
        MapsStart.idle();
        // Only the park is in the reloaded list, which shows that the deletions were written to
        // the database.
        assertEquals(Arrays.asList(park), reloaded.getAllBookmarksSortedByLastAccessed());
    }

    @Test
    public void toggleBookmarksAPlaceMarksItInSearchResultsAndTogglesItOff() {
        final Place cafe = Place.builder(PlaceId.of("cafe"), address("1 Main St", 47.61, -122.33))
                .name("Blue Cafe").build();
        // Toggling a place that is not yet bookmarked adds it under the place's name.
        mController.onBookmarkToggle(mContext, new PlaceDetailsRetriever(cafe, null, mController,
                SearchType.QUERY, null));
        MapsStart.idle();
        assertEquals("Blue Cafe", mController.getBookmark(cafe.getId()).getDisplayName());

        // The bank is far from the cafe and was never bookmarked, so it shows how an unmarked
        // result looks.
        final SearchResult result = new SearchResult(Arrays.asList(cafe,
                Place.builder(PlaceId.of("bank"), address("7 Far Ave", 40.0, -75.0)).name("Bank").build()),
                SearchType.QUERY, null, null, mController, null);
        mController.checkAndRefreshSearchResult(result);
        MapsStart.idle();
        // After the refresh, the handler for the bookmarked place reports the bookmark's id.
        assertEquals(cafe.getId(), result.getHandler(0).getBookmarkId());
        assertFalse(result.getHandler(1).isBookmarked());

        // Toggling the same handler a second time removes the bookmark.
        mController.onBookmarkToggle(mContext, result.getHandler(0));
        MapsStart.idle();
        assertNull(mController.getBookmark(cafe.getId()));
    }

    @Test
    public void aRestoredSearchResultKeepsItsBookmarkAndUpdatesItsAddress() {
        final Place cafe = Place.builder(PlaceId.of("cafe"), address("1 Main St", 47.61, -122.33))
                .name("Blue Cafe").build();
        final SearchResult result = new SearchResult(Arrays.asList(cafe), SearchType.QUERY, null, null,
                mController, null);
        // The toggle and the refresh run before a single idle, so the handler holds the bookmark
        // id when it is saved.
        mController.onBookmarkToggle(mContext, result.getHandler(0));
        mController.checkAndRefreshSearchResult(result);
        MapsStart.idle();
        final Bundle saved = new Bundle();
        // Saves the result as an activity would save its state.
        result.saveToBundle(saved);

        // A result rebuilt from the Bundle still knows the bookmark id, so its handler can update
        // the stored bookmark.
        final PlaceDetailsRetriever restored = new SearchResult(saved, null, mController).getHandler(0);
        assertEquals(cafe.getId(), restored.getBookmarkId());
        // Place details arrive with address 2 Main St, and the stored bookmark's address follows
        // them.
        restored.onRequestComplete(Place.builder(cafe.getId(), address("2 Main St", 47.61, -122.33))
                .name("Blue Cafe").build());
        MapsStart.idle();
        assertEquals("2 Main St", mController.getBookmark(cafe.getId()).getAddress().getAddressLine(0));
    }

    @Test
    public void recentBookmarksAreTheLastAccessedOnesWithTheirDistance() {
        final Bookmark[] bookmarks = new Bookmark[6];
        for (int i = 0; i < bookmarks.length; i++) {
            // Latitudes step by 0.01 from 47.60 to 47.65, so every bookmark lies at a different
            // distance from the location set below.
            bookmarks[i] = bookmark("place" + i, "Place " + i, 47.6 + i / 100.0, -122.3);
            // Access times 1000 to 1005: bookmarks[5] is the most recent and bookmarks[0] the
            // oldest before the touch.
            bookmarks[i].setLastAccessed(1000 + i);
            mController.addBookmark(bookmarks[i], null);
        }
        MapsStart.idle();
        // Touching makes bookmarks[0], the oldest, the most recently accessed.
        mController.touchBookmark(bookmarks[0]);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.6);
        here.setLongitude(-122.3);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        // The current location at 47.6, -122.3 lets the controller work out a distance for each
        // recent bookmark.
        Required.from(mContext, GeoLocation.class).getFuser().offerNewCurrentLocation(here);

        final List<Bookmark> recent = mController.getUserSelectedBookmarks();
        // bookmarks_max_recent is 5: the touched one first, then the most recently accessed.
        assertEquals(Arrays.asList(bookmarks[0], bookmarks[5], bookmarks[4], bookmarks[3], bookmarks[2]),
                recent);
        assertNotNull(recent.get(1).getDistance());
        // bookmarks[0] sits at the current location and bookmarks[5] is 0.05 degrees north, so
        // their distances differ.
        assertFalse(recent.get(1).getDistance().equals(recent.get(0).getDistance()));
    }

    @Test
    public void prefixSuggestionsMatchAnyCaseAndReturnOneMoreForPaging() throws Exception {
        // Ids replace the space with an underscore, for example park_Two, so each name gets its
        // own id.
        for (String name : Arrays.asList("Parking", "Zoo", "park Two", "Park One")) {
            mController.addBookmark(bookmark(name.replace(' ', '_'), name, 47.6, -122.3), null);
        }
        MapsStart.idle();
        // PAR matches three names in any case, and with a limit of 2 three are returned, one more
        // than asked. The order is Park One, Parking, park Two, with Zoo left out.
        assertEquals(Arrays.asList("Park One", "Parking", "park Two"), names(mController.getBookmarkByPrefix("PAR", 2)));
        // A prefix with a space matches only Park One, since park Two continues with T after park
        // and a space.
        assertEquals(Arrays.asList("Park One"), names(mController.getBookmarkByPrefix("park o", 5)));
        // A prefix of one space returns nothing.
        assertTrue(mController.getBookmarkByPrefix(" ", 5).isEmpty());
    }

    @Test
    public void aBookmarkNeedsANameAndSpecialLocationsKeepTheirs() throws Exception {
        try {
            // A name of one space fails when the bookmark is built.
            bookmark("blank", " ", 47.6, -122.3);
            fail("a blank name was accepted");
        } catch (IllegalConstructionAttemptException expected) {
        }
        final Bookmark park = bookmark("park", "Park", 47.6, -122.3);
        try {
            park.setDisplayName("");
            fail("an empty name was accepted");
        } catch (IllegalArgumentException expected) {
        }
        // The builder is given Office as the name, but the bookmark reports Work, so a special
        // location's own name wins over the one passed in.
        final Bookmark work = new Bookmark.BookmarkBuilder(mContext.getResources(), PlaceId.of("work"))
                .bookmarkType(Bookmark.BookmarkType.SEARCH_RESULT_BOOKMARK).displayName("Office")
                .specialLocationId(SpecialLocationDefinition.WORK).build();
        assertEquals("Work", work.getDisplayName());
        try {
            work.setDisplayName("Office");
            fail("a special location was renamed");
        } catch (BookmarksException expected) {
        }
    }

    /**
     * Builds the row view from the adapter and reads its name field, so the name is found without
     * relying on which rows are on screen.
     */
    private static String name(ListView rows, int position) {
        final View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.bookmarks_list_item_nameTextView)).getText().toString();
    }

    /** The action bar button of the item, found by its description. */
    private static View actionBarItem(View view, ActionBarItem item) {
        // Walks the view tree depth first and returns the first clickable view whose content
        // description matches the item's, or null if there is none.
        final String description = view.getResources().getString(item.getContentDescription());
        if (view.isClickable() && description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = actionBarItem(((ViewGroup) view).getChildAt(i), item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> names(List<Bookmark> bookmarks) {
        final List<String> names = new ArrayList<String>();
        for (Bookmark bookmark : bookmarks) {
            names.add(bookmark.getDisplayName());
        }
        return names;
    }

    private Bookmark bookmark(String id, String name, double latitude, double longitude) {
        // Every bookmark made here is a search-result bookmark whose original name equals its
        // display name and whose address line is 1, then the name, then Way.
        return new Bookmark.BookmarkBuilder(mContext.getResources(), PlaceId.of(id))
                .bookmarkType(Bookmark.BookmarkType.SEARCH_RESULT_BOOKMARK)
                .displayName(name).originalPlaceName(name)
                .address(address("1 " + name + " Way", latitude, longitude)).build();
    }

    private static PlaceAddress address(String line, double latitude, double longitude) {
        // Only the first address line and the coordinates are set, and the result is wrapped in a
        // PlaceAddress.
        final Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return new PlaceAddress(address);
    }
}
