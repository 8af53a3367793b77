/*
 * Supplies at most one suggestion, the localized "current location" label, for a search query.
 * Each getSuggestions call composes a new operation, wraps it in two metric interceptors that
 * share one metric event, and hands it to the base class invoke with the listener. The base class
 * was built with an ExecutorInvoker over the executor passed in. The operation adds the label only
 * when current location is enabled and the query is blank or a case-insensitive prefix of the
 * label. The Builder checks that all four dependencies are set before it calls the constructor.
 */
package com.amazon.geo.client.maps.routing.history;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.metrics.MapsModuleMetricFactory;
import com.amazon.geo.client.maps.operation.ExecutorInvoker;
import com.amazon.geo.client.maps.operation.MetricRecordingIntercepter;
import com.amazon.geo.client.maps.operation.MetricsIntercepter;
import com.amazon.geo.client.maps.operation.Operation;
import com.amazon.geo.client.maps.operation.OperationComposer;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionInput;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionListener;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionOutput;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionService;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MissingArgumentException;
import com.amazon.geo.client.renderer.location.GeoLocation;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Current Location Service providing the suggestions based on
 * whether the current location is available.
 * Uses the GeoLocation to check if current location is enabled.
 *
 */
public class CurrentLocationSuggestionService extends SearchSuggestionService {
	private static final String TAG = MapsLog.getTag(CurrentLocationSuggestionService.class);
	/**
	 * Metrics for this service are grouped under the same name as its log tag.
	 */
	private static final String METRIC_MODULE = TAG;
    private final GeoLocation mLocation;
    private final MapsModuleMetricFactory mMetricsFactory;
    private final String mCurrentLocation;

    public CurrentLocationSuggestionService(GeoLocation location, MapsResources resources,
            ExecutorService executor, MapsMetricFactory metricsFactory) {
        super(new ExecutorInvoker(executor));
        mLocation = location;
        // The label is read once here and is reused for every suggestion and prefix check this
        // instance makes.
        mCurrentLocation = resources.getString(R.string.current_location);
        mMetricsFactory = new MapsModuleMetricFactory(metricsFactory, METRIC_MODULE);
    }

    @Override
    public void getSuggestions(SearchSuggestionInput input, SearchSuggestionListener listener) {
    	// Each request gets a new metric event, and both interceptors receive that same event so
    	// their data refers to one request.
    	ApplicationMetricEvent metric = mMetricsFactory.createMetricEvent();
        Operation<SearchSuggestionInput, SearchSuggestionOutput> operation =
                OperationComposer.startWith(new CurrentLocationSuggestionOperation(mCurrentLocation, mLocation))
                .interceptedBy(MetricsIntercepter.<SearchSuggestionInput,SearchSuggestionOutput>builder(metric))
                .interceptedBy(MetricRecordingIntercepter.<SearchSuggestionInput,SearchSuggestionOutput>builder(metric, mMetricsFactory))
                .compose();

        // Logs the composed chain, the operation plus both interceptors, before it runs.
        MapsLog.debug(TAG, operation.trace());
        invoke(operation, input, listener);
    }

    /**
     * @return the builder of the CurrentLocationSuggestionService.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Inner builder class to build the CurrentLocationSuggestionService.
     *
     */
    public static class Builder {

        private GeoLocation mLocation;
        private MapsResources mResources;
        private ExecutorService mExecutor;
        private MapsMetricFactory mMetricsFactory;

        /**
         * @param location
         * @return the builder.
         */
        public Builder setGeoLocation(GeoLocation location) {
            mLocation = location;
            return this;
        }

        /**
         * @param resources
         * @return the builder.
         */
        public Builder setResources(MapsResources resources) {
            mResources = resources;
            return this;
        }

        /**
         * @param executor
         * @return the builder.
         */
        public Builder setExecutor(ExecutorService executor) {
            mExecutor = executor;
            return this;
        }

        /**
         * @param mapsMetricFactory
         * @return the builder.
         */
        public Builder setMetricsFactory(MapsMetricFactory mapsMetricFactory) {
        	this.mMetricsFactory = mapsMetricFactory;
        	return this;
        }

        /**
         * @return the instance of the CurrentLocationSuggestionService
         */
        public CurrentLocationSuggestionService build() {
            // Each required field is checked by name before the constructor runs, and the
            // constructor reads the label from resources.
            MissingArgumentException.validate("location", mLocation);
            MissingArgumentException.validate("resources", mResources);
            MissingArgumentException.validate("executor", mExecutor);
            MissingArgumentException.validate("metricsFactory", mMetricsFactory);

            return new CurrentLocationSuggestionService(mLocation, mResources, mExecutor, mMetricsFactory);
        }

    }

    protected static class CurrentLocationSuggestionOperation
            extends Operation<SearchSuggestionInput, SearchSuggestionOutput> {

        private final String mCurrentLocation;
        private final GeoLocation mLocation;

        public CurrentLocationSuggestionOperation(String currentLocation, GeoLocation location) {
            super(SearchSuggestionInput.class, SearchSuggestionOutput.class);
            mCurrentLocation = currentLocation;
            mLocation = location;
        }

        @Override
        public SearchSuggestionOutput execute(SearchSuggestionInput input) throws Exception {
            SearchSuggestionOutput.SearchSuggestionOutputBuilder<CurrentLocationSuggestion> builder =
                    SearchSuggestionOutput.builder(CurrentLocationSuggestion.class);
            // Session and sequence are copied from the input unchanged, which ties this output to
            // the request that produced it.
            builder.setSession(input.getSession());
            builder.setSequence(input.getSequence());
            // When current location is disabled, the output keeps the session and sequence but
            // gets no suggestion.
            if (mLocation.isCurrentLocationEnabled()) {
                // Example with the label "Current Location" (16 chars): the query " cur " trims to
                // "cur", 3 <= 16, and the label starts with it ignoring case, so the suggestion is
                // added. "current locations" is 17 chars and gets nothing.
                String qry = input.getQuery();
                // A null, empty or whitespace-only query always yields the suggestion.
                if (qry == null || qry.trim().isEmpty()) {
                    builder.addSuggestion(new CurrentLocationSuggestion(mCurrentLocation));
                } else if (qry.trim().length() <= mCurrentLocation.length() &&
                        startsWithIgnoreCase(qry.trim(), mCurrentLocation)) {
                    builder.addSuggestion(new CurrentLocationSuggestion(mCurrentLocation));
                }
            }
            // An output is returned even when nothing matched, with no suggestion added.
            return builder.build();
        }

        /**
         * The first argument is the prefix and the second is the full text. Both are lowercased
         * with Locale.US so that the device's default locale cannot change the comparison.
         */
        private boolean startsWithIgnoreCase(String prefix, String str) {
            return str.toLowerCase(Locale.US).startsWith(prefix.toLowerCase(Locale.US));
        }
    }
}
