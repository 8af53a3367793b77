/*
 * Immutable value holding the query, the exclude text and the viewport of one suggestion request.
 * The constructor checks each argument for null and stores the text as Strings. equals and
 * hashCode compare all three fields, so the controller can tell a repeated request from a new one.
 */
package com.amazon.geo.client.maps.routing.history;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;

class SuggestionRequestParams {
	private final String mQuery;
	private final String mExclude;
	private final String mViewport;

	public SuggestionRequestParams(CharSequence query, CharSequence exclude,
			String viewport) {
		String className = SuggestionRequestParams.class.getSimpleName();
		IllegalConstructionAttemptException.checkNonNull(query, "query",
				className);
		IllegalConstructionAttemptException.checkNonNull(exclude, "exclude",
				className);
		IllegalConstructionAttemptException.checkNonNull(viewport, "viewport",
				className);
		// Converting to String freezes the text, so later edits to a mutable CharSequence cannot
		// change equality with the stored current request.
		this.mQuery = query.toString();
		this.mExclude = exclude.toString();
		this.mViewport = viewport;
	}

	public String getViewport() {
		return mViewport;
	}

	public String getQuery() {
		return mQuery;
	}

	public String getExclude() {
		return mExclude;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SuggestionRequestParams))
			return false;
		SuggestionRequestParams other = (SuggestionRequestParams) o;
		return mQuery.equals(other.mQuery) && mExclude.equals(other.mExclude)
				&& mViewport.equals(other.mViewport);
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Combines the same three fields that equals compares, so equal params always share a
		// hash.
		result = 31 * result + mQuery.hashCode();
		result = 31 * result + mExclude.hashCode();
		result = 31 * result + mViewport.hashCode();

		return result;
	}

	@Override
	public String toString() {
		return "SuggestionRequestParams [mQuery=" + mQuery + ", mExclude="
				+ mExclude + ", mViewport=" + mViewport + "]";
	}
}
