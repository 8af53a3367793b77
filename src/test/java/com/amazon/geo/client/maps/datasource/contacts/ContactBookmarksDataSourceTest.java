package com.amazon.geo.client.maps.datasource.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        final Address address = new Address(Locale.US);
        address.setSubThoroughfare("1530");
        address.setThoroughfare("Post Aly");
        address.setLocality("Seattle");
        address.setAdminArea("WA");
        address.setLatitude(47.6094);
        address.setLongitude(-122.3418);
        bookmarks.addBookmark(new Bookmark.BookmarkBuilder(context.getResources(), PlaceId.createRandom())
                .bookmarkType(Bookmark.BookmarkType.SEARCH_RESULT_BOOKMARK)
                .displayName("Home")
                .originalPlaceName("1530 Post Aly")
                .address(new PlaceAddress(address))
                .specialLocationId(SpecialLocationDefinition.HOME)
                .build(), null);

        MapsStart.waitFor(() -> homeCard(context).getCount() > 0);
        final Cursor card = homeCard(context);
        assertTrue(card.moveToFirst());
        assertEquals(StructuredPostal.TYPE_HOME, card.getInt(0));
        assertEquals("1530 Post Aly", card.getString(1));
        assertEquals("Seattle", card.getString(2));
        assertEquals(1, card.getCount());
    }

    private static Cursor homeCard(Context context) {
        return context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"),
                new String[] { StructuredPostal.TYPE, StructuredPostal.STREET, StructuredPostal.CITY },
                ContactsContract.Data.MIMETYPE + " = ?",
                new String[] { StructuredPostal.CONTENT_ITEM_TYPE }, null);
    }
}
