package com.amazon.geo.client.renderer.location;

import android.location.Location;

import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;

/**
 * Implementation for fusing incoming location updates, where small movements of less accurate updates are filtered out
 * to achieve a smoother motion of the current location.
 */
public class GeoLocationUpdateFuserSmooth extends GeoLocationUpdateFuser {

    /**
     * The distance, in meters, from the current location below which a newer update that is not more accurate, and
     * arrives while the current location is not stale, is rejected.
     */
    private final int mDistToleranceMeters;

    /**
     * The maximum acceptable delta between new and current location accuracy, in meters.
     */
    private final int mAccuracyToleranceMeters;

    /**
     * The amount of time, in milliseconds, before the current location is considered stale.
     */
    private final int mStaleMillis;

    /**
     * The maximum valid accuracy, in meters.
     */
    private final int mMaxValidAccMeters;

    public GeoLocationUpdateFuserSmooth(MapsResources res) {
        super(res);
        mDistToleranceMeters = res.getInteger(R.integer.smooth_dist_tolerance_meters);
        mAccuracyToleranceMeters = res.getInteger(R.integer.smooth_acc_tolerance_meters);
        // The resource is in seconds and is converted to milliseconds, so 120 becomes 120000.
        mStaleMillis = res.getInteger(R.integer.smooth_stale_secs) * 1000;
        mMaxValidAccMeters = res.getInteger(R.integer.smooth_valid_acc_meters);
    }

    /**
     * Determines if the incoming location update is acceptable.
     * <p>
     * Older or invalid updates are rejected, and more accurate ones accepted. Otherwise, if the current location is
     * stale the update is accepted; if it is not, updates close to the current location, or significantly less accurate
     * and within the combined accuracy of both fixes, are rejected.
     *
     * @param loc
     *            The incoming {@link Location}.
     *
     * @return A decision, represented by one of the {@link UpdateDecision} values, where those beginning with
     *         {@code ACCEPT} indicate that the location should be fused.
     */
    @Override
    protected UpdateDecision isBetterLocation(final Location loc) {

        /*
         * If the incoming location accuracy is outside the defined acceptable bound, it is assumed that the location is
         * spurious and it is to be rejected.
         */
        if (loc.getAccuracy() > mMaxValidAccMeters) {
            // This runs before the null check, so the first fix is also gated. An accuracy equal
            // to the limit passes.
            return UpdateDecision.REJECT_UPDATE_TOO_INACCURATE;
        }

        if (mBestCurrentLocation == null) {
            /* A new location is always better than no location */
            return UpdateDecision.ACCEPT_NO_CURRENT_LOCATION;
        }

        /* De-prioritize the older data. */
        if (loc.getTime() - mBestCurrentLocation.getTime() < 0) {
            // Only strictly older fixes are rejected. An equal timestamp passes on.
            return UpdateDecision.REJECT_UPDATE_OLDER;
        }

        /* Calculate the accuracy difference between prior and new location */
        final int accuracyDiffMeters = (int)(loc.getAccuracy() - mBestCurrentLocation.getAccuracy());
        // A more accurate fix is accepted before the staleness and distance checks, even when it
        // has barely moved. An improvement under one meter truncates to 0 and is not accepted
        // here.
        if (accuracyDiffMeters < 0) {
            return UpdateDecision.ACCEPT_UPDATE_MORE_ACCURATE;
        }

        /* If the current location is stale, accept the new location */
        final long timeDiffMillis = System.currentTimeMillis() - mBestCurrentLocation.getTime();
        // Staleness is measured from the current fix's time to the wall clock, not to the incoming
        // fix's time. The current fix can therefore go stale while no updates arrive.
        if (timeDiffMillis >= mStaleMillis) {
            return UpdateDecision.ACCEPT_UPDATE_SIGNIFICANTLY_NEWER;
        }

        /* Test if the incoming location is outside a tolerance above the current location fix */
        final double distMeters = mBestCurrentLocation.distanceTo(loc);
        // Reaching this point means the fix is not older, not more accurate, and the current fix
        // is not stale. Small movements are dropped here for smoothness.
        if (distMeters < mDistToleranceMeters) {
            return UpdateDecision.REJECT_UPDATE_LESS_ACCURATE;
        }

        /* If there is significant accuracy loss... */
        final boolean isSignificantlyLessAccurate = accuracyDiffMeters > mAccuracyToleranceMeters;

        /* and the distance is inside the combined accuracy of both location fixes... */
        final float totalAccuracyMeters = mBestCurrentLocation.getAccuracy() + loc.getAccuracy();
        // Current 20 m and new 80 m give a total of 100 and a delta of 60. With a tolerance of 50,
        // a move of 70 m is rejected below, while a move of 120 m is accepted.
        final boolean inTotalAccuracyRange = distMeters < totalAccuracyMeters;

        /* Then, reject this new location. */
        if (isSignificantlyLessAccurate && inTotalAccuracyRange) {
            return UpdateDecision.REJECT_UPDATE_SIGNIFICANTLY_LESS_ACCURATE;
        }

        // Large jumps are accepted even when much less accurate, once they fall outside the
        // combined accuracy.
        return UpdateDecision.ACCEPT_UPDATE_NEWER;
    }
}
