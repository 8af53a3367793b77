/*
 * Checks that the feedback menu's Search entry appears only after a search has run. With the stub
 * search server started, the menu is opened and its titles must lack Search; it is then closed and
 * a query searched. The test waits until the persistent data source records the search, and the
 * reopened Search list must hold that one query. Choosing it and sending text through sendForm
 * must deliver SearchFeedback with subType SearchResultsFeedback, the readable query and two
 * places.
 */
package com.amazon.geo.client.maps.feedback.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.PersistentFeedbackDataSource;
import com.amazon.geo.client.maps.feedback.model.SearchFeedbackInfo;
import com.amazon.geo.client.maps.search.SearchUIController;
import com.amazon.geo.stubs.server.FeedbackServer;
import com.amazon.geo.stubs.server.SearchServer;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Feedback on a recent search, chosen from the feedback menu's Search list.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFeedbackMenuFragmentTest {

    @Test
    public void aRecentSearchIsOfferedAndItsFeedbackSent() throws Exception {
        // The stub search server is started before the app launches.
        SearchServer.start();
        final Activity activity = MapsStart.launch(null);
        FeedbackServer.clear();
        final FeedbackMenuController menu = Required.from(activity, FeedbackMenuController.class);
        menu.startFeedbackMenu();
        MapsStart.idle();
        // Before any search, the menu's titles must not include the Search entry.
        assertFalse(FeedbackMenuControllerTest.menuTitles(activity)
                .contains(activity.getString(R.string.feedback_menu_item_search)));
        // Closes the menu before searching; it is opened again later, so its titles are read anew.
        menu.popRootState();
        MapsStart.idle();

        Required.from(activity, SearchUIController.class).doQuerySearch("coffee seattle", null);
        final PersistentFeedbackDataSource recent = Required.from(activity, PersistentFeedbackDataSource.class);
        // Waits for a recorded search before reopening; without it, the Search item could still be
        // missing and clickMenuItem would throw.
        MapsStart.waitFor(() -> recent.getRecentFeedbackCount(SearchFeedbackInfo.class, 3) > 0);
        menu.startFeedbackMenu();
        MapsStart.idle();
        FeedbackMenuControllerTest.clickMenuItem(activity, activity.getString(R.string.feedback_menu_item_search));

        final ListView searches = ((SearchFeedbackMenuFragment) activity.getFragmentManager()
                .findFragmentByTag("SearchFeedbackMenu")).getListView();
        // One row is expected, for the single query run above.
        assertEquals(1, searches.getCount());
        final TextView query = searches.getAdapter().getView(0, null, searches).findViewById(R.id.search_query);
        assertEquals("coffee seattle", query.getText().toString());
        shadowOf(searches).performItemClick(0);
        MapsStart.idle();

        FeedbackMenuControllerTest.sendForm(activity, "The roaster closed last year");

        final FeedbackServer.Received received = FeedbackMenuControllerTest.awaitFeedback();
        assertEquals("SearchFeedback", received.parameters.get("type"));
        assertEquals("SearchResultsFeedback", received.parameters.get("subType"));
        final JsonNode info = received.payload.get("searchFeedbackInfo");
        assertEquals("coffee seattle", info.get("readableQuery").getTextValue());
        // Expects the payload to list two places for this query.
        assertEquals(2, info.get("places").size());
        // Only containment is checked, so extra text around the typed sentence in
        // overallTextFeedback still passes.
        assertTrue(received.payload.get("overallTextFeedback").getTextValue().contains("roaster"));
    }
}
