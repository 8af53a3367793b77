package com.amazon.geo.client.maps.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.service.AsyncService;
import com.amazon.geo.client.maps.search.service.exceptions.ReverseGeocodeIOException;
import com.amazon.geo.client.maps.search.service.exceptions.ReverseGeocodeIllegalArgumentsException;
import com.amazon.geo.client.maps.search.transformer.PlaceResultSetBuilder;
import com.amazon.geo.client.maps.util.LocaleOverride;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Validation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Asynchronous service for reverseGeocoding a point on the map.
 *
 */
public class ReverseGeocodeAsyncService extends AsyncService {

    /**
     * Every reverse geocode task runs on this executor, off the UI handler's thread.
     */
    private final ExecutorService mExecutorService;
    private final Context mContext;
    private final LocaleOverride mLocale;
    /**
     * Constructor for {@link ReverseGeocodeAsyncService}
     *
     * @param uiHandler this is the UI handler for the android app
     * @param context This is the context used for finding the resources to be used.
     * @param service The {@link ExecutorService} on which this service runs
     */
    public ReverseGeocodeAsyncService(final Handler uiHandler, final Context context, final ExecutorService service) {
        super(uiHandler);
        mExecutorService = service;
        mContext = context;
        // The locale override is resolved once. Each request asks it for a locale, falling back to
        // the device default.
        mLocale = Required.from(context, LocaleOverride.class);
    }

    /**
     * Initiate a reverse geocode.
     *
     * @param latitude latitude of the point to reverse geocode.
     * @param longitude longitude of the point to reverse geocode.
     * @param setToOriginalLatLong true if the resulting place should keep the requested
     *            latitude and longitude as its point.
     * @param listener callback results will be passed to this listener.
     */
    public void startReverseGeoCode(final double latitude, final double longitude, final boolean setToOriginalLatLong,
            final OnRequestCompleteListener<PlaceResultSet, SearchError> listener) {
        // Each call starts a new task. Requests are not merged, so overlapping calls all run and
        // all report back.
        ReverseGeocodeSearchTask reverseGeocodeTask = new ReverseGeocodeSearchTask(
                                latitude, longitude, setToOriginalLatLong, listener);
        mExecutorService.execute(reverseGeocodeTask);
    }

    /**
     * Uses the first address line as the thoroughfare when none is set and the address has a
     * locality and at least three leading non-empty lines.
     */
    private static void populateThoroughfareIfNeeded(final Address address) {
        // Only an address with no thoroughfare, at least one line and a locality is considered.
        if (address.getThoroughfare() != null || address.getMaxAddressLineIndex() < 0) {
            return;
        }
        if (address.getLocality() == null) {
            return;
        }

        // i is declared outside the loop so its final value is the count of leading non-blank
        // lines. For lines "a", "b", "", "d" it stops at 2, and nothing is set.
        int i = 0;
        for (i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String addressLine = address.getAddressLine(i);
            if (addressLine == null || addressLine.trim().isEmpty()) {
                break;
            }
        }
        // At least three leading non-blank lines are needed. With lines "a", "b", "c", line "a"
        // becomes the thoroughfare.
        if (i < 3) {
            return;
        }

        address.setThoroughfare(address.getAddressLine(0));
    }


    private class ReverseGeocodeSearchTask implements Runnable, Callable<Validation<Throwable, PlaceResultSet>> {

        private final String TAG = MapsLog.getTag(ReverseGeocodeSearchTask.class);

        private final OnRequestCompleteListener<PlaceResultSet, SearchError> mRequestListener;
        private final double mLatitude;
        private final double mLongitude;
        private final boolean mSetToOriginalLatLong;

        /**
         * Creates a new ReverseGeocodeSearchTask.
         */
        public ReverseGeocodeSearchTask(double latitude, double longitude, boolean setToOriginalLatLong, final OnRequestCompleteListener<PlaceResultSet, SearchError> listener) {
            mRequestListener = listener;
            mLatitude = latitude;
            mLongitude = longitude;
            mSetToOriginalLatLong = setToOriginalLatLong;
        }

        private Place getFromLocation() throws ReverseGeocodeIOException, ReverseGeocodeIllegalArgumentsException {
            // The override locale is used for both the Geocoder and any fallback Address.
            Locale locale = mLocale.getLocale(Locale.getDefault());
            Geocoder geocoder = new Geocoder(mContext, locale);
            List<Address> addrList;
            try {
                // Only one result is requested, and only the first one is ever used.
                addrList = geocoder.getFromLocation(mLatitude, mLongitude, 1);
            } catch (IllegalArgumentException ex) {
                MapsLog.error(TAG, "Illegal Arguments for geo intents");
                throw new ReverseGeocodeIllegalArgumentsException(ex);
            } catch (IOException ex) {
                MapsLog.error(TAG, "IOException for geo intents");
                throw new ReverseGeocodeIOException(ex);
            }

            Address address;
            // With no match, a bare Address at the requested point is used, so the listener still
            // receives a dropped-pin place.
            if (addrList.size() < 1) {
                address = new Address(locale);
                address.setLatitude(mLatitude);
                address.setLongitude(mLongitude);
            } else {
                address = addrList.get(0);
                // The thoroughfare fill-in applies only to geocoder results, since the fallback
                // Address has no lines.
                populateThoroughfareIfNeeded(address);
            }

            // Replaces the returned address's own coordinates with the requested point.
            if (mSetToOriginalLatLong) {
                address.setLatitude(mLatitude);
                address.setLongitude(mLongitude);
            }
            Place place = Place.createReverseGeoCodePlace(address, mContext.getString(R.string.dropped_pin));
            return place;
        }

        @Override
        public Validation<Throwable, PlaceResultSet> call() throws Exception {
            // Not used; the task is executed through run().
            return null;
        }

        @Override
        public void run() {
            // Any exception, including runtime ones, is reported to the listener as a SearchError
            // rather than escaping the executor thread.
            try {
                Place place = getFromLocation();
                PlaceResultSet placeResultSet = new PlaceResultSetBuilder().place(place).build();
                onRequestComplete(mRequestListener, placeResultSet);
            } catch (Exception ex) {
                // A failure that cannot be handed back is logged with the requested coordinates.
                if (!onRequestFailed(mRequestListener, new SearchError(ex))) {
                    MapsLog.error(TAG, "Unable to deliver the failed reverse geocode request to the UiHandler", "request for lat: " + mLatitude + " long: " + mLongitude);
                }
            }
        }
    }
}
