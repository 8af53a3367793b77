package com.amazon.geo.client.renderer.location;

import android.location.Location;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;

/**
 * Implementation for "fusing" incoming locations, with a basic gating mechanism that performs a very naive simulation
 * of a prior/measure cycle, where the new approximated location fix is chosen to be whatever the incoming update is, so
 * long as it meets certain criteria.
 */
public class GeoLocationUpdateFuserSimple extends GeoLocationUpdateFuser {

    /**
     * The maximum acceptable delta between new and current location accuracy, in meters.
     */
    private final int mAccuracyToleranceMeters;

    /**
     * The amount of time, in milliseconds, before it is assumed the current location is stale.
     */
    private final int mStaleMillis;

    /**
     * The maximum valid accuracy, in meters.
     */
    private final int mMaxValidAccMeters;

    public GeoLocationUpdateFuserSimple(MapsResources res) {
        super(res);
        mAccuracyToleranceMeters = res.getInteger(R.integer.smooth_acc_tolerance_meters);
        // The resource is in seconds and is converted to milliseconds, so 120 becomes 120000.
        // Values above about 2147483 seconds overflow int.
        mStaleMillis = res.getInteger(R.integer.smooth_stale_secs) * 1000;
        mMaxValidAccMeters = res.getInteger(R.integer.smooth_valid_acc_meters);
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param l The new Location that you want to evaluate
     *
     * @return A decision, represented by one of the {@link UpdateDecision} values, where those beginning with
     *         {@code ACCEPT} indicate that the location is better. {@code REJECT_UPDATE_TOO_INACCURATE} is returned
     *         if the location is invalid.
     */
    @Override
    protected UpdateDecision isBetterLocation(final Location l) {

        /*
         * If the incoming location accuracy is outside the defined acceptable bound, it is assumed that the location is
         * spurious and it is to be rejected.
         */
        if (l.getAccuracy() > mMaxValidAccMeters) {
            // This runs before the null check, so even the first fix must pass it. An accuracy
            // exactly equal to the limit is allowed.
            return UpdateDecision.REJECT_UPDATE_TOO_INACCURATE;
        }

        if (mBestCurrentLocation == null) {
            /* A new location is always better than no location */
            return UpdateDecision.ACCEPT_NO_CURRENT_LOCATION;
        }

        /* Check whether the new location fix is newer or older */
        final long timeDelta = l.getTime() - mBestCurrentLocation.getTime();
        // A gap exactly equal to mStaleMillis is neither significantly newer nor older, and falls
        // through to the accuracy checks.
        final boolean isSignificantlyNewer = timeDelta > mStaleMillis;
        final boolean isSignificantlyOlder = timeDelta < -mStaleMillis;
        final boolean isNewer = timeDelta > 0;

        /*
         * If the current location has crossed the threshold below which it is no longer valid, accept the new location
         */
        if (isSignificantlyNewer) {
            return UpdateDecision.ACCEPT_UPDATE_SIGNIFICANTLY_NEWER;
            /* If the new location is beyond the threshold, it must be worse */
        }
        else if (isSignificantlyOlder) {
            return UpdateDecision.REJECT_UPDATE_TOO_OLD;
        }

        /* Check whether the new location fix is more or less accurate */
        final int accuracyDelta = (int)(l.getAccuracy() - mBestCurrentLocation.getAccuracy());
        // The int cast truncates toward zero, so accuracy differences under one meter count as
        // equal.
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        // With a tolerance of 50 and a current accuracy of 10 m, a new accuracy of 55 m (delta 45)
        // is within tolerance, while 61 m (delta 51) is significant.
        final boolean isSignificantlyLessAccurate = accuracyDelta > mAccuracyToleranceMeters;

        /* Check if the old and new location are from the same provider */
        final boolean isFromSameProvider = isSameProvider(l.getProvider(), mBestCurrentLocation.getProvider());

        /*
         * Determine location quality using a combination of timeliness and accuracy
         */
        if (isMoreAccurate) {
            return UpdateDecision.ACCEPT_UPDATE_MORE_ACCURATE;
        }
        else if (isNewer && !isLessAccurate) {
            return UpdateDecision.ACCEPT_UPDATE_NEWER_AND_AS_ACCURATE;
        }
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            // This branch returns ACCEPT_UPDATE_NEWER, which distinguishes a less accurate newer
            // fix from one that is at least as accurate.
            return UpdateDecision.ACCEPT_UPDATE_NEWER;
        }
        else {
            return UpdateDecision.REJECT_UPDATE_LESS_ACCURATE;
        }
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean isSameProvider(final String provider1, final String provider2) {
        // The comparison is null-safe: two nulls are equal, and null versus non-null is different.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
