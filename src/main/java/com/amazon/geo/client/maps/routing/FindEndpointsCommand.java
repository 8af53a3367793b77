/*
 * Resolves the start and end of a route request into Place objects. init inspects each endpoint
 * and records one outcome: a ready Place (given by the caller or built from a suggestion with a
 * geolocation), a current-location flag, a one-result text search scoped to the device location or
 * the camera, or a lookup by POI id. precheck can then reject equal endpoints, or current-location
 * endpoints when location services are off, without any network access. findEndpoints turns each
 * endpoint's recorded state into a Callable, runs both on the shared executor, waits for start
 * then end, and returns the pair in an EndpointsResult.
 */
package com.amazon.geo.client.maps.routing;

import android.location.Address;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.LookupRequest;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.model.SearchRequest;
import com.amazon.geo.client.maps.search.service.AsyncSearchService;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.util.Geolocation;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Validation;
import com.amazon.geo.client.renderer.location.GeoLocation;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class FindEndpointsCommand {

    /**
     * Both task kinds start and stop a timer under this one name on the same metric event, so
     * start and end timings are not told apart by name.
     */
    private static final String TASK_TIMER_NAME = "FindEndpoint";

    private static final String TAG = MapsLog.getTag(FindEndpointsCommand.class);

    private final MapsResources mResources;

    private final GeoLocation mGeoLocation;

    /**
     * Built by init only when the start is free text other than the localized current-location
     * string; null otherwise.
     */
    private volatile SearchRequest mStartSearchRequest;

    private volatile SearchRequest mEndSearchRequest;

    /**
     * When non-null, findEndpoints uses a LookupEndpointTask for the start instead of a
     * FindEndpointTask.
     */
    private volatile LookupRequest mStartLookupByIdRequest;

    private volatile LookupRequest mEndLookupByIdRequest;

    /**
     * True when a given start Place reports itself as current location, or when the start query
     * equals the localized current-location string, ignoring case.
     */
    private volatile boolean mStartIsCurrentLocation;

    private volatile boolean mEndIsCurrentLocation;

    private final ExecutorService mExecutor;

    private final AsyncSearchService mSearchService;

    private final ApplicationMetricEvent mMetricEvent;

    private Place mStartPlace;

    private Place mEndPlace;

    public FindEndpointsCommand(final ExecutorService executor, final MapsResources resources, final GeoLocation geoLocation,
            final AsyncSearchService searchService, final ApplicationMetricEvent metricEvent) {
        mResources = resources;
        mGeoLocation = geoLocation;
        mExecutor = executor;
        mSearchService = searchService;
        mMetricEvent = metricEvent;
    }

    /**
     * precheck and findEndpoints read the fields set here, so init has to run before either of
     * them.
     */
    public void init(final BoundingBox cameraBounds, final Vector3d cameraPosition, final RouteRequestParams routeParams) {
        prepareStartSearch(cameraBounds, cameraPosition, routeParams, routeParams.getStartHint());

        prepareEndSearch(cameraBounds, cameraPosition, routeParams, routeParams.getEndHint());
    }

    private void prepareStartSearch(final BoundingBox cameraBounds, final Vector3d cameraPosition,
            final RouteRequestParams routeParams, final Hint startPlaceHint) {
        /*
         * check for the cases where a Place object is already available:
         * one passed in by caller, or synthesized from a search suggestion.
         */

        if (routeParams.getStartPlace() != null) {
            // A caller-supplied Place takes precedence over the suggestion, the query and the POI
            // id.
            mStartPlace = routeParams.getStartPlace();
            mStartIsCurrentLocation = mStartPlace.isCurrentLocation();
        } else {
            // Null when there is no suggestion or it carries no geolocation; resolution then falls
            // through to the query text.
            final Place synthesizedPlace = trySynthesizePlace(routeParams.getStartSuggestion());
            if (synthesizedPlace != null) {
                mStartPlace = synthesizedPlace;
            } else {
                final String startText = routeParams.getStartQuery();

                // equalsIgnoreCase returns false for a null argument, so a missing query skips
                // this branch and the next, ending in the POI id lookup.
                if (mResources.getString(R.string.current_location).equalsIgnoreCase(startText)) {
                    mStartIsCurrentLocation = true;
                } else if (startText != null) {
                    // Only one result is requested because getPlaceFromSearchResult uses just the
                    // first place in the list.
                    final SearchRequest.Builder searchRequestBuilder = SearchRequest.builder()
                            .setSearchTerm(startText).setHint(startPlaceHint).setZoom(0).setMaxResults(1);

                    // Searches around the device location when asked and a GeoLocation exists;
                    // otherwise the search is scoped to the visible camera bounds and centred on
                    // the camera position.
                    if (routeParams.shouldSearchAtCurrentLocation() && mGeoLocation != null) {
                        searchRequestBuilder.setCurrentLocation(mGeoLocation.getMyLocationGeoPoint());
                    } else {
                        searchRequestBuilder.setBoundingBox(cameraBounds).setCenter(cameraPosition);
                    }
                    mStartSearchRequest = searchRequestBuilder.build();
                } else {
                    // With no Place, no usable suggestion and no query text, the start is resolved
                    // by its POI id.
                    mStartLookupByIdRequest = LookupRequest.builder()
                            .setLookupHandle(routeParams.getStartPoiId()).build();
                }
            }
        }
    }

    private void prepareEndSearch(final BoundingBox cameraBounds, final Vector3d cameraPosition,
            final RouteRequestParams routeParams, final Hint endPlaceHint) {
        // Same precedence as prepareStartSearch, applied to the end endpoint and its own fields.
        if (routeParams.getEndPlace() != null) {
            mEndPlace = routeParams.getEndPlace();
            mEndIsCurrentLocation = mEndPlace.isCurrentLocation();
        } else {
            final Place synthesizedPlace = trySynthesizePlace(routeParams.getEndSuggestion());
            if (synthesizedPlace != null) {
                mEndPlace = synthesizedPlace;
            } else {
                final String endText = routeParams.getEndQuery();

                if (mResources.getString(R.string.current_location).equalsIgnoreCase(endText)) {
                    mEndIsCurrentLocation = true;
                } else if (endText != null) {
                    final SearchRequest.Builder searchRequestBuilder = SearchRequest.builder()
                            .setSearchTerm(endText).setHint(endPlaceHint).setZoom(0).setMaxResults(1);

                    if (routeParams.shouldSearchAtCurrentLocation() && mGeoLocation != null) {
                        searchRequestBuilder.setCurrentLocation(mGeoLocation.getMyLocationGeoPoint());
                    } else {
                        searchRequestBuilder.setBoundingBox(cameraBounds).setCenter(cameraPosition);
                    }
                    mEndSearchRequest = searchRequestBuilder.build();
                } else {
                    mEndLookupByIdRequest = LookupRequest.builder()
                            .setLookupHandle(routeParams.getEndPoiId()).build();
                }
            }
        }
    }

    /**
     * Attempt to synthesize a place object out of the data in a search suggestion.
     * Will only work if the suggestion includes a geocode value.
     *
     * @param srcSuggestion search suggestion object to synthesize from.
     * @return the synthesized place, or null if a place was not generated.
     */
    private static Place trySynthesizePlace(final SearchSuggestion srcSuggestion) {
        // Stays null, and is returned as null, when the suggestion or its geolocation is missing.
        Place placeObject = null;

        if (srcSuggestion != null) {
            final Geolocation geocode = srcSuggestion.getGeolocation();

            if (geocode != null) {
                // The Address holds only the suggestion's coordinates plus, when present, its
                // detail text as the first address line.
                final Address address = new Address(Locale.getDefault());
                address.setLatitude(geocode.getLatitude());
                address.setLongitude(geocode.getLongitude());

                final String detailText = srcSuggestion.getDetailText();
                if (detailText != null) {
                    address.setAddressLine(0, detailText);
                }

                final PlaceAddress placeAddress = new PlaceAddress(address);

                // Typed as a reverse-geocode synthetic place and named with the suggestion's
                // display text.
                placeObject = new Place.PlaceBuilder(
                                Place.SyntheticPlaceType.SYNTHETICPLACE_REVERSEGEOCODE,
                                placeAddress)
                        .name(srcSuggestion.getDisplayText())
                        .build();
            }
        }

        return placeObject;
    }

    /**
     * Both endpoints set to current location are rejected here before any task is submitted. Each
     * endpoint gets a LookupEndpointTask when a lookup request was prepared, otherwise a
     * FindEndpointTask. Both tasks are submitted before either is awaited, so they can run in
     * parallel. An ExecutionException from Future.get wraps whatever the task threw. A Place in
     * the result may be null when a search found no match.
     */
    public EndpointsResult findEndpoints() throws Exception {
        if (mStartIsCurrentLocation && mEndIsCurrentLocation) {
            throw new StartEqualsEndException();
        }

        final Callable<Place> startTask;
        if (mStartLookupByIdRequest == null) {
            startTask = new FindEndpointTask(mStartPlace, mStartSearchRequest, mStartIsCurrentLocation, mMetricEvent);
        } else {
            startTask = new LookupEndpointTask(mStartLookupByIdRequest, mMetricEvent);
        }
        final Callable<Place> endTask;
        if (mEndLookupByIdRequest == null) {
            endTask = new FindEndpointTask(mEndPlace, mEndSearchRequest, mEndIsCurrentLocation, mMetricEvent);
        } else {
            endTask = new LookupEndpointTask(mEndLookupByIdRequest, mMetricEvent);
        }
        final Future<Place> startResultTask = mExecutor.submit(startTask);
        final Future<Place> endResultTask = mExecutor.submit(endTask);

        final Place startResult;
        final Place endResult;
        try {
            startResult = startResultTask.get();
        } catch (InterruptedException e) {
            // cancel(false) stops the end task only if it has not started yet; a running end task
            // is not interrupted.
            endResultTask.cancel(false);
            MapsLog.warn(TAG, "Interrupted waiting for startResult.", e);

            throw e;
        } catch (ExecutionException e) {
            endResultTask.cancel(false);
            // The message shows whichever request was prepared for the start; it shows null when
            // the start was a ready Place or the current location.
            MapsLog.debug(TAG, "Failed to geocode Start: " + (mStartSearchRequest == null ? mStartLookupByIdRequest : mStartSearchRequest), e);

            throw e;
        }

        try {
            // If the end task fails, the already computed start result is discarded and the
            // exception propagates.
            endResult = endResultTask.get();
        } catch (InterruptedException e) {
            MapsLog.warn(TAG, "Interrupted waiting for endResult.", e);

            throw e;
        } catch (ExecutionException e) {
            MapsLog.debug(TAG, "Failed to geocode End: " + (mEndSearchRequest == null ? mEndLookupByIdRequest : mEndSearchRequest), e);

            throw e;
        }

        return new EndpointsResult(startResult, endResult);
    }

    /**
     * A failed Validation rethrows its wrapped MapsException, while a null or empty result list
     * yields null rather than an error; otherwise the first place is returned.
     */
    private static Place getPlaceFromSearchResult(
            final Validation<SearchError, PlaceResultSet> searchResult) throws MapsException {
        if (searchResult.isFail()) {
            throw searchResult.getFail().getError();
        }

        final PlaceResultSet placeResultSet = searchResult.getSuccess();
        final List<Place> places = placeResultSet.getPlaceResults();

        return places == null || places.isEmpty() ? null : places.get(0);
    }

    /**
     * Resolves one endpoint that has no lookup request. call checks the current-location flag
     * first, then the ready Place, and only then runs the text search.
     */
    class FindEndpointTask implements Callable<Place> {
        private final Place mPlace;

        private final SearchRequest mRequest;

        private final boolean mIsCurrentLocation;

        private final ApplicationMetricEvent mMetricEvent;

        FindEndpointTask(final Place place, final SearchRequest request,
                final boolean isCurrentLocation, final ApplicationMetricEvent metricEvent) {
            mPlace = place;
            mRequest = request;
            mIsCurrentLocation = isCurrentLocation;
            mMetricEvent = metricEvent;
        }

        /**
         * The timer stops in finally, so it is closed on every return path and on exceptions. The
         * search blocks on the service's future, holding an executor thread until it completes.
         */
        @Override
        public Place call() throws Exception {
            MetricEvent metricEvent = null;
            if (mMetricEvent != null) {
                metricEvent = mMetricEvent.unwrapAs(MetricEvent.class);
                metricEvent.startTimer(TASK_TIMER_NAME);
            }

            try {
                if (mIsCurrentLocation) {
                    MapsLog.debug(TAG, "Current Location requested as a routing endpoint");

                    // The device location is read when the task runs, not during init; a missing
                    // GeoLocation or no fix raises CurrentLocationFailedRoutingException.
                    final Place place = getCurrentLocationAsPlace();

                    if (place == null) {
                        throw new CurrentLocationFailedRoutingException();
                    }

                    return place;
                } else if (mPlace != null) {
                    return mPlace;
                } else {
                    final Validation<SearchError, PlaceResultSet> searchResult = mSearchService.search(mRequest).get();

                    return getPlaceFromSearchResult(searchResult);
                }
            } finally {
                if (metricEvent != null) {
                    metricEvent.stopTimer(TASK_TIMER_NAME);
                }
            }
        }
    }

    /**
     * Resolves one endpoint by its lookup handle, timed the same way as FindEndpointTask.
     */
    class LookupEndpointTask implements Callable<Place> {

        private final LookupRequest mRequest;

        private final ApplicationMetricEvent mMetricEvent;

        LookupEndpointTask(final LookupRequest request, final ApplicationMetricEvent metricEvent) {
            mRequest = request;
            mMetricEvent = metricEvent;
        }

        @Override
        public Place call() throws Exception {
            MetricEvent metricEvent = null;
            if (mMetricEvent != null) {
                metricEvent = mMetricEvent.unwrapAs(MetricEvent.class);
                metricEvent.startTimer(TASK_TIMER_NAME);
            }

            try {
                // Blocks until the lookup completes, then keeps at most the first place found.
                final Validation<SearchError, PlaceResultSet> searchResult = mSearchService.lookupByHandle(mRequest, null).get();

                return getPlaceFromSearchResult(searchResult);
            } finally {
                if (metricEvent != null) {
                    metricEvent.stopTimer(TASK_TIMER_NAME);
                }
            }
        }
    }

    /**
     * Holds the two resolved endpoints; either may be null when its search or lookup returned no
     * places.
     */
    public static class EndpointsResult {
        private final Place mStartPlace;

        public EndpointsResult(final Place startPlace, final Place endPlace) {
            mStartPlace = startPlace;
            mEndPlace = endPlace;
        }

        private final Place mEndPlace;

        public Place getStartPlace() {
            return mStartPlace;
        }

        public Place getEndPlace() {
            return mEndPlace;
        }
    }

    /**
     * Returns null when there is no GeoLocation or it has no current fix; FindEndpointTask turns
     * that null into an exception.
     */
    private Place getCurrentLocationAsPlace() {
        final GeoPoint geoPoint;

        if (mGeoLocation != null) {
            geoPoint = mGeoLocation.getMyLocationGeoPoint();
        } else {
            geoPoint = null;
        }

        if (geoPoint != null) {
            return Place.createCurrentLocationPlace(geoPoint);
        } else {
            return null;
        }
    }

    /**
     * Performs preliminary checks on routing parameters and throws an exception if the request is not
     * valid. It does not perform any computationally intensive tasks like network access.
     */
    public void precheck(RouteRequestParams routeParams) throws MapsException {
        // The current-location flags checked below are the ones set by init, so without init they
        // read false and this check cannot fail.
        ensureStartDoesNotEqualEnd(routeParams);

        // Either endpoint needing the device location fails fast when there is no GeoLocation or
        // location services are disabled.
        if ((mStartIsCurrentLocation || mEndIsCurrentLocation)
                && (mGeoLocation == null || !mGeoLocation.isCurrentLocationEnabled())) {
            throw new LocationServicesDisabledRoutingException();
        }
    }

    /**
     * Compares only like with like: queries trimmed and case-insensitive, Places and POI ids by
     * equals. For example, "Home " against "home" throws, but a query on one side and a Place on
     * the other are never compared.
     */
    private static void ensureStartDoesNotEqualEnd(final RouteRequestParams routeParams) throws StartEqualsEndException {
        if (routeParams.getStartQuery() != null && routeParams.getEndQuery() != null
                && routeParams.getStartQuery().trim().equalsIgnoreCase(routeParams.getEndQuery().trim())) {
            throw new StartEqualsEndException();
        }
        if (routeParams.getStartPlace() != null && routeParams.getEndPlace() != null
                && routeParams.getStartPlace().equals(routeParams.getEndPlace())) {
            throw new StartEqualsEndException();
        }
        if (routeParams.getStartPoiId() != null && routeParams.getEndPoiId() != null
                && routeParams.getStartPoiId().equals(routeParams.getEndPoiId())) {
            throw new StartEqualsEndException();
        }
    }
}
