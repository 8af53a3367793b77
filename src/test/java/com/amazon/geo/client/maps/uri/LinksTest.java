/*
 * Launches the app with view and search intents in several link forms and checks where it lands,
 * either by the root controller's state path or by texts on screen. The open helper wraps the
 * launch, asserts the activity is the maps activity and returns the path. Tests that check error
 * texts launch directly and scan MapsStart.screenTexts instead. The directions test sets the last
 * known GPS location through Robolectric's shadow before it launches, while the no-fix test sets
 * none.
 */
package com.amazon.geo.client.maps.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.mvcp.controller.RootController;
import com.amazon.geo.client.maps.MapsAppActivity;
import com.amazon.geo.client.maps.MapsStart;
import com.amazon.geo.client.maps.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class LinksTest {

    /** Starts the app with the link as the manifest hands it on, and gives the screen it shows. */
    private static String open(Intent intent) {
        final Activity activity = MapsStart.launch(intent);
        assertTrue(activity instanceof MapsAppActivity);
        // The root state's path names the screen shown, such as "/" for the map, "/search", or a
        // path starting with "/routing".
        return Required.from(activity, RootController.class).getRootState().getPath();
    }

    private static String open(String link) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void searchLinksOpenTheSearch() {
        // The app's own scheme, a geo URI, a web maps link and a search intent with a query extra
        // all lead to the same search screen.
        assertEquals("/search", open("amazon-maps://search?query=coffee"));
        assertEquals("/search", open("geo:0,0?q=coffee"));
        assertEquals("/search", open("http://maps.google.com/maps?q=coffee"));
        assertEquals("/search", open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "coffee")));
    }

    @Test
    public void searchLinkWithAnEncodedAmpersandOpensTheSearch() {
        // %26 is an encoded ampersand, so the query must stay one value rather than being split
        // there as a parameter separator.
        assertEquals("/search", open("geo:0,0?q=AT%26T"));
    }

    @Test
    public void emptySearchQueriesLeaveTheAppRunning() {
        // An empty query from a search intent still opens the search screen, while an empty query
        // in the app's own link shows the unknown-search error title on screen.
        assertEquals("/search", open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "")));
        final Activity activity = MapsStart.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("amazon-maps://search?query=")));
        assertTrue(MapsStart.screenTexts(activity).contains(activity.getString(R.string.search_err_unknown_title)));
    }

    @Test
    public void directionsLinksOpenTheRoute() {
        // The device knows where it is.
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        // The fix is stamped with the current time so it counts as recent; the link below starts
        // from this same place.
        here.setLatitude(47.6);
        here.setLongitude(-122.3);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        final Activity activity = MapsStart.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("amazon-maps://directions?start=47.6,-122.3&end=47.62,-122.35&mode=walk")));
        // The route title carries the end point exactly as the link wrote it.
        assertTrue(MapsStart.screenTexts(activity).contains(activity.getString(R.string.route_to_full, "47.62,-122.35")));
        // Links with saddr and daddr, and navigation links with q, both land under /routing; only
        // the path's prefix is checked.
        assertTrue(open("https://maps.google.com/maps?saddr=47.6,-122.3&daddr=47.7,-122.2").startsWith("/routing"));
        assertTrue(open("google.navigation:q=47.7,-122.2").startsWith("/routing"));
    }

    @Test
    public void directionsLinkBeforeALocationFixSaysTheLocationIsUnknown() {
        // No location has been set here, so a link with only an end has no start and the
        // no-current-location error title is shown.
        final Activity activity = MapsStart.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("amazon-maps://directions?end=47.7,-122.2")));
        assertTrue(MapsStart.screenTexts(activity).contains(activity.getString(R.string.route_err_nocurrentlocation_title)));
    }

    @Test
    public void locationLinkStaysOnTheMap() {
        // A location link keeps the app on the root map screen, whose path is "/".
        assertEquals("/", open("amazon-maps://location?satellite=enable"));
    }

    @Test
    public void directionsLinkWithoutAnEndIsRefused() {
        // A start with no end is refused with the unsupported-link error title.
        final Activity activity = MapsStart.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("amazon-maps://directions?start=47.6,-122.3")));
        assertTrue(MapsStart.screenTexts(activity).contains(activity.getString(R.string.intent_err_unsupported_uri_title)));
    }
}
