/*
 * Opens the first result card for one search and presses each action button on it in turn. For
 * each button it checks the intent that is started, the bookmark that is stored or the route
 * screen that opens. Robolectric's shadow activity records started intents instead of running
 * them, and getNextStartedActivity takes them off one at a time, so each click is checked before
 * the next one.
 */
package com.amazon.geo.client.maps.search.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.stubs.server.SearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The actions on a result's card: call, share, website, add to contacts, directions, bookmark
 * and feedback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class SliderViewPresenterTest {

    @Test
    public void cardActionsHandOnThePlace() {
        SearchServer.start();
        final Activity activity = MapsStart.launch(null);
        Required.from(activity, SearchUIController.class).doQuerySearch("taqueria", null);
        final ViewGroup gallery = (ViewGroup) activity.findViewById(R.id.search_result_gallery_view);
        // Waits until the details are bound, since the buttons act on the place details.
        MapsStart.waitFor(() -> gallery.getChildCount() > 0
                && gallery.getChildAt(0).findViewById(R.id.placeCategories) != null);
        final View card = gallery.getChildAt(0);
        // The Bookmark label stands beside its icon, not over it.
        assertTrue(card.findViewById(R.id.bookmark_btn_textview).getLeft()
                >= card.findViewById(R.id.bookmark_btn_icon_frame).getRight());

        card.findViewById(R.id.placePhoneNumber).performClick();
        // Dial with a tel URI only opens the dialer and places no call.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel", started.getData().getScheme());

        card.findViewById(R.id.sharePlaceButton).performClick();
        // The share button starts a chooser, and the actual send intent is carried in its
        // EXTRA_INTENT.
        final Intent share = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text carries the address and the subject carries the place name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("2889 Mission St"));
        assertEquals("Mission Taqueria Sol", share.getStringExtra(Intent.EXTRA_SUBJECT));

        card.findViewById(R.id.placeHomePageText).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The home page appears on the card without a scheme (see SearchSliderViewPresenterTest)
        // but opens with https added.
        assertEquals("https://www.example.com/sfo-02", started.getDataString());

        card.findViewById(R.id.addFriends).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        // Insert-or-edit lets the user save the place to a new or existing contact, with the name
        // filled in.
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, started.getAction());
        assertEquals("Mission Taqueria Sol",
                started.getStringExtra(ContactsContract.Intents.Insert.NAME));

        card.findViewById(R.id.feedback_poi_button_open).performClick();
        assertEquals(Intent.ACTION_BUG_REPORT, shadowOf(activity).getNextStartedActivity().getAction());

        // Saving the bookmark is asynchronous, so the test waits for the controller to list it. It
        // is the only bookmark, so index 0 is the new one.
        card.findViewById(R.id.bookmark_btn).performClick();
        final BookmarksController bookmarks = Required.from(activity, BookmarksController.class);
        MapsStart.waitFor(() -> !bookmarks.getAllBookmarksSortedByLastAccessed().isEmpty());
        assertEquals("Mission Taqueria Sol",
                bookmarks.getAllBookmarksSortedByLastAccessed().get(0).getDisplayName());

        // Directions comes last because it leaves the card for the route screen.
        card.findViewById(R.id.directionsButton).performClick();
        MapsStart.waitFor(() -> routeTo(activity));
        assertTrue(routeTo(activity));
    }

    /** Whether the route input shows the place's address as the destination. */
    private static boolean routeTo(Activity activity) {
        // Matches with contains because the destination line may hold more than the street.
        return MapsStart.screenTexts(activity).stream().anyMatch(t -> t.contains("2889 Mission St"));
    }
}
