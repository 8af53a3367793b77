/*
 * Supplies search suggestions from the user's saved bookmarks. getSuggestions wraps an inner
 * operation in two metric interceptors that share one metric event. It then passes the operation
 * and the listener to the inherited invoke, which is backed by an ExecutorInvoker over the
 * builder's executor. The operation asks the bookmarks controller for bookmarks matching the query
 * as a prefix, capped by a count read from resources. It turns each match into a
 * BookmarkSuggestion stamped with the input's session and sequence. Instances come only from the
 * Builder, whose build checks only that an executor is set.
 */
package com.amazon.geo.client.maps.search.suggest;

import android.content.Context;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.Required;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.bookmarks.places.Bookmark;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksDataStorageException;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.metrics.MapsModuleMetricFactory;
import com.amazon.geo.client.maps.operation.ExecutorInvoker;
import com.amazon.geo.client.maps.operation.MetricRecordingIntercepter;
import com.amazon.geo.client.maps.operation.MetricsIntercepter;
import com.amazon.geo.client.maps.operation.Operation;
import com.amazon.geo.client.maps.operation.OperationComposer;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MissingArgumentException;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class BookmarkSuggestionService extends SearchSuggestionService {
    private static final String TAG = MapsLog.getTag(BookmarkSuggestionService.class);
    private static final String METRIC_MODULE = TAG;

    private final MapsModuleMetricFactory mMetricsFactory;
    private final BookmarksController mBookmarksController;
    /**
     * Upper bound passed to the controller's prefix lookup. It is parsed once from a string
     * resource, so a non-numeric value makes construction fail with NumberFormatException.
     */
    private final int mNumberBookmarksToDisplay;

    private class BookmarkSuggestionOperation
            extends Operation<SearchSuggestionInput, SearchSuggestionOutput> {

        public BookmarkSuggestionOperation() {
            super(SearchSuggestionInput.class, SearchSuggestionOutput.class);
        }

        @Override
        public SearchSuggestionOutput execute(final SearchSuggestionInput input) throws Exception {
            SearchSuggestionOutput.SearchSuggestionOutputBuilder<BookmarkSuggestion> builder =
                SearchSuggestionOutput.builder(BookmarkSuggestion.class);
            // Session and sequence are copied first, so every output echoes the request it
            // answers, including the empty outputs returned early.
            builder.setSession(input.getSession());
            builder.setSequence(input.getSequence());

            // A null or empty query returns an empty output without touching bookmark storage.
            if (input.getQuery() == null || input.getQuery().isEmpty()) {
                // nothing to search for
                return builder.build();
            }

            try {
                // The bookmarks are added in the order the controller returns them.
                final List<Bookmark> bookmarks =
                    mBookmarksController.getBookmarkByPrefix(input.getQuery(), mNumberBookmarksToDisplay);


                for (Bookmark bookmark : bookmarks) {
                    builder.addSuggestion(new BookmarkSuggestion(bookmark));
                }
            } catch (BookmarksDataStorageException e) {
                // A storage failure is logged and swallowed, so execute returns an output with no
                // suggestions instead of throwing.
                MapsLog.error(TAG, "Error getting Bookmarks for Suggestions" + e.getMessage());
            }

            return builder.build();
        }
    }

    /**
     * Private, so instances come from the Builder. resources is dereferenced here, so building
     * without resources fails with a NullPointerException.
     */
    private BookmarkSuggestionService(final ExecutorService executor, final MapsResources resources,
            final MapsMetricFactory metricsFactory, final Context context) {
        super(new ExecutorInvoker(executor));
        mMetricsFactory = new MapsModuleMetricFactory(metricsFactory, METRIC_MODULE);
        mNumberBookmarksToDisplay = Integer.parseInt(resources.getString(R.string.num_bookmarks_to_show));
        // The controller is looked up from the context once and reused for every query.
        mBookmarksController = Required.from(context, BookmarksController.class);
    }

    @Override
    public void getSuggestions(final SearchSuggestionInput input, final SearchSuggestionListener listener) {
        // Each request gets its own metric event, and the same instance is handed to both
        // interceptors.
        final ApplicationMetricEvent metric = mMetricsFactory.createMetricEvent();
        // A new composed operation is built on every call, so no per-request state carries over
        // between requests.
        final Operation<SearchSuggestionInput, SearchSuggestionOutput> operation =
                OperationComposer.startWith(new BookmarkSuggestionOperation())
                                 .interceptedBy(MetricsIntercepter.builder(metric))
                                 .interceptedBy(MetricRecordingIntercepter.builder(metric, mMetricsFactory))
                                 .compose();
        // Runs through the ExecutorInvoker given to the superclass in the constructor.
        invoke(operation, input, listener);
    }

    /**
     * Creates a {@link SearchSuggestionService} builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Search suggestion service builder.
     */
    public static class Builder {

        /**
         * All four start null until set, and build checks only the executor.
         */
        private ExecutorService mExecutor;
        private MapsResources mResources;
        private MapsMetricFactory mMetricsFactory;
        private Context mAppContext;

        public Builder() {
        }

        public Builder setExecutor(ExecutorService executor) {
            mExecutor = executor;
            return this;
        }

        public Builder setResources(MapsResources resources) {
            mResources = resources;
            return this;
        }

        public Builder setMetricsFactory(MapsMetricFactory metricsFactory) {
            mMetricsFactory = metricsFactory;
            return this;
        }

        public Builder setAppContext(Context appContext) {
            mAppContext = appContext;
            return this;
        }

        /**
         * Creates a new {@link SearchSuggestionService}.
         */
        public BookmarkSuggestionService build() {
            // Resources, metrics factory and context pass through unchecked, so a missing
            // resources object fails in the constructor rather than here.
            MissingArgumentException.validate("executor", mExecutor);
            return new BookmarkSuggestionService(mExecutor, mResources, mMetricsFactory, mAppContext);
        }
    }
}
