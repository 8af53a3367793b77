package com.amazon.geo.client.renderer.location;

import android.location.Location;

import com.amazon.geo.client.maps.MapsResources;

/**
 * Implementation for "fusing" LOC updates such that all updates are accepted.
 */
public class GeoLocationUpdateFuserNone extends GeoLocationUpdateFuser {

    public GeoLocationUpdateFuserNone(MapsResources res) {
        super(res);
    }

    /**
     * Checks whether {@code l}, the incoming {@link Location} update, should be shown.
     *
     * @param l The {@link Location} being evaluated.
     *
     * @return Always {@link UpdateDecision#ACCEPT}.
     */
    @Override
    protected UpdateDecision isBetterLocation(final Location l) {
        // There is no null, time or accuracy check here. Every update is accepted, including older
        // and less accurate ones.
        return UpdateDecision.ACCEPT;
    }
}
