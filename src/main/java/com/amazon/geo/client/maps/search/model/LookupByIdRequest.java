package com.amazon.geo.client.maps.search.model;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.log.SearchKpiTimers;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.Locale;

/**
 * Place ID lookup request for looking up the details from the ID.  See {@link LookupRequest}  for
 * Lookup by {@link Place#getLookupHandle()}.
 */
@Immutable
public class LookupByIdRequest {
    private final String TAG = MapsLog.getTag(LookupByIdRequest.class);
    private final PlaceId mLookupId;
    private final String mLocale;
    private final SearchKpiTimers mKpiTimers;

    /**
     * Basic constructor.
     * @param lookupId The {@link PlaceId} used to retrieve additional place details. See {@link Place#getId()} to retrieve
     * this value.
     * @param locale The {@link Locale} in string form used to return localized details when possible or {@code null} to use
     * the default locale of the device.
     * @param kpiTimers used to pass {@link SearchKpiTimers} to the service layer so that clients can measure how long
     * different phases of the of an overall API call took.
     */
    public LookupByIdRequest(PlaceId lookupId, String locale, SearchKpiTimers kpiTimers) {
        // lookupId is required. Calling build() without setLookupId passes null here and
        // construction is rejected.
        IllegalConstructionAttemptException.checkNonNull(lookupId, "lookupId", TAG);
        mLookupId = lookupId;
        // The default locale is resolved once, at construction, so getLocale never returns null.
        // With Locale.US as default, the stored value is "en_US". Two requests built with a null
        // locale under different defaults are therefore unequal.
        if (locale == null) {
            mLocale = Locale.getDefault().toString();
        } else {
            mLocale = locale;
        }
        mKpiTimers = kpiTimers;
    }
    
    /**
     * {@link PlaceId} used to retrieve additional place details. See {@link Place#getId()} to retrieve this value.
     * @return Never {@code null}.
     */
    public PlaceId getLookupId() {
        return mLookupId;
    }

    /**
     * {@link Locale} in string form used to return localized details when possible.
     * @return Never {@code null}.
     */
    public String getLocale() {
        return mLocale;
    }

    /**
     * {@link SearchKpiTimers} are used to pass {@link SearchKpiTimers} to the service layer so that clients can measure how long
     * different phases of the of an overall API call took.
     *
     * @return May be {@code null}.
     */
    public SearchKpiTimers getKpiTimers() {
        return mKpiTimers;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // mKpiTimers is part of the hash and of equals. Two requests that differ only in their
        // timers are unequal, unlike LookupRequest, which ignores the timers.
        result = prime * result + ((mKpiTimers == null) ? 0 : mKpiTimers.hashCode());
        result = prime * result + ((mLocale == null) ? 0 : mLocale.hashCode());
        result = prime * result + ((mLookupId == null) ? 0 : mLookupId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LookupByIdRequest other = (LookupByIdRequest)obj;
        if (mKpiTimers == null) {
            if (other.mKpiTimers != null) {
                return false;
            }
        } else if (!mKpiTimers.equals(other.mKpiTimers)) {
            return false;
        }
        if (mLocale == null) {
            if (other.mLocale != null) {
                return false;
            }
        } else if (!mLocale.equals(other.mLocale)) {
            return false;
        }
        if (mLookupId == null) {
            if (other.mLookupId != null) {
                return false;
            }
        } else if (!mLookupId.equals(other.mLookupId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "LookupRequest [lookupId=" + mLookupId + ", locale=" + mLocale + "]";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private PlaceId mLookupId;
        private String mLocale;
        private SearchKpiTimers mKpiTimers;

        /**
         * Mandatory. Set the {@link PlaceId} with which to lookup place details.
         * Note that this method strips the "nokia:" prefix if embedded in the lookupId. A {@code null} value is ignored.
         * @param lookupId Must not be {@code null}.
         * @return The updated {@link Builder}.
         */
        public Builder setLookupId(PlaceId lookupId) {
            // A null argument leaves any previously set id unchanged rather than clearing it.
            if (lookupId != null) {
                String placeId = lookupId.getValue();
                // String.replace removes every occurrence, not only a leading one. For example
                // "nokia:abc" becomes "abc", and "xnokia:y" becomes "xy".
                if (placeId.contains("nokia:")) {
                    placeId = placeId.replace("nokia:", "");
                }
                mLookupId = PlaceId.of(placeId);
            }
            return this;
        }

        /**
         * The builder compares the same three fields as the request. A builder with no locale set
         * is unequal to one given the default locale explicitly, although both build equal
         * requests.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mKpiTimers == null) ? 0 : mKpiTimers.hashCode());
            result = prime * result + ((mLocale == null) ? 0 : mLocale.hashCode());
            result = prime * result + ((mLookupId == null) ? 0 : mLookupId.hashCode());
            return result;
        }
    
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Builder other = (Builder)obj;
            if (mKpiTimers == null) {
                if (other.mKpiTimers != null) {
                    return false;
                }
            } else if (!mKpiTimers.equals(other.mKpiTimers)) {
                return false;
            }
            if (mLocale == null) {
                if (other.mLocale != null) {
                    return false;
                }
            } else if (!mLocale.equals(other.mLocale)) {
                return false;
            }
            if (mLookupId == null) {
                if (other.mLookupId != null) {
                    return false;
                }
            } else if (!mLookupId.equals(other.mLookupId)) {
                return false;
            }
            return true;
        }

        /**
         * Optional. Set the {@link Locale} in string form used to fill in localized details when they are available. If not supplied, the
         * default locale of the device is used.
         *
         * @param locale may be {@code null} to leave out.
         * @return The updated {@link Builder}.
         */
        public Builder setLocale(String locale) {
            // The value is stored as given; a null is replaced by the device default only when the
            // request is constructed.
            mLocale = locale;
            return this;
        }

        /**
         * Optional. {@link SearchKpiTimers} are used to pass timing measurements to the service layer.
         * 
         * @param kpiTimers may be {@code null} to leave out.
         * @return The updated {@link Builder}.
         */
        public Builder setKpiTimers(SearchKpiTimers kpiTimers) {
            mKpiTimers = kpiTimers;
            return this;
        }

        /**
         * @return The final configured {@link LookupByIdRequest}.
         */
        public LookupByIdRequest build() {
            // The builder stays mutable after build, so repeated calls create separate requests
            // that reflect the setters called so far.
            return new LookupByIdRequest(mLookupId, mLocale, mKpiTimers);
        }
    }

}
