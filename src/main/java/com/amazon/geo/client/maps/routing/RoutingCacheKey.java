/*
 * Builds a map key from a start place, an end place and a transportation mode, copying the
 * thoroughfare and coordinates out of each place's address when the key is created. Equality and
 * hashing look only at the two coordinate pairs, compared within a tolerance through
 * LocationUtils, and at the mode. The thoroughfare strings are kept for the getters but are never
 * compared.
 */
package com.amazon.geo.client.maps.routing;

import com.amazon.geo.client.maps.search.model.Place;

public final class RoutingCacheKey {
    /**
     * Passed to both locationHash and equalLocations, so hashing and equality work at the same
     * precision.
     */
    private static final int TOLERANCE_IN_DECIMAL_VALUES = 4;
    private final String mStartAddressThoroughfare;
    private final String mEndAddressThoroughfare;
    private final double mStartLat;
    private final double mStartLong;
    private final double mEndLat;
    private final double mEndLong;
    private final TransportationMode mTransportMode;

    /**
     * Both places and their addresses are dereferenced here, so none of them may be null.
     * transportMode is stored as given, but hashCode and equals call methods on it, so a null mode
     * fails there.
     */
    public RoutingCacheKey(final Place startPlace, final Place endPlace, final TransportationMode transportMode) {
        mStartAddressThoroughfare = startPlace.getAddress().getThoroughfare();
        mStartLat = startPlace.getAddress().getLatitude();
        mStartLong = startPlace.getAddress().getLongitude();
        mEndAddressThoroughfare = endPlace.getAddress().getThoroughfare();
        mEndLat = endPlace.getAddress().getLatitude();
        mEndLong = endPlace.getAddress().getLongitude();
        mTransportMode = transportMode;
    }

    public String getStartAddressThoroughfare() {
        return mStartAddressThoroughfare;
    }

    public String getEndThoroughfare() {
        return mEndAddressThoroughfare;
    }

    public TransportationMode getTransportMode() {
        return mTransportMode;
    }

    public double getStartLatitude() {
        return mStartLat;
    }

    public double getStartLongitude() {
        return mStartLong;
    }

    public double getEndLatitude() {
        return mEndLat;
    }

    public double getEndLongitude() {
        return mEndLong;
    }

    @Override
    public int hashCode() {
        // Uses the 17/31 accumulation over the tolerance-based start and end locations and the
        // mode. Thoroughfares are left out, so the hash covers the same fields that equals
        // compares.
        int result = 17;
        result = 31 * result + LocationUtils.locationHash(TOLERANCE_IN_DECIMAL_VALUES, mStartLat, mStartLong);
        result = 31 * result + LocationUtils.locationHash(TOLERANCE_IN_DECIMAL_VALUES, mEndLat, mEndLong);
        result = 31 * result + mTransportMode.hashCode();

        return result;
    }

    @Override
    public boolean equals(final Object other) {
        final boolean equal;
        if (this == other) {
            equal = true;
        } else if (other instanceof RoutingCacheKey) {
            final RoutingCacheKey that = (RoutingCacheKey) other;
            // Two keys match when both endpoints are equal at the chosen tolerance and the modes
            // are equal. Different street names alone never make two keys unequal.
            equal = LocationUtils.equalLocations(TOLERANCE_IN_DECIMAL_VALUES,
                    this.mStartLat, this.mStartLong, that.mStartLat,
                    that.mStartLong)
                    && LocationUtils.equalLocations(TOLERANCE_IN_DECIMAL_VALUES,
                            this.mEndLat, this.mEndLong, that.mEndLat,
                            that.mEndLong)
                    && this.mTransportMode.equals(that.mTransportMode);
        } else {
            equal = false;
        }
        return equal;
    }

}
