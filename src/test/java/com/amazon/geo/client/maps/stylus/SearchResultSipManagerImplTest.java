/*
 * Drives the app on a landscape tablet-sized screen until the result gallery shows a card, either
 * through a search or through a long press on the map. It then makes a stylus gesture on the
 * card's handle and checks the JSON that lands on the clipboard. Both tests share flickFirstCard,
 * which performs the gesture, waits for a primary clip, checks its MIME type and parses the first
 * item's text as a JSON object.
 */
package com.amazon.geo.client.maps.stylus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.stubs.server.SearchServer;
import com.amazon.sipflow.SipHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On the stylus device, flicking a result's card copies the place's smart card to the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class SearchResultSipManagerImplTest {

    @Test
    public void flickingACardCopiesThePlaceCard() throws Exception {
        // Started before the launch so the query search made below has a server to answer it; the
        // dropped-pin test makes no search and does without it.
        SearchServer.start();
        final Activity activity = MapsStart.launch(null);
        Required.from(activity, SearchUIController.class).doQuerySearch("taqueria", null);
        final ViewGroup gallery = (ViewGroup) activity.findViewById(R.id.search_result_gallery_view);
        // Waits until the first card's categories view also exists, not just the card itself, so
        // the card is flicked only once its place details are shown.
        MapsStart.waitFor(() -> gallery.getChildCount() > 0
                && gallery.getChildAt(0).findViewById(R.id.placeCategories) != null);

        final JSONObject card = flickFirstCard(activity, gallery);
        assertEquals("Mission Taqueria Sol", card.getString("title"));
        assertEquals("Mexican, Restaurants", card.getString("category"));
        assertTrue(card.getString("coverImage").startsWith("data:image/png;base64,"));
    }

    @Test
    public void droppedPinCardCarriesAMapPicture() throws Exception {
        final Activity activity = MapsStart.launch(null);
        // A long press at screen point 500, 300 drops a pin, whose card fills the same gallery
        // that search results use.
        Required.from(activity, MapControl.class).getPick().didLongPressMap(500, 300);
        final ViewGroup gallery = (ViewGroup) activity.findViewById(R.id.search_result_gallery_view);
        MapsStart.waitFor(() -> gallery.getChildCount() > 0);

        final JSONObject card = flickFirstCard(activity, gallery);
        assertEquals("address", card.getString("type"));
        // The map picture comes from the map-image replacement, the place having no photos.
        assertTrue(card.getString("coverImage").startsWith("data:image/png;base64,"));
    }

    /**
     * The gallery must already hold a child, or getChildAt(0) gives null and the handle lookup
     * fails.
     */
    private static JSONObject flickFirstCard(Activity activity, ViewGroup gallery) throws Exception {
        final View handle = gallery.getChildAt(0).findViewById(R.id.handle_content);
        // A positive result means the gesture at offset 10, 10 in the handle was taken; zero or
        // less fails the test before any clipboard wait.
        assertTrue(SipHelper.onSipGesture(handle, activity.getWindow(), 10, 10) > 0);
        final ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip may arrive after the gesture returns, so the clipboard is polled rather than
        // read at once.
        MapsStart.waitFor(() -> clipboard.hasPrimaryClip());

        final ClipData clip = clipboard.getPrimaryClip();
        // Only the first MIME type and the first item are checked; item text that is not a JSON
        // object makes the JSONObject constructor throw.
        assertEquals("application/vnd.amazon.card", clip.getDescription().getMimeType(0));
        return new JSONObject(clip.getItemAt(0).getText().toString());
    }
}
