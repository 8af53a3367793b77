/*
 * Serves search suggestions drawn from the locally stored search history. getSuggestions wraps a
 * HistorySearchSuggestionOperation in two metric interceptors that share one metric event per
 * call, then hands it to the inherited invoke, which runs it through an ExecutorInvoker built on
 * the executor given to the Builder. The operation asks the history data source for a cursor and
 * turns each row into a HistorySearchSuggestion. It gets recent items when the query is blank and
 * prefix matches otherwise, narrowed to routing history when the rank is "route". Instances come
 * only from the Builder, which validates its arguments before constructing.
 */
package com.amazon.geo.client.maps.search.suggest;

import android.database.Cursor;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.metrics.MapsModuleMetricFactory;
import com.amazon.geo.client.maps.operation.ExecutorInvoker;
import com.amazon.geo.client.maps.operation.MetricRecordingIntercepter;
import com.amazon.geo.client.maps.operation.MetricsIntercepter;
import com.amazon.geo.client.maps.operation.Operation;
import com.amazon.geo.client.maps.operation.OperationComposer;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.history.SearchHistoryItem;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MissingArgumentException;

import java.util.concurrent.ExecutorService;

public class HistorySearchSuggestionService extends
        SearchSuggestionService
{

    /**
     * Handed to MapsLog.debug together with the operation trace in getSuggestions.
     */
    private final static boolean DEBUG = false;

    private final static String TAG = MapsLog
            .getTag(HistorySearchSuggestionService.class);

    /**
     * The log tag doubles as the metric module name given to MapsModuleMetricFactory.
     */
    private final static String METRIC_MODULE = TAG;

    /**
     * Wraps the factory passed to the Builder, scoped to METRIC_MODULE; getSuggestions creates one
     * event from it per call.
     */
    private final MapsModuleMetricFactory mMetricsFactory;

    private final SearchHistoryDataSource mSearchHistoryDataSource;

    /**
     * Setters return the same Builder so calls can be chained; build needs the data source,
     * executor, resources and metrics factory all set.
     */
    public static class Builder
    {
        private SearchHistoryDataSource mSearchHistoryDataSource;

        private ExecutorService mExecutor;

        private MapsResources mResources;

        private MapsMetricFactory mMetricsFactory;

        public SearchHistoryDataSource getSearchHistoryDataSource()
        {
            return mSearchHistoryDataSource;
        }

        public Builder setSearchHistoryDataSource(
                SearchHistoryDataSource searchHistoryDataSource)
        {
            this.mSearchHistoryDataSource = searchHistoryDataSource;

            return this;
        }

        public Builder setExecutor(ExecutorService executor)
        {
            mExecutor = executor;

            return this;
        }

        public Builder setResources(MapsResources resources)
        {
            mResources = resources;

            return this;
        }

        public Builder setMetricsFactory(MapsMetricFactory metricsFactory)
        {
            mMetricsFactory = metricsFactory;

            return this;
        }

        public HistorySearchSuggestionService build()
        {
            // Checks run in this order, so the first unset argument is the one
            // MissingArgumentException.validate reports.
            MissingArgumentException.validate("searchHistoryDataSource",
                    mSearchHistoryDataSource);
            MissingArgumentException.validate("executor", mExecutor);
            MissingArgumentException.validate("resources", mResources);
            MissingArgumentException.validate("metricsFactory", mMetricsFactory);

            return new HistorySearchSuggestionService(mSearchHistoryDataSource,
                    mExecutor, mResources, mMetricsFactory);
        }
    }

    private HistorySearchSuggestionService(
            SearchHistoryDataSource searchHistoryDataSource,
            ExecutorService executor,
            MapsResources resources,
            MapsMetricFactory metricsFactory)
    {
        // Operations passed to invoke run through an ExecutorInvoker built on the given executor.
        super(new ExecutorInvoker(executor));

        this.mMetricsFactory = new MapsModuleMetricFactory(metricsFactory,
                METRIC_MODULE);

        this.mSearchHistoryDataSource = searchHistoryDataSource;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * A non-static inner class, so execute can read mSearchHistoryDataSource from the enclosing
     * service.
     */
    private class HistorySearchSuggestionOperation
            extends
                Operation<SearchSuggestionInput, SearchSuggestionOutput>
    {

        public HistorySearchSuggestionOperation()
        {
            super(SearchSuggestionInput.class, SearchSuggestionOutput.class);
        }

        @Override
        public SearchSuggestionOutput execute(SearchSuggestionInput input)
                throws Exception
        {
            final SearchSuggestionOutput.SearchSuggestionOutputBuilder<HistorySearchSuggestion> builder = SearchSuggestionOutput
                    .builder(HistorySearchSuggestion.class);

            // Session and sequence are copied from the request, so the output carries the same
            // values as the request it answers.
            builder.setSession(input.getSession());

            builder.setSequence(input.getSequence());
            Cursor cursor = null;

            try
            {

                // Stays null unless the rank is exactly "route"; the null is passed as is to the
                // data source.
                SearchHistoryDataSource.SearchHistoryTypes historyType = null;

                // The null check comes first so equals is never called on a null rank; the match
                // is case-sensitive, so "Route" leaves the type null.
                if ((input.getRank() != null)
                        && (input.getRank().equals("route")))
                {
                    historyType = SearchHistoryDataSource.SearchHistoryTypes.ROUTING;
                }

                // Without a query, return the most recent history items
                if ((input.getQuery() == null)
                        || (input.getQuery().trim().isEmpty()))
                {
                    cursor = mSearchHistoryDataSource
                            .getDBRecentItemsCursor(historyType);
                }
                else
                {
                    // The trimmed query is used as the prefix, e.g. "  cafe " becomes "cafe".
                    cursor = mSearchHistoryDataSource.getDBCursorFromPrefix(
                            input.getQuery().trim(), historyType);
                }

                // Rows are read in cursor order and each row adds one suggestion, so the data
                // source's ordering is kept.
                while (cursor.moveToNext())
                {
                    final SearchHistoryItem result = SearchHistoryDataSource
                            .createSearchHistoryItemFromCursor(cursor);

                    builder.addSuggestion(new HistorySearchSuggestion(result
                            .getDisplayName(), result.getDetails(), result
                            .getHint(), result.getLookup(), result
                            .getGeolocation(), result.getLastAccessedDate(),
                            result.getType()));
                }
            }
            finally
            {
                // Runs even if reading a row throws; the null check covers a data source call that
                // fails before cursor is assigned.
                if (cursor != null)
                {
                    cursor.close();
                }
            }

            // Built only after the cursor is closed; the suggestions already hold the values read
            // from each row.
            return builder.build();
        }

    }

    @Override
    public void getSuggestions(
            SearchSuggestionInput input,
            SearchSuggestionListener listener)
    {
        // A fresh event per request, shared by both interceptors below so they work on the same
        // metric.
        final ApplicationMetricEvent metric = mMetricsFactory
                .createMetricEvent();

        // The plain operation is wrapped first by MetricsIntercepter and then by
        // MetricRecordingIntercepter.
        final Operation<SearchSuggestionInput, SearchSuggestionOutput> operation = OperationComposer
                .startWith(new HistorySearchSuggestionOperation())
                .interceptedBy(MetricsIntercepter.builder(metric))
                .interceptedBy(
                        MetricRecordingIntercepter.builder(metric,
                                mMetricsFactory)).compose();

        // Logs the trace of the composed chain, gated by DEBUG.
        MapsLog.debug(TAG, DEBUG, operation.trace());

        // The inherited invoke receives the composed operation, the input and the listener.
        this.invoke(operation, input, listener);
    }
}
