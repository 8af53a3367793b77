/*
 * Implements ClickstreamLog with no behaviour: every void method has an empty body and every
 * value-returning method returns null. Clickstream uses an instance as its initial log, so until
 * setLogger installs another implementation all logged events are discarded. Events still get
 * built: each SearchClickstreamAction then holds queryId, searchTaskId, routeId and eventTime keys
 * whose values are all null.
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

public class DummyClickstreamLog implements ClickstreamLog {
    /**
     * Like the other getters here, this returns null. SearchClickstreamAction's constructor puts
     * it into its map unfiltered, unlike addData, which would skip it.
     */
    public String getSearchTaskId() {
        return null;
    }

    public String getQid() {
        return null;
    }

    public void resetQid() {

    }

    public String getRouteId() {
        return null;
    }

    public String getRequestId() {
        return null;
    }

    public void resetRouteId() {

    }

    /**
     * The action is dropped without reading its data, so anything added to it with addData is
     * lost.
     */
    public void log(final ClickstreamAction action) {

    }

    /**
     * Returns null rather than a formatter, so code calling
     * Clickstream.getClickstreamTransformer().convert(...) throws NullPointerException while this
     * log is installed.
     */
    public ClickstreamTransformer getClickstreamTransformer() {
        return null;
    }

    public void logAction(final A9Actions a9Action) {

    }

    public void logActionWithUrl(final A9Actions a9Action, final String url) {

    }

    public void logSearch(final ActivityComponent mapActivity,
        final SearchSuggestionListAdapter adapter, final String searchTerm) {

    }

    public void logSuggestionSelected(final ActivityComponent mapActivity,
        final SearchSuggestionListAdapter adapter, final String term, final int row) {

    }

    public void logSuggestionsNotSelected(final ActivityComponent mapActivity,
        final SearchSuggestionListAdapter adapter, final String term) {

    }

    public void logSearchResultRoute(final Place place, final int row) {

    }

    public void logSelectionChanged(final Place place, final int row) {

    }

    public void logDroppedPin(final MapProjector mapProjector, final MapCamera camera,
        final double[] latlong) {

    }

    public void logGeoIntentSearch(final GeoPoint userLocation, final String encodedLocation) {

    }

    public void logGeoIntentDroppedPin(final String encodedLocation) {

    }

    public void logSearchResults(final PlaceResultSet placeResults) {

    }

    public void logShareLocation(final Place place, final Integer routeIndex) {

    }

    public String getCurrentFormattedTime() {
        return null;
    }

    public String getLocale() {
        return null;
    }

    public void logRenderEndTime() {

    }

    public void logSearchCancelled() {

    }

    public void logSearchFailed(final Exception e) {

    }

    /**
     * Reads nothing from the Bundle, and saveIds writes nothing, so saved state holds no
     * clickstream ids while this log is in place.
     */
    public void restoreIds(final Bundle savedInstanceState) {

    }

    public void saveIds(final Bundle outState) {

    }

    /**
     * Both the action type and the request id are ignored; getRequestId still returns null
     * afterwards.
     */
    public void logRid(A9Actions type, String rid){
    
    }

    public void logRouteRequest(final RouteRequestParams params) {
    }

    public void logRouteStepChange(final int routeStepRow) {

    }

    public void logRoutesReceived(final List<Route> routes) {

    }

    public void logRouteRequestFailed(final Throwable e) {

    }

    public void logFeedbackSubmitted(final String feedbackType, final String feedbackSubType, final boolean isPositiveFeedback) {
    }

    @Override
    public void logRouteRequestInital() {

    }

    @Override
    public void logFeedbackStarted(final Feedback feedback) {

    }

    @Override
    public void logNavigationStart(int numRouteSteps) {

    }

    @Override
    public void logNavigationNewRoute(int numRouteSteps) {

    }

    @Override
    public void logNavigationRouteStepComplete(int routeStepIndex) {

    }

    @Override
    public void logTappablePoiTapped(String id) {

    }

}
