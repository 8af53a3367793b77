package com.amazon.geo.client.maps.search.suggest;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.hero.HeroWidgetController;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.operation.OperationInvocationRecord;
import com.amazon.geo.client.maps.search.SearchInputFragment;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Controller for providing search suggestions as the user types in the search
 * box. It aggregates suggestions from multiple {@link SearchSuggestionService}
 * sources. The suggestions are updated in real time to the provided
 * {@link SearchSuggestionListAdapter} using the listener from
 * {@link #getSearchInputFragmentListener()}.
 */
public class SearchSuggestionController
{
    /**
     * Log tag shared by this controller's log calls and its metric events.
     */
    private static final String TAG = MapsLog.getTag(SearchSuggestionController.class);

    private static final boolean DEBUG = false;

    private final Context mApplicationContext;

    // Reference to the provided executor
    private final ExecutorService mExecutor;

    // A collection of all search suggestion sources
    private final Collection<SearchSuggestionService> mSuggestionServices;

    // The adapter for the suggestion list
    private final SearchSuggestionListAdapter mListAdapter;

    // The listener that responds to changes in suggestion state
    private final SearchSuggestionListener mSuggestionsListener;

    // The listener that handles search input events
    private final SearchInputFragment.SearchInputFragmentListener mFragmentListener;

    private final MapsMetricFactory metricsFactory;

    /** An internal state machine to track the current state */
    private SearchSuggestionState mState;

    /** Lock guarding access to the current state. */
    private final Object mStateLock = new Object();

    /**
     * Standard constructor.
     *
     * @param context The application context
     * @param executor The executor used to process suggestions
     */
    public SearchSuggestionController(Context context, ExecutorService executor)
    {
        // Only the application context is kept, so the controller does not hold on to whatever
        // context was passed in.
        mApplicationContext = context.getApplicationContext();
        mExecutor = executor;

        this.metricsFactory = Required.from(mApplicationContext, MapsMetricFactory.class);

        // This order is only the order in which requests go out. Display order is set separately
        // in buildSuggestionList.
        final ArrayList<SearchSuggestionService> services = new ArrayList<SearchSuggestionService>();

        // Start with the MLS suggestions
        services.add(Required.from(mApplicationContext, MlsSuggestionService.class));

        // Add suggestions from the search history
        final SearchHistoryDataSource history =
                Required.from(mApplicationContext, SearchHistoryDataSource.class);

        history.addSearchHistoryChangeListener(new SuggestionHistoryChangeListener());

        final MapsResources res = Required.from(mApplicationContext, MapsResources.class);

        services.add(HistorySearchSuggestionService.builder()
                .setSearchHistoryDataSource(history)
                .setExecutor(executor)
                .setResources(res)
                .setMetricsFactory(this.metricsFactory)
                .build());

        // Add in contact suggestions
        services.add(ContactSuggestionService.builder()
                .setExecutor(executor)
                .setResources(res)
                .setMetricsFactory(this.metricsFactory)
                .setAppContext(mApplicationContext)
                .build());

        // Add user local search bookmarks suggestions
        services.add(BookmarkSuggestionService.builder()
                .setExecutor(executor)
                .setResources(res)
                .setMetricsFactory(this.metricsFactory)
                .setAppContext(mApplicationContext)
                .build());

        // Add suggestions from hero widget
        final HeroWidgetController heroWidgetController =
                Optional.from(mApplicationContext, HeroWidgetController.class);
        // The hero widget source is optional. It is added only when both the controller and its
        // service exist.
        if (heroWidgetController != null) {
            final SearchSuggestionService suggestionService =
                    heroWidgetController.getSearchSuggestionService();
            if (suggestionService != null) {
                services.add(suggestionService);
            }
        }

        // The set of sources is fixed after construction. refreshSuggestions always queries all of
        // them.
        mSuggestionServices = Collections.unmodifiableCollection(services);

        mListAdapter = new SearchSuggestionListAdapter();
        mSuggestionsListener = new SearchSuggestionControllerListener();
        // UI-thread input events are re-posted to the executor and handled by
        // BackgroundFragmentListener there.
        mFragmentListener = new UIFragmentListener(mExecutor, new BackgroundFragmentListener());

        // Reset the suggestion list to its initial state
        resetState();
    }

    /**
     * Returns the adapter containing all search suggestions that are being
     * managed. This is to be bound to a view in the {@link SearchInputFragment}
     * view.
     *
     * @return The adapter contains all suggestion elements
     */
    public SearchSuggestionListAdapter getListAdapter()
    {
        return mListAdapter;
    }

    /**
     * Returns the listener to be attached to the search input. The controller
     * will respond to all search input events.
     *
     * @return The search input listener
     */
    public SearchInputFragment.SearchInputFragmentListener getSearchInputFragmentListener()
    {
        return mFragmentListener;
    }

    /**
     * Populates the search suggestion list with the currently available
     * suggestions and sets the new list in the adapter view.
     *
     * <p>
     * This is to be updated every time the underlying data sources change and
     * should be called from the background thread.
     */
    @ThreadRestricted("Background")
    private SearchSuggestionList buildSuggestionList()
    {
        // Keys are lower-cased suggestion keys, so duplicates are merged case-insensitively.
        // Insertion order is display order, so the first type to add a key keeps that key's
        // position.
        final Map<String, SearchSuggestion> combinedSuggestionMap =
                new LinkedHashMap<String, SearchSuggestion>();

        synchronized (mStateLock)
        {
            // We start with history search suggestions
            final List<String> sortedTypes = new ArrayList();
            // This order is the display priority. History comes first, so an MLS entry with the
            // same key only contributes its hint to the history entry.
            sortedTypes.add(SearchSuggestion.getType(HistorySearchSuggestion.class));
            sortedTypes.add(SearchSuggestion.getType(BookmarkSuggestion.class)); // user local bookmarks search - next to history
            sortedTypes.add(SearchSuggestion.getType(ContactSuggestion.class));
            sortedTypes.add(SearchSuggestion.getType(MlsSearchSuggestion.class));

            for (final String type : sortedTypes) {
                // Types with no result yet in this session are skipped.
                if (mState.getSuggestions(type) != null) {
                    appendSuggestionMapforType(combinedSuggestionMap, type);
                }
            }

            // Append the rest in any order
            for (final String type : mState.getTypes()) {
                // Any other type, such as hero widget results, follows in the order the state
                // reports it.
                if (sortedTypes.contains(type) || mState.getSuggestions(type) == null)
                {
                    // Skip ones already done, or without any results
                    continue;
                }
                appendSuggestionMapforType(combinedSuggestionMap, type);
            }

            // Built while holding the lock, so the query always matches the suggestions it is
            // paired with.
            return new SearchSuggestionList(combinedSuggestionMap.values(), mState.getQuery());
        }
    }

    /**
     * Must be called while holding mStateLock because it reads mState. The first suggestion with a
     * given key wins. Example: history "Coffee" is added, then MLS "coffee" arrives. The result is
     * one entry, the history suggestion, now carrying the MLS hint.
     */
    private void appendSuggestionMapforType(final Map<String, SearchSuggestion> mapToAppend, final String type) {
        final List<SearchSuggestion> suggestionList =
                mState.getSuggestions(type).getSuggestions();
        for (final SearchSuggestion suggestion : suggestionList)
        {
            String suggestionText = suggestion.getKey().toLowerCase(Locale.getDefault());
            if (!mapToAppend.containsKey(suggestionText))
            {
                mapToAppend.put(suggestionText, suggestion);
            }
            else if (
                    suggestion instanceof MlsSearchSuggestion &&
                            mapToAppend.get(suggestionText) instanceof HistorySearchSuggestion) {
                // This changes the history suggestion object held in the state. The hint therefore
                // persists into later rebuilds.
                mapToAppend.get(suggestionText).setHint(suggestion.getHint());
            }
            // Otherwise, we skip
        }
    }

    /**
     * Sends this suggestion list to the ui thread adapter
     *
     * @param listAdapter The list adapter for the search suggestions
     * @param suggestions The suggestion list to submit
     */
    @ThreadRestricted("Background")
    private void sendSuggestionsToUIAdapter(
            SearchSuggestionListAdapter listAdapter,
            SearchSuggestionList suggestions)
    {
        // The adapter must only be touched on the main looper. Each call posts a newly built list
        // rather than sharing one.
        final Handler handler = new Handler(mApplicationContext.getMainLooper());
        handler.post(new PostSuggestionsToAdapter(listAdapter, suggestions));
    }

    /**
     * Resets the internal state to an empty list on a new session.
     */
    @ThreadRestricted("Background")
    private void resetState()
    {
        synchronized (mStateLock)
        {
            // A new session id. Results tagged with an older session are dropped in onCompletion.
            mState = new SearchSuggestionState(System.nanoTime());

            // Reset the suggestion list and post the empty list to the UI thread.
            sendSuggestionsToUIAdapter(mListAdapter, buildSuggestionList());
        }
    }

    /**
     * Asks each {@link SearchSuggestionService} for the latest suggestions.
     */
    @ThreadRestricted("Background")
    private void refreshSuggestions()
    {
        // update sequence number, in case we need it
        final long currentTime = System.nanoTime();

        // The sequence is the nanoTime at dispatch, so a later request carries a larger sequence.
        // The builder rejects a null query, which is why the delete handler checks the query
        // before refreshing.
        final SearchSuggestionInput input = SearchSuggestionInput.builder()
                .setQuery(mState.getQuery())
                .setSession(mState.getSession())
                .setSequence(currentTime)
                .setViewport(mState.getViewport())
                .setLocale(Locale.getDefault().toString())
                .build();

        // TODO: This can be optimized with some debouncing
        for (final SearchSuggestionService suggestionService : mSuggestionServices)
        {
            // Each source replies through mSuggestionsListener, possibly on other threads. Replies
            // are merged under the lock in onCompletion.
            suggestionService.getSuggestions(input, mSuggestionsListener);
        }
    }

    private class SuggestionHistoryChangeListener
            implements SearchHistoryDataSource.SearchHistoryChangeListener
    {
        @Override
        public void onReplace(ContentValues data)
        {
            // Nothing to do on replacement
        }

        @Override
        public void onDelete()
        {
            // If data was deleted and suggestions are currently shown, refresh the list
            mExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // The query is null between a reset and the first text change, so nothing is
                    // requested then.
                    if (mState.getQuery() != null)
                    {
                        refreshSuggestions();
                    }
                }
            });
        }
    }

    /**
     * An implementation of {@link SearchSuggestionListener} that posts all
     * results to the {@link SearchSuggestionListAdapter} UI thread.
     */
    @ThreadRestricted("Background")
    private class SearchSuggestionControllerListener
            extends SearchSuggestionListener
    {
        @Override
        public void onInvoke(
                OperationInvocationRecord<SearchSuggestionInput, SearchSuggestionOutput> record)
        {
        }

        @Override
        public void onCompletion(SearchSuggestionOutput suggestions)
        {
            // Lock down the current state
            synchronized (mStateLock)
            {
                MapsLog.debug(TAG, DEBUG, "Updating suggestions", suggestions);

                // Update the state with the result
                // Don't bother if it's not in our current session
                if (suggestions.getSession() == mState.getSession()) {

                    // only update if the update is newer
                    final SearchSuggestionOutput current = mState.getSuggestions(suggestions.getType());
                    // The check is strictly greater, so an out-of-order or duplicate reply never
                    // replaces a newer result of the same type. The list is still rebuilt and
                    // posted either way.
                    if (current == null || suggestions.getSequence() > current.getSequence())
                    {
                        mState.updateSuggestions(suggestions);
                    }

                    sendSuggestionsToUIAdapter(mListAdapter, buildSuggestionList());
                }
            }
        }

        @Override
        public void onException(Exception exception)
        {
            // Failures are only logged. Whatever results the state already holds for that source
            // stay displayed.
            MapsLog.error(TAG, "Failed getting search suggestions", exception);
        }
    }

    /** Callback implementation that responds to suggestion requests */
    @ThreadRestricted("Background")
    private class BackgroundFragmentListener extends SearchInputFragment.SearchInputFragmentListener
    {
        @Override
        public void onSearchFocus()
        {
            // Start fresh with all search bar suggestions when the box is first selected
            synchronized (mStateLock)
            {
                MapsLog.info(TAG, "Search suggestion initiated");
                // Java monitors are reentrant, so the nested synchronized blocks in resetState and
                // onSearchTextChange do not deadlock. After the reset the query is null, so the
                // empty query below always counts as a change and triggers a refresh.
                resetState();

                // Just in case suggestions were displayed before, ensure
                // that this updated state is submitted by triggering the
                // listener event
                onSearchTextChange("", null);
            }
        }

        @Override
        public void onSearchTextChange(String query, String viewport)
        {
            synchronized (mStateLock)
            {
                // dispatch a new query for a text change
                try {
                    MapsLog.debug(TAG, DebugUtils.isDebug(), "Search suggestion updated: " + query);
                    // The comparison uses the trimmed text, so "cafe " after "cafe" sends no new
                    // request. A null query throws here and is caught and logged below.
                    if (query.trim().equals(mState.getQuery()))
                    {
                        MapsLog.info(TAG, "Search text is the same as state, not updating");
                    }
                    else
                    {
                        logTimeSinceLastKeyPress("TimeSinceLastKeyPress");

                        // Recorded after the metric is logged, so the metric measures the gap
                        // between successive changes.
                        mState.setLastKeyPress(System.nanoTime());
                        mState.setQuery(query.trim());
                        // Null on the focus path.
                        mState.setViewport(viewport);
                        refreshSuggestions();
                    }
                } catch (Exception e) {
                    MapsLog.error(TAG, "Error submitting suggestions", e);
                }
            }
        }

        @Override
        public void onSearchPerformed(String query)
        {
            synchronized (mStateLock)
            {
                MapsLog.debug(TAG, DebugUtils.isDebug(), "Search  performed: " + query);
                // Logged before the reset because the reset discards the last key press time.
                logTimeSinceLastKeyPress("TimeSinceLastKeyPressBeforeSearch");

                // prepare for the next session
                resetState();
            }
        }
    }

    /**
     * UI Thread wrapper for the search input listener. This wrapper dispatches
     * all calls to a background executor service so that the UI thread is
     * un-blocked.
     */
    @ThreadRestricted("UI")
    private static class UIFragmentListener extends SearchInputFragment.SearchInputFragmentListener
    {
        private final ExecutorService mExecutor;
        private final BackgroundFragmentListener mWrapped;

        /**
         * Constructor for the wrapper.
         *
         * @param executor Executor to use for the suggestion processing
         * @param wrapped Callback implementation to wrap
         */
        public UIFragmentListener(
                ExecutorService executor,
                BackgroundFragmentListener wrapped)
        {
            mExecutor = executor;
            mWrapped = wrapped;
        }

        /**
         * Posts the event to the executor service.
         */
        @Override
        public void onSearchFocus()
        {
            // Exceptions thrown by the wrapped call would end up in the discarded Future. This is
            // why the text-change handler catches and logs its own.
            mExecutor.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    mWrapped.onSearchFocus();
                }
            });
        }

        /**
         * Posts the event to the executor service.
         */
        @Override
        public void onSearchTextChange(final String text, final String viewport)
        {
            mExecutor.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    mWrapped.onSearchTextChange(text, viewport);
                }
            });
        }

        /**
         * Posts the event to the executor service.
         */
        @Override
        public void onSearchPerformed(final String query)
        {
            mExecutor.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    mWrapped.onSearchPerformed(query);
                }
            });
        }
    }

    /**
     * A {@link Runnable} used to set the search suggestion list on the UI thread.
     */
    private static class PostSuggestionsToAdapter implements Runnable
    {
        private final SearchSuggestionListAdapter mListAdapter;
        private final SearchSuggestionList mSuggestions;

        public PostSuggestionsToAdapter(
                SearchSuggestionListAdapter listAdapter,
                SearchSuggestionList suggestions)
        {
            mListAdapter = listAdapter;
            mSuggestions = suggestions;
        }

        @Override
        @ThreadRestricted("UI")
        public void run()
        {
            // Runs on the UI thread. It replaces the whole list and notifies the adapter.
            mListAdapter.setSuggestions(mSuggestions);
        }
    }

    /**
     * A last key press of 0 means none has been recorded in this session. The delta is converted
     * from nanoseconds to milliseconds: 250,000,000 ns gives 250 ms. A metric is recorded only
     * when the event unwraps to a MetricEvent.
     */
    private void logTimeSinceLastKeyPress(final String name) {
        final long currentTime = System.nanoTime();
        if (mState.getLastKeypress() != 0) {
            final long timeSinceLastPress =
                    (currentTime - mState.getLastKeypress()) / 1000000L;
            // create metric event, use custom metric factory
            final ApplicationMetricEvent appMetric =
                    this.metricsFactory.createMetricEvent(TAG);
            // unwrap to MetricEvent
            final MetricEvent metric = appMetric.unwrapAs(MetricEvent.class);
            if (metric != null) {
                metric.addTimer(name, timeSinceLastPress);
                // record to maps client
                this.metricsFactory.record(appMetric);
            }
        }
    }

}
