/*
 * Runs each search, lookup and place-details request from the blocking SearchService as a task on
 * the injected ExecutorService, so callers get a Future, a callback, or both. Each task creates
 * its own metric event when it is built, passes that event to the SearchService call, and records
 * it through the metrics factory only after a successful result. Results come back as a Validation
 * through the Future and, when a listener is given, through the inherited onRequestComplete or
 * onRequestFailed. Search tasks also retry with growing delays while the NetworkInspector reports
 * the network as still connecting.
 */
package com.amazon.geo.client.maps.search.service;

import android.content.Context;
import android.os.Handler;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.MapsException;
import com.amazon.geo.client.maps.log.SearchKpiTimers;
import com.amazon.geo.client.maps.metrics.MapsModuleMetricFactory;
import com.amazon.geo.client.maps.network.NetworkInspector;
import com.amazon.geo.client.maps.search.model.LookupByIdRequest;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.LookupRequest;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchError;
import com.amazon.geo.client.maps.search.model.SearchRequest;
import com.amazon.geo.client.maps.search.transformer.PlaceResultSetBuilder;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.Validation;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 *
 * Implementation of the AsyncSearchService that runs each search and lookup
 * as a task on the supplied ExecutorService.
 *
 *
 */
public class OnDemandAsyncSearchService extends AsyncSearchService {
    /**
     * Used both for log lines and for the constructor's null-check failures.
     */
    private static final String TAG = MapsLog.getTag(OnDemandAsyncSearchService.class);
    private final boolean DEBUG = true;
    /**
     * Shared by every task; the inner task classes read these outer fields directly instead of
     * taking their own copies.
     */
    private final ExecutorService mExecutorService;
    private final SearchService mSearchService;
    private final MapsModuleMetricFactory mMetricsFactory;
    private final NetworkInspector mNetworkInspector;

    /**
     *
     * Use this constructor when you need to specify a custom ExecutorService.
     *
     * @param uiHandler
     *            The handler that will be used by the results set.
     * @param es
     *            The executor service that will run the search tasks.
     *
     * @param ss
     *            The SearchService that will do the actual search work.
     *
     * @param context
     *            The context that will be used for inspecting the network state.
     */
    public OnDemandAsyncSearchService(Handler uiHandler,
            ExecutorService es,
            SearchService ss,
            MapsModuleMetricFactory metricFactory, Context context) {
        super(uiHandler);
        // The context is not checked here but is dereferenced below, so callers must pass a
        // non-null one.
        IllegalConstructionAttemptException.checkNonNull(es,
                "executorService", TAG);
        IllegalConstructionAttemptException.checkNonNull(ss,
                "searchService", TAG);
        IllegalConstructionAttemptException.checkNonNull(metricFactory,
                "metricsFactory", TAG);
        mExecutorService = es;
        mSearchService = ss;
        mMetricsFactory = metricFactory;
        // Only the application context is kept, so the inspector does not hold on to the caller's
        // own context.
        mNetworkInspector = new NetworkInspector(context
                .getApplicationContext());

        MapsLog.debug(TAG, DEBUG, "Single threaded Ondemand Async service started");
    }

    @Override
    public Future<?> search(SearchRequest searchRequest,
            AsyncService.OnRequestCompleteListener<PlaceResultSet, SearchError> callback,
                            SearchKpiTimers timers) {
        MapsLog.debug(TAG, DEBUG, "Search request received", "request",
            searchRequest);

        // A new SearchTask is built per call, so its retry counter and metric event belong to this
        // request alone; the Future and the callback both receive the same outcome.
        return mExecutorService.submit(new SearchTask(searchRequest, callback,
            mMetricsFactory, timers, mNetworkInspector));
    }

    @Override
    public void retrievePlaceDetailsByLookupHandle(Place place,
            AsyncService.OnRequestCompleteListener<Place, SearchError> callback) {
        // The place must be non-null, since its id is read here for logging and its lookup handle
        // is read below.
        MapsLog.debug(TAG, DEBUG, "PlaceDetailsRequest received", "placeId", place.getId());

        // Uses execute rather than submit, so there is no Future; the result reaches the caller
        // only through the callback, and run() catches failures itself.
        mExecutorService
                .execute(new PlaceDetailsByLookupHandleTask(LookupRequest
                        .builder()
                        .setLookupHandle(LookupHandle.fromPlace(place))
                        .build(), callback,
                        mMetricsFactory));
    }

    @Override
    public Future<Validation<SearchError, PlaceResultSet>> search(
            SearchRequest searchRequest) {
        // Builds the task without a listener or timers, so the outcome is available only through
        // the returned Future.
        return mExecutorService.submit(new SearchTask(searchRequest,
                mMetricsFactory, mNetworkInspector));
    }

    @Override
    public Future<Validation<SearchError, PlaceResultSet>> lookupById(
            LookupByIdRequest lookupIdRequest,
            AsyncService.OnRequestCompleteListener<PlaceResultSet,SearchError> callback) {
        // The lookup's single Place is wrapped into a PlaceResultSet by LookupTask before it
        // reaches the Future or the callback.
        return mExecutorService.submit(new TappableLookupTask(lookupIdRequest,
                callback, mMetricsFactory));
    }

    @Override
    public Future<Validation<SearchError, PlaceResultSet>> lookupByHandle(
            LookupRequest request, AsyncService.OnRequestCompleteListener<PlaceResultSet,SearchError> callback) {
        // Same path as lookupById, but the lookup goes through SearchService.lookup with the given
        // handle request.
        return mExecutorService
                .submit(new LookupHandleTask(request, callback, mMetricsFactory));
    }

    @Override
    public Future<Validation<SearchError, Place>> retrievePlaceDetails(Place place) {
        // The task is both Runnable and Callable; submit it as a Callable to get its result
        return mExecutorService.submit((Callable<Validation<SearchError, Place>>) new PlaceDetailsByLookupHandleTask(
            LookupRequest.builder().setLookupHandle(LookupHandle.fromPlace(place)).build(),
                mMetricsFactory));
    }

    @Override
    public void retrievePlaceDetailsById(Place place,
        AsyncService.OnRequestCompleteListener<Place, SearchError> callback) {

        MapsLog.debug(TAG, DEBUG, "PlaceDetailsRequestById received", "placeId", place.getId());

        // Builds a by-id request from the place's own id, so the place must be non-null.
        mExecutorService.execute(new PlaceDetailsByIdTask(LookupByIdRequest.builder().
            setLookupId(place.getId()).build(), callback, mMetricsFactory));
    }

    /**
     * Shared body for lookups that return one Place: subclasses supply only execute(), and call()
     * turns that Place into a one-item PlaceResultSet.
     */
    private abstract class LookupTask<R> implements
            Callable<Validation<SearchError, PlaceResultSet>> {
        protected abstract Place execute() throws Exception;

        protected final R mRequest;
        private final AsyncService.OnRequestCompleteListener<PlaceResultSet, SearchError> mListener;
        private final MapsModuleMetricFactory mMetricFactory;
        protected final ApplicationMetricEvent mMetricEvent;

		public LookupTask(R request,
                AsyncService.OnRequestCompleteListener<PlaceResultSet, SearchError> callback,
                MapsModuleMetricFactory metricFactory) {
            mRequest = request;
            mListener = callback;
            mMetricFactory = metricFactory;
            // The metric event is created when the task is built, which is on the submitting
            // thread, before the task ever runs.
            mMetricEvent = mMetricFactory.createMetricEvent();
        }

        @Override
        public Validation<SearchError, PlaceResultSet> call() throws Exception {
            Place place = null;

            try {
                // Any exception from the subclass lookup or from building the result set falls
                // into the single catch below.
                place = execute();

                final PlaceResultSetBuilder builder = new PlaceResultSetBuilder();
                builder.place(place);

                final PlaceResultSet results = builder.build();

                // The metric event is recorded only on this success path; the failure path returns
                // without recording it.
                mMetricsFactory.record(mMetricEvent);

                if (mListener != null) {
                    onRequestComplete(mListener, results);
                }

                return Validation.success(results);
            } catch (Exception exception) {
                if (mListener != null) {
                    // The listener gets its own SearchError, and the returned Validation gets a
                    // second one built from the same exception.
                    final SearchError searchError = new SearchError(exception);
                    if (!onRequestFailed(mListener, searchError)) {
                        MapsLog.error(TAG,
                                "Unable to deliver the failed lookupById request to UiHandler",
                                "request", mRequest, exception);
                    }
                }

                // Failures are returned as a Validation instead of thrown, so Future.get() yields
                // a failed Validation rather than an ExecutionException.
                return Validation.fail(new SearchError(exception));
            }
        }
    }

    private class LookupHandleTask extends LookupTask<LookupRequest> {
		public LookupHandleTask(LookupRequest request,
				AsyncService.OnRequestCompleteListener<PlaceResultSet,SearchError> callback, MapsModuleMetricFactory metricFactory) {
			super(request, callback, metricFactory);
		}

		@Override
		protected final Place execute() throws Exception {
			// Passes the task's own metric event so the SearchService records into the event this
			// task later submits.
			return mSearchService.lookup(mRequest, mMetricEvent);
		}
	}

    private class TappableLookupTask extends LookupTask<LookupByIdRequest> {
        public TappableLookupTask(LookupByIdRequest lookupByIdRequest,
                final AsyncService.OnRequestCompleteListener<PlaceResultSet,SearchError> callback,
                final MapsModuleMetricFactory mapsModuleMetricFactory) {
            super(lookupByIdRequest, callback, mapsModuleMetricFactory);
        }

        @Override
        protected final Place execute() throws Exception {
            // Resolves the place by id through SearchService.lookupById instead of by lookup
            // handle.
            return mSearchService.lookupById(mRequest, mMetricEvent);
        }
    }

    /**
     * Runs one search and retries it while the network is connecting; success and failure are both
     * reported to the optional listener and the returned Validation.
     */
    private class SearchTask implements Callable<Validation<SearchError, PlaceResultSet>> {
        private final SearchRequest mRequest;
        private final AsyncService.OnRequestCompleteListener<PlaceResultSet, SearchError> mListener;
        private final MapsModuleMetricFactory mMetricsFactory;
        private final ApplicationMetricEvent mMetricEvent;
        private final NetworkInspector mNetworkInspector;
        /**
         * How many retries this task has made so far; it sets the next delay and starts at zero
         * for every new task.
         */
        private int mExponentialBackoff;
        /**
         * Base delay in milliseconds, doubled for each retry.
         */
        private static final int MILLISECONDS = 100;
        /**
         * Highest allowed value of the retry counter, so at most eleven retries happen.
         */
        private static final int MAX_BACKOFF = 10;

        public SearchTask(SearchRequest request, MapsModuleMetricFactory mMetricsFactory, NetworkInspector networkInspector) {
            this(request, null, mMetricsFactory, null, networkInspector);
        }

        public SearchTask(SearchRequest request, AsyncService.OnRequestCompleteListener<PlaceResultSet, SearchError> callback,
            MapsModuleMetricFactory metricFactory, SearchKpiTimers timers, NetworkInspector networkInspector) {
            mRequest = request;
            mListener = callback;
            mMetricsFactory = metricFactory;
            mMetricEvent = metricFactory.createMetricEvent();
            mNetworkInspector = networkInspector;
            mExponentialBackoff = 0;
        }

        private final PlaceResultSet execute() throws Exception {
            return mSearchService.search(mRequest, mMetricEvent);
        }

        @Override
        public Validation<SearchError, PlaceResultSet> call() throws Exception {
            boolean searchReAttempt = true;

            while (searchReAttempt) {
                // Cleared at the start of each pass so that only a positive connection check can
                // cause another attempt.
                searchReAttempt = false;
                try {
                    PlaceResultSet result = execute();

                    mMetricsFactory.record(mMetricEvent);

                    if (mListener != null) {
                        onRequestComplete(mListener, result);
                    }

                    return Validation.success(result);
                } catch (MapsException exception) {

                    // A MapsException is handled like any other exception; the two branches differ
                    // only in the debug message they log.
                    if(checkHandleConnectionFailures()){
                        searchReAttempt = true;
                    } else {
                        if (mListener != null) {
                            MapsLog.debug(TAG, DEBUG, "Search has failed!");
                            final SearchError searchError = new SearchError(exception);

                            if (!onRequestFailed(mListener, searchError)) {
                                MapsLog.error(TAG,
                                    "Unable to deliver failed search request to UiHandler",
                                    "request", mRequest, exception);
                            }
                        }

                        return Validation.fail(new SearchError(exception));
                    }
                } catch (Exception exception) {
                    if(checkHandleConnectionFailures()){
                        searchReAttempt = true;
                    } else {
                        if (mListener != null) {
                            MapsLog.debug(TAG, DEBUG, "Search has failed in an unexpected manner!", exception);
                            final SearchError searchError = new SearchError(exception);

                            if (!onRequestFailed(mListener, searchError)) {
                                MapsLog.error(TAG,
                                    "Unable to deliver failed search request to UiHandler",
                                    "request", mRequest, exception);
                            }
                        }

                        return Validation.fail(new SearchError(exception));
                    }
                }
            }
            return Validation.fail(new SearchError());
        }

        private boolean checkHandleConnectionFailures() {
            // Only the CONNECTING state leads to a retry; any other network state makes the
            // failure final straight away.
            if (mNetworkInspector.getNetworkState() == NetworkInspector.NetworkState.CONNECTING) {
                try {
                    if(mExponentialBackoff <= MAX_BACKOFF) {
                        // Delay is 100 ms times two to the counter: 100 ms, 200 ms, 400 ms and so
                        // on up to 102400 ms at counter 10, so the eleven retries sleep 204700 ms
                        // in total.
                        int multiplier = 1 << mExponentialBackoff;
                        final Long sleepTimeout = (long) (MILLISECONDS * multiplier);
                        mExponentialBackoff++;
                        // Sleeps on the executor thread, so that thread stays busy with this
                        // request for the whole wait.
                        Thread.sleep(sleepTimeout);
                        return true;
                    }
                } catch (InterruptedException e) {
                    MapsLog.error(TAG, "Error handling exponetial backoff");
                    e.printStackTrace();
                    // Restores the interrupt flag and then falls through to return false, so an
                    // interrupted wait ends the search as a failure.
                    Thread.currentThread().interrupt();
                }
            }
            return false;
        }

    }

    /**
     * A task that works both ways: run() reports to a listener for execute(), and call() returns a
     * Validation for submit().
     */
    private abstract class PlaceDetailsTask implements Runnable,
            Callable<Validation<SearchError, Place>> {
        protected final AsyncService.OnRequestCompleteListener<Place, SearchError> mListener;
        protected final MapsModuleMetricFactory mMetricFactory;
        protected final ApplicationMetricEvent mMetricEvent;

        public PlaceDetailsTask(AsyncService.OnRequestCompleteListener<Place, SearchError> listener,
                MapsModuleMetricFactory metricFactory) {
            mListener = listener;
            mMetricFactory = metricFactory;
            mMetricEvent = mMetricFactory.createMetricEvent();
        }

        /**
         * A constructor for when we don't care about listening to the results.
         */
        public PlaceDetailsTask(MapsModuleMetricFactory mMetricFactory) {
            // Builds the task with a null listener; such a task is meant to be submitted as a
            // Callable, whose call() never touches the listener.
            this(null, mMetricFactory);
        }

        protected abstract Place execute() throws Exception;

        @Override
        public void run() {
            try {
                Place place = execute();

                mMetricsFactory.record(mMetricEvent);

                // The listener is passed on as stored; the constructor does not check it for null.
                onRequestComplete(mListener, place);
            } catch (Exception exception) {
                // A false return means the failure could not be handed on, and only an error log
                // records it.
                if (!onRequestFailed(mListener, new SearchError(exception))) {
                    MapsLog.error(TAG,
                            "Unable to deliver the failed search request to the UiHandler",
                            exception);
                }
            }
        }

        @Override
        public Validation<SearchError, Place> call() throws Exception {
            // Ignores the listener entirely and reports the outcome only through the returned
            // Validation.
            try {
                Place place = execute();

                mMetricsFactory.record(mMetricEvent);

                return Validation.success(place);
            } catch (Exception exception) {
                return Validation.fail(new SearchError(exception));
            }
        }
    }

    private class PlaceDetailsByLookupHandleTask extends PlaceDetailsTask {
        /**
         * The handle-based request that execute() sends to SearchService.lookup.
         */
        private final LookupRequest mLookupRequest;

        public PlaceDetailsByLookupHandleTask(LookupRequest request,
                AsyncService.OnRequestCompleteListener<Place, SearchError> listener,
                MapsModuleMetricFactory metricFactory) {
            super(listener, metricFactory);
            mLookupRequest = request;
        }

        /**
         * A constructor for when we don't care about listening to the results.
         */
        public PlaceDetailsByLookupHandleTask(LookupRequest request,
                MapsModuleMetricFactory metricFactory) {
            super(metricFactory);
            mLookupRequest = request;
        }

        @Override
        protected final Place execute() throws Exception {
            // Looks the place up by the handle that was taken from the Place when the request was
            // built.
            return mSearchService.lookup(mLookupRequest, mMetricEvent);
        }
    }

    private class PlaceDetailsByIdTask extends PlaceDetailsTask {
        /**
         * The id-based request that execute() sends to SearchService.lookupById.
         */
        private final LookupByIdRequest mLookupByIdRequest;
        public PlaceDetailsByIdTask(LookupByIdRequest lookupByIdRequest,
            AsyncService.OnRequestCompleteListener<Place, SearchError> listener, MapsModuleMetricFactory metricFactory) {
                super(listener, metricFactory);
                mLookupByIdRequest = lookupByIdRequest;
        }

        @Override
        protected final Place execute() throws Exception {
            return mSearchService.lookupById(mLookupByIdRequest, mMetricEvent);
        }
    }
}
