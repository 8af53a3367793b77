/*
 * Immutable result of one suggestion service call: a type string, the session and sequence of the
 * request it answers, and a read-only list of suggestions. The typed builder collects suggestions
 * of one class and derives the type string from that class. The controller uses this object to
 * drop results whose session is not current, and keeps one result per type only when its sequence
 * is higher than the one already held.
 */
package com.amazon.geo.client.maps.search.suggest;

import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.util.MissingArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The output for a search suggestion operation.
 */
@Immutable
public class SearchSuggestionOutput {

    private final String mType;
    private final List<SearchSuggestion> mSuggestions;
    private final long mSession;
    private final long mSequence;

    /**
     * The list is stored as given, so build must pass an unmodifiable view.
     */
    private SearchSuggestionOutput(String type, long session, long sequence, List<SearchSuggestion> suggestions) {
        this.mType = type;
        this.mSession = session;
        this.mSequence = sequence;
        this.mSuggestions = suggestions;
    }

    public final String getType() {
        return mType;
    }

    public long getSession() {
        return this.mSession;
    }

    public long getSequence() {
        return this.mSequence;
    }

    public List<SearchSuggestion> getSuggestions() {
        return this.mSuggestions;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("SearchSuggestionOutput [");
        sb.append("mSuggestions=");
        sb.append(mSuggestions);
        sb.append(", mType=");
        sb.append(mType);
        sb.append(", mSession=");
        sb.append(mSession);
        sb.append(", mSequence=");
        sb.append(mSequence);
        sb.append("]");
        
        return sb.toString();
    }

	public static <T extends SearchSuggestion> SearchSuggestionOutputBuilder<T> builder(final Class<T> clazz) {
		return new SearchSuggestionOutputBuilder<T>(clazz);
	}

	/**
	 * SearchSuggestionOutput immutable class builder
	 */
	public static class SearchSuggestionOutputBuilder<T extends SearchSuggestion> {
        private final Class<T> clazz;
		private final ArrayList<T> suggestions;

        /**
         * -1 marks a value that was never set, so a real session or sequence of -1 would be
         * rejected by build.
         */
        private static final long NOT_SET = -1;
		private long mSession = NOT_SET;
		private long mSequence = NOT_SET;

        public SearchSuggestionOutputBuilder(Class<T> clazz) {
            this.clazz = clazz;
            this.suggestions = new ArrayList<T>();
        }

		public SearchSuggestionOutputBuilder<T> setSession(long session) {
			mSession = session;
			return this;
		}

		public SearchSuggestionOutputBuilder<T> setSequence(long sequence) {
			mSequence = sequence;
			return this;
		}

		public SearchSuggestionOutputBuilder<T> addSuggestion(T suggestion) {
		    suggestions.add(suggestion);
		    return this;
		}

        public SearchSuggestionOutput build() {
			MissingArgumentException.validate("clazz", clazz);

			// For example, if setSession was never called, mSession is still -1 and build fails
			// with "session" before any object is made.
			if (mSession == NOT_SET) {
				MissingArgumentException.fail("session");
			}

			if (mSequence == NOT_SET) {
				MissingArgumentException.fail("sequence");
			}

			// Outputs from the same suggestion class share a type string. The controller keys its
			// per-type state on this string.
			final String type = SearchSuggestion.getType(clazz);
			// The unchecked cast works because of erasure, and the read-only view stops anything
			// else being inserted. It is a view, not a copy, so suggestions added to the builder
			// after build also show up in this output.
			final List<SearchSuggestion> list =
			    Collections.unmodifiableList((List<SearchSuggestion>) suggestions);
			return new SearchSuggestionOutput(type, mSession, mSequence, list);
		}
	}
}
