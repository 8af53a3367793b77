/*
 * Shows and edits the start and end text fields of a route request, with a list of suggestions
 * below them, and turns the typed or picked values into a route request. onActivityCreated
 * registers five suggestion services on a RoutingSuggestionController, which is bound to the list
 * view. The controller is attached when the view is shown (after the map has loaded) and detached
 * when it is hidden. Field text lives in the action bar inputs and the attached scheme. The
 * remembered places (mStartPlace/mEndPlace) and picked suggestions
 * (mStartSuggestion/mEndSuggestion) are used at submit time only while they still match that text.
 */
package com.amazon.geo.client.maps.routing;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amazon.client.framework.acf.Optional;
import com.amazon.client.framework.acf.Required;
import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.geo.client.maps.AlertProvider;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.actionbar.ActionBar;
import com.amazon.geo.client.maps.actionbar.ActionBarInput;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.metrics.MapsMetricFactory;
import com.amazon.geo.client.maps.routing.history.CurrentLocationSuggestionService;
import com.amazon.geo.client.maps.routing.history.RoutingSuggestionController;
import com.amazon.geo.client.maps.search.history.SearchHistoryDataSource;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.search.model.Place;
import com.amazon.geo.client.maps.search.model.PlaceUtils;
import com.amazon.geo.client.maps.search.suggest.BookmarkSuggestion;
import com.amazon.geo.client.maps.search.suggest.BookmarkSuggestionService;
import com.amazon.geo.client.maps.search.suggest.ContactSuggestionService;
import com.amazon.geo.client.maps.search.suggest.GoStringSuggestion;
import com.amazon.geo.client.maps.search.suggest.HistorySearchSuggestionService;
import com.amazon.geo.client.maps.search.suggest.MlsSuggestionService;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionListAdapter;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.TextUtils;
import com.amazon.geo.client.maps.util.clickstream.Clickstream;
import com.amazon.geo.client.maps.util.widget.TouchInterceptorFrameLayout;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.location.GeoLocation;

import java.util.concurrent.ExecutorService;

/**
 * UI controller class for displaying the start and end text boxes, and letting
 * the user change the text or initiate a search.
 */
public class RouteInputFragment extends RouteFragmentBase implements RouteInputController {
    private static final String TAG = MapsLog.getTag(RouteInputFragment.class);
    
    /**
     * Passed as the ordering argument of addSuggestionService: current location 0, history 1,
     * bookmarks 2, contacts 3 and the MLS service 4.
     */
    private static final int ORDER_CURLOC_SEQ = 0;
    private static final int ORDER_HISTORY_SEQ = 1;
    private static final int ORDER_BOOKMARK_SEQ = 2;
    private static final int ORDER_CONTACT_SEQ = 3;
    private static final int ORDER_ISS_SEQ = 4;

    /**
     * Dedupe ranks reuse the ordering values, so each service has the same rank for deduplication
     * as for ordering.
     */
    private static final int DEDUPE_CURLOC_SEQ = ORDER_CURLOC_SEQ;
    private static final int DEDUPE_HISTORY_SEQ = ORDER_HISTORY_SEQ;
    private static final int DEDUPE_BOOKMARK_SEQ = ORDER_BOOKMARK_SEQ;
    private static final int DEDUPE_CONTACT_SEQ = ORDER_CONTACT_SEQ;
    private static final int DEDUPE_ISS_SEQ = ORDER_ISS_SEQ;

    /**
     * Used as the suggestion viewport only when the map reports a null viewport string.
     */
    private static final String DEFAULT_VIEWPORT = "geo:78.5,-152.5,geo:-7.5,-57.5";

    /**
     * Bundle keys for the two parcelled places; they are written in onSaveInstanceState and read
     * back in onViewCreated.
     */
    private static final String STATE_KEY_START_PLACE = "RouteInputStartPlace";
    private static final String STATE_KEY_END_PLACE = "RouteInputEndPlace";

    /**
     * Last suggestion picked from the list for each field. submitInput uses one only if the
     * field's trimmed text still equals that suggestion's action-bar text. swap() exchanges the
     * two along with the places.
     */
    private SearchSuggestion mStartSuggestion;
    private SearchSuggestion mEndSuggestion;

    /**
     * Set by attachActionBarScheme and cleared by detachActionBarScheme. While it is null, the
     * CharSequence setters write nothing and list clicks are ignored.
     */
    private RouteInputActionBarScheme mActionBarScheme;

    private ListView mListView;

    /**
     * Built in onActivityCreated; swap, onViewShown, onViewHidden and
     * getRoutingSuggestionController all dereference it or hand it out, so they rely on that
     * having run.
     */
    private RoutingSuggestionController mSuggestionController;
    /**
     * Obtained with Optional.from, so it can be null; attachActionBarScheme checks for that before
     * calling it.
     */
    private RoutingActivityController mRoutingActivityComponent;

    /**
     * The places set as start and end (if any).
     */
    private Place mStartPlace, mEndPlace;

    public RouteInputFragment() {
        super(View.GONE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle icicle) {
        super.onCreateView(inflater, container, icicle);

        final TypedValue value = new TypedValue();
        // The layout resource is resolved from a theme attribute, so the active theme chooses
        // which layout is inflated; it is then wrapped in a TouchInterceptorFrameLayout.
        inflater.getContext().getTheme().resolveAttribute(R.attr.route_input_layout, value, true);
        View view = TouchInterceptorFrameLayout.wrap(value.resourceId, container, inflater);

        // The view starts hidden; mode handling in the base class decides when it shows, with
        // isDisplayed naming INPUT as the mode for this fragment.
        view.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The suggestion list: a click fills the focused field or submits, and any scroll-state
        // change hides the soft keyboard.
        mListView = (ListView) view.findViewById(R.id.route_history_list_view);
        mListView.setOnItemClickListener(new OnDropDownItemClickListener());
        mListView.setOnScrollListener(new HistoryScrollListener());

        // Only the two places are restored here; their text is put back into the fields later, by
        // attachActionBarScheme.
        if (savedInstanceState != null) {
            mStartPlace = savedInstanceState.getParcelable(STATE_KEY_START_PLACE);
            mEndPlace = savedInstanceState.getParcelable(STATE_KEY_END_PLACE);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(STATE_KEY_START_PLACE, mStartPlace);
        outState.putParcelable(STATE_KEY_END_PLACE, mEndPlace);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        GeoLocation location = Required.from(activity, GeoLocation.class);
        MapsMetricFactory metricsFactory = Required.from(activity, MapsMetricFactory.class);
        ExecutorService executor = Required.from(activity, "comp.app.geo.backgroundexecutor", ExecutorService.class);

        // The controller drives mListView and is filled below with one service per suggestion
        // source, each with a dedupe rank and an ordering rank.
        mSuggestionController = new RoutingSuggestionController(mListView, ActivityComponentHandler.from(activity));

        MapsResources resources = Required.from(activity, MapsResources.class);
        mRoutingActivityComponent = Optional.from(activity, RoutingActivityController.class);
        CurrentLocationSuggestionService currLocService = CurrentLocationSuggestionService.builder()
                .setGeoLocation(location)
                .setExecutor(executor)
                .setResources(resources)
                .setMetricsFactory(metricsFactory)
                .build();
        mSuggestionController.addSuggestionService(currLocService, DEDUPE_CURLOC_SEQ, ORDER_CURLOC_SEQ);

        MlsSuggestionService mls = Required.from(activity, MlsSuggestionService.class);
        mSuggestionController.addSuggestionService(mls, DEDUPE_ISS_SEQ, ORDER_ISS_SEQ);

        ContactSuggestionService contactSuggestionService = ContactSuggestionService.builder().setExecutor(executor)
                .setMetricsFactory(metricsFactory).setResources(resources)
                .setAppContext(activity.getApplicationContext())
                .build();
        mSuggestionController.addSuggestionService(contactSuggestionService, DEDUPE_CONTACT_SEQ, ORDER_CONTACT_SEQ);

        BookmarkSuggestionService bookmarkSuggestionService = BookmarkSuggestionService
                .builder()
                .setExecutor(executor)
                .setMetricsFactory(metricsFactory)
                .setResources(resources)
                .setAppContext(activity.getApplicationContext())
                .build();
        mSuggestionController.addSuggestionService(bookmarkSuggestionService, DEDUPE_BOOKMARK_SEQ, ORDER_BOOKMARK_SEQ);

        SearchHistoryDataSource searchHistoryDataSource = Required.from(activity, SearchHistoryDataSource.class);
        HistorySearchSuggestionService historyService = HistorySearchSuggestionService.builder()
                .setSearchHistoryDataSource(searchHistoryDataSource)
                .setExecutor(executor)
                .setResources(resources)
                .setMetricsFactory(metricsFactory)
                .build();
        mSuggestionController.addSuggestionService(historyService, DEDUPE_HISTORY_SEQ, ORDER_HISTORY_SEQ);

        // The default go item is a GoStringSuggestion; clicking it submits the fields instead of
        // filling one.
        mSuggestionController.setDefaultGoItem(new GoStringSuggestion(resources));
    }

    @Override
    public void attachActionBarScheme(final RouteInputActionBarScheme scheme) {
        mActionBarScheme = scheme;

        // With no saved places, the routing controller is asked to prepare fresh input fields.
        // Otherwise the saved places' display strings are written back into the scheme. If the
        // routing controller is missing and both places are null, neither branch writes anything.
        if (mRoutingActivityComponent != null && mStartPlace == null && mEndPlace == null) {
            mRoutingActivityComponent.prepareInputFields(null);
        } else if (mActionBarScheme != null) {
            // restore text, if any
            if (mStartPlace != null) {
                mActionBarScheme.setStartText(PlaceUtils.getDisplayString(getActivity(), mStartPlace, true));
            }
            if (mEndPlace != null) {
                mActionBarScheme.setEndText(PlaceUtils.getDisplayString(getActivity(), mEndPlace, true));
            }
        }
    }

    @Override
    public void detachActionBarScheme() {
        mActionBarScheme = null;
    }

    @Override
    public void setStartLocation(final CharSequence text) {
        // Text goes to both the scheme and the action bar's ROUTE_START input, keeping the two in
        // step; it does nothing while no scheme is attached.
        if (mActionBarScheme != null) {
            mActionBarScheme.setStartText(text);
            getActionBar().setInputText(ActionBarInput.ROUTE_START, text);
        }
    }

    @Override
    public void setStartLocation(final Place start) {
        // A NAME place only contributes its display name as text and leaves mStartPlace as it was.
        // Any other place, including null, replaces mStartPlace before its display string is
        // shown.
        if (start != null && start.getPlaceType() == Place.PlaceType.NAME) {
            setStartLocation(PlaceUtils.getDisplayName(getActivity(), start));
        } else {
            mStartPlace = start;
            final String text = PlaceUtils.getDisplayString(getActivity(), start, true);
            setStartLocation(text);
        }
    }

    @Override
    public void setStartLocation(final Object start) {
        // Dispatches by runtime type: a Place goes to the Place overload, a LookupHandle or null
        // clears the field, other CharSequences are shown as they are, and anything else throws
        // IllegalArgumentException. Only the Place path can change mStartPlace.
        if (start instanceof Place) {
            setStartLocation((Place) start);
        } else {
            final CharSequence text;
            if (start instanceof LookupHandle || start == null) {
                text = "";
            } else if (start instanceof CharSequence) {
                text = (CharSequence) start;
            } else {
                throw new IllegalArgumentException("start has an unsupported type");
            }

            setStartLocation(text);
        }
    }

    @Override
    public void setEndLocation(final CharSequence text) {
        // Mirror of the start setter, writing to the scheme's end text and the ROUTE_END input.
        if (mActionBarScheme != null) {
            mActionBarScheme.setEndText(text);
            getActionBar().setInputText(ActionBarInput.ROUTE_END, text);
        }
    }

    @Override
    public void setEndLocation(final Place end) {
        // Same rule as the start side: NAME places set only the text, and other values replace
        // mEndPlace.
        if (end != null && end.getPlaceType() == Place.PlaceType.NAME) {
            setEndLocation(PlaceUtils.getDisplayName(getActivity(), end));
        } else {
            mEndPlace = end;
            final String text = PlaceUtils.getDisplayString(getActivity(), end, true);
            setEndLocation(text);
        }
    }

    @Override
    public void setEndLocation(final Object end) {
        // Same type dispatch as setStartLocation(Object), for the end field.
        if (end instanceof Place) {
            setEndLocation((Place) end);
        } else {
            final CharSequence text;
            if (end instanceof LookupHandle || end == null) {
                text = "";
            } else if (end instanceof CharSequence) {
                text = (CharSequence) end;
            } else {
                throw new IllegalArgumentException("end has an unsupported type");
            }

            setEndLocation(text);
        }
    }

    @Override
    public void setInputValues(final RouteRequestParams params) {
        // For each side, the first non-null value wins: the place, then the query string, then the
        // suggestion's action-bar text. If all three are null, null text is passed on. A null
        // params object changes nothing.
        if (params != null) {
            Place currentLocationOverride = params.getStartPlace();
            if (currentLocationOverride != null) {
                setStartLocation(currentLocationOverride);
            } else {
                String startLocation = params.getStartQuery();
                if (startLocation == null) {
                    SearchSuggestion suggestion = params.getStartSuggestion();
                    if (suggestion != null) {
                        startLocation = suggestion.getTextForActionBar();
                    }
                }
                // startLocation is declared as String, so this resolves to the CharSequence
                // overload and never touches mStartPlace.
                setStartLocation(startLocation);
            }

            final Place dest = params.getEndPlace();
            if (dest != null) {
                setEndLocation(dest);
            } else {
                String endLocation = params.getEndQuery();
                if (endLocation == null) {
                    SearchSuggestion suggestion = params.getEndSuggestion();
                    if (suggestion != null) {
                        endLocation = suggestion.getTextForActionBar();
                    }
                }
                setEndLocation(endLocation);
            }
        }
    }

    @Override
    public void onViewingModeChanged(final String mode) {
        super.onViewingModeChanged(mode);

        // INPUT mode clears the model's routes. Overview and public-transport route selection copy
        // the current route's places into both fields. A null mode forgets both places. Any other
        // mode leaves everything as is.
        if (RoutingActivityController.ViewingMode.INPUT.equals(mode)) {
            // fresh input so reset model
            mController.getRoutingModel().clearRoutes();
        } else if (RoutingActivityController.ViewingMode.OVERVIEW.equals(mode)
                || RoutingActivityController.ViewingMode.PT_ROUTE_SELECTION.equals(mode)) {
            final Route route = mController.getRoutingModel().getRoute();
            if (route != null) {
                setStartLocation(route.getStartPlace());
                setEndLocation(route.getEndPlace());
            }
        } else if (mode == null) {
            mStartPlace = null;
            mEndPlace = null;
        }
    }

    /**
     * Submits the current input if (and only if) both input fields are
     * populated. Used when an item of the suggestion list is clicked.
     *
     * @param isStartField
     *            If true, the start input field had focus and nothing is
     *            submitted.
     */
    private void submitIfComplete(final boolean isStartField) {
        // Nothing is submitted for a pick in the start field, since focus then moves on to the end
        // field. The go item and end-field picks pass false.
        if (!isStartField) {
            final ActionBar actionBar = getActionBar();

            final boolean hasStart =
                !TextUtils.isBlank(actionBar.getInputText(ActionBarInput.ROUTE_START));
            final boolean hasEnd =
                !TextUtils.isBlank(actionBar.getInputText(ActionBarInput.ROUTE_END));

            if (hasStart && hasEnd) {
                // Reads the transport mode from the scheme; both callers run only while
                // mActionBarScheme is non-null.
                submitInput(mActionBarScheme.getTransportMode());
            }
        }
    }

    @Override
    public void setSelected(final RouteInputController.InputField target,
            final boolean selectedByLongClick) {
        final ActionBar actionBar = getActionBar();

        // Only moves keyboard focus; selectedByLongClick does not affect the result, and values
        // other than the two cases are ignored.
        switch (target) {
            case INPUT_FROM:
                actionBar.setInputFocus(ActionBarInput.ROUTE_START);
                break;
            case INPUT_TO:
                actionBar.setInputFocus(ActionBarInput.ROUTE_END);
                break;
        }
    }

    @Override
    public void swap() {
        final ActionBar actionBar = getActionBar();
        final CharSequence start = actionBar.getInputText(ActionBarInput.ROUTE_START);
        final CharSequence end = actionBar.getInputText(ActionBarInput.ROUTE_END);

        // The two text writes are bracketed by pausing the controller, and suggestions are
        // refreshed once at the end of the method instead.
        mSuggestionController.setPaused(true);
        actionBar.setInputText(ActionBarInput.ROUTE_START, end);
        actionBar.setInputText(ActionBarInput.ROUTE_END, start);
        mSuggestionController.setPaused(false);

        // Focus moves to the other field, so it follows the text. Example: start "A" focused, end
        // "B" → start "B", end "A", focus on end, which now holds "A".
        final boolean startWasFocused =
            actionBar.getFocusedInput() == ActionBarInput.ROUTE_START ? true : false;
        actionBar.setInputFocus(startWasFocused ? ActionBarInput.ROUTE_END
                : ActionBarInput.ROUTE_START);

        // Places and suggestions are swapped along with the text, so each still lines up with its
        // field for the matching checks in submitInput.
        final Place tempPlace = mStartPlace;
        mStartPlace = mEndPlace;
        mEndPlace = tempPlace;
        
        final SearchSuggestion tempSuggestion = mStartSuggestion;
        mStartSuggestion = mEndSuggestion;
        mEndSuggestion = tempSuggestion;

        // The focused field's new text is passed first: if start had focus, the end field now
        // holds the old start text, hence (start, end).
        if (startWasFocused) {
            mSuggestionController.refreshSuggestions(start, end);
        } else {
            mSuggestionController.refreshSuggestions(end, start);
        }
    }

    @Override
    public void submitInput(final TransportationMode transportMode) {
        final ActionBar actionBar = getActionBar();
        // Both fields are trimmed, so whitespace-only input counts as empty in validateInput, and
        // suggestion matching compares against the trimmed text.
        final String start = actionBar.getInputText(ActionBarInput.ROUTE_START).toString().trim();
        final String end = actionBar.getInputText(ActionBarInput.ROUTE_END).toString().trim();

        if (validateInput(start, end)) {
            final RouteRequestParamsBuilder builder = new RouteRequestParamsBuilder();
            // Plain strings are set first; the suggestion and place checks below can replace them
            // with a Place or add a POI id.
            builder.setTransportMode(transportMode).setStart(start).setEnd(end);

            // A picked suggestion applies only while the text equals its action-bar text exactly.
            // A bookmark suggestion supplies a built Place; otherwise its lookup, if any, becomes
            // the POI id.
            if (start != null && mStartSuggestion != null
                    && start.equals(mStartSuggestion.getTextForActionBar())) {
                builder.setStartHint(mStartSuggestion.getHint());
                builder.setStartSuggestion(mStartSuggestion);
                if (mStartSuggestion instanceof BookmarkSuggestion) {
                    builder.setStart(((BookmarkSuggestion) mStartSuggestion).getBookmark()
                            .buildPlace());
                } else if (mStartSuggestion.getLookup() != null) {
                    builder.setStartPoiId(mStartSuggestion.getLookup());
                }
            }
            if (end != null && mEndSuggestion != null
                    && end.equals(mEndSuggestion.getTextForActionBar())) {
                builder.setEndHint(mEndSuggestion.getHint());
                builder.setEndSuggestion(mEndSuggestion);
                if (mEndSuggestion instanceof BookmarkSuggestion) {
                    builder.setEnd(((BookmarkSuggestion) mEndSuggestion).getBookmark()
                            .buildPlace());
                } else if (mEndSuggestion.getLookup() != null) {
                    builder.setEndPoiId(mEndSuggestion.getLookup());
                }
            }

            // A remembered non-NAME place overrides any start set above if its display string
            // matches the text, ignoring case. Otherwise mStartPlace becomes a dummy NAME place
            // for the typed text. Example: the place shows "Home" but the user typed "Work" → the
            // start stays the string "Work" and mStartPlace becomes a NAME place for "Work".
            if (mStartPlace != null && mStartPlace.getPlaceType() != Place.PlaceType.NAME
                    && start.equalsIgnoreCase
                    (PlaceUtils.getDisplayString(getActivity(), mStartPlace, true))) {
                builder.setStart(mStartPlace);
            } else {
                mStartPlace = PlaceUtils.getDummyNamePlace(start);
            }
            // Same matching rule for the end place.
            if (mEndPlace != null && mEndPlace.getPlaceType() != Place.PlaceType.NAME
                    && end.equalsIgnoreCase
                    (PlaceUtils.getDisplayString(getActivity(), mEndPlace, true))) {
                builder.setEnd(mEndPlace);
            } else {
                mEndPlace = PlaceUtils.getDummyNamePlace(end);
            }

            // The request goes to the routing controller; the clickstream event is logged only
            // after a request has been made.
            mRoutingActivityComponent.requestRoute(builder.createParams());
            Clickstream.logRouteRequestInital();
        }
    }

    /**
     * Display an alert if either field is not populated.
     *
     * @param start
     *            The content of the "from" box.
     * @param end
     *            The content of the "to" box.
     * @return Whether both boxes are non-empty.
     */
    private boolean validateInput(final String start, final String end) {
        // Either trimmed field being empty shows the missing-location alert and returns false, so
        // submitInput builds no request.
        if (start.length() == 0 || end.length() == 0) {
            Required.from(getActivity(), AlertProvider.class).showAlert(
                R.string.route_err_no_start_or_end_location_title,
                R.string.route_err_no_start_or_end_location_message);

            return false;
        }

        return true;
    }

    /**
     * Listen for clicks on the suggestion list. For a regular suggestion,
     * preserve it and update the focused input field; for the go item,
     * submit the input if complete.
     */
    private class OnDropDownItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Clicks are ignored while no scheme is attached. The list's adapter is cast to
         * SearchSuggestionListAdapter, so any other adapter on this list would throw here.
         */
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                final long id) {
            if (mActionBarScheme != null) {
                final SearchSuggestionListAdapter adapter =
                    (SearchSuggestionListAdapter) parent.getAdapter();
                final SearchSuggestion item = adapter.getItem(position);

                if (item instanceof GoStringSuggestion) {
                    submitIfComplete(false);
                } else {
                    final ActionBar actionBar = getActionBar();

                    // The pick is stored for whichever field has focus; a focused end field, or
                    // none, counts as the end.
                    final boolean isStart =
                        actionBar.getFocusedInput() == ActionBarInput.ROUTE_START ? true : false;
                    if (isStart) {
                        mStartSuggestion = item;
                    } else {
                        mEndSuggestion = item;
                    }

                    final String toDisplay = item.getTextForActionBar();
                    // A start pick moves focus to the end field. An end pick keeps focus and
                    // reopens the keyboard. Only the end pick can then submit, and only when both
                    // fields are non-blank.
                    if (isStart) {
                        setStartLocation(toDisplay);
                        actionBar.setInputFocus(ActionBarInput.ROUTE_END);
                    } else {
                    	setEndLocation(toDisplay);
                        actionBar.showKeyboard();
                    }

                    submitIfComplete(isStart);
                }
            }
        }
    }

    /**
     * onScroll is empty; any change of scroll state, including a return to idle, hides the soft
     * keyboard.
     */
    private class HistoryScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                final int visibleItemCount, final int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            final InputMethodManager imm =
                Required.from(getActivity(), InputMethodManager.class);
            // Flag 0 passes no hide options; the token comes from this fragment's view, so it
            // requires the view to exist.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    protected boolean isDisplayed(final String mode) {
        return RoutingActivityController.ViewingMode.INPUT.equals(mode);
    }

    @Override
    protected void onViewShown() {
        // The controller needs the map's viewport, so it is attached now if the map has loaded, or
        // otherwise from a one-time load listener.
        MapControl map = Required.from(getActivity(), MapControl.class);
        if (map.isMapLoaded()) {
            attachSuggestionController(map);
        } else {
            map.addMapLoadListener(new RouteInputMapLoadListener());
        }
    }

    /**
     * Attach the suggestion controller so it detects input text changes and can
     * manage the list adapter
     * 
     * @param map
     *            The current map control
     */
    private void attachSuggestionController(final MapControl map) {
        // A null viewport is logged as an error and replaced with DEFAULT_VIEWPORT before the
        // controller is attached.
        String viewport = map.getViewportString();
        if (viewport == null) {
            MapsLog.error(TAG, "Viewport is null");
            viewport = DEFAULT_VIEWPORT;
        }
        mSuggestionController.setViewport(viewport);
        mSuggestionController.attach();

        // After attaching, the list is refreshed with the focused field's text first and the other
        // field's text second, the same order swap() uses.
        if (mActionBarScheme != null) {
            final ActionBar actionBar = getActionBar();
            final CharSequence start = actionBar.getInputText(ActionBarInput.ROUTE_START);
            final CharSequence end = actionBar.getInputText(ActionBarInput.ROUTE_END);
            final CharSequence focused;
            final CharSequence other;
            if (actionBar.getFocusedInput() == ActionBarInput.ROUTE_START) {
                focused = start;
                other = end;
            } else {
                focused = end;
                other = start;
            }
            mSuggestionController.refreshSuggestions(focused, other);
        }
    }

    @Override
    protected void onViewHidden() {
        // Detaching stops the controller from following the fields while the view is hidden.
        mSuggestionController.detach();
    }

    private class RouteInputMapLoadListener implements MapControl.MapLoadListener {
        @Override
        public void onMapLoadStart(final MapControl map, final boolean remapping) {
            // do nothing
        }

        @Override
        public void onMapLoadEnd(final MapControl map, final boolean remapping) {
            // The listener removes itself after attaching, so it attaches at most once per
            // registration.
            attachSuggestionController(map);
            map.removeMapLoadListener(this);
        }

        @Override
        public void onMapUnload(final MapControl map) {
            // do nothing
        }
    }

    @Override
    public RoutingSuggestionController getRoutingSuggestionController() {
        return mSuggestionController;
    }

    /**
     * Looked up from the activity on every call rather than cached.
     */
    private ActionBar getActionBar() {
        return Required.from(getActivity(), ActionBar.class);
    }
}
