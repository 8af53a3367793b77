/*
 * Supplies search suggestions from contacts. getSuggestions composes the contact lookup with two
 * metric interceptors that share one metric event. It then passes the operation and the listener
 * to the inherited invoke, which is backed by an ExecutorInvoker over the builder's executor. The
 * lookup asks a ContactRetriever for contacts matching the query, capped by a count read from
 * resources. It wraps each match in a ContactSuggestion stamped with the input's session and
 * sequence. The Builder validates the executor, resources and metrics factory before calling the
 * private constructor.
 */
package com.amazon.geo.client.maps.search.suggest;

import android.content.Context;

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
import com.amazon.geo.client.maps.search.contact.ContactRetriever;
import com.amazon.geo.client.maps.search.model.Contact;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.MissingArgumentException;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Search suggestion service for local contacts.
 *
 */
public class ContactSuggestionService extends SearchSuggestionService {
    /**
     * Flag passed to MapsLog.debug together with the composed operation's trace in getSuggestions.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = MapsLog.getTag(ContactSuggestionService.class);

    private static final String METRIC_MODULE = TAG;

    private final MapsModuleMetricFactory mMetricsFactory;

    private final ContactRetriever mContactRetriever;
    /**
     * Cap on the number of contacts requested from the retriever, parsed from a string resource at
     * construction.
     */
    private final int mNumberContactsToDisplay;

    private class ContactsSuggestionOperation
                extends Operation<SearchSuggestionInput, SearchSuggestionOutput> {

        public ContactsSuggestionOperation() {
            super(SearchSuggestionInput.class, SearchSuggestionOutput.class);
        }

        @Override
        public SearchSuggestionOutput execute(final SearchSuggestionInput input) throws Exception {
            final SearchSuggestionOutput.SearchSuggestionOutputBuilder<ContactSuggestion> builder =
                    SearchSuggestionOutput.builder(ContactSuggestion.class);

            // Session and sequence are stamped on the output before the lookup, so each result
            // echoes the request that asked for it.
            builder.setSession(input.getSession());
            builder.setSequence(input.getSequence());

            // The query is passed as is, even when null or empty. What matches then depends on the
            // retriever, and any exception it throws propagates out of execute.
            final ArrayList<Contact> matchingContacts =
                    mContactRetriever.getMatchingContacts(input.getQuery(), mNumberContactsToDisplay);

            // The retriever's order is preserved, and an empty list yields an output with no
            // suggestions.
            for (final Contact c : matchingContacts) {
                builder.addSuggestion(new ContactSuggestion(c));
            }

            return builder.build();
        }
    }

    /**
     * Private, so instances come from the Builder.
     */
    private ContactSuggestionService(final ExecutorService executor,
            final MapsResources resources, final MapsMetricFactory metricsFactory, final Context appContext) {
        super(new ExecutorInvoker(executor));
        mMetricsFactory = new MapsModuleMetricFactory(metricsFactory, METRIC_MODULE);
        // The retriever is created once from the app context and resources and reused for every
        // query.
        mContactRetriever = new ContactRetriever(appContext, resources);

        // A non-numeric resource value makes Integer.parseInt throw NumberFormatException, which
        // fails construction.
        mNumberContactsToDisplay = Integer.parseInt(resources.getString(R.string.num_contacts_to_show));
    }

    @Override
    public void getSuggestions(final SearchSuggestionInput input, final SearchSuggestionListener listener) {
        // Each request gets its own metric event, and the same instance is handed to both
        // interceptors.
        final ApplicationMetricEvent metric = mMetricsFactory.createMetricEvent();
        final Operation<SearchSuggestionInput, SearchSuggestionOutput> operation =
                OperationComposer.startWith(new ContactsSuggestionOperation())
                                 .interceptedBy(MetricsIntercepter.builder(metric))
                                 .interceptedBy(MetricRecordingIntercepter.builder(metric, mMetricsFactory))
                                 .compose();

        // Logs the composed operation's structure, gated by the DEBUG flag.
        MapsLog.debug(TAG, DEBUG, operation.trace());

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
         * Unset fields stay null; build checks three of them and leaves the context unchecked.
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
        public ContactSuggestionService build() {
            // The checks run in this order, so with nothing set the error names the executor
            // first.
            MissingArgumentException.validate("executor", mExecutor);
            MissingArgumentException.validate("resources", mResources);
            MissingArgumentException.validate("metricsFactory", mMetricsFactory);
            return new ContactSuggestionService(mExecutor, mResources, mMetricsFactory, mAppContext);
        }
    }
}
