/*
 * Tests that home and work bookmarks are kept in the user's own profile contact card. It checks
 * both directions: saving a home bookmark writes one postal row to the card, and postal rows
 * already on the card show up as home and work special locations. Each test installs
 * ContactsProviderStandIn before the controller is created, then polls with MapsStart.waitFor
 * until the other side has the data.
 */
package com.amazon.geo.client.maps.datasource.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.bookmarks.places.SpecialLocationDefinition;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.stubs.device.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * Home and work addresses kept in the user's own contact card.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactBookmarksDataSourceTest {

    @Test
    public void homeBookmarkIsStoredInTheUsersContactCard() {
        ContactsProviderStandIn.install();
        final Context context = RuntimeEnvironment.getApplication();
        final BookmarksController bookmarks = Required.from(context, BookmarksController.class);
        MapsStart.idle();
        final Address address = new Address(Locale.US);
        address.setSubThoroughfare("1530");
        address.setThoroughfare("Post Aly");
        address.setLocality("Seattle");
        address.setAdminArea("WA");
        address.setLatitude(47.6094);
        address.setLongitude(-122.3418);
        // The id is random, so only the HOME special location links this bookmark to the card.
        bookmarks.addBookmark(new Bookmark.BookmarkBuilder(context.getResources(), PlaceId.createRandom())
                .bookmarkType(Bookmark.BookmarkType.SEARCH_RESULT_BOOKMARK)
                .displayName("Home")
                .originalPlaceName("1530 Post Aly")
                .address(new PlaceAddress(address))
                .specialLocationId(SpecialLocationDefinition.HOME)
                .build(), null);

        // Polls until the card has a postal row and does not rely on a single idle pass.
        MapsStart.waitFor(() -> homeCard(context).getCount() > 0);
        final Cursor card = homeCard(context);
        assertTrue(card.moveToFirst());
        // Columns follow homeCard's projection: 0 is the type, 1 the street and 2 the city.
        assertEquals(StructuredPostal.TYPE_HOME, card.getInt(0));
        // The street joins the sub-thoroughfare 1530 and the thoroughfare Post Aly.
        assertEquals("1530 Post Aly", card.getString(1));
        assertEquals("Seattle", card.getString(2));
        // Saving the bookmark writes exactly one postal row.
        assertEquals(1, card.getCount());
    }

    @Test
    public void homeAndWorkOfTheUsersContactCardAreBookmarks() {
        ContactsProviderStandIn.install();
        final ContentResolver contacts = RuntimeEnvironment.getApplication().getContentResolver();
        // Creates the profile's raw contact and keeps its id, so both postal rows below belong to
        // the user's own card.
        final long card = ContentUris.parseId(
                contacts.insert(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, new ContentValues()));
        // One home row and one work row, each with only a type, a street and the city.
        for (Object[] postal : new Object[][] { { StructuredPostal.TYPE_HOME, "860 Terry Ave N" },
                { StructuredPostal.TYPE_WORK, "2400 1st Ave S" } }) {
            final ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, card);
            row.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            row.put(StructuredPostal.TYPE, (Integer) postal[0]);
            row.put(StructuredPostal.STREET, (String) postal[1]);
            row.put(StructuredPostal.CITY, "Seattle");
            contacts.insert(UserProfile.DATA_URI, row);
        }

        final BookmarksController bookmarks = Required.from(MapsStart.launch(null), BookmarksController.class);
        // Waits for the work bookmark, then reads home as well.
        MapsStart.waitFor(() -> bookmarks.getSpecialLocation(SpecialLocationDefinition.WORK).getBookmark() != null);
        final Bookmark home = bookmarks.getSpecialLocation(SpecialLocationDefinition.HOME).getBookmark();
        // The rows carry no coordinates, so these latitudes are ones the app filled in for each
        // address. The 1e-6 delta allows for floating point rounding.
        assertEquals(47.627, home.getAddress().getLatitude(), 1e-6);
        assertEquals(47.58, bookmarks.getSpecialLocation(SpecialLocationDefinition.WORK).getBookmark()
                .getAddress().getLatitude(), 1e-6);
    }

    /**
     * Queries postal rows from the profile's data, with columns in the order type, street, city.
     */
    private static Cursor homeCard(Context context) {
        return context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"),
                new String[] { StructuredPostal.TYPE, StructuredPostal.STREET, StructuredPostal.CITY },
                ContactsContract.Data.MIMETYPE + " = ?",
                new String[] { StructuredPostal.CONTENT_ITEM_TYPE }, null);
    }
}
