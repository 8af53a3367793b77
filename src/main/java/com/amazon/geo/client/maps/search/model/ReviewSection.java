package com.amazon.geo.client.maps.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.Collections;
import java.util.List;

/**
 * Immutable section of Reviews that were retrieved from a DataProvider.
 */
@Immutable
public class ReviewSection implements Parcelable {
    private static final String TAG = MapsLog.getTag(ReviewSection.class);

    /**
     * The original source's listing URL that led to this collection of reviews.
     */
    private final String mSourceListingUrl;

    /**
     * List of reviews received.
     */
    private final List<PlaceReview> mReviews;

    /**
     * DataProvider of this review section.
     */
    private final DataProvider mProvider;

    /**
     * Total number of reviewers
     */
    private final int mTotalReviews;

    /**
     * Creates an ReviewSection object.
     * @param reviews list of PlaceReviews retrieved.
     * @param provider The DataProvider associated.
     * @param totalReviews total number of reviewers.
     * @param sourceListingUrl the source's listing url.
     */
    public ReviewSection(List<PlaceReview> reviews, DataProvider provider,
            int totalReviews, String sourceListingUrl) {
        // provider is the only required argument. reviews and sourceListingUrl may be null, and
        // totalReviews is not checked against the list size.
        IllegalConstructionAttemptException.checkNonNull(provider, "provider", TAG);
        // The wrapper blocks changes through this object, but it is a view, so later changes to
        // the caller's list still show through.
        mReviews = (reviews == null) ? null : Collections.unmodifiableList(reviews);
        mProvider = provider;
        mTotalReviews = totalReviews;
        mSourceListingUrl = sourceListingUrl;
    }

    /**
     * the source's listing url from where this data is retreived.
     * @return value of the source listing url.
     */
    public String getSourceListingUrl() {
        return mSourceListingUrl;
    }

    /**
     * Returns the List of reviews set in the object.
     * @return reviews List of {@link PlaceReview Reviews}.
     */
    public List<PlaceReview> getReviews() {
        return mReviews;
    }

    /**
     * Returns the provider of the object.
     * @return provider of the object.
     */
    public DataProvider getProvider() {
        return mProvider;
    }

    /**
     * Returns the total number of reviewers of the object.
     * @return totalReviewers of the object.
     */
    public int getTotalReviews() {
        return mTotalReviews;
    }

   @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same four fields as equals, so equal sections hash alike.
        result = prime * result + ((mProvider == null) ? 0 : mProvider.hashCode());
        result = prime * result + ((mReviews == null) ? 0 : mReviews.hashCode());
        result = prime * result + (mSourceListingUrl != null ? mSourceListingUrl.hashCode() : 0);
        result = prime * result + mTotalReviews;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass means a subclass instance is never equal to a ReviewSection.
        if (getClass() != obj.getClass())
            return false;
        ReviewSection other = (ReviewSection)obj;
        if (mProvider == null) {
            if (other.mProvider != null)
                return false;
        } else if (!mProvider.equals(other.mProvider))
            return false;
        if (mReviews == null) {
            if (other.mReviews != null)
                return false;
        } else if (!mReviews.equals(other.mReviews))
            return false;
        if (mSourceListingUrl == null) {
            if (other.mSourceListingUrl != null)
                return false;
        } else if (!mSourceListingUrl.equals(other.mSourceListingUrl))
            return false;
        if (mTotalReviews != other.mTotalReviews)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ReviewSection [mReviews=" + mReviews + ", mProvider=" + mProvider
                + ", mTotalReviewers=" + mTotalReviews + ", mSourceListingUrl="
                + mSourceListingUrl + "]";
    }

    private ReviewSection(Parcel source) {
        // Fields must be read in the order writeToParcel writes them: reviews, provider, total
        // count, then URL. Reordering either side shifts every later value.
        mReviews =
            source.readArrayList(PlaceReview.class.getClassLoader());
        mProvider = source.readParcelable(DataProvider.class.getClassLoader());
        mTotalReviews = source.readInt();
        mSourceListingUrl = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is mirrored by the Parcel constructor and must stay in step with it.
        dest.writeList(mReviews);
        dest.writeParcelable(mProvider, flags);
        dest.writeInt(mTotalReviews);
        dest.writeString(mSourceListingUrl);
    }

    public static final Parcelable.Creator<ReviewSection> CREATOR =
        new Parcelable.Creator<ReviewSection>() {
            @Override
            public ReviewSection createFromParcel(Parcel source) {
                return new ReviewSection(source);
            }

            @Override
            public ReviewSection[] newArray(int size) {
                return new ReviewSection[size];
            }
        };
}
