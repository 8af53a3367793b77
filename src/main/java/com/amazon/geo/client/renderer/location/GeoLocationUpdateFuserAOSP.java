package com.amazon.geo.client.renderer.location;

import android.location.Location;

import com.amazon.geo.client.maps.MapsResources;

/**
 * Implementation for performing a simple fusion of incoming location updates, weighing how much newer and how much
 * more accurate each update is than the current location fix.
 */
public class GeoLocationUpdateFuserAOSP extends GeoLocationUpdateFuser {

    /**
     * Two minutes in milliseconds
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    public GeoLocationUpdateFuserAOSP(MapsResources res) {
        super(res);
    }

    /**
     * Determines whether one Location reading is better than the current Location fix.
     *
     * @param location The new Location that you want to evaluate.
     *
     * @return A decision, represented by one of the {@link UpdateDecision} values, where those beginning with
     *         {@code ACCEPT} indicate that the location is better. Other values of the decision indicate the reason
     *         why the location was rejected.
     */
    @Override
    protected UpdateDecision isBetterLocation(final Location location) {

        // The first update is accepted with no time, accuracy or provider check.
        if (mBestCurrentLocation == null) {
            /* A new location is always better than no location */
            return UpdateDecision.ACCEPT_NO_CURRENT_LOCATION;
        }

        /* Check whether the new location fix is newer or older */
        final long timeDelta = location.getTime() - mBestCurrentLocation.getTime();
        // timeDelta is in milliseconds. A gap of exactly 120000 ms counts as neither significantly
        // newer nor older, so it falls through to the accuracy checks.
        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        final boolean isNewer = timeDelta > 0;

        /*
         * If it's been more than two minutes since the current location, use the new location
         * because the user has likely moved
         */
        if (isSignificantlyNewer) {
            return UpdateDecision.ACCEPT_UPDATE_SIGNIFICANTLY_NEWER;
            /* If the new location is more than two minutes older, it must be worse */
        }
        else if (isSignificantlyOlder) {
            return UpdateDecision.REJECT_UPDATE_TOO_OLD;
        }

        /* Check whether the new location fix is more or less accurate */
        final int accuracyDelta = (int)(location.getAccuracy() - mBestCurrentLocation.getAccuracy());
        // The int cast truncates toward zero, so any accuracy difference under one meter, such as
        // 0.7 or -0.7, counts as equally accurate.
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        /* Check if the old and new location are from the same provider */
        final boolean isFromSameProvider = isSameProvider(location.getProvider(), mBestCurrentLocation.getProvider());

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
            return UpdateDecision.ACCEPT_UPDATE_NEWER_AND_AS_ACCURATE;
        }
        else {
            return UpdateDecision.REJECT_UPDATE_LESS_ACCURATE;
        }
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean isSameProvider(final String provider1, final String provider2) {
        // Two null providers count as the same provider. A null compared with a non-null provider
        // counts as different.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
