package com.amazon.geo.client.maps.search.suggest;

import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.util.MissingArgumentException;

/**
 * A user search input to be matched against a list of possible search suggestions.
 *
 * A {@link SearchSuggestionInput} represents a user's current search for last search for a
 * given session of typing. Thus, the query can be updated with revised versions until the search
 * is performed. This class is immutable and thus should only be created in a fully initialized
 * state.
 *
 */
@Immutable
public class SearchSuggestionInput {

    // ===========================================================================================
    // Constants
    // ===========================================================================================

    public static final String SUGGESTION_RANK_ROUTE = "route";

    // ===========================================================================================
    // Fields
    // ===========================================================================================

    private final String mQuery;
    /**
     * Set from the controller state's session id.
     */
    private final long mSession;
    /**
     * The controller sets this to System.nanoTime() at dispatch time.
     */
    private final long mSequence;
    private final String mCurrentLocation;
    private final String mViewport;
    private final String mLocale;
    private final String mRank;

    // ===========================================================================================
    // Constructors
    // ===========================================================================================

    private SearchSuggestionInput(Builder builder) {
        // Every field is a String or a primitive, so later changes to the builder do not affect an
        // instance already built.
        this.mQuery = builder.mQuery;
        this.mSession = builder.mSession;
        this.mSequence = builder.mSequence;
        this.mCurrentLocation = builder.mCurrentLocation;
        this.mViewport = builder.mViewport;
        this.mLocale = builder.mLocale;
        this.mRank = builder.mRank;
    }

    // ===========================================================================================
    // Methods
    // ===========================================================================================

	/**
	 * Returns the search query string.
	 * @return The search query string.
	 */
    public String getQuery() {
        return this.mQuery;
    }

    /**
     * Returns the session identifier for the current active query.
     * @return The session identifier for the current active query.
     */
    public long getSession() {
        return this.mSession;
    }

    /**
     * Returns the ordering sequence number of a {@link SearchSuggestionInput} object within a
     * given session. All out-of-order search suggestion results should be ignored in favor of the
     * results of a {@link SearchSuggestionInput} object with a higher sequence value.
     * @return The ordering sequence number of a {@link SearchSuggestionInput} object within a
     *     given session.
     */
    public long getSequence() {
        return this.mSequence;
    }

    /**
     * Returns the current centered location as a string.
     * @return The current centered location as a string.
     */
    public String getCurrentLocation() {
        return this.mCurrentLocation;
    }

    /**
     * Returns the current viewport to be used for retrieving suggestions.
     *
     * @return The viewport.
     */
    public String getViewport() {
        return mViewport;
    }

    /**
     * Returns the locale to be used for suggestions.
     *
     * @return The locale.
     */
    public String getLocale() {
        return mLocale;
    }

    /**
     * Returns the rank setting for the search suggestion query
     * @return The rank setting for the search suggestion query
     */
    public String getRank() {
        return mRank;
    }

    /**
     * Current location and rank are not included in this output.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("SearchSuggestionInput [");
        sb.append("mQuery=");
        sb.append(mQuery);
        sb.append(", mSession=");
        sb.append(mSession);
        sb.append(", mSequence=");
        sb.append(mSequence);
        sb.append(", mViewport=");
        sb.append(mViewport);
        sb.append(", mLocale=");
        sb.append(mLocale);
        sb.append("]");

        return sb.toString();
    }

    // ===========================================================================================
    // Builder
    // ===========================================================================================

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A Builder for instances of the containing class.
     */
    public static class Builder {

        /**
         * -1 is reserved as "unset". A session or sequence of exactly -1 is rejected by build.
         */
        private static final long NOT_SET = -1;

        private String mQuery = null;
        private long mSession = NOT_SET;
        private long mSequence = NOT_SET;
        /**
         * This field has no setter, so built inputs always carry a null current location.
         */
        private String mCurrentLocation = null;
        private String mViewport = null;
        private String mLocale= null;
        /**
         * Optional. build does not check it, and the controller never sets it.
         */
        private String mRank;

        public Builder() {}

        /**
         * Returns the current query stored in this builder.
         *
         * @return The query string.
         */
        public String getQuery() {
            return mQuery;
        }

        public Builder setQuery(String query) {
            this.mQuery = query;
            return this;
        }

        public Builder setSession(long session) {
            this.mSession = session;
            return this;
        }

        public Builder setSequence(long sequence) {
            this.mSequence = sequence;
            return this;
        }

        public Builder setViewport(String viewport) {
            this.mViewport = viewport;
            return this;
        }

        public Builder setLocale(String locale) {
            this.mLocale = locale;
            return this;
        }

        public Builder setRank(final String rank)
        {
            this.mRank = rank;
            return this;
        }

        /**
         * Query and locale are required, and so are session and sequence, which must have been set
         * to something other than -1. Rank may stay null.
         */
        public SearchSuggestionInput build() {
            MissingArgumentException.validate("query", mQuery);
            MissingArgumentException.validate("viewport", mViewport, "currentLocation", mCurrentLocation);
            MissingArgumentException.validate("locale", mLocale);

            if (mSession == NOT_SET) {
                MissingArgumentException.fail("session");
            }

            if (mSequence == NOT_SET) {
                MissingArgumentException.fail("sequence");
            }

            return new SearchSuggestionInput(this);
        }
    }
}
