/*
 * Checks that a routed trip becomes a recent route offered for feedback. The test starts the stub
 * routing server, requests a drive between two reverse-geocoded places, and polls the persistent
 * feedback data source until a route entry appears. It then opens the feedback menu's Routing
 * list, expects a single row reading To: Work, picks it and sends text through sendForm. The stub
 * server must receive RouteFeedback with subType RouteResultsFeedback, mode DRIVE and at least one
 * route.
 */
package com.amazon.geo.client.maps.feedback.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.feedback.PersistentFeedbackDataSource;
import com.amazon.geo.client.maps.feedback.model.RouteFeedbackInfo;
import com.amazon.geo.client.maps.routing.RouteRequestParamsBuilder;
import com.amazon.geo.client.maps.routing.RoutingActivityController;
import com.amazon.geo.client.maps.routing.TransportationMode;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.stubs.server.FeedbackServer;
import com.amazon.geo.stubs.server.RoutingServer;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * Feedback on a recent route, chosen from the feedback menu's Routing list.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteFeedbackMenuFragmentTest {

    @Test
    public void aRecentRouteIsOfferedAndItsFeedbackSent() throws Exception {
        final Activity activity = MapsStart.launch(null);
        // The routing stub is started before the route is requested, so the request has a server
        // to answer it.
        RoutingServer.start();
        FeedbackServer.clear();
        Required.from(activity, RoutingActivityController.class).requestRoute(new RouteRequestParamsBuilder()
                .setStart(place("Home", 47.600, -122.330)).setEnd(place("Work", 47.660, -122.200))
                .setTransportMode(TransportationMode.DRIVE).createParams());
        final PersistentFeedbackDataSource recent = Required.from(activity, PersistentFeedbackDataSource.class);
        final long end = System.currentTimeMillis() + 15000;
        // Loops until a RouteFeedbackInfo entry is recorded or 15000 ms pass; a timeout does not
        // fail here but surfaces as the row-count check failing below.
        while (recent.getRecentFeedbackCount(RouteFeedbackInfo.class, 2) == 0 && System.currentTimeMillis() < end) {
            MapsStart.idle();
        }

        Required.from(activity, FeedbackMenuController.class).startFeedbackMenu();
        MapsStart.idle();
        // The Routing item is clicked by its localized title through the shared helper.
        FeedbackMenuControllerTest.clickMenuItem(activity, activity.getString(R.string.feedback_menu_item_routing));
        final ListView routes = ((RouteFeedbackMenuFragment) activity.getFragmentManager()
                .findFragmentByTag("RouteFeedbackMenu")).getListView();
        // Exactly one route row is expected, the one requested above.
        assertEquals(1, routes.getCount());
        // Row 0's view is taken straight from the adapter to read its destination text.
        final TextView to = routes.getAdapter().getView(0, null, routes).findViewById(R.id.route_to);
        // The row names the end place, here Work from the request.
        assertEquals("To: Work", to.getText().toString());
        shadowOf(routes).performItemClick(0);
        MapsStart.idle();

        FeedbackMenuControllerTest.sendForm(activity, "The route crosses a closed bridge");

        final FeedbackServer.Received received = FeedbackMenuControllerTest.awaitFeedback();
        assertEquals("RouteFeedback", received.parameters.get("type"));
        assertEquals("RouteResultsFeedback", received.parameters.get("subType"));
        final JsonNode info = received.payload.get("routeFeedbackInfo");
        assertEquals("DRIVE", info.get("mode").getTextValue());
        // Only requires a non-empty routes array, not a particular count.
        assertTrue(info.get("routes").size() > 0);
    }

    /**
     * Builds a reverse-geocode place whose address line is the name plus Street; for example, Home
     * at 47.600, -122.330 gets the line Home Street.
     */
    private static Place place(String name, double latitude, double longitude) {
        final Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, name + " Street");
        return Place.createReverseGeoCodePlace(address, name);
    }
}
