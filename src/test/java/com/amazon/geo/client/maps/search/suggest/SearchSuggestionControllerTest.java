/*
 * Seeds a contact, a bookmark and one past search, then types a two-letter prefix and checks that
 * the suggestion list merges these sources with the server's places in a fixed order. The past
 * search is made by submitting it in the search box, so it takes the same path as a search typed
 * by a user. The helpers write straight to the bookmarks controller and the contacts provider, and
 * texts reads the list through its adapter items, not its views.
 */
package com.amazon.geo.client.maps.search.suggest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.location.Address;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.stubs.device.ContactsProviderStandIn;
import com.amazon.geo.stubs.server.SearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions while typing in the search box: past searches, bookmarks, contacts and the search
 * server's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class SearchSuggestionControllerTest {

    @Test
    public void typingSuggestsHistoryContactsAndServerPlaces() {
        SearchServer.start();
        // The contacts provider is installed before addContact, whose inserts go through the
        // application's content resolver.
        ContactsProviderStandIn.install();
        addContact("Pia Lopez", "12 Elm St");
        // The bookmark name shares the "pi" prefix typed later.
        addBookmark("Pine Street Office");
        final Activity activity = MapsStart.launch(null);
        activity.findViewById(R.id.search_bar).performClick();
        MapsStart.idle();
        final EditText input = (EditText) activity.findViewById(R.id.actionbar_input_edittext);
        input.setText("pizza");
        // Submitting the query is what turns "pizza" into a past search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MapsStart.idle();

        // The box is reopened for a new entry, and the same input view is reused.
        activity.findViewById(R.id.search_bar).performClick();
        MapsStart.idle();
        // Setting the text without a search action asks for suggestions, as typing does.
        input.setText("pi");
        final ListView list = (ListView) activity.findViewById(R.id.search_suggestion_list_view);
        // The wait covers the slowest sources, the server and the contacts, before the order is
        // checked.
        MapsStart.waitFor(() -> texts(list).containsAll(
                Arrays.asList("Pike Place Roasters", "Pia Lopez", "Pine Street Office")));

        // The server's "Pizza" is the past search "pizza": one row, the past search's.
        final List<String> texts = texts(list);
        // The order is the past search, then the bookmark, then the contact. The server's places
        // come later, but their exact positions are not asserted.
        assertEquals("pizza", texts.get(0));
        assertEquals(1, texts.indexOf("Pine Street Office"));
        assertEquals(2, texts.indexOf("Pia Lopez"));
        // The server's capitalised "Pizza" is dropped as a duplicate of the past search, so no
        // second row appears.
        assertEquals(false, texts.contains("Pizza"));
        assertEquals(true, texts.contains("Pike Place Roasters"));
    }

    /**
     * The cast assumes that every adapter item is a SearchSuggestion. The list is empty while no
     * adapter is set.
     */
    private static List<String> texts(ListView list) {
        final List<String> texts = new ArrayList<String>();
        final ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(((SearchSuggestion) adapter.getItem(i)).getDisplayText());
        }
        return texts;
    }

    private static void addBookmark(String name) {
        final Context context = RuntimeEnvironment.getApplication();
        // Only the street and the coordinates are set on the address.
        final Address address = new Address(Locale.US);
        address.setThoroughfare("Pine St");
        address.setLatitude(47.6113);
        address.setLongitude(-122.3370);
        // createRandom gives each bookmark its own id. The display and original names are the
        // same.
        Required.from(context, BookmarksController.class).addBookmark(
                new Bookmark.BookmarkBuilder(context.getResources(), PlaceId.createRandom())
                        .bookmarkType(Bookmark.BookmarkType.SEARCH_RESULT_BOOKMARK)
                        .displayName(name)
                        .originalPlaceName(name)
                        .address(new PlaceAddress(address))
                        .build(), null);
    }

    /**
     * An empty raw contact is inserted first, and its row id, the last path segment of the
     * returned URI, links the name row and the postal row to it. A URI ending in /5, for example,
     * gives id 5.
     */
    private static void addContact(String name, String street) {
        final Uri raw = RuntimeEnvironment.getApplication().getContentResolver().insert(
                ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        final long id = Long.parseLong(raw.getLastPathSegment());
        final ContentValues nameRow = new ContentValues();
        nameRow.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        nameRow.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        nameRow.put(StructuredName.DISPLAY_NAME, name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                ContactsContract.Data.CONTENT_URI, nameRow);
        final ContentValues postal = new ContentValues();
        postal.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        postal.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        postal.put(StructuredPostal.STREET, street);
        // The formatted address adds the city and state to the street.
        postal.put(StructuredPostal.FORMATTED_ADDRESS, street + ", Seattle, WA");
        postal.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                ContactsContract.Data.CONTENT_URI, postal);
    }
}
