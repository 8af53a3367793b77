/*
 * Drives the routing screen end to end against the local RoutingServer, which records each request
 * as a map of query parameters. The request helper asks the controller for a route and waits until
 * routes arrive or a new dialog opens. The tests then inspect the controller's viewing mode, the
 * RoutingModel, laid-out views and the last server request. They cover drive, walk and transit
 * routes, the route input, late suggestions, the transit timeline, saving the route across a
 * restart, alerts, and errors.
 */
package com.amazon.geo.client.maps.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.BackgroundExecutor;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.routing.history.CurrentLocationSuggestion;
import com.amazon.geo.client.maps.routing.history.RouteHistory;
import com.amazon.geo.client.maps.routing.history.RoutingSuggestionController;
import com.amazon.geo.client.maps.routing.view.PublicTransitRouteOverviewWalkItem;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionInput;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionListener;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionOutput;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionService;
import com.amazon.geo.stubs.server.RoutingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class RoutingActivityControllerImplTest {
    /**
     * These coordinates are also what the server receives. The swap test looks for WORK's
     * coordinates printed to six decimals in the first waypoint.
     */
    private static final Place HOME = place("Home", 47.600, -122.330);
    private static final Place WORK = place("Work", 47.660, -122.200);

    private Activity mActivity;
    private RoutingActivityControllerImpl mController;

    @Before
    public void setUp() {
        mActivity = MapsStart.launch(null);
        // Clearing here means lastRequest sees only this test's requests, and the no-destination
        // test can expect an empty list.
        RoutingServer.clear();
        mController = (RoutingActivityControllerImpl) Required.from(mActivity, RoutingActivityController.class);
    }

    /**
     * The address line becomes the name followed by " Street", while the place itself is named by
     * the name alone, which is what the end-place checks compare.
     */
    private static Place place(String name, double latitude, double longitude) {
        final Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, name + " Street");
        return Place.createReverseGeoCodePlace(address, name);
    }

    /** Asks for a route and waits until it is shown or an alert about it is. */
    private void request(TransportationMode mode, Place start, Place end) {
        // Counting dialogs first makes only a newly shown alert end the wait. A dialog left open
        // from before would otherwise end it at once.
        final int dialogs = ShadowDialog.getShownDialogs().size();
        mController.requestRoute(new RouteRequestParamsBuilder().setStart(start).setEnd(end)
                .setTransportMode(mode).createParams());
        // waitFor is given a condition that is true either when routes come back or when the
        // dialog count has grown.
        MapsStart.waitFor(() -> mController.getRoutingModel().getRouteCount() > 0
                || ShadowDialog.getShownDialogs().size() > dialogs);
    }

    private Map<String, String> lastRequest() {
        // With no recorded requests, get(-1) throws, so callers must have made a request first.
        final List<Map<String, String>> requests = RoutingServer.requests();
        return requests.get(requests.size() - 1);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void driveRouteComesWithAlternativesAndOverview() {
        request(TransportationMode.DRIVE, HOME, WORK);

        final RoutingModel model = mController.getRoutingModel();
        // The main route plus alt_route_count alternatives. With a value of 2 the model would hold
        // three routes.
        assertEquals(1 + mActivity.getResources().getInteger(R.integer.alt_route_count), model.getRouteCount());
        assertEquals(TransportationMode.DRIVE, model.getRoute().getTransportationMode());
        assertEquals("fastest;car;traffic:enabled", lastRequest().get("mode"));
        assertEquals(RoutingActivityController.ViewingMode.OVERVIEW, mController.getViewingMode());
        assertTrue(mActivity.findViewById(R.id.route_overview_description).isShown());
        // The overview panel must be laid out fully below the bottom bar, not overlapping it.
        assertTrue(mActivity.findViewById(R.id.fragment_route_overview).getTop()
                >= mActivity.findViewById(R.id.fragment_route_bottom_bar).getBottom());
        assertTrue(text(R.id.route_destination).contains("Work"));

        // Index 2 exists only when there are at least two alternatives, which the count check
        // above has already shown.
        mController.selectRoute(2);
        MapsStart.idle();
        assertEquals(2, model.getRouteIndex());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void routeInputSwapsStartAndEndAndSuggests() {
        mController.showInput(WORK);
        final ListView suggestions = (ListView) mActivity.findViewById(R.id.route_history_list_view);
        MapsStart.waitFor(() -> suggestions.getCount() > 0);
        final int[] at = new int[2];
        suggestions.getChildAt(0).getLocationInWindow(at);
        // The first suggestion row starts at or below the input action bar, so the bar does not
        // cover it.
        assertTrue(at[1] >= mActivity.findViewById(R.id.actionbar_route_input).getBottom());
        final TextView walk = (TextView) mActivity.findViewById(R.id.routemode_b_walk);
        final Rect label = new Rect();
        // The label's measured bounds plus the left compound padding must fit within the walk
        // button, and the button must end inside the window.
        walk.getPaint().getTextBounds(walk.getText().toString(), 0, walk.length(), label);
        walk.getLocationInWindow(at);
        assertTrue(walk.getCompoundPaddingLeft() + label.right < walk.getWidth()
                && at[0] + walk.getWidth() <= mActivity.getWindow().getDecorView().getWidth());
        // A luminance above 0.5 means the theme's control tint is light.
        assertTrue(Color.luminance(walk.getContext().obtainStyledAttributes(
                new int[] { android.R.attr.colorControlNormal }).getColor(0, 0)) > 0.5f);

        final RouteInputController input = mController.getRouteInputController();
        input.setStartLocation(HOME);
        // After the swap WORK is the start and HOME the end. The request's first waypoint
        // therefore carries WORK's coordinates, and the route ends at Home.
        input.swap();
        input.submitInput(TransportationMode.DRIVE);
        MapsStart.waitFor(() -> mController.getRoutingModel().getRouteCount() > 0);

        assertTrue(lastRequest().get("waypoint0").contains("47.660000,-122.200000"));
        assertEquals("Home", mController.getRoutingModel().getRoute().getEndPlace().getName());
    }

    @Test
    public void lateSuggestionsForAnEarlierQueryAreNotShown() {
        mController.showInput(WORK);
        MapsStart.idle();
        // Each entry records one call to the service: its input and its listener, so the test can
        // answer a chosen call later.
        final List<Object[]> asked = new ArrayList<Object[]>();
        final RoutingSuggestionController suggestions = mController.getRouteInputController()
                .getRoutingSuggestionController();
        // A service that answers only when the test does, as a slow server would.
        suggestions.addSuggestionService(new SearchSuggestionService(null) {
            @Override
            public void getSuggestions(SearchSuggestionInput input, SearchSuggestionListener listener) {
                asked.add(new Object[] { input, listener });
            }
        }, 99, 99);
        // Two queries go out one after another, and the answer for the first, "Pi", is delivered
        // only after "Pine" was asked.
        suggestions.refreshSuggestions("Pi", "Work");
        suggestions.refreshSuggestions("Pine", "Work");
        final SearchSuggestionInput first = (SearchSuggestionInput) asked.get(0)[0];
        ((SearchSuggestionListener) asked.get(0)[1]).onCompletion(SearchSuggestionOutput
                .builder(CurrentLocationSuggestion.class).setSession(first.getSession())
                .setSequence(first.getSequence()).addSuggestion(new CurrentLocationSuggestion("Pizza Hut")).build());
        MapsStart.idle();

        final ListAdapter shown = ((ListView) mActivity.findViewById(R.id.route_history_list_view)).getAdapter();
        for (int i = 0; i < shown.getCount(); i++) {
            assertNotEquals("Pizza Hut", ((SearchSuggestion) shown.getItem(i)).getDisplayText());
        }
    }

    @Test
    public void routeWithoutDestinationAsksForBothEnds() {
        // Only a start is set here, so submitting must show the missing-ends alert without sending
        // anything to the server.
        mController.showInput();
        MapsStart.idle();
        final RouteInputController input = mController.getRouteInputController();
        input.setStartLocation(HOME);
        input.submitInput(TransportationMode.DRIVE);
        MapsStart.idle();

        assertTrue(MapsStart.screenTexts(mActivity).contains(
                mActivity.getString(R.string.route_err_no_start_or_end_location_title)));
        assertTrue(RoutingServer.requests().isEmpty());
    }

    @Test
    public void walkingStepListEndsWithTheWalkingWarning() {
        request(TransportationMode.WALK, HOME, WORK);
        mActivity.findViewById(R.id.route_list_button).performClick();
        MapsStart.idle();
        assertEquals(RoutingActivityController.ViewingMode.LIST, mController.getViewingMode());

        final ListView list = ((android.app.ListFragment) mActivity.getFragmentManager()
                .findFragmentById(R.id.fragment_route_listview)).getListView();
        assertTrue(list.isShown());
        // The first step row must start below the navigation header.
        assertTrue(list.getChildAt(0).getTop() >= mActivity.findViewById(R.id.header_navigation_bar).getBottom());
        final RoutingListViewAdapter adapter = (RoutingListViewAdapter) list.getAdapter();
        // The view is built straight from the adapter at its warning position, so the check does
        // not depend on that row being scrolled into view.
        final View warning = adapter.getView(adapter.getRouteWarningPanelPosition(), null, list);
        assertEquals(mActivity.getString(R.string.route_walking_warning), ((TextView) warning).getText().toString());
        assertEquals("fastest;pedestrian;traffic:disabled", lastRequest().get("mode"));
    }

    @Test
    public void stepListHighlightsNoPanelBeforeAStepIsChosen() {
        request(TransportationMode.DRIVE, HOME, WORK);
        mActivity.findViewById(R.id.route_list_button).performClick();
        MapsStart.idle();

        final ListView list = ((android.app.ListFragment) mActivity.getFragmentManager()
                .findFragmentById(R.id.fragment_route_listview)).getListView();
        final RoutingListViewAdapter adapter = (RoutingListViewAdapter) list.getAdapter();
        final View origin = adapter.getView(adapter.getStartPlacePanelPosition(), null, list);
        // The start panel's background is still transparent, because no step has been chosen to
        // highlight.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) origin.getBackground()).getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transitRouteIsPickedFromTheListAndShownAsTimeline() {
        request(TransportationMode.TRANSIT, HOME, WORK);
        assertEquals(RoutingActivityController.ViewingMode.PT_ROUTE_SELECTION, mController.getViewingMode());
        final ListView list = (ListView) mActivity.findViewById(R.id.route_list);
        // The selection list holds the main transit route plus pt_alt_route_count alternatives.
        assertEquals(1 + mActivity.getResources().getInteger(R.integer.pt_alt_route_count), list.getCount());
        assertTrue(mActivity.findViewById(R.id.fragment_public_transit_route_selection).getTop()
                >= mActivity.findViewById(R.id.actionbar_container).getBottom());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.summary)).getText().toString()
                .matches("\\d+:\\d\\d [AP]M - \\d+:\\d\\d [AP]M"));
        assertTrue(((ViewGroup) list.getChildAt(0).findViewById(R.id.step_summary)).getChildAt(1).getWidth() > 0);
        // The walk chip is light with dark text, the line chip dark blue with light text.
        final ViewGroup chips = (ViewGroup) list.getChildAt(0).findViewById(R.id.step_summary);
        assertEquals(0xFF212121, ((TextView) chips.getChildAt(0).findViewById(R.id.summary)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) chips.getChildAt(1).findViewById(R.id.summary)).getCurrentTextColor());
        // The line chip's mode icon shows on the chip.
        final View line = chips.getChildAt(1);
        final View icon = line.findViewById(R.id.transit_mode_icon);
        // The line chip is drawn into a bitmap. A pixel eight pixels in from its right edge, at
        // the icon's middle height, is compared with the pixel at the icon's centre. A difference
        // means the icon draws over the chip background.
        final Bitmap drawn = Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(drawn));
        final int middle = icon.getTop() + icon.getHeight() / 2;
        assertNotEquals(drawn.getPixel(line.getWidth() - 8, middle), drawn.getPixel(icon.getLeft() + icon.getWidth() / 2, middle));

        // Clicking position 1 picks the second route, which moves to the transit overview with
        // that route index.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        MapsStart.idle();

        assertEquals(1, mController.getRoutingModel().getRouteIndex());
        assertEquals(RoutingActivityController.ViewingMode.PT_OVERVIEW, mController.getViewingMode());
        assertEquals("Transit data: Maps Transit", text(R.id.source_attribution_text));
    }

    @Test
    public void walkStepLeftFromTheTimelineIsShownExpandedOnReturn() {
        request(TransportationMode.TRANSIT, HOME, WORK);
        final ListView list = (ListView) mActivity.findViewById(R.id.route_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MapsStart.idle();
        // The search is depth-first over the schematic and returns the first walk item whose step
        // index is above zero.
        final PublicTransitRouteOverviewWalkItem walk = laterWalkItem(mActivity.findViewById(R.id.schematic));

        // Going to the step and popping back must keep that walk item expanded. The end compound
        // drawable, index 2 of left, top, right and bottom, shows the collapse icon when the item
        // is open.
        walk.findViewById(R.id.go_to_step_button).performClick();
        MapsStart.idle();
        assertEquals(RoutingActivityController.ViewingMode.STEPS, mController.getViewingMode());
        mController.popViewingMode();
        MapsStart.idle();

        assertEquals(RoutingActivityController.ViewingMode.PT_OVERVIEW, mController.getViewingMode());
        assertEquals(R.drawable.expanding_icon_selector_collapse, Shadows.shadowOf(((TextView) walk
                .findViewById(R.id.expand_collapse_text)).getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void lineAfterAWalkTooShortToShowOpensItsOwnStep() {
        // About 400 m: the walks to and from the stops are some 40 m each, so neither is shown.
        request(TransportationMode.TRANSIT, HOME, place("Near", 47.6036, -122.330));
        final ListView list = (ListView) mActivity.findViewById(R.id.route_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MapsStart.idle();

        ((ViewGroup) mActivity.findViewById(R.id.right)).getChildAt(0).findViewById(R.id.go_to_step_button).performClick();
        MapsStart.idle();
        final RoutingModel model = mController.getRoutingModel();
        assertEquals(TransportationMode.TRANSIT, model.getRoute().getStep(model.getRouteStep()).getTransportMode());
    }

    @Test
    public void timelineWithWalkAndLineOpenIsAsHighWhicheverOpensFirst() {
        request(TransportationMode.TRANSIT, HOME, WORK);
        final ListView list = (ListView) mActivity.findViewById(R.id.route_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MapsStart.idle();
        // The first walk, its one step, then the line.
        final ViewGroup rows = (ViewGroup) mActivity.findViewById(R.id.right);
        final View walk = rows.getChildAt(0).findViewById(R.id.expand_collapse_area);
        final View line = rows.getChildAt(2).findViewById(R.id.expand_collapse_area);

        // First the walk and then the line are opened, and the height is recorded. Both are then
        // closed, and the line and walk are reopened in the reverse order. The height must come
        // out the same.
        walk.performClick();
        MapsStart.idle();
        line.performClick();
        MapsStart.idle();
        final int height = rows.getHeight();
        walk.performClick();
        line.performClick();
        MapsStart.idle();
        line.performClick();
        MapsStart.idle();
        walk.performClick();
        MapsStart.idle();
        assertEquals(height, rows.getHeight());
    }

    /** The walk item after the line, which starts at a later step than the first. */
    private static PublicTransitRouteOverviewWalkItem laterWalkItem(View view) {
        // A match at this view returns at once, before its children are searched.
        if (view instanceof PublicTransitRouteOverviewWalkItem
                && ((PublicTransitRouteOverviewWalkItem) view).getStepIndex() > 0) {
            return (PublicTransitRouteOverviewWalkItem) view;
        }
        // The loop condition stops at once for views that are not groups, so leaves fall through
        // to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final PublicTransitRouteOverviewWalkItem found = laterWalkItem(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // A null result here makes the caller's findViewById throw, which fails the test.
        return null;
    }

    @Test
    public void transitTimeChoiceAsksForAnArrival() {
        request(TransportationMode.TRANSIT, HOME, WORK);
        // By default a transit request asks to depart at a time.
        assertTrue(lastRequest().containsKey("departure"));

        mActivity.findViewById(R.id.time_selector).performClick();
        MapsStart.idle();
        final Dialog picker = ShadowDialog.getLatestDialog();
        final int[] at = new int[2];
        picker.findViewById(R.id.leave_now_toggle_button).getLocationInWindow(at);
        // The picker's first toggle must sit below the action bar.
        assertTrue(at[1] >= mActivity.findViewById(R.id.actionbar_container).getBottom());
        picker.findViewById(R.id.arrive_by_toggle_button).performClick();
        picker.findViewById(R.id.ok_button).performClick();
        // Choosing arrive-by and OK sends a new request with an arrival time. The wait ends only
        // once that request has been made and a route is back.
        MapsStart.waitFor(() -> lastRequest().containsKey("arrival") && mController.getRoutingModel().getRouteCount() > 0);
    }

    @Test
    public void routeIsKeptAcrossRestartAndInRouteHistory() throws Exception {
        // A later start of the app, once it knows its map data (where the route is kept).
        mActivity = MapsStart.launch(null);
        mController = (RoutingActivityControllerImpl) Required.from(mActivity, RoutingActivityController.class);
        request(TransportationMode.DRIVE, HOME, WORK);
        final RouteHistory history = mController.getRouteHistory();
        MapsStart.waitFor(() -> !history.getRoutes().isEmpty());
        assertEquals("Work", history.getRoutes().get(0).getEndPlace().getName());

        final Bundle saved = new Bundle();
        // The activity's state is saved through reflection into a bundle, as the platform would do
        // before the activity is recreated.
        ReflectionHelpers.callInstanceMethod(mActivity, "performSaveInstanceState",
                ReflectionHelpers.ClassParameter.from(Bundle.class, saved));
        // The empty task waits for background work queued before it, so the route is kept before
        // the new activity starts.
        Required.from(mActivity, BackgroundExecutor.class).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        // A new activity of the same class and intent is created and restored from the saved
        // bundle. Its controller must bring back the route that ends at Work.
        final Activity restarted = Robolectric.buildActivity(mActivity.getClass(), mActivity.getIntent())
                .setup(saved).get();
        final RoutingActivityController restored = Required.from(restarted, RoutingActivityController.class);
        MapsStart.waitFor(() -> restored.getRoutingModel().getRouteCount() > 0);
        assertEquals("Work", restored.getRoutingModel().getRoute().getEndPlace().getName());
    }

    @Test
    public void tollRoadOnTheRouteIsShownAsAlert() {
        // Across the server's Elliott Bay ferry crossing, then its SR 520 toll zone.
        request(TransportationMode.DRIVE, place("Beach Drive", 47.595, -122.470), place("Kirkland", 47.650, -122.200));

        // The toll alert comes first in the route's alerts, and the step list's subtitle counts
        // two alerts for the route.
        assertEquals(RouteAlert.AlertCode.TOLL_ROAD, mController.getRoutingModel().getRoute().getAlerts()[0].getCode());
        assertTrue(mActivity.findViewById(R.id.routing_panel_alert_list).isShown());
        mActivity.findViewById(R.id.route_list_button).performClick();
        MapsStart.idle();
        assertEquals("2 alerts on this route", text(R.id.subtitle));
    }

    @Test
    public void ferryOnTheRouteIsShownAsAlert() {
        // West across the server's Elliott Bay ferry crossing.
        request(TransportationMode.DRIVE, place("Pier 52", 47.600, -122.340), place("Beach Drive", 47.595, -122.470));

        assertEquals(RouteAlert.AlertCode.FERRY, mController.getRoutingModel().getRoute().getAlerts()[0].getCode());
        // The ferry alert's text must appear on screen, not only in the model.
        assertTrue(MapsStart.screenTexts(mActivity).contains(mActivity.getString(R.string.routing_alert_ferry)));
    }

    @Test
    public void startButtonWithoutNavigationOpensTheSteps() {
        request(TransportationMode.DRIVE, HOME, WORK);

        // The overview's start button opens the step gallery when no navigation follows.
        mActivity.findViewById(R.id.route_overview_button).performClick();
        MapsStart.idle();

        assertEquals(RoutingActivityController.ViewingMode.STEPS, mController.getViewingMode());
        assertTrue(mActivity.findViewById(R.id.routing_gallery_view).isShown());
    }

    @Test
    public void routeTheServerCannotFindShowsTheError() {
        // The server's table has this point on Lake Washington.
        request(TransportationMode.DRIVE, HOME, place("Lake", 47.620, -122.250));

        // No route is stored, and the no-route alert title is shown.
        assertEquals(0, mController.getRoutingModel().getRouteCount());
        assertTrue(MapsStart.screenTexts(mActivity).contains(mActivity.getString(R.string.route_err_no_route_title)));
    }
}
