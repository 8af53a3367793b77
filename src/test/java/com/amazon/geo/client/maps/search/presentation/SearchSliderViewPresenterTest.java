/*
 * Checks the search result card in the gallery. A result's card fills in the place details looked
 * up from the server, a left swipe moves the selection to the next result, and a tap on a map
 * label looks the place up by the label's id and shows its card. Each test waits for the
 * asynchronous work, either through card() or on the gallery, before it reads any view.
 */
package com.amazon.geo.client.maps.search.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.client.maps.util.widget.GalleryView;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.stubs.polaris.ShadowPick;
import com.amazon.geo.stubs.server.SearchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A result's card on the map screen with the place's details from the search server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class SearchSliderViewPresenterTest {
    /**
     * Set fresh for each test by launch.
     */
    private Activity mActivity;
    private SearchUIController mSearch;

    @Before
    public void launch() {
        SearchServer.start();
        mActivity = MapsStart.launch(null);
        mSearch = Required.from(mActivity, SearchUIController.class);
    }

    @Test
    public void cardShowsTheDetailsLookedUpForAResult() {
        mSearch.doQuerySearch("taqueria", null);
        // card() waits until the details are bound, not just until the card exists.
        final View card = card();

        assertEquals("Mission Taqueria Sol", text(card, R.id.nameText));
        // The trailing dash is part of the categories text as the card formats it.
        assertEquals("Mexican, Restaurants -", text(card, R.id.placeCategories));
        assertEquals(mActivity.getString(R.string.low_price), text(card, R.id.placePrice));
        assertTrue(text(card, R.id.placeHoursTextList).startsWith("Mon - Sun"));
        assertEquals("111 reviews on Yelp", text(card, R.id.ratingText));
        // Two review rows are expected under the review layout.
        assertEquals(2, ((ViewGroup) card.findViewById(R.id.reviewRowLayout)).getChildCount());
        assertEquals(View.VISIBLE, card.findViewById(R.id.place_photo_tab_id).getVisibility());
        assertEquals("www.example.com/sfo-02", text(card, R.id.placeHomePageText));
        // The feedback button's label is read from its first child, which is a text view.
        assertEquals(mActivity.getString(R.string.place_report_problem), ((TextView) ((ViewGroup) card
                .findViewById(R.id.feedback_poi_button_open)).getChildAt(0)).getText().toString());
    }

    @Test
    public void swipeLeftOnACardMovesToTheNextResult() {
        mSearch.doQuerySearch("coffee seattle", null);
        final GalleryView gallery = (GalleryView) mActivity.findViewById(R.id.search_result_gallery_view);
        MapsStart.waitFor(() -> gallery.getChildCount() > 1);
        // Builds a synthetic gesture of one down, four moves and one up, 10 ms apart and 60 px
        // further left each step, near the bottom of the gallery: x goes 700, 640, 580, 520, 460,
        // 400, which is 300 px left in 50 ms.
        final long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            gallery.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 700 - i * 60, gallery.getHeight() - 30, 0));
        }
        // The selection starts at 0, and the leftward swipe must land on the next result at index
        // 1.
        assertEquals(1, gallery.getSelectedItemPosition());
    }

    @Test
    public void tappedMapLabelIsLookedUpById() {
        // The tap is queued as a task on the map control service and gives a label id, a screen
        // point and a world position, so the card can only come from a lookup by that id.
        Required.from(mActivity, MapControlService.class).queueTask(
                () -> ShadowPick.tapLabel("sea-10", 500, 300, new Vector3d(641900, 2608200, 0)));
        final View card = card();

        assertEquals("Westlake Gas & Go", text(card, R.id.nameText));
        // The place's details make the card show its closed notice.
        assertEquals(View.VISIBLE, card.findViewById(R.id.placeClosedText).getVisibility());
    }

    /** The first result's card, once its details are shown. */
    private View card() {
        // The placeCategories view only exists on a card whose details are bound, so finding it is
        // the sign that the card is ready.
        final ViewGroup gallery = (ViewGroup) mActivity.findViewById(R.id.search_result_gallery_view);
        MapsStart.waitFor(() -> gallery.getChildCount() > 0
                && gallery.getChildAt(0).findViewById(R.id.placeCategories) != null);
        return gallery.getChildAt(0);
    }

    /**
     * A missing id makes findViewById return null, so the call throws and the test fails there.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
