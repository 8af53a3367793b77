package com.amazon.geo.client.renderer.location;

import android.location.Location;
import android.location.LocationManager;

import com.amazon.geo.client.maps.MapsResources;

/**
 * Once a current fix exists, only updates from the network provider are accepted. Their time and
 * accuracy are ignored.
 */
public class GeoLocationUpdateFuserNetworkOnly extends GeoLocationUpdateFuser {

    public GeoLocationUpdateFuserNetworkOnly(MapsResources res) {
        super(res);
    }

    /**
     * Checks whether the incoming {@link Location} update should be shown, given the current location.
     *
     * @param l The {@link Location} being evaluated.
     * @return A decision, represented by one of the {@link UpdateDecision} values, where those beginning with
     *         {@code ACCEPT} indicate that the location is better.
     */
    @Override
    protected UpdateDecision isBetterLocation(final Location l) {
        if (mBestCurrentLocation == null) {
            return UpdateDecision.ACCEPT_NO_CURRENT_LOCATION;
        }
        // The constant is on the left, so a null provider is rejected without an exception.
        return (LocationManager.NETWORK_PROVIDER.equals(l.getProvider())) ? UpdateDecision.ACCEPT_PROVIDER
                : UpdateDecision.REJECT_PROVIDER;
    }
}
