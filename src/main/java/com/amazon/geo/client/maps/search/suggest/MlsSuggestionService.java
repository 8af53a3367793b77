/*
 * Provides search suggestions by forwarding each request to a SearchService, run through a
 * DelayedExecutorInvoker whose delay comes from resources. getSuggestions creates one metric event
 * per call and wraps a GetSuggestions operation in the two metric interceptors. It then passes the
 * result to the inherited invoke. GetSuggestions reads the enclosing instance's SearchService and
 * gives it that same metric event. The class is also a registered application component, and its
 * lifecycle callbacks do nothing. Instances are made only through the Builder.
 */
package com.amazon.geo.client.maps.search.suggest;

import android.app.Application;
import android.content.res.Configuration;

import com.amazon.client.framework.acf.ApplicationComponent;
import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.metrics.MapsModuleMetricFactory;
import com.amazon.geo.client.maps.operation.DelayedExecutorInvoker;
import com.amazon.geo.client.maps.operation.MetricRecordingIntercepter;
import com.amazon.geo.client.maps.operation.MetricsIntercepter;
import com.amazon.geo.client.maps.operation.Operation;
import com.amazon.geo.client.maps.operation.OperationComposer;
import com.amazon.geo.client.maps.search.service.SearchService;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MissingArgumentException;

@RegisteredComponent("comp.app.geo.mlssuggestionservice")
public class MlsSuggestionService
        extends
            SearchSuggestionService
        implements
            ApplicationComponent
{

    private static final String TAG = MapsLog.getTag(MlsSuggestionService.class);

    private final static String METRIC_MODULE = TAG;

    /**
     * Set once from the Builder and used by every GetSuggestions run.
     */
    private final SearchService mService;

    private final MapsModuleMetricFactory mMetricsFactory;

    @Override
    public void getSuggestions(
            SearchSuggestionInput input,
            SearchSuggestionListener listener)
    {
        // The same event goes to both interceptors and to GetSuggestions, so SearchService.suggest
        // can record onto the metric the interceptors handle.
        final ApplicationMetricEvent metric = mMetricsFactory
                .createMetricEvent();

        // Composed in the same order as the history service: the operation first, then
        // MetricsIntercepter, then MetricRecordingIntercepter.
        final Operation<SearchSuggestionInput, SearchSuggestionOutput> operation = OperationComposer
                .startWith(new GetSuggestions(metric))
                .interceptedBy(MetricsIntercepter.builder(metric))
                .interceptedBy(
                        MetricRecordingIntercepter.builder(metric,
                                mMetricsFactory)).compose();

        this.invoke(operation, input, listener);
    }

    private class GetSuggestions
            extends
                Operation<SearchSuggestionInput, SearchSuggestionOutput>
    {
        /**
         * The per-request event created in getSuggestions; each operation instance serves one
         * request.
         */
        private final ApplicationMetricEvent mMetric;

        public GetSuggestions(final ApplicationMetricEvent metric)
        {
            super(SearchSuggestionInput.class, SearchSuggestionOutput.class);

            this.mMetric = metric;
        }

        @Override
        public SearchSuggestionOutput execute(
                final SearchSuggestionInput input)
                throws Exception
        {
            // Any exception from suggest is thrown on out of execute, through the interceptor
            // chain.
            return mService.suggest(input, mMetric);
        }
    }

    @Override
    public void onTrimMemory(int level)
    {
        /*
         * need to implement this method because it is part of the contract
         * required by the ApplicationComponent interface
         */
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks()
    {
        // Returns null, so no activity lifecycle callbacks are supplied.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        /*
         * need to implement this method because it is part of the contract
         * required by the ApplicationComponent interface
         */
    }

    @Override
    public void onLowMemory()
    {
        /*
         * need to implement this method because it is part of the contract
         * required by the ApplicationComponent interface
         */
    }

    /**
     * Setters return the same Builder for chaining; build needs the service, resources and metrics
     * factory.
     */
    public static class Builder
    {
        private SearchService mService;

        private MapsResources mResources;

        private MapsMetricFactory mMetricsFactory;

        public Builder setSearchService(SearchService service)
        {
            this.mService = service;

            return this;
        }

        public Builder setResources(MapsResources resources)
        {
            this.mResources = resources;

            return this;
        }

        public Builder setMetricsFactory(MapsMetricFactory metricsFactory)
        {
            this.mMetricsFactory = metricsFactory;

            return this;
        }

        /**
         * Validates in order and then passes the Builder itself to the private constructor, which
         * reads its fields directly.
         */
        public MlsSuggestionService build()
        {
            MissingArgumentException.validate("service", mService);
            MissingArgumentException.validate("resources", mResources);
            MissingArgumentException.validate("metricsFactory", mMetricsFactory);

            return new MlsSuggestionService(this);
        }
    }

    public static Builder builder()
    {
        return new Builder();
    }

    private MlsSuggestionService(Builder builder)
    {
        /*
         * Transmit autocomplete requests to the server only after a delay.
         */
        super(new DelayedExecutorInvoker(
                1,
                builder.mResources
                        .getInteger(R.string.autocomplete_mls_suggestions_delay)));

        // Taken from the validated Builder, so it is never null here.
        this.mService = builder.mService;

        // Scopes the supplied factory to METRIC_MODULE, the same string as the log tag.
        this.mMetricsFactory = new MapsModuleMetricFactory(
                builder.mMetricsFactory,
                METRIC_MODULE);
    }
}
