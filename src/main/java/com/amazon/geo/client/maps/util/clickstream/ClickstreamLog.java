package com.amazon.geo.client.maps.util.clickstream;

import android.os.Bundle;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.geo.client.maps.feedback.Feedback;
import com.amazon.geo.client.maps.routing.Route;
import com.amazon.geo.client.maps.routing.RouteRequestParams;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionListAdapter;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.location.MapProjector;

import java.util.List;

/**
 * The contract behind the static Clickstream facade, installed through Clickstream.setLogger.
 * DummyClickstreamLog implements every method as a no-op, so each getter here must tolerate
 * returning null. Ids such as qid, searchTaskId and routeId are read when each
 * SearchClickstreamAction is built. Resetting one affects only actions created afterwards.
 */
public interface ClickstreamLog {

    /**
     * Get the searchTaskId
     *
     * @return searchTaskId as a string
     */
    public String getSearchTaskId();

    /**
     * Get the qid
     *
     * @return qid as a string
     */
    public String getQid();

    /**
     * Resets qid
     */
    public void resetQid();

    /**
     * Get the routeId
     *
     * @return routeID as a string
     */
    public String getRouteId();

    /**
     * Get the requestID
     *
     * @return requestID as a string
     */
    public String getRequestId();

    /**
     * Resets routeId
     */
    public void resetRouteId();

    /**
     * log the user action.
     *
     * @param action
     *          the action, includes all the clickstream data
     */
    public void log(final ClickstreamAction action);

    /**
     * @return clickstream values formatter
     */
    public ClickstreamTransformer getClickstreamTransformer();

    /**
     * Log basic A9Actions.
     * @param action The action to be logged.
     */
    public void logAction(final A9Actions action);

    /**
     * Log basic A9 Route request params.
     * @param params The params to be logged.
     */
    public void logRouteRequest(final RouteRequestParams params);

    /**
     * Log basic A9Actions with associated URL.
     */
    public void logActionWithUrl(final A9Actions action, final String url);

    /**
     * Report a search with the given suggestion list, and its adapter and all
     * associated clickstream data.
     *
     * @param adapter
     *          the list of suggestions being shown to the user
     */
    public void logSearch(final ActivityComponent mapActivity,
        final SearchSuggestionListAdapter adapter, final String searchTerm);

    /**
     * row is the position of the chosen suggestion in the adapter's list. Clickstream forwards its
     * position argument here unchanged.
     */
    public void logSuggestionSelected(final ActivityComponent mapActivity,
        final SearchSuggestionListAdapter adapter, final String term, final int row);

    public void logSuggestionsNotSelected(final ActivityComponent mapActivity,
        final SearchSuggestionListAdapter adapter, final String term);

    public void logRouteRequestInital();

    public void logSearchResultRoute(final Place place, final int row);

    public void logSelectionChanged(final Place place, final int row);

    /**
     * @param routeStepRow
     *          index of selected row
     */
    public void logRouteStepChange(final int routeStepRow);

    /**
     * @param routes
     *          the routes returned by the server.
     */
    public void logRoutesReceived(final List<Route> routes);

    /**
     * @param e
     *          the underlying exception that happened
     */
    public void logRouteRequestFailed(final Throwable e);

    public void logFeedbackStarted(final Feedback feedback);

    public void logNavigationStart(int numRouteSteps);

    public void logNavigationNewRoute(int numRouteSteps);

    public void logNavigationRouteStepComplete(int routeStepIndex);

    /**
     * latlong is expected as [latitude, longitude]. ClickstreamTransformer.convert(double[])
     * yields null for any other length.
     */
    public void logDroppedPin(final MapProjector mapProjector, final MapCamera camera,
        final double[] latlong);

    public void logGeoIntentSearch(final GeoPoint userLocation, final String encodedLocation);

    public void logGeoIntentDroppedPin(final String encodedLocation);

    public void logSearchResults(final PlaceResultSet placeResults);

    /**
     * routeIndex is a boxed Integer, unlike the int rows elsewhere. Clickstream passes its index
     * argument straight through.
     */
    public void logShareLocation(final Place place, final Integer routeIndex);

    public void logFeedbackSubmitted(final String feedbackType, final String feedbackSubType, final boolean isPositiveFeedback);

    /**
     * @return a Formatted Time that is suited for Clickstream eventTime format.
     */
    public String getCurrentFormattedTime();

    public String getLocale();

    public void logRenderEndTime();

    public void logSearchCancelled();

    public void logSearchFailed(final Exception e);

    /**
     * Paired with saveIds, so that the ids survive the activity state being saved and restored.
     * Whatever saveIds writes into the Bundle, restoreIds must read back under the same keys.
     */
    public void restoreIds(final Bundle savedInstanceState);

    public void saveIds(final Bundle outState);

    /**
     * type is the A9Actions verb recorded alongside the requestID string.
     */
    public void logRid(A9Actions type, String requestID);

    public void logTappablePoiTapped(final String id);
}
