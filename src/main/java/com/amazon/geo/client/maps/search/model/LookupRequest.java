package com.amazon.geo.client.maps.search.model;

import com.amazon.geo.client.maps.IllegalConstructionAttemptException;
import com.amazon.geo.client.maps.annotations.Immutable;
import com.amazon.geo.client.maps.log.SearchKpiTimers;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.Locale;

/**
 * Place lookup request for looking up the details from the {@link LookupHandle}.
 */
@Immutable
public class LookupRequest {
    private final String TAG = MapsLog.getTag(LookupRequest.class);
    private final LookupHandle mLookupHandle;
    private final String mLocale;
    private final SearchKpiTimers mKpiTimers;

    /**
     * Basic constructor.
     * @param lookupHandle The {@link LookupHandle} used to retrieve additional place details. See {@link Place#getLookupHandle()}
     * to retrieve this value.
     * @param locale The {@link Locale} in string form used to return localized details when possible or {@code null} to use
     * the default locale of the device.
     * @param kpiTimers used to pass {@link SearchKpiTimers} to the service layer so that clients can measure how long
     * different phases of the of an overall API call took.
     */
    public LookupRequest(LookupHandle lookupHandle, String locale, SearchKpiTimers kpiTimers) {
        // lookupHandle is required. Calling build() without setLookupHandle passes null here and
        // construction is rejected.
        IllegalConstructionAttemptException.checkNonNull(lookupHandle, "lookupHandle", TAG);
        mLookupHandle = lookupHandle;
        // The default locale is resolved once, at construction, so getLocale never returns null.
        // With Locale.US as default, the stored value is "en_US".
        if (locale == null) {
            mLocale = Locale.getDefault().toString();
        } else {
            mLocale = locale;
        }
        mKpiTimers = kpiTimers;
    }

    /**
     * {@link LookupHandle} used to retrieve additional place details.
     * See {@link Place#getLookupHandle()} to retrieve this value.
     * @return Never {@code null}.
     */
    public LookupHandle getLookupHandle() {
        return mLookupHandle;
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
        // mKpiTimers is left out of both hashCode and equals. Requests that differ only in their
        // timers are equal, unlike LookupByIdRequest, which compares the timers too.
        result = prime * result + ((mLocale == null) ? 0 : mLocale.hashCode());
        result = prime * result + ((mLookupHandle == null) ? 0 : mLookupHandle.hashCode());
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
        LookupRequest other = (LookupRequest)obj;
        if (mLocale == null) {
            if (other.mLocale != null) {
                return false;
            }
        } else if (!mLocale.equals(other.mLocale)) {
            return false;
        }
        if (mLookupHandle == null) {
            if (other.mLookupHandle != null) {
                return false;
            }
        } else if (!mLookupHandle.equals(other.mLookupHandle)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "LookupRequest [lookupHandleId=" + mLookupHandle + ", locale=" + mLocale + "]";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private LookupHandle mLookupHandle;
        private String mLocale;
        private SearchKpiTimers mKpiTimers;

        /**
         * Mandatory. Set the {@link LookupHandle} with which to lookup place details. You can get a {@link LookupHandle} from a Place.
         *
         * @param lookupHandle Must not be {@code null}.
         * @return The updated {@link Builder}.
         */
        public Builder setLookupHandle(LookupHandle lookupHandle) {
            // No check is made here: null is stored as given and is only rejected when build()
            // constructs the request.
            mLookupHandle = lookupHandle;
            return this;
        }

        /**
         * Optional. Set the {@link Locale} in string form used to fill in localized details when they are available. If not supplied, the
         * default locale of the device is used.
         *
         * @param locale may be {@code null} to leave out.
         * @return The updated {@link Builder}.
         */
        public Builder setLocale(String locale) {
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
         * @return The final configured {@link LookupRequest}.
         */
        public LookupRequest build() {
            // The builder stays mutable after build, so repeated calls create separate requests
            // that reflect the setters called so far.
            return new LookupRequest(mLookupHandle, mLocale, mKpiTimers);
        }
    }
}
