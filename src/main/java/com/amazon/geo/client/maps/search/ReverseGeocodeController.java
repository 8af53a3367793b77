/*
 * Turns a point on the map into a dropped-pin search. search builds a precondition validator and
 * an observer for one latitude/longitude pair, attaches the caller's view handlers, and starts the
 * request. When invoked, the observer runs the base search checks plus a check that the point lies
 * within the projector's map. On failure it reports the error through onRequestFailed without
 * calling the service; otherwise it asks ReverseGeocodeAsyncService to geocode the point and acts
 * as its own completion listener. ReverseGeocodeSearchViewHandler is the public handler that saves
 * the current location and stores the results as a DROPPED search on the search UI controller.
 */
package com.amazon.geo.client.maps.search;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.ReverseGeocodeOutOfBoundsException;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchCanceledError;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.model.SearchRequest;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.presentation.CancelableSearchObserver;
import com.amazon.geo.client.maps.search.presentation.CancelableSearchViewHandler;
import com.amazon.geo.client.maps.search.presentation.CancelableViewHandler;
import com.amazon.geo.client.maps.search.presentation.SearchController;
import com.amazon.geo.client.maps.search.presentation.SearchPreconditionValidator;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * Controller for a reverse geocode search. Validates the search preconditions,
 * then builds and runs the search request.
 */
public class ReverseGeocodeController {
    private static final String TAG = MapsLog.getTag(ReverseGeocodeController.class);
    private final ReverseGeocodeAsyncService mGeoAsyncService;
    private final ActivityComponent mMapActivity;
    private final MapProjector mProjector;
    /**
     * Read once at construction; a null search controller means no account is required.
     */
    private final boolean mRequireAmazonAccount;

    public ReverseGeocodeController(ActivityComponent activity, SearchController searchController,
            ReverseGeocodeAsyncService geoAsyncService, MapProjector projector) {
        mGeoAsyncService = geoAsyncService;
        mMapActivity = activity;
        mProjector = projector;
        mRequireAmazonAccount = searchController == null ? false : searchController.requiresAmazonAccount();
    }

    /**
     * Performs a reverse geocode near a point on the map
     */
    @ThreadRestricted("UI")
    public void search(double latitude, double longitude,
            boolean moveCameraToResult, Registrar<CancelableViewHandler<PlaceResultSet, SearchError>> viewListeners) {

        // A new validator and observer are built on each call, so coordinates and view listeners
        // are not carried over from one search to the next.
        ReverseGeocodePreconditionValidator validator = new ReverseGeocodePreconditionValidator(mMapActivity.getActivityContext(),
                mRequireAmazonAccount, mMapActivity.getActivityContext().getResources(), mProjector,
                latitude, longitude);
        ReverseGeocodeObserver reverseGeocodeObserver = new ReverseGeocodeObserver(validator,
                mGeoAsyncService, latitude, longitude);
        for (CancelableViewHandler<PlaceResultSet, SearchError> viewListener : viewListeners) {
            reverseGeocodeObserver.addViewListener(viewListener);
        }

        // The request is centred on the point projected into world coordinates by the map
        // projector, while the observer geocodes from the raw latitude and longitude it stores.
        final Vector3d centerOfReverseGeocode = new Vector3d(mProjector.latLonTo3857World(latitude, longitude));
        final SearchRequest reverseGeocodeRequest = new SearchRequest(centerOfReverseGeocode);

        reverseGeocodeObserver.invoke(reverseGeocodeRequest);
    }

    private static class ReverseGeocodePreconditionValidator extends SearchPreconditionValidator {

        private final MapProjector mProjector;
        private final double mLongitude;
        private final double mLatitude;

        public ReverseGeocodePreconditionValidator(final Context context,
                final boolean requireAmazonAccount, final Resources res, MapProjector mapProjector, double latitude, double longitude) {
            super(context, requireAmazonAccount);
            mProjector = mapProjector;
            //Need to store the locations locally in order to compute validity.
            mLongitude = longitude;
            mLatitude = latitude;
        }

        @Override
        public SearchError verifySearchConditions() {
            // The base checks run first. The bounds check runs only when they pass, so a base
            // failure is returned unchanged.
            SearchError validationError = super.verifySearchConditions();
            if (validationError == null) {
                // A point outside the projector's map produces a SearchError that wraps an
                // out-of-bounds exception carrying the coordinates.
                if (!mProjector.isWithinMap(mLatitude, mLongitude)) {
                    validationError = new SearchError(new ReverseGeocodeOutOfBoundsException(mLatitude, mLongitude));
                } else {
                    validationError = null;
                }
            }
            return validationError;
        }
    }

    /**
     * This is a {@link CancelableSearchViewHandler} that sets the results on the
     * {@link SearchUIController}.
     */
    public static class ReverseGeocodeSearchViewHandler extends CancelableSearchViewHandler {
        private final boolean mIsGeointent;
        /**
         * Applied to the result set only for geo intents; for any other search the result set
         * keeps its own camera height.
         */
        private final double mCameraHeight;

        public ReverseGeocodeSearchViewHandler(final ActivityComponent mapActivity, final boolean isGeointent, final double cameraHeight) {
            super(mapActivity);
            mIsGeointent = isGeointent;
            mCameraHeight = cameraHeight;
        }

        @Override
        protected void onProcessResults(PlaceResultSet resultSet) {
            // The current location is saved before the new results are set.
            mSearchUIController.saveCurrentLocation();
            if (mIsGeointent) {
                resultSet.setCameraHeight(mCameraHeight);
            }
            // Results are stored with the DROPPED search type, marking them as a dropped pin
            // rather than a text search.
            mSearchUIController.setSearchResults(resultSet, SearchType.DROPPED, true);
        }
    }

    private class ReverseGeocodeObserver extends CancelableSearchObserver<PlaceResultSet, SearchError> {
        private final SearchPreconditionValidator mConditionValidator;
        private final ReverseGeocodeAsyncService mGeocodeService;
        private final double mLatitude;
        private final double mLongitude;

        public ReverseGeocodeObserver(SearchPreconditionValidator preconditionValidator,
                ReverseGeocodeAsyncService searchService, double latitude, double longitude) {
            super(searchService);
            mConditionValidator = preconditionValidator;
            mGeocodeService = searchService;
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        protected void invoke() {
            // Validation runs when the search is invoked, not when the observer is built, so it
            // reflects the conditions at that moment.
            SearchError error = mConditionValidator.verifySearchConditions();

            if (error != null) {
                onRequestFailed(error);
            } else {
                // Passing true makes the resulting place keep the requested coordinates instead of
                // the geocoder's address point; the observer itself receives the result or error.
                mGeocodeService.startReverseGeoCode(mLatitude, mLongitude, true, this);
            }
        }

        @Override
        protected void onRequestCompleteDelegate(PlaceResultSet returnVal) {
        }

        @Override
        protected void onRequestFailedDelegate(SearchError errorVal) {
            // Failures are only logged here; success needs no extra work in this class.
            MapsLog.error(ReverseGeocodeController.TAG, "Exeception Geocoding", errorVal.getError());
        }

        @Override
        protected SearchError onCancel() {
            // Cancelling yields a SearchCanceledError, which sets a cancelled search apart from
            // other failures.
            return new SearchCanceledError();
        }
    }
}
