/*
 * Gathers suggestions for a route entry field from several registered services and shows one
 * merged list in a ListView. refreshSuggestions turns the include and exclude text plus the
 * viewport into request params. Only when these differ from the last request does it start a new
 * aggregator session and query every service, tagging each input with the service's index as its
 * sequence. Each service's listener feeds its output into the aggregator and counts down the
 * services still pending. The aggregator posts each merged list through the handler to
 * NewSuggestionListListener, which may append the default Go item before handing the list to the
 * adapter. setViewport must come before attach.
 */
package com.amazon.geo.client.maps.routing.history;

import android.widget.ListView;

import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.operation.OperationInvocationRecord;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionInput;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionList;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionListAdapter;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionListener;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionOutput;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionService;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RoutingSuggestionController executes the suggestor services individually and
 * then aggregates the results for the UI.
 * <P>
 * Users must call setViewport before calling attach.
 */

public class RoutingSuggestionController {

	private static final String TAG = MapsLog
			.getTag(RoutingSuggestionController.class);

	// Data
	private final ListView mListView;
	private String mViewport;
	private final List<SearchSuggestionService> mSuggestors;
	/**
	 * Maps a caller-chosen order value to a service index; the TreeMap keeps keys ascending.
	 * Reusing an order value overwrites the earlier entry, so that service drops out of this
	 * ordering. Example: adding a with (dedupe 0, sort 1) and b with (dedupe 1, sort 0) shows b's
	 * list first, while a keeps duplicates that both services return.
	 */
	private final Map<Integer, Integer> mSortOrder;
	private final Map<Integer, Integer> mDedupeOrder;

	private boolean mPaused = false;
	private SuggestionRequestParams mCurrentParams;

	// Go item support
	private SearchSuggestion mDefaultGoSuggestion = null;

	// Alerts UI of new sets of suggestions
	private final SuggestionAggregator.OnNewSuggestionListListener mNewSuggestionListener;

	// Aggregates results from suggestion services
	private final SuggestionAggregator mAggregator;

	// Callbacks for updating the UI
	private SearchSuggestionListAdapter mSearchAdapter;

	/**
	 * Replaced on each request; listeners keep the instances of the request that created them, so
	 * older callbacks never touch the new counters.
	 */
	private AtomicInteger mRemainingSuggestors;

	/**
	 * Holds the aggregated list size reported by the most recent completion, not a running sum; it
	 * is 0 when that output belonged to an earlier session.
	 */
	private AtomicInteger mTotalSuggestions;
	private boolean mShowingGo;
	private boolean mShowOnlyDefaultSuggestion = false;

	/**
	 * The adapter is bound at once, and the handler is passed to the aggregator, which uses it to
	 * deliver merged lists to the listener below.
	 */
	public RoutingSuggestionController(ListView view, ActivityComponentHandler handler) {
		mListView = view;
		mSearchAdapter = new SearchSuggestionListAdapter();
		mListView.setAdapter(mSearchAdapter);
		mSuggestors = new ArrayList<SearchSuggestionService>();
		mSortOrder = new TreeMap<Integer, Integer>();
		mDedupeOrder = new TreeMap<Integer, Integer>();
		mNewSuggestionListener = new NewSuggestionListListener();
		mAggregator = new SuggestionAggregator(mNewSuggestionListener, handler);
	}

	public void attach() {
		if (mViewport == null)
			throw new IllegalStateException(
					"Viewport must be set prior to attaching.");
	}

	public void detach() {

	}

	public void setViewport(String viewport) {
		this.mViewport = viewport;
	}

	public void addSuggestionService(SearchSuggestionService suggestor,
			int dedupeOrder, int sortOrder) {
		mSuggestors.add(suggestor);
		mDedupeOrder.put(dedupeOrder, mSuggestors.size() - 1);
		mSortOrder.put(sortOrder, mSuggestors.size() - 1);
	}

	public void setDefaultGoItem(SearchSuggestion goSearchSuggestion) {
		mDefaultGoSuggestion = goSearchSuggestion;
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public void setShowOnlyDefaultSuggestion(boolean showOnlyDefaultSuggestion) {
		mShowOnlyDefaultSuggestion = showOnlyDefaultSuggestion;
	}

	/**
	 * If the suggestions are different than the current suggestions then this
	 * will notify the suggestor services to search for new suggestions. New
	 * results will be reported to the NewSuggestionListListener
	 */
	public void refreshSuggestions(CharSequence include, CharSequence exclude) {
		// An ignored call leaves mCurrentParams unchanged, so the same text sent again after
		// unpausing still triggers a request.
		if (mViewport == null || mPaused)
			return;

		SuggestionRequestParams params = new SuggestionRequestParams(include,
				exclude, mViewport);
		if (!params.equals(mCurrentParams)) {
			mCurrentParams = params;
			requestSuggestions(params);
		}
	}

	private void requestSuggestions(SuggestionRequestParams params) {
		// One-shot flag, cleared on the first request even when no Go item is set. With a Go item,
		// the services are skipped and only that item is shown.
		if (mShowOnlyDefaultSuggestion) {
			mShowOnlyDefaultSuggestion = false;
			if (mDefaultGoSuggestion != null) {
				List<SearchSuggestion> onlyDefaultSuggestionList = Collections
						.singletonList(mDefaultGoSuggestion);
				mSearchAdapter.setSuggestions(new SearchSuggestionList(
						onlyDefaultSuggestionList, params.getQuery()));
				mShowingGo = true;
				return;
			}
		}
		// The new session discards earlier results, and replies tagged with an older session are
		// then dropped. The order maps are passed by reference.
		Long session = mAggregator.newSession(params, mDedupeOrder, mSortOrder);
		mRemainingSuggestors = new AtomicInteger(mSuggestors.size());
		mTotalSuggestions = new AtomicInteger(0);
		for (int i = 0; i < mSuggestors.size(); i++) {
			// The sequence is the service index, which the aggregator uses as the key matched
			// against the values in the dedupe and sort maps.
			SearchSuggestionInput input = SearchSuggestionInput.builder()
					.setQuery(params.getQuery()).setSession(session)
					.setSequence(i).setViewport(params.getViewport())
					.setLocale(Locale.getDefault().toString()).setRank("route")
					.build();
			mSuggestors.get(i).getSuggestions(input,
					new RoutingSuggestionListener(mAggregator, mRemainingSuggestors, mTotalSuggestions));
		}
	}

	/**
	 * True only when both the query and the exclude text are non-blank.
	 */
	private boolean inputsNonEmpty(SuggestionRequestParams params) {
		String includeString = params.getQuery();
		String excludeString = params.getExclude();
		return !TextUtils.isBlank(includeString)
				&& !TextUtils.isBlank(excludeString);
	}

	/**
	 * Callbacks arrive off the UI thread, so shared counts go through AtomicIntegers rather than
	 * controller fields.
	 */
	@ThreadRestricted("Background")
	private static class RoutingSuggestionListener extends
	SearchSuggestionListener {

		private static String TAG = MapsLog
				.getTag(RoutingSuggestionListener.class);

		private final SuggestionAggregator mAggregator;
		private final AtomicInteger mRemaining;
		private final AtomicInteger mTotalSuggestions;

		public RoutingSuggestionListener(SuggestionAggregator aggregator, AtomicInteger remaining,
				AtomicInteger totalSuggestions) {
			mAggregator = aggregator;
			mRemaining = remaining;
			mTotalSuggestions = totalSuggestions;
		}

		@Override
		public void onInvoke(
				OperationInvocationRecord<SearchSuggestionInput, SearchSuggestionOutput> record) {

		}

		@Override
		public void onCompletion(SearchSuggestionOutput output) {
			// The count is stored before the decrement, so once remaining reaches 0 the total
			// already reflects this output.
			mTotalSuggestions.set(mAggregator.addSuggestions(output));
			mRemaining.decrementAndGet();
		}

		@Override
		public void onException(Exception e) {
			MapsLog.error(TAG, "onException()", e);
			// A failed service still counts as finished, and the aggregator republishes what it
			// has, so the UI updates even when one service fails.
			mRemaining.decrementAndGet();
			mAggregator.notifyOnException();
		}
	}

	private class NewSuggestionListListener implements
	SuggestionAggregator.OnNewSuggestionListListener {

		/**
		 * The Go item is appended only when it is set, both inputs are non-blank, and either Go
		 * was already showing and the new list is empty, or every service has finished with zero
		 * aggregated suggestions. In every other case the showing flag is cleared.
		 */
		@ThreadRestricted("UI")
		@Override
		public void onNewSuggestionList(SuggestionRequestParams params,
				List<SearchSuggestion> suggestions) {
			// If the default GO item is present then ensure it is added to the
			// list of suggestions.
			if (mDefaultGoSuggestion != null && inputsNonEmpty(params)
					&& ((mShowingGo && suggestions.size() == 0)
					|| ((mRemainingSuggestors.get() == 0)
					&& (mTotalSuggestions.get() == 0)))) {
				suggestions.add(mDefaultGoSuggestion);
				mShowingGo = true;
			} else {
				mShowingGo = false;
			}

			mSearchAdapter.setSuggestions(new SearchSuggestionList(suggestions,
					params.getQuery()));
		}

	}
}
