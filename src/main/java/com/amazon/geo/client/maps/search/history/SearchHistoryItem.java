package com.amazon.geo.client.maps.search.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.search.UserDataItem;
import com.amazon.geo.client.maps.search.model.Hint;
import com.amazon.geo.client.maps.search.model.LookupHandle;
import com.amazon.geo.client.maps.util.Geolocation;
import com.amazon.geo.client.maps.util.Preconditions;

import java.util.Date;

/**
 * A search history item can have its own details, hint, lookup, geolocation.
 * But basically, if it is from search query, it at least has the keyword
 * activity; if it is from a place object from provider, it at least has the
 * name, place id and provider name of this place.
 */
public class SearchHistoryItem implements Parcelable, UserDataItem {

    /**
     * The item is immutable. Only the display text, type, last accessed time and id are required;
     * the rest may stay null.
     */
    private final String mDisplayText;
    private final SearchHistoryDataSource.SearchHistoryTypes mSearchHistoryType;
    private final long mLastAccessedTime;
    private final String mDetails;
    private final Hint mHint;
    private final LookupHandle mLookup;
    private final Geolocation mGeolocation;

    private final long mId;

    /**
     * @return A builder to construct SearchHistoryItem
     */
    public static Builder builder(final long id,
                                  final String displayText,
                                  final SearchHistoryDataSource.SearchHistoryTypes searchHistoryType,
                                  final long lastAccessedTime) {
        // All validation happens in the Builder constructor, so a bad required argument fails
        // here, before any optional field is set.
        return new Builder(id, displayText, searchHistoryType, lastAccessedTime);
    }

    /**
     * Builder class to create a search history item
     */
    public static class Builder {
        private final String mDisplayText;
        private final SearchHistoryDataSource.SearchHistoryTypes mSearchHistoryType;
        private final long mLastAccessedTime;
        private String mDetails;
        private Hint mHint;
        private LookupHandle mLookup;
        private Geolocation mGeolocation;
        private final long mId;

        private Builder(final long id,
                        final String displayText,
                        final SearchHistoryDataSource.SearchHistoryTypes searchHistoryType,
                        final long lastAccessedTime) {
            // displayText must be non-empty and searchHistoryType non-null
            Preconditions.checkArgument(displayText != null, "displayText cannot be null");
            // This check depends on the null check above running first. In the other order a null
            // would throw NullPointerException instead of the argument error.
            Preconditions.checkArgument(!displayText.isEmpty(), "displayText cannot be empty");
            Preconditions.checkArgument(searchHistoryType != null,
                                                    "searchHistoryType cannot be null");

            mDisplayText = displayText;
            mSearchHistoryType = searchHistoryType;
            mLastAccessedTime = lastAccessedTime;
            // Optional fields start as null, so build() may be called without any of the setters.
            mDetails = null;
            mHint = null;
            mLookup = null;
            mGeolocation = null;
            mId = id;
        }

        /**
         * This is a description of the search history, for place it means
         * provider.
         */
        public Builder details(final String details) {
            mDetails = details;
            return this;
        }

        /**
         * This is the place name in that provider.
         */
        public Builder hint(final Hint hint) {
            mHint = hint;
            return this;
        }

        /**
         * This is the place id in that provider.
         */
        public Builder lookup(final LookupHandle lookup) {
            mLookup = lookup;
            return this;
        }

        /**
         * This is the geolocation of the place
         */
        public Builder geolocation(final Geolocation geolocation) {
            mGeolocation = geolocation;
            return this;
        }

        /**
         * @return The search history item
         */
        public SearchHistoryItem build() {
            // build() does not validate again. Each call makes a new item from the builder's
            // current values, so one builder can produce several items.
            return new SearchHistoryItem(this);
        }
    }

    /**
     * Private constructor to create the SearchHistoryItem
     */
    private SearchHistoryItem(final Builder builder) {
        mDisplayText = builder.mDisplayText;
        mSearchHistoryType = builder.mSearchHistoryType;
        mLastAccessedTime = builder.mLastAccessedTime;
        mDetails = builder.mDetails;
        mHint = builder.mHint;
        mLookup = builder.mLookup;
        mGeolocation = builder.mGeolocation;
        mId = builder.mId;
    }

    /**
     * Name used to display for the search history item, might be keyword or
     * place name.
     */
    @Override
    public String getDisplayName() {
        return mDisplayText;
    }

    /**
     * Time when the item is accessed.
     */
    public long getLastAccessedTime() {
        return mLastAccessedTime;
    }

    /**
     * Get date from search history item
     */
    public Date getLastAccessedDate() {
        // Conversion is left to the data source, so stored times and shown dates are read the same
        // way in both places.
        return SearchHistoryDataSource.getDateFromLastAccessedTime(mLastAccessedTime);
    }

    /**
     * Type of the search history item, could be keyword search, place search.
     */
    public SearchHistoryDataSource.SearchHistoryTypes getType() {
        return mSearchHistoryType;
    }

    /**
     *
     * @return The id of the search history item
     */
    public long getId() {
        return mId;
    }

    /**
     *
     * @return The details of the search history item, it could show the
     *             provider for place item
     */
    public String getDetails() {
        return mDetails;
    }

    /**
     *
     * @return The hint of the search history item, it could show the place
     *             name in that provider
     */
    public Hint getHint() {
        return mHint;
    }

    /**
     *
     * @return The lookup of the search history item, it could show the place
     *             id in that provider
     */
    public LookupHandle getLookup() {
        return mLookup;
    }

    /**
     *
     * @return The geolocation of the search history item, it could be the
     *             place location
     */
    public Geolocation getGeolocation() {
        return mGeolocation;
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order must match createFromParcel exactly: id, text, type, time, details, hint,
        // lookup, geolocation. Wrapper fields travel as plain strings; null wrappers are written
        // as null strings.
        dest.writeLong(mId);
        dest.writeString(mDisplayText);
        dest.writeString(SearchHistoryDataSource.SearchHistoryTypes.SERIALIZER.serialize(mSearchHistoryType));
        dest.writeLong(mLastAccessedTime);
        dest.writeString(mDetails);
        dest.writeString(Hint.valueOf(mHint));
        dest.writeString(LookupHandle.valueOf(mLookup));
        dest.writeString(Geolocation.valueOf(mGeolocation));
    }

    public static final Parcelable.Creator<SearchHistoryItem> CREATOR =
                                        new Parcelable.Creator<SearchHistoryItem>() {
        @Override
        public SearchHistoryItem createFromParcel(final Parcel in) {
            final long id = in.readLong();
            final String displayText = in.readString();
            final SearchHistoryDataSource.SearchHistoryTypes searchHistoryType =
                       SearchHistoryDataSource.SearchHistoryTypes.SERIALIZER.deserialize(in.readString());
            final long lastAccessedTime = in.readLong();

            // Rebuilding through the builder repeats its checks, so a parcel with missing display
            // text or a type that deserializes to null throws instead of making an item. The
            // chained reads run in source order, matching the write order.
            final SearchHistoryItem.Builder builder =
                           SearchHistoryItem.builder(id, displayText,
                                                          searchHistoryType, lastAccessedTime)
                                            .details(in.readString())
                                            .hint(Hint.of(in.readString()))
                                            .lookup(LookupHandle.of(in.readString()))
                                            .geolocation(Geolocation.of(in.readString()));

            return builder.build();
        }

        @Override
        public SearchHistoryItem[] newArray(final int size) {
            return new SearchHistoryItem[size];
        }
    };
}
