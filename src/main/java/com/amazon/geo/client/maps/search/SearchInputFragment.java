/*
 * Shows the list of search suggestions while the search display mode is INPUT, and turns a tapped
 * suggestion into an action. On attach it resolves the search, suggestion and bookmark
 * controllers, registers the suggestion controller's listener, and sets up one reusable metrics
 * event. Tapping a bookmark suggestion shows that bookmark straight away as a single-place result.
 * Tapping any other suggestion logs the choice, records its type in metrics, stores it in history
 * if the suggestion allows, and runs the query. Visibility follows the display mode through a
 * listener registered in onResume and removed in onPause, and scrolling the list hides the soft
 * keyboard.
 */
package com.amazon.geo.client.maps.search;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.Registrar;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.UIRegistrar;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.Priority;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarInput;
import com.amazon.geo.client.maps.app.ShowHideMixin;
import com.amazon.geo.client.maps.bookmarks.places.BookmarksController;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.metrics.MapsModuleMetricFactory;
import com.amazon.geo.client.maps.routing.history.CurrentLocationSuggestion;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceResultSet;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.presentation.SearchResultPresenter;
import com.amazon.geo.client.maps.search.presentation.SearchUIEventsListener;
import com.amazon.geo.client.maps.search.suggest.BookmarkSuggestion;
import com.amazon.geo.client.maps.search.suggest.ContactSuggestion;
import com.amazon.geo.client.maps.search.suggest.HeroWidgetSuggestion;
import com.amazon.geo.client.maps.search.suggest.HistorySearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.MlsSearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionController;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionListAdapter;
import com.amazon.geo.client.maps.search.suggest.SuggestionType;
import com.amazon.geo.client.maps.search.transformer.PlaceResultSetBuilder;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.maps.util.widget.TouchInterceptorFrameLayout;

/**
 * SearchInputFragment provides us with a list of search suggestions that we can choose from
 */
public class SearchInputFragment extends Fragment implements SearchUIEventsListener {
    
    /**
     * Set in onViewCreated; hideAutoCompleteKeyboard takes its window token from this list.
     */
    private ListView mList;

    /**
     * Set only when the host activity is an ActivityComponent; onViewCreated and the click and
     * keyboard paths depend on it.
     */
    private ActivityComponent mMapActivity;

    private SearchUIController mSearchUIController;

    private SearchSuggestionListAdapter mSuggestionListAdapter;

    private BookmarksController mBookmarkController;

    private SearchHistoryDataSource mSearchHistoryDataSource;

    /**
     * Created together with mMetricEvent in onAttach; recordSuggestionTypeAccepted does nothing
     * while either one is null.
     */
    private MapsModuleMetricFactory mMetricsFactory = null;

    /**
     * A single event that is reused for every accepted suggestion, not created anew for each
     * click.
     */
    private ApplicationMetricEvent mMetricEvent = null;
    
    /**
     * Each accepted suggestion records all five counters, with 1.0 for the matching type and 0.0
     * for the rest.
     */
    private static final String HISTORY_SUGGESTION_ACCEPTED =
                "HistorySuggestionAccepted";

    private static final String MLS_SUGGESTION_ACCEPTED =
            "MlsSuggestionAccepted";

    private static final String CURR_LOC_SUGGESTION_ACCEPTED =
            "CurrentLocationSuggestionAccepted";

    private static final String CONTACT_SUGGESTION_ACCEPTED =
            "ContactSuggestionAccepted";

    private static final String HERO_SUGGESTION_ACCEPTED =
            "HeroWidgetSuggestionAccepted";

    /**
     * Handle suggestion click events.
     */
    private class SuggestionsClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos,
                final long id) {
            // The action bar is looked up again on each click instead of being cached.
            final ActionBar actionBar = Required.from(mMapActivity.getActivityContext(),
                    ActionBar.class);
                                         
            // The adapter item at the tapped position; pos indexes directly into the suggestion
            // list adapter.
            SearchSuggestion suggestion = mSuggestionListAdapter.getItem(pos);

            final String searchTerm = suggestion.getTextForActionBar();

            // The bar shows the chosen text whichever branch follows.
            actionBar.setInputText(ActionBarInput.SEARCH, searchTerm);

            // Bookmarks skip the search request: the saved place becomes a one-place result set,
            // the bookmark is touched, an EMPTY root state is pushed, and then the results are set
            // as type BOOKMARK, in that order.
            if (suggestion instanceof BookmarkSuggestion) {
                final BookmarkSuggestion bookmarkSuggestion = (BookmarkSuggestion) suggestion;
                final Place p = bookmarkSuggestion.getBookmark().buildPlace();
                PlaceResultSet set = new PlaceResultSetBuilder().place(p).build();
                mBookmarkController.touchBookmark(bookmarkSuggestion.getBookmark());
                mSearchUIController.pushRootState(DisplayMode.EMPTY.toURI());
                mSearchUIController.setSearchResults(set, SearchType.BOOKMARK, true);
            } else {
                // Non-bookmark picks are logged as a search and as a selection at pos before the
                // search is launched.
                Clickstream.logSearch(mMapActivity, mSuggestionListAdapter, searchTerm);
                Clickstream.logSuggestionSelected(mMapActivity, mSuggestionListAdapter, searchTerm,
                        pos);
                launchSearch(suggestion);
            }
        }

    }

    /**
     * Handle scroll events.
     *
     */
    private class SuggestionsScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change of scroll state, whether start, fling or idle, hides the keyboard so it
            // doesn't cover the list.
            hideAutoCompleteKeyboard();
        }
    }

    /**
     * Client for changing the visibility of this view.
     */
    private final ShowHideMixin.ShowHideMixinClient mHidableClient
            = new ShowHideMixin.ShowHideMixinClient() {

        @Override
        public void onViewShown() {
            // No-op
        }

        @Override
        public void onViewHidden() {
            // No-op
        }

        @Override
        public View getView() {
            // The mixin shows and hides the fragment's root view, which is null before
            // onCreateView has run.
            return SearchInputFragment.this.getView();
        }
    };

    /**
     * The mixin in charge of hiding and showing this UI element.
     */
    private final ShowHideMixin mHidable = new ShowHideMixin(
            mHidableClient, View.GONE);

    /**
     * List of registered listeners.
     */
    private final Registrar<SearchInputFragmentListener> mListeners
            = new UIRegistrar<SearchInputFragmentListener>();

    /**
     * Listener for actions to be taken from this fragment.
     */
    public static abstract class SearchInputFragmentListener {
        /**
         * When user has executed a search with the provided searchTerm.
         *
         * @param searchTerm The search term entered by the user for this search.
         */
        public abstract void onSearchPerformed(String searchTerm);

        /**
         * When the text in the search input has changed.
         *
         * @param searchTerm The updated search text.
         * @param viewportString The viewport requesting the search
         */
        public abstract void onSearchTextChange(String searchTerm, String viewportString);

        /**
         * When the search bar has been focused.
         */
        public abstract void onSearchFocus();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Wiring happens only for an ActivityComponent host; with any other activity every
        // controller field stays null.
        if (activity instanceof ActivityComponent) {
            mMapActivity = Required.from(activity, ActivityComponent.class);
            mSearchUIController = Required.from(activity, SearchUIController.class);
            final SearchSuggestionController suggestionController = mSearchUIController
                    .getSearchController().getSuggestionController();

            mBookmarkController = Required.from(activity, BookmarksController.class);
            mSuggestionListAdapter = suggestionController.getListAdapter();
            // Clearing first means a second attach does not register the suggestion controller's
            // listener twice.
            mListeners.clear();
            addListener(suggestionController.getSearchInputFragmentListener());

            final MapsMetricFactory metricsFactory = Required.from(mMapActivity.getActivityContext(),
                    MapsMetricFactory.class);

            // Suggestion metrics are collected as averaging events under the "Suggestions" name at
            // normal priority.
            mMetricsFactory = new MapsModuleMetricFactory(metricsFactory, "Suggestions", MetricEventType.AVERAGING, false,
                    Priority.NORMAL);
            mMetricEvent = mMetricsFactory.createMetricEvent();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final TypedValue tv = new TypedValue();
        // The default layout is used unless the theme supplies its own through
        // search_input_fragment_layout.
        int searchInputFragmentId = R.layout.search_input_fragment;
        if (getActivity().getTheme().resolveAttribute(
                R.attr.search_input_fragment_layout, tv, true)) {
            searchInputFragmentId = tv.resourceId;
        }

        final TouchInterceptorFrameLayout wrappedView =
                TouchInterceptorFrameLayout.wrap(searchInputFragmentId,
                        container, inflater);

        // The wrapper is told to intercept the IME back key.
        wrappedView.setEnableIMEBackInterception(true);

        return wrappedView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This relies on onAttach having set mMapActivity.
        mSearchHistoryDataSource = Required.from(mMapActivity.getActivityContext(),
                SearchHistoryDataSource.class);

        mList = (ListView) view.findViewById(R.id.search_suggestion_list_view);
        mList.setAdapter(mSuggestionListAdapter);

        // Overscroll is always enabled on the suggestion list.
        mList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        mList.setOnScrollListener(new SuggestionsScrollListener());
        mList.setOnItemClickListener(new SuggestionsClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener lives only between onResume and onPause, so the current mode is applied at
        // once to catch changes made while paused.
        mSearchUIController.addListener(this);

        onDisplayModeChange(mSearchUIController.getDisplayMode());
    }

    @Override
    public void onPause() {
        super.onPause();
        mSearchUIController.removeListener(this);
    }

    @Override
    public void onDisplayModeChange(final DisplayMode mode) {
        // The list shows only in INPUT mode; in every other mode it is set to GONE.
        if (isDisplayed(mode)) {
            mHidable.show();
        } else {
            mHidable.hide();
        }
    }

    /**
     * Result sets don't affect the suggestion list.
     */
    @Override
    public void onResultSetChange(final SearchResultPresenter resultPresenter, final int index,
            final boolean isNewSet) {
    }

    @Override
    public void onSelectedIndexChange(final int index) {
    }

    /**
     * Register a new {@link SearchInputFragmentListener} listener for this fragment.
     */
    public void addListener(SearchInputFragmentListener listener) {
        // Registered listeners are stored in a UIRegistrar; onAttach clears them and adds the
        // suggestion controller's listener.
        mListeners.add(listener);
    }

    /**
     * Unregister a {@link SearchInputFragmentListener} listener from this fragment.
     */
    public boolean removeListener(SearchInputFragmentListener listener) {
        // Returns whatever the registrar reports for the removal.
        return mListeners.remove(listener);
    }

    /**
     * Launches the given search suggestion with the activity controller.
     *
     * @param suggestion The suggestion to search for
     */
    private void launchSearch(SearchSuggestion suggestion) {
        // The metrics are recorded before any history write or query.
        recordSuggestionTypeAccepted(suggestion);

        // Only suggestions that allow it are stored. The type is SEARCH_TEXT by default, ROUTING
        // for an Mls suggestion whose search type is routable, and a history suggestion keeps its
        // own stored type.
        if (suggestion.storeToHistory()) {
            SearchHistoryDataSource.SearchHistoryTypes searchHistType =
                SearchHistoryDataSource.SearchHistoryTypes.SEARCH_TEXT;

            if (suggestion instanceof MlsSearchSuggestion) {
                final String type = ((MlsSearchSuggestion) suggestion).getSearchType();
                if (SuggestionType.isRoutable(type)) {
                    searchHistType = SearchHistoryDataSource.SearchHistoryTypes.ROUTING;
                }
            } else if (suggestion instanceof HistorySearchSuggestion) {
                searchHistType = ((HistorySearchSuggestion) suggestion).getHistoryType();
            }

            mSearchHistoryDataSource.addOrUpdateSearchHistory(suggestion.getDisplayText(),
                    suggestion.getDetailText(), suggestion.getHint(),
                    suggestion.getLookup(), suggestion.getGeolocation(),
                    searchHistType);
        }

        // The query runs whether or not the suggestion was stored.
        mSearchUIController.doQuerySearch(suggestion);
    }

    /**
     * Records to the metrics which type of suggestion is accepted without
     * tracking the actual suggestion
     *
     * @param suggestion The suggestion
     */
    private void recordSuggestionTypeAccepted(final SearchSuggestion suggestion) {
        if (mMetricEvent != null && mMetricsFactory != null) {

            // Counters are added to the underlying MetricEvent that the wrapper holds.
            MetricEvent me = mMetricEvent.unwrapAs(MetricEvent.class);
            
            // For example, a ContactSuggestion records ContactSuggestionAccepted as 1.0 and the
            // other four as 0.0, while a type outside these five records all zeros; each name
            // first passes through DebugUtils.appendIfDebug.
            me.addCounter(DebugUtils.appendIfDebug(HISTORY_SUGGESTION_ACCEPTED),
                    suggestion instanceof HistorySearchSuggestion? 1.0:0.0);
            me.addCounter(DebugUtils.appendIfDebug(MLS_SUGGESTION_ACCEPTED),
                    suggestion instanceof MlsSearchSuggestion? 1.0:0.0);
            me.addCounter(DebugUtils.appendIfDebug(CURR_LOC_SUGGESTION_ACCEPTED),
                    suggestion instanceof CurrentLocationSuggestion? 1.0:0.0);
            me.addCounter(DebugUtils.appendIfDebug(CONTACT_SUGGESTION_ACCEPTED),
                    suggestion instanceof ContactSuggestion? 1.0:0.0);
            me.addCounter(DebugUtils.appendIfDebug(HERO_SUGGESTION_ACCEPTED),
                    suggestion instanceof HeroWidgetSuggestion? 1.0:0.0);
            // The same event object is handed to the factory on every acceptance.
            mMetricsFactory.record(mMetricEvent);
        }
    }

    /**
     * Attempt to hide the keyboard
     */
    private void hideAutoCompleteKeyboard() {
        final InputMethodManager imm = Required.from(mMapActivity.getActivityContext(),
                InputMethodManager.class);
        // Flag 0 hides the keyboard without any extra hide conditions.
        imm.hideSoftInputFromWindow(mList.getWindowToken(), 0);
    }

    /**
     * @param mode The mode to check for display
     * @return Whether to display the fragment in the given mode
     */
    private static boolean isDisplayed(final DisplayMode mode) {
        // INPUT is the only mode in which this fragment is shown.
        return mode == DisplayMode.INPUT;
    }

}
