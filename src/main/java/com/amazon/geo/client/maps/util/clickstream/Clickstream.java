/*
 * Static entry point for clickstream logging: each method forwards its arguments unchanged to a
 * single ClickstreamLog held in a static field. The field starts as a DummyClickstreamLog, so
 * until setLogger installs another log every logging call is dropped and every getter returns
 * null. The id getters expose values owned by the installed log; SearchClickstreamAction's
 * constructor reads them to stamp each new event. saveIds and restoreIds hand an Android Bundle to
 * the log so it can carry its ids across a save and restore of instance state.
 */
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

public class Clickstream {
    /**
     * Volatile makes a log stored by setLogger visible to other threads without locking. Each
     * method reads the field once, so a call racing with setLogger goes wholly to either the old
     * or the new log. The field is non-null only because of this initializer; storing null through
     * setLogger makes every later call throw NullPointerException.
     */
    private static volatile ClickstreamLog mClickstreamLog = new DummyClickstreamLog();

    public static String getSearchTaskId() {
        return mClickstreamLog.getSearchTaskId();
    }

    /**
     * The value returned here is what new SearchClickstreamAction instances record as queryId;
     * resetQid only affects actions built after it runs.
     */
    public static String getQid() {
        return mClickstreamLog.getQid();
    }

    public static void resetQid() {
        mClickstreamLog.resetQid();
    }

    public static String getRouteId() {
        return mClickstreamLog.getRouteId();
    }

    public static void resetRouteId() {
        mClickstreamLog.resetRouteId();
    }

    public static void log(final ClickstreamAction action) {
        mClickstreamLog.log(action);
    }

    /**
     * With the default DummyClickstreamLog this returns null, so a caller must check before
     * calling any convert method on the result.
     */
    public static ClickstreamTransformer getClickstreamTransformer() {
        return mClickstreamLog.getClickstreamTransformer();
    }

    public static void logAction(final A9Actions action) {
        mClickstreamLog.logAction(action);
    }

    public static void logRouteRequest(final RouteRequestParams params) {
        mClickstreamLog.logRouteRequest(params);
    }

    /**
     * Log basic A9Actions with associated URL.
     */
    public static void logActionWithUrl(final A9Actions action, final String url) {
        mClickstreamLog.logActionWithUrl(action, url);
    }

    public static void logSearch(final ActivityComponent mapActivity,
        final SearchSuggestionListAdapter adapter, final String searchTerm) {
        mClickstreamLog.logSearch(mapActivity, adapter, searchTerm);
    }

    public static void logSuggestionSelected(final ActivityComponent mapActivity,
        final SearchSuggestionListAdapter adapter, final String keywords, final int position) {
        mClickstreamLog.logSuggestionSelected(mapActivity, adapter, keywords, position);
    }

    public static void logSuggestionsNotSelected(final ActivityComponent mapActivity,
        final SearchSuggestionListAdapter adapter, final String searchTerm) {
        mClickstreamLog.logSuggestionsNotSelected(mapActivity, adapter, searchTerm);
    }

    public static void logRouteRequestInital() {
        mClickstreamLog.logRouteRequestInital();
    }

    public static void logSearchResultRoute(final Place place, int index) {
        mClickstreamLog.logSearchResultRoute(place, index);
    }

    public static void logSelectionChanged(final Place place, final int selectedIndex) {
        mClickstreamLog.logSelectionChanged(place, selectedIndex);
    }

    public static void logRouteStepChange(final int routeStepIndex) {
        mClickstreamLog.logRouteStepChange(routeStepIndex);
    }

    public static void logRoutesReceived(List<Route> routes) {
        mClickstreamLog.logRoutesReceived(routes);
    }

    public static void logRouteRequestFailure(final Throwable error) {
        // The facade name logRouteRequestFailure forwards to the log's logRouteRequestFailed, so
        // both names need to be searched when tracing route failures.
        mClickstreamLog.logRouteRequestFailed(error);
    }

    public static void logNavigationStart(int numRouteSteps) {
        mClickstreamLog.logNavigationStart(numRouteSteps);
    }

    public static void logNavigationNewRoute(int numRouteSteps) {
        mClickstreamLog.logNavigationNewRoute(numRouteSteps);
    }

    public static void logNavigationRouteStepComplete(final int routeStepIndex) {
        mClickstreamLog.logNavigationRouteStepComplete(routeStepIndex);
    }

    public static void logDroppedPin(MapProjector mapProjector, MapCamera camera, double[] latlong) {
        mClickstreamLog.logDroppedPin(mapProjector, camera, latlong);
    }

    public static void logFeedbackStarted(final Feedback feedback) {
        mClickstreamLog.logFeedbackStarted(feedback);
    }

    public static void logGeoIntentSearch(GeoPoint userLocation, String encodedLocation) {
        mClickstreamLog.logGeoIntentSearch(userLocation, encodedLocation);
    }

    public static void logGeoIntentDroppedPin(String encodedLocation) {
        mClickstreamLog.logGeoIntentDroppedPin(encodedLocation);
    }

    public static void logSearchResults(final PlaceResultSet placeResults) {
        mClickstreamLog.logSearchResults(placeResults);
    }

    public static void logShareLocation(final Place place, final Integer index) {
        // The index is a boxed Integer passed through as is, so a null index reaches the log
        // instead of failing an unboxing here.
        mClickstreamLog.logShareLocation(place, index);
    }

    /**
     * Log feedback event.
     * @param feedbackType A string naming the feedback type.
     * @param feedbackSubType A string describing the feedback subtype.
     * @param isPositiveFeedback Whether or not the feedback is positive.
     */
    public static void logFeedbackSubmitted(final String feedbackType,
        final String feedbackSubType, final boolean isPositiveFeedback) {
        mClickstreamLog.logFeedbackSubmitted(feedbackType, feedbackSubType, isPositiveFeedback);
    }

    public static void setLogger(final ClickstreamLog clickstreamLog) {
        // Replaces the target for all later static calls; the previous log is dropped without any
        // method being called on it, and null is not rejected.
        mClickstreamLog = clickstreamLog;
    }

    /**
     * @return a Formatted Time that is suited for Clickstream eventTime format.
     */
    public static String getCurrentFormattedTime() {
        // SearchClickstreamAction stores this result as eventTime with a plain put, so a null from
        // the default log is kept as a null value.
        return mClickstreamLog.getCurrentFormattedTime();
    }

    public static String getLocale() {
        return mClickstreamLog.getLocale();
    }

    public static void logRenderEndTime() {
        mClickstreamLog.logRenderEndTime();
    }

    public static void logSearchCancelled() {
        mClickstreamLog.logSearchCancelled();
    }

    public static void logSearchFailed(final Exception e) {
        mClickstreamLog.logSearchFailed(e);
    }

    public static void restoreIds(final Bundle savedInstanceState) {
        // Pairs with saveIds: the installed log can only read back here what it wrote into the
        // Bundle under the same keys there. The default log does neither.
        mClickstreamLog.restoreIds(savedInstanceState);
    }

    public static void saveIds(final Bundle outState) {
        mClickstreamLog.saveIds(outState);
    }

    public static void logRid(final A9Actions action, final String rid) {
        mClickstreamLog.logRid(action, rid);
    }

    public static String getRequestId() {
        return mClickstreamLog.getRequestId();
    }

    public static void logTappablePoiTapped(final String tappableId) {
        mClickstreamLog.logTappablePoiTapped(tappableId);
    }
}
