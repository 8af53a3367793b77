package com.amazon.geo.client.maps.search;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.Priority;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.metrics.MapsModuleMetricFactory;
import com.amazon.geo.client.maps.metrics.SessionTimer;
import com.amazon.geo.client.maps.search.model.SearchType;
import com.amazon.geo.client.maps.search.presentation.SearchResultPresenter;
import com.amazon.geo.client.maps.search.presentation.SearchUIEventsListener;
import com.amazon.geo.client.maps.util.MapsLog;

/**
 * Collects counters for one search session and records them as one aggregated metric event when
 * the display leaves search. Sessions whose last result set was a bookmark or dropped search are
 * discarded instead of recorded.
 */
public class SearchSessionMetricsRecorder implements SearchUIEventsListener {

    private static final String TAG = MapsLog.getTag(SearchSessionMetricsRecorder.class);

    private final MapsModuleMetricFactory mMetricsFactory;
    private ApplicationMetricEvent mMetricEvent;
    private final SearchUIController mController;

    private int mResultsSize;
    private int mNumOfResultsViewed;
    private int mPropertyPagesViewed;
    private boolean mSearchFromSuggestion = false;
    private int mPinTapCount;
    private int mFlagTapCount;
    private int mRouteFromSlider;
    private int mRouteFromPropertyPage;
    private int mRouteFromListView;

    private SessionTimer mSearchSession;

    private SearchType mSearchType;

    private boolean[][] mResultsVisited;

    private static final String NUMBER_OF_SEARCH_RESULTS = "NumberOfSearchResults";
    private static final String NUMBER_OF_RESULTS_VIEWED = "NumberOfResultsViewed";
    private static final String PROPERTY_SHEETS_VIEWED = "PropertySheetsViewed";
    private static final String SEARCH_FROM_SUGGESTION = "SearchFromSuggestion";
    private static final String NUMBER_OF_PINS_TAPPED = "PinsTapped";
    private static final String NUMBER_OF_FLAG_TAPPED = "FlagsTapped";
    private static final String SEARCH_LED_TO_ROUTE = "SearchLedToRoute";
    private static final String ROUTE_FROM_SLIDER_BLOCK = "RouteFromSliderBlock";
    private static final String ROUTE_FROM_PROPERTY_PAGE = "RouteFromPropertyPage";
    private static final String ROUTE_FROM_LIST_VIEW = "RouteFromListView";

    public SearchSessionMetricsRecorder(ActivityComponent mapActivity, SearchUIController controller) {
        MapsMetricFactory metricsFactory = Required.from(mapActivity.getActivityContext(), MapsMetricFactory.class);
        mMetricsFactory = new MapsModuleMetricFactory(metricsFactory, "SearchSession", MetricEventType.AGGREGATING, false, Priority.RESERVED_FOR_LOCATION_SERVICE);
        mMetricEvent = mMetricsFactory.createMetricEvent();
        mController = controller;
        // reset() runs after registering, so the size is -1 and visited() ignores calls until the
        // first result set arrives. reset() also replaces the event created above.
        mController.addListener(this);
        reset();
    }

    /**
     * The user tapped a pin on the Map. Record that. A single tap on a pin is in addition to a visit.
     * 
     */
    public void pinTapped() {
        mPinTapCount++;
    }

    public void flagTapped() {
        mFlagTapCount++;
    }

    /**
     * Should be called when a search is successful to initialize Metrics members.
     * 
     * @param numOfResults number of results returned by the search
     */
    public void setResultsSize(final int numOfResults) {

        // Replacing the array clears the per-result visit flags for the new result set. The viewed
        // and property-page counters keep accumulating across result sets in the same session. A
        // negative count throws NegativeArraySizeException here.
        mResultsSize = numOfResults;

        // no need to check for -1 in this method we are always setting this
        mResultsVisited = new boolean[mResultsSize][2];
        // The first result counts as viewed as soon as a result set arrives. With zero results,
        // index 0 is out of range and nothing is counted.
        visited(0, mController.getDisplayMode());
    }
    
    /**
     * Should be called when someone visits a single search Result. If a search result goes in
     * to DetailMode it counts for both numOfResultsVisited and propertyPagesViewed.
     * However only
     * the first time the prop var gets incremented. Subsequent visits to the same result
     * has no effect.
     *
     * @param searchResultIndex : The Index to keep track of which result is visited
     * @param mode : used when incrementing propertyPagesViewed
     */
    public void visited(int searchResultIndex, DisplayMode mode) {
        // -1 means no result set has arrived since the last reset.
        if ((mResultsSize == -1) || (mResultsVisited == null)) {
            return;
        }
        
        // user has swiped more than we have locations
        if (searchResultIndex >= mResultsVisited.length || searchResultIndex < 0) {
            return;
        }

        // Column 0 marks "viewed" and column 1 marks "viewed in detail mode". Each is counted at
        // most once per index per result set.
        if (!mResultsVisited[searchResultIndex][0]) {
            mNumOfResultsViewed++;
            mResultsVisited[searchResultIndex][0] = true;
        }

        if (mode.isDetail() && !mResultsVisited[searchResultIndex][1]) {
            mPropertyPagesViewed++;
            mResultsVisited[searchResultIndex][1] = true;
        }
    }

    public int getResultsSize() {
        return mResultsSize;
    }

    @Override
    public void onDisplayModeChange(DisplayMode newMode) {
        // Any active search mode starts the session or continues it, then switches the timer
        // between list and map time. Any other mode ends and records the session.
        if (newMode.isSearchActive()) {
            startSession(newMode);
            if (newMode == DisplayMode.LIST) {
                mSearchSession.timeListView();
            } else {
                mSearchSession.timeMapView();
            }
        } else {
            endSession();
        }
    }

    private void startSession(DisplayMode newMode) {
        // Only the first active mode creates the timer, so later mode changes reuse the same timer
        // and event. The counters are added to this same event in endSession().
        if (mSearchSession == null) {
            mMetricEvent = mMetricsFactory.createMetricEvent();
            mSearchSession = new SessionTimer(DisplayMode.LIST == newMode, mMetricEvent);
        }
    }

    @Override
    public void onResultSetChange(SearchResultPresenter presenter, int newIndex, boolean isNewResultSet) {
        // The type is kept for the record filter in endSession(). newIndex is ignored, and the
        // visit flags are reset only for a new or switched result set or when none is present yet.
        final boolean isSameResultSet = !isNewResultSet && presenter.getSearchType() == mSearchType;
        mSearchType = presenter.getSearchType();
        final int selectableLength = presenter.getSearchResult().size();
        if (!isSameResultSet || mResultsSize == -1) {
            setResultsSize(selectableLength);
        }
    }

    @Override
    public void onSelectedIndexChange(int newIndex) {
        visited(newIndex, mController.getDisplayMode());
    }

    public void pauseSession() {
        if (mSearchSession != null) {
            mSearchSession.suspend();
        }
    }

    public void resumeSession() {
        if (mSearchSession != null) {
            mSearchSession.resume();
        }
    }

    public void endSession() {
        // This does nothing without a session, and reset() clears the session, so repeated calls
        // record at most once.
        if (mSearchSession != null) {
            // stop timing the session
            mSearchSession.endSession();

            MetricEvent me = mMetricEvent.unwrapAs(MetricEvent.class);
            me.addCounter(DebugUtils.appendIfDebug(NUMBER_OF_RESULTS_VIEWED), mNumOfResultsViewed);
            me.addCounter(DebugUtils.appendIfDebug(PROPERTY_SHEETS_VIEWED), mPropertyPagesViewed);
            me.addCounter(DebugUtils.appendIfDebug(NUMBER_OF_SEARCH_RESULTS), mResultsSize);
            me.addCounter(DebugUtils.appendIfDebug(SEARCH_FROM_SUGGESTION), mSearchFromSuggestion ? 1 : 0);
            me.addCounter(DebugUtils.appendIfDebug(NUMBER_OF_PINS_TAPPED), mPinTapCount);
            me.addCounter(DebugUtils.appendIfDebug(NUMBER_OF_FLAG_TAPPED), mFlagTapCount);

            // Metric for all the routes originated from Search
            me.addCounter(DebugUtils.appendIfDebug(SEARCH_LED_TO_ROUTE), mRouteFromSlider + mRouteFromPropertyPage
                    + mRouteFromListView);
            me.addCounter(DebugUtils.appendIfDebug(ROUTE_FROM_SLIDER_BLOCK), mRouteFromSlider);
            me.addCounter(DebugUtils.appendIfDebug(ROUTE_FROM_PROPERTY_PAGE), mRouteFromPropertyPage);
            me.addCounter(DebugUtils.appendIfDebug(ROUTE_FROM_LIST_VIEW), mRouteFromListView);

            // A null type, meaning no result set this session, passes this filter and is recorded.
            // Excluded sessions are still reset.
            if (mSearchType != SearchType.BOOKMARK && mSearchType != SearchType.DROPPED) {
                MapsLog.debugf(TAG, "recording metric: %s", me.toString());
                mMetricsFactory.record(mMetricEvent);
            }
            reset();
        }
    }

    /***
     * Count the number of search results that lead to a route that was committed. It doesn't
     * matter if the result was discarded by the user. The mResultsSize is used as a flag to determine
     * if a search is showing. This is only reset when the metric is posted on endSession.
     */
    public void ledToRoute(DisplayMode currentDisplayMode) {
        // Routes count only while a result set is present. BROWSE counts as slider, detail modes
        // count as property page, and every other mode counts as list view.
        if (mResultsSize != -1) {
            if (currentDisplayMode == DisplayMode.BROWSE) {
                mRouteFromSlider++;
            } else if (currentDisplayMode.isDetail()) {
                mRouteFromPropertyPage++;
            } else {
                mRouteFromListView++;
            }
        }
    }

    public void setFromSuggestion(boolean isFromSuggestion) {
        mSearchFromSuggestion = isFromSuggestion;
    }

    /**
     * mResultsVisited is not cleared here. The -1 size alone keeps visited() away
     * from the stale array.
     */
    private void reset() {
        mSearchSession = null;
        mSearchType = null;
        mResultsSize = -1; // Used as guard by visited method. Must be -1 at beginning of a new search
        mNumOfResultsViewed = 0;
        mPropertyPagesViewed = 0;
        mSearchFromSuggestion = false;
        mPinTapCount = 0;
        mFlagTapCount = 0;
        mRouteFromSlider = 0;
        mRouteFromPropertyPage = 0;
        mRouteFromListView = 0;

        // A fresh event per session, so counters from an ended session never reach the next one.
        mMetricEvent = mMetricsFactory.createMetricEvent();
    }
}
