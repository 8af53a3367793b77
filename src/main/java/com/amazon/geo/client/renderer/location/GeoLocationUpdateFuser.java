package com.amazon.geo.client.renderer.location;

import android.location.Location;

import com.amazon.geo.client.maps.MapsResources;

/**
 * Decides which incoming location fixes replace the current one. Subclasses give the rule in
 * {@link #isBetterLocation(Location)}; a fix is taken when the decision is one of the ACCEPT
 * values.
 */
public abstract class GeoLocationUpdateFuser {

    /**
     * The outcome of weighing a new fix against the current one, with the reason.
     */
    public enum UpdateDecision {
        ACCEPT,
        ACCEPT_NO_CURRENT_LOCATION,
        ACCEPT_PROVIDER,
        ACCEPT_UPDATE_MORE_ACCURATE,
        ACCEPT_UPDATE_NEWER,
        ACCEPT_UPDATE_NEWER_AND_AS_ACCURATE,
        ACCEPT_UPDATE_SIGNIFICANTLY_NEWER,
        REJECT_PROVIDER,
        REJECT_UPDATE_LESS_ACCURATE,
        REJECT_UPDATE_OLDER,
        REJECT_UPDATE_SIGNIFICANTLY_LESS_ACCURATE,
        REJECT_UPDATE_TOO_INACCURATE,
        REJECT_UPDATE_TOO_OLD;

        public boolean isAccepted() {
            return name().startsWith("ACCEPT");
        }
    }

    /**
     * The fix currently held, or null before the first accepted one.
     */
    protected Location mBestCurrentLocation;

    protected GeoLocationUpdateFuser(final MapsResources res) {
    }

    protected abstract UpdateDecision isBetterLocation(Location location);

    /**
     * Offers a new fix; it becomes the current location if the rule accepts it.
     *
     * @return whether the fix was accepted
     */
    public synchronized boolean offerNewCurrentLocation(final Location location) {
        if (isBetterLocation(location).isAccepted()) {
            mBestCurrentLocation = location;
            return true;
        }
        return false;
    }

    public synchronized Location getCurrentLocation() {
        return mBestCurrentLocation;
    }
}
