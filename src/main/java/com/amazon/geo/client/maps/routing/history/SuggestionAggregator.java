package com.amazon.geo.client.maps.routing.history;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.amazon.client.framework.acf.activity.ActivityComponentHandler;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.annotations.GuardedBy;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestion;
import com.amazon.geo.client.maps.search.suggest.SearchSuggestionOutput;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * SuggestionAggregator is responsible for aggregating and formatting
 * suggestions
 */
class SuggestionAggregator {
	/**
	 * Merges results from several services, dedupes and orders them, and posts each merged list to
	 * the UI thread through the handler.
	 */
	private static final String TAG = MapsLog
			.getTag(SuggestionAggregator.class);

	/**
	 * Suggestions keyed by the sequence of the service that supplied them
	 */
	@GuardedBy("mSessionLock")
	private final SparseArray<List<SearchSuggestion>> mSuggestionsByTypeMap;

	/**
	 * Lock guarding the session state
	 */
	private final Object mSessionLock;
	/**
	 * Dedupe and sort maps go from an order key to a service sequence, the same keys used in
	 * mSuggestionsByTypeMap.
	 */
	@GuardedBy("mSessionLock")
	private Map<Integer, Integer> mDedupeOrder;

	@GuardedBy("mSessionLock")
	private SuggestionRequestParams mRequest;
	@GuardedBy("mSessionLock")
	private long mSession;
	@GuardedBy("mSessionLock")
	private Map<Integer, Integer> mSortOrder;

	private final OnNewSuggestionListListener mListener;

	/**
	 * Handler and id used to deliver result to UI
	 */
	private final int mNewSuggestionsMessageId;
	private final ActivityComponentHandler mHandler;

	/**
	 * Construct a suggestion aggregator with a new suggestion listener and
	 * associated handler
	 * 
	 * @param listener
	 *            The new suggestion list listener
	 * @param handler
	 *            The handler associated with listener
	 */
	public SuggestionAggregator(OnNewSuggestionListListener listener,
			ActivityComponentHandler handler) {
		mListener = listener;
		mSuggestionsByTypeMap = new SparseArray<List<SearchSuggestion>>();
		mSessionLock = new Object();
		// Session ids begin at a clock value and go up by one for each new session.
		mSession = System.nanoTime();

		mHandler = handler;
		mNewSuggestionsMessageId = mHandler.getNextMessageId();
		mHandler.addMessageHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean result = false;
				// Returns false for other message ids so other callbacks registered on the handler
				// can handle them.
				if (msg.what == mNewSuggestionsMessageId) {
					// mRequest is read when the message runs on the UI thread, so it holds
					// whichever request is current at that moment.
					mListener.onNewSuggestionList(mRequest,
							(List<SearchSuggestion>) msg.obj);
					result = true;
				}
				return result;
			}
		});
	}

	/**
	 * Starts a new search session with the given parameters
	 * 
	 * @param request
	 *            The request which initiated the session
	 * @param dedupe
	 *            The order to use when deduplicating results
	 * @param sort
	 *            The order to use when sorting results
	 * @return long value of the new session ID
	 */
	public Long newSession(SuggestionRequestParams request,
			Map<Integer, Integer> dedupe, Map<Integer, Integer> sort) {
		synchronized (mSessionLock) {
			mSession++;
			mRequest = request;
			mSuggestionsByTypeMap.clear();

			mDedupeOrder = dedupe;
			mSortOrder = sort;

			return Long.valueOf(mSession);
		}
	}

	/**
	 * Add a set of suggestions associated with a particular service to the
	 * aggregated list.
	 * 
	 * @param newSuggestions
	 *            The suggestions to be added
	 * @return int number of current suggestions, or 0 for suggestions of an earlier session,
	 *         which are dropped
	 */
	public int addSuggestions(SearchSuggestionOutput newSuggestions) {
		synchronized (mSessionLock) {

			// Deduplicate and sort
			MapsLog.debug(TAG, "Received suggestions: " + newSuggestions);

			// A late reply to an earlier query must not show under the current one.
			if (newSuggestions.getSession() != mSession) {
				return 0;
			}

			List<SearchSuggestion> filteredSuggestions = new LinkedList<SearchSuggestion>();
			List<SearchSuggestion> suggestions = newSuggestions
					.getSuggestions();
			for (SearchSuggestion s : suggestions) {
				if (includeSuggestion(s)) {
					filteredSuggestions.add(s);
				}
			}

			// The sequence is the service index sent by the controller; a later output for the
			// same sequence replaces the earlier list.
			int sequence = (int) newSuggestions.getSequence();
			mSuggestionsByTypeMap.put(sequence, filteredSuggestions);

			List<SearchSuggestion> finalAggregatedSuggestions = dedupeAndSortSuggestions();

			// Notify listener of the new suggestions
			notifyListener(finalAggregatedSuggestions);

			// This size is what the controller stores as its total suggestion count.
			return finalAggregatedSuggestions.size();
		}
	}

	/**
	 * Dedupes all of the suggestions in mSuggestionsByTypeMap and sorts based
	 * on the defined sort method using the supplied id's.
	 * 
	 * @return A list of type SearchSuggestion
	 */
	private List<SearchSuggestion> dedupeAndSortSuggestions() {
		// Example: dedupe {1→0, 2→1} keeps service 0's copy of a repeated key; sort {1→1, 2→0}
		// then lists service 1's items before service 0's.
		synchronized (mSessionLock) {

			// Step through each of the dedupe order service ids and remove
			// any duplicate suggestions. Keep track of what has been seen
			// using the suggestionHash set.
			Set<String> suggestionHash = new HashSet<String>();

			List<Integer> orderedDedupeList = new LinkedList<Integer>();
			orderedDedupeList.addAll(mDedupeOrder.keySet());
			Collections.sort(orderedDedupeList);
			for (Integer dedupeId : orderedDedupeList) {
				int serviceId = mDedupeOrder.get(dedupeId);
				List<SearchSuggestion> suggestions = mSuggestionsByTypeMap
						.get(serviceId);
				if (suggestions != null) {
					Iterator<SearchSuggestion> iter = suggestions.iterator();
					while (iter.hasNext()) {
						SearchSuggestion ss = iter.next();
						// Keys are compared lower-cased in the default locale, so "Home" and
						// "home" count as one. Removal is from the stored per-sequence list
						// itself, not a copy.
						if (suggestionHash.contains(ss.getKey().toLowerCase(Locale.getDefault()))) {
							iter.remove();
						} else {
							suggestionHash.add(ss.getKey().toLowerCase(Locale.getDefault()));
						}
					}
				}
			}

			// Now step through each of the sort service ids in the sort order
			// and concatenate the list of deduped suggestions.
			List<SearchSuggestion> finalAggregatedSuggestions = new LinkedList<SearchSuggestion>();
			List<Integer> orderedSortList = new LinkedList<Integer>();
			orderedSortList.addAll(mSortOrder.keySet());
			Collections.sort(orderedSortList);
			for (Integer sortedId : orderedSortList) {
				int serviceId = mSortOrder.get(sortedId);
				// Services that have not reported yet have no entry and add nothing.
				if (mSuggestionsByTypeMap.get(serviceId) != null) {
					finalAggregatedSuggestions.addAll(mSuggestionsByTypeMap
							.get(serviceId));
				}
			}
			return finalAggregatedSuggestions;
		}
	}

	/**
	 * Notify listener that an exception occurred, sort and notify of all
	 * suggestions received before the exception.
	 */
	public void notifyOnException() {
		// Re-posts whatever has been merged so far so the UI still updates when one service fails.
		List<SearchSuggestion> allSuggestions = dedupeAndSortSuggestions();
		notifyListener(allSuggestions);
	}

	/**
	 * Notifies the listener handler (which is the main UI thread) of the new
	 * suggestions.
	 * 
	 * @param allSuggestions
	 *            List of sorted and deduped suggestions
	 */
	private void notifyListener(List<SearchSuggestion> allSuggestions) {
		// Each call builds a new list, so the UI listener can add to it without touching
		// aggregator state.
		Message msg = mHandler.obtainMessage(mNewSuggestionsMessageId,
				allSuggestions);
		mHandler.sendMessage(msg);
	}

	/**
	 * Indicate whether or not the suggestion should be filtered out based on
	 * the original search request parameters
	 * 
	 * @param s
	 *            The suggestion
	 * @return true if suggestion should be included in suggestions
	 */
	private boolean includeSuggestion(SearchSuggestion s) {
		String text = s.getKey();

		// Filter out a match to the exclude string
		return !text.equalsIgnoreCase(mRequest.getExclude());
	}

	/**
	 * A listener implemented by consumers of the SuggestionAggregator to
	 * be notified when new suggestions are received.
	 */
	public interface OnNewSuggestionListListener {
		/**
		 * Notification method to be implemented by consumer
		 * 
		 * @param request
		 *            The request which initiated the search
		 * @param suggestions
		 *            The aggregated suggestions for that request
		 */
		@ThreadRestricted("UI")
		void onNewSuggestionList(SuggestionRequestParams request,
				List<SearchSuggestion> suggestions);
	}
}
