package com.amazon.geo.client.maps.search.presentation;

import android.content.Context;
import android.os.Handler;

import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.Priority;
import com.amazon.geo.client.maps.log.SearchKpiTimers;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.metrics.MapsModuleMetricFactory;
import com.amazon.geo.client.maps.search.ReverseGeocodeAsyncService;
import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupByIdRequest;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.LookupRequest;
import com.amazon.geo.client.maps.search.model.PlaceId;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.model.SearchRequest;
import com.amazon.geo.client.maps.search.service.AsyncSearchService;
import com.amazon.geo.client.maps.search.service.OnDemandAsyncSearchService;
import com.amazon.geo.client.maps.search.service.SearchService;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Viewport;
import com.amazon.geo.client.renderer.MapCamera;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.MapControlService;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;

/**
 * Connects map activities to the search controller and offers interface for
 * other components to trigger search activities.
 */
public class SearchControllerServices implements ISearchResultsEventsDelegate {

    /**
     * Caps every query search built here, both location searches and plain searches, at 10
     * results.
     */
    private static final int MAX_SEARCH_RESULTS = 10;
    private static final String TAG = MapsLog.getTag(SearchControllerServices.class);

    private final Context mAppContext;
    private final ActivityComponent mMapActivity;
    private final SearchController mSearchController;
    private final AsyncSearchService mSearchService;
    private final ReverseGeocodeAsyncService mReverseGeocodeAsyncService;

    /**
     * Constructor.
     *
     * @param searchController SearchController object
     * @param mapActivity The active map activity
     */
    public SearchControllerServices(final SearchController searchController,
                                    final ActivityComponent mapActivity) {
        mMapActivity = mapActivity;
        mSearchController = searchController;

        final MapsMetricFactory metricFactory = Required.from(mMapActivity
                .getActivityContext(), MapsMetricFactory.class);
        // The handler comes from the activity, so async results are posted through it.
        final Handler handler = ActivityComponentHandler.from(mMapActivity.getActivityContext());

        // The long-lived services get the application context, so they hold no reference to the
        // activity context.
        mAppContext = mMapActivity.getActivityContext().getApplicationContext();

        // Search metrics are grouped under the "Search" module as averaging events at normal
        // priority.
        final MapsModuleMetricFactory metricsFactory = new MapsModuleMetricFactory(
                metricFactory, "Search", MetricEventType.AVERAGING, false,
                Priority.NORMAL);
        final SearchService service = searchController.getSearchService();
        final ExecutorService searchExecutor = searchController.getSearchExecutorService();
        // Both async services share the controller's search executor, and so its 20-thread limit.
        mSearchService = new OnDemandAsyncSearchService(handler, searchExecutor,
                service, metricsFactory, mAppContext);

        mReverseGeocodeAsyncService = new ReverseGeocodeAsyncService(handler,
                mAppContext, searchExecutor);
    }

    /**
     * Gets the async reverse geocode service.
     *
     * @return The async reverse geocode service.
     */
    public ReverseGeocodeAsyncService getReverseGeocodeAsyncService() {
        return mReverseGeocodeAsyncService;
    }

    /**
     * Gets the async search service.
     *
     * @return The async search service.
     */
    public AsyncSearchService getService() {
        return mSearchService;
    }

    /**
     * Gets the search controller object.
     *
     * @return The search controller.
     */
    public SearchController getSearchController() {
        return mSearchController;
    }

    /**
     * Does nothing.
     */
    public void shutdown() {
    }

    /**
     * Starts a search at a location.
     *
     * @param term The search term to start with
     * @param hint A hint for a location to be searched at.
     * @param centerLocation The location, in world coordinates, to be search at.
     * @param boundingBoxLengthAroundLocation the length of a square box around the location.
     * @param viewListeners A registrar for receiving results from the search query.
     */
    @Override
    public void searchAtLocation(final String term,
                                final Hint hint,
                                final Vector3d centerLocation,
                                final double boundingBoxLengthAroundLocation,
                                final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewListeners) {
        // Create a bounding box using the center and the length.
        // Length and center were provided in render world units, must convert to world units for search.
        MapControl mapControl = Required.from(mMapActivity.getActivityContext(), MapControl.class);
        // The length arrives in render units and is divided by the map's scale factor. For
        // example, a length of 200 with a scale factor of 4 gives a 50-unit square centred on
        // centerLocation.x and centerLocation.y; z is ignored.
        final double scaleFactor = mapControl.getMapDescriptor().getScaleFactor();
        final double boundingBoxLengthWorldScale = boundingBoxLengthAroundLocation / scaleFactor;
        BoundingBox worldSquareBoundingBox = BoundingBox.fromSquare(centerLocation.x, centerLocation.y,
                boundingBoxLengthWorldScale);

        searchAtLocation(term, hint, worldSquareBoundingBox, viewListeners);
    }

    /**
     * Starts a search at a location.
     *
     * @param term The search term to start with
     * @param hint A hint for a location to be searched at.
     * @param viewport A bounding box that defines the viewport
     * @param viewListeners A registrar for receiving results from the search query.
     */
    @Override
    public void searchAtLocation(final String term, final Hint hint, final Viewport viewport,
            final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewListeners) {
        // Create a bounding box using the given viewport
        MapControlService mapControlService = Required.from(mAppContext, MapControlService.class);
        // North-west is the top-left corner and south-east the bottom-right when the projector
        // builds the box.
        GeoPoint topLeft = new GeoPoint(viewport.getNorth(), viewport.getWest());
        GeoPoint bottomRight = new GeoPoint(viewport.getSouth(), viewport.getEast());
        BoundingBox worldSquareBoundingBox = mapControlService.getProjector().createBoundingBox(
                topLeft, bottomRight);

        searchAtLocation(term, hint, worldSquareBoundingBox, viewListeners);
    }

    private void searchAtLocation(final String term,
                                  final Hint hint,
                                  final BoundingBox boundingBox,
                                  final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewListeners) {
        // The search term is written to the debug log.
        MapsLog.debug(TAG, true, "Performing geo intent query search with term: " + term);

        // Build the search request from the parameters with a center equal to the center of the given bounding box.
        SearchRequest request = SearchRequest.builder()
            .setSearchTerm(term)
            .setHint(hint)
            .setBoundingBox(boundingBox)
            .setCenter(boundingBox.getCenter())
            .setZoom(0.0)
            .setMaxResults(MAX_SEARCH_RESULTS)
            .build();

        // A new validator is made per request, so account and network conditions are checked when
        // the search starts.
        final SearchPreconditionValidator searchConditionValidator = new SearchPreconditionValidator(mAppContext,
                mSearchController.requiresAmazonAccount());

        // Timers are null here, so no KPI event is logged when a location search completes.
        final QuerySearchObserver queryRequestObserver = new QuerySearchObserver(searchConditionValidator, mSearchService, null);

        // add all registered listeners for this search
        for (Iterator<CancelableViewHandler<PlaceResultSet, SearchError>> itr = viewListeners.iterator(); itr.hasNext();) {
            // Listeners must be added before invoke. A failed precondition is reported
            // synchronously inside invoke, and listeners added later would miss it.
            CancelableViewHandler<PlaceResultSet, SearchError> listener = itr.next();
            queryRequestObserver.addViewListener(listener);
        }

        // fulfill the observer with the supplied search request
        queryRequestObserver.invoke(request);
    }

    /**
     * Unlike the location searches, this one uses the live camera: its viewport bounds for the box
     * and its position as the centre. It also adds the user location and contact.
     */
    @Override
    public void search(final String term, final Hint hint, final GeoPoint currentUserLocation,
            final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewListeners,
            final Context activityContext, final SearchKpiTimers timers, final Contact contact) {
        MapControl mapControl = Required.from(mMapActivity.getActivityContext(),
                MapControl.class);
        MapCamera mapCamera = mapControl.getCamera();
        BoundingBox boundingBox = mapCamera.getViewportBounds();

        SearchRequest request = SearchRequest.builder()
            .setSearchTerm(term)
            .setHint(hint)
            .setBoundingBox(boundingBox)
            .setCenter(mapCamera.getPosition())
            .setCurrentLocation(currentUserLocation)
            .setZoom(0.0)
            .setMaxResults(MAX_SEARCH_RESULTS)
            .setContact(contact)
            .build();

        final SearchPreconditionValidator searchConditionValidator = new SearchPreconditionValidator(mAppContext,
                mSearchController.requiresAmazonAccount());

        // Timers are passed through, so the observer logs the requestComplete KPI when results are
        // non-empty.
        final QuerySearchObserver queryRequestObserver = new QuerySearchObserver(searchConditionValidator, mSearchService, timers);

        // add all registered listeners for this search
        for (Iterator<CancelableViewHandler<PlaceResultSet, SearchError>> itr = viewListeners.iterator(); itr.hasNext();) {
            // Registered before invoke so that an immediate validation failure reaches every
            // listener.
            CancelableViewHandler<PlaceResultSet, SearchError> listener = itr.next();

            queryRequestObserver.addViewListener(listener);
        }

        // fulfill the observer with the supplied search request
        queryRequestObserver.invoke(request);
    }

    @Override
    public void lookup(final PlaceId poiID,
            final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewListeners,
            final Context activityContext, final SearchKpiTimers timers) {
        // An id lookup goes through LookupByIdSearchObserver, not the query observer. The
        // no-results check in QuerySearchObserver therefore does not apply here.
        LookupByIdRequest lookupRequest = LookupByIdRequest.builder().setLookupId(poiID).build();

        final SearchPreconditionValidator searchConditionValidator = new SearchPreconditionValidator(mAppContext,
                mSearchController.requiresAmazonAccount());

        // in the case of a lookupById, we should use the LookupByIdSearchObserver
        final LookupByIdSearchObserver lookupSearchObserver = new LookupByIdSearchObserver(searchConditionValidator, mSearchService);

        // add all registered listeners for this lookup
        for (Iterator<CancelableViewHandler<PlaceResultSet, SearchError>> itr = viewListeners.iterator(); itr.hasNext();) {
            // As with searches, all listeners are attached before invoke.
            CancelableViewHandler<PlaceResultSet, SearchError> listener = itr.next();

            lookupSearchObserver.addViewListener(listener);
        }

        // fulfill the observer with the supplied search request
        lookupSearchObserver.invoke(lookupRequest);
    }

    @Override
    public void lookup(final LookupHandle handle,
            final Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewListeners,
            final Context activityContext, final SearchKpiTimers timers) {
       // A handle lookup uses LookupHandleSearchObserver with the same per-request validator.
       LookupRequest lookupRequest = LookupRequest.builder().setLookupHandle(handle).build();

       final SearchPreconditionValidator searchConditionValidator = new SearchPreconditionValidator(mAppContext,
               mSearchController.requiresAmazonAccount());

       // in the case of a lookup, we should use the LookupHandleSearchObserver
       final LookupHandleSearchObserver lookupSearchObserver = new LookupHandleSearchObserver(searchConditionValidator, mSearchService);

       // add all registered listeners for this lookup
       for (Iterator<CancelableViewHandler<PlaceResultSet, SearchError>> itr = viewListeners.iterator(); itr.hasNext();) {
           // Listeners are attached before invoke so that an immediate failure still reaches them.
           CancelableViewHandler<PlaceResultSet, SearchError> listener = itr.next();

           lookupSearchObserver.addViewListener(listener);
       }

        // fulfill the observer with the supplied search request
       lookupSearchObserver.invoke(lookupRequest);
    }
}
