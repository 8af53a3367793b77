package com.amazon.geo.client.renderer.location;

import android.location.Location;
import android.location.LocationManager;

import com.amazon.geo.client.maps.MapsResources;

/**
 * Implementation for "fusing" LOC updates such that only GPS updates are accepted.
 */
public class GeoLocationUpdateFuserGPSOnly extends GeoLocationUpdateFuser {

    public GeoLocationUpdateFuserGPSOnly(MapsResources res) {
        super(res);
    }

    /**
     * Checks whether the incoming {@link Location} update should be shown, given the current location.
     *
     * @param l
     *            The {@link Location} being evaluated.
     *
     * @return A decision, represented by one of the {@link UpdateDecision} values, where those beginning with
     *         {@code ACCEPT} indicate that the location is better.
     */
    @Override
    protected UpdateDecision isBetterLocation(final Location l) {
        // With no current fix, any provider is accepted, so the first fix may come from a provider
        // other than GPS.
        if (mBestCurrentLocation == null) {
            return UpdateDecision.ACCEPT_NO_CURRENT_LOCATION;
        }
        // The constant is on the left, so a null provider yields REJECT_PROVIDER rather than an
        // exception. Time and accuracy are never considered.
        return (LocationManager.GPS_PROVIDER.equals(l.getProvider())) ? UpdateDecision.ACCEPT_PROVIDER
                : UpdateDecision.REJECT_PROVIDER;
    }
}
