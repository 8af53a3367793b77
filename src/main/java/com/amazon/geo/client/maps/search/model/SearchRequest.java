package com.amazon.geo.client.maps.search.model;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.log.SearchKpiTimers;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.location.GeoPoint;
import com.amazon.geo.client.renderer.math.BoundingBox;
import com.amazon.geo.client.renderer.math.Vector3d;

import java.util.Locale;

/**
 * Represent a search that was initiated by the user pressed enter on the search text or tapping a
 * suggested item from the list. This class is immutable, as such users should use
 * {@link SearchRequest.Builder} to construct these and should ensure that all search states are
 * recorded as different search requests.
 */
@Immutable
public class SearchRequest {
    /**
     * TAG is an instance field, and equals and hashCode both include it.
     */
    private final String TAG = MapsLog.getTag(SearchRequest.class);
    private final BoundingBox mBoundingBox;
    private final Vector3d mCenter;
    private final double mZoom;
    private final String mSearchTerm;
    private final String mLocale;
    private final Hint mHint;
    private final int mMaxResults;
    private final GeoPoint mCurrentLocation;
    private final SearchKpiTimers mKpiTimers;
    private final Contact mContact;

    /**
     * Constructor for a reverse geocoding search request. This should only be called by those who
     * know what they are doing. Generally you should use
     * {@link com.amazon.geo.client.maps.search.model.SearchRequest.Builder} to construct search
     * requests.
     * 
     * @param center must not be null
     */
    public SearchRequest(Vector3d center) {
        // This reverse geocoding form checks only center. Search term, bounding box and current
        // location stay null, and zoom and maxResults stay 0, which the other constructor would
        // reject.
        IllegalConstructionAttemptException.checkNonNull(center, "center", TAG);
        mCenter = new Vector3d(center);
        mSearchTerm = null;
        mHint = null;
        mBoundingBox = null;
        mZoom = 0d;
        mMaxResults = 0;
        // The locale is taken from the system default at construction and cannot be passed in.
        mLocale = Locale.getDefault().toString();
        mCurrentLocation = null;
        // Reverse geocoding requests get their own timers, unlike the builder's default search
        // request timers.
        mKpiTimers = SearchKpiTimers.getReverseGeocodeRequestTimers();
        mContact = null;
    }

    /**
     * Generally you should use a
     * {@link com.amazon.geo.client.maps.search.model.SearchRequest.Builder} to construct
     * {@link SearchRequest}s.
     * 
     * @param searchTerm must be not null or empty.
     * @param hint can be null.
     * @param bbox can be null if and only if currentLocation is not null.
     * @param center can be null.
     * @param currentLocation can be null if and only if bbox is not null.
     * @param zoom can be 0 if bbox is not null.
     * @param maxResults must be positive number bigger than zero.
     * @param locale can be null.
     * @param kpiTimers can be null
     * @param contact can be null
     */
    public SearchRequest(String searchTerm, Hint hint, BoundingBox bbox, Vector3d center,
                          GeoPoint currentLocation, double zoom, int maxResults, String locale,
                          SearchKpiTimers kpiTimers, Contact contact) {
        // Validation runs before any field is assigned. Center and zoom are not checked.
        IllegalConstructionAttemptException.checkNonNullNonEmpty(searchTerm, "searchTerm", TAG);
        IllegalConstructionAttemptException.checkPositiveNonZero(maxResults, "maxResults", TAG);
        // One location source is enough, and both may be set.
        if (bbox == null && currentLocation == null) {
            throw new IllegalConstructionAttemptException(
                    "Bounding box or current location must be provided");
        }

        mSearchTerm = searchTerm;
        mHint = hint;
        mZoom = zoom;
        // The locale is stored as given, so a null passed to setLocale(String) stays null.
        mLocale = locale;
        mMaxResults = maxResults;
        mCurrentLocation = currentLocation;
        mKpiTimers = kpiTimers;
        mContact = contact;

        // create a defensive copy of the bounding box
        if (bbox != null) {
            mBoundingBox = new BoundingBox(bbox);
        } else {
            mBoundingBox = null;
        }
        // create a defensive copy of the center point
        if (center != null) {
            mCenter = new Vector3d(center);
        } else {
            mCenter = null;
        }
    }

    public String getSearchTerm() {
        return mSearchTerm;
    }

    public Hint getHint() {
        return mHint;
    }

    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    public Vector3d getCenter() {
        return mCenter;
    }

    public double getZoom() {
        return mZoom;
    }

    public String getLocale() {
        return mLocale;
    }

    public int getMaxResults() {
        return mMaxResults;
    }

    public GeoPoint getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * @return the KPI timers used by this search request
     */
    public SearchKpiTimers getKpiTimers() {
        return mKpiTimers;
    }

    /**
     * @return the Contact object relevant to this search request
     */
    public Contact getContact() {
        return mContact;
    }

    /**
     * Hashes a subset of the fields that equals compares, so equal requests always hash equally.
     * currentLocation and contact are compared but not hashed.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((TAG == null) ? 0 : TAG.hashCode());
        result = prime * result + ((mBoundingBox == null) ? 0 : mBoundingBox.hashCode());
        result = prime * result + ((mCenter == null) ? 0 : mCenter.hashCode());
        result = prime * result + ((mSearchTerm == null) ? 0 : mSearchTerm.hashCode());
        result = prime * result + mMaxResults;
        long temp;
        // Folds the 64 bits of zoom into an int. Zoom 0.0 has bits 0 and adds 0 to the hash.
        temp = Double.doubleToLongBits(mZoom);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Hint, locale and KPI timers are not compared, so requests that differ only in those are
     * equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        SearchRequest other = (SearchRequest) obj;
        if (TAG == null) {
            if (other.TAG != null) return false;
        } else if (!TAG.equals(other.TAG)) return false;
        if (mBoundingBox == null) {
            if (other.mBoundingBox != null) return false;
        } else if (!mBoundingBox.equals(other.mBoundingBox)) return false;
        if (mCenter == null) {
            if (other.mCenter != null) return false;
        } else if (!mCenter.equals(other.mCenter)) return false;
        if (mSearchTerm == null) {
            if (other.mSearchTerm != null) return false;
        } else if (!mSearchTerm.equals(other.mSearchTerm)) return false;
        // Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0, which matches
        // hashCode.
        if (Double.doubleToLongBits(mZoom) != Double.doubleToLongBits(other.mZoom)) return false;
        if (mMaxResults != other.mMaxResults) return false;
        if (mCurrentLocation == null) {
            if (other.mCurrentLocation != null) return false;
        } else if (!mCurrentLocation.equals(other.mCurrentLocation)) return false;
        if (mContact == null) {
            if (other.mContact != null) return false;
        } else if (!mContact.equals(other.mContact)) return false;
        return true;
    }

    /**
     * Hint, maxResults and KPI timers are not printed. CurrentLocation and Contact appear only
     * when set.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("SearchRequest [SearchTerm=").append(mSearchTerm);
        str.append(", BoundingBox=").append(mBoundingBox);
        str.append(", Center=").append(mCenter);
        str.append(", Zoom=").append(mZoom);
        str.append(", Locale=").append(mLocale);
        if (mCurrentLocation != null) {
            str.append(", CurrentLocation=").append(mCurrentLocation);
        }
        if (mContact != null) {
            str.append(", Contact=").append(mContact);
        }
        str.append("]");
        return str.toString();
    }

    /**
     * Create a new SearchRequest.Builder that can be used to create immutable instances of
     * {@link SearchRequest}.
     * 
     * @return new Builder that can be used to create search requests.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for creating SearchRequest objects.
     */
    public static class Builder {
        private String mSearchTerm;
        private Hint mHint;
        private BoundingBox mBoundingBox;
        private Vector3d mCenter;
        private double mZoom;
        private int mMaxResults;
        /**
         * The default locale is captured when the builder is created, not when build is called.
         */
        private String mLocale = Locale.getDefault().toString();
        private GeoPoint mCurrentLocation;
        /**
         * Defaults to the search request timers. setKpiTimers may replace them with null.
         */
        private SearchKpiTimers mKpiTimers = SearchKpiTimers.getSearchRequestTimers();
        private Contact mContact;

        /**
         * Set general search string. This can be search string as it is typed by user into search
         * box.
         * 
         * @param searchTerm general text search query (Ex: "binse Olps Thinte" or
         *            "restaurants Berlin")
         * @return this builder
         */
        public Builder setSearchTerm(String searchTerm) {
            mSearchTerm = searchTerm;
            return this;
        }

        /**
         * Set an optional hint for the search request. Generally if this is an autocomplete search
         * request to get just suggestions being typed, this hint will be null.
         * 
         * @param hint optional "search as you type hint" (Ex: "Stras")
         * @return this builder
         */
        public Builder setHint(Hint hint) {
            mHint = hint;
            return this;
        }

        /**
         * Set the bounding box for region of interest of this search request. This box can be
         * larger than the visible area of the viewport if you want to bias the search request
         * towards results that are close to the area currently displayed on screen.
         * 
         * @param bb can be null if the current location is specified
         * @return this builder
         */
        public Builder setBoundingBox(BoundingBox bb) {
            mBoundingBox = bb;
            return this;
        }

        /**
         * Set the viewport center. Together with the map height, width and the zoom level it is
         * used as region of interest for this search request.
         * 
         * @param center defines the center of region of interest
         * @return this builder
         */
        public Builder setCenter(Vector3d center) {
            mCenter = center;
            return this;
        }

        /**
         * Set the viewport zoom level. This is an indicator from user what level of furthest search
         * result from the center point we should consider. Together with the map height, width and
         * the center point it is used as region of interest for this search request.
         * 
         * @param zoom If this is {@code 0}, then boundingBox should be passed to the builder.
         * @return this builder
         */
        public Builder setZoom(double zoom) {
            mZoom = zoom;
            return this;
        }

        /**
         * Set the maximum number of results you will accept for this result. It must be a
         * positive number.
         * 
         * @param max max number of results, must be bigger than zero
         * @return this builder
         */
        public Builder setMaxResults(int max) {
            mMaxResults = max;
            return this;
        }

        /**
         * Optionally override the locale that is used for fetching localized search results. By
         * default this is system locale.
         * 
         * @param locale optional locale to request localized search results (ex: "en" or "c&t")
         * @return this builder
         */
        public Builder setLocale(String locale) {
            mLocale = locale;
            return this;
        }

        /**
         * Optionally override the {@link Locale} that is used for fetching localized search
         * results. By default this is the system locale.
         *
         * @param locale optional locale to request localized search results (ex: "en" or "c&t")
         * @return this builder
         */
        public Builder setLocale(Locale locale) {
            // locale must not be null here, because toString is called on it. To clear the locale,
            // pass null to setLocale(String).
            mLocale = locale.toString();
            return this;
        }

        /**
         * Optionally override the the current location that is used when creating search requests.
         * By default this is unset.
         *
         * @param point optional override to the user's current location
         * @return this builder
         */
        public Builder setCurrentLocation(GeoPoint point) {
            mCurrentLocation = point;
            return this;
        }

        /**
         * Set the KPI timers to use for the search request
         *
         * @param kpiTimers the desired timers to be used when performing the search
         * @return this builder
         */
        public Builder setKpiTimers(SearchKpiTimers kpiTimers) {
            mKpiTimers = kpiTimers;
            return this;
        }

        /**
         * Set a contact object to be associated with this search request
         *
         * @param contact the contact to associate with this search request
         * @return this builder
         */
        public Builder setContact(Contact contact) {
            mContact = contact;
            return this;
        }

        /**
         * Build method to generate immutable instance of SearchRequest.
         * 
         * @return search request object build from the builder's state.
         */
        public SearchRequest build() {
            // Setters accept any value, and errors surface only here. The builder keeps references
            // rather than copies, so changing a box or center after setting it but before build
            // changes the built request.
            return new SearchRequest(mSearchTerm, mHint, mBoundingBox, mCenter, mCurrentLocation,
                    mZoom,
                    mMaxResults, mLocale, mKpiTimers, mContact);
        }
    }
}
