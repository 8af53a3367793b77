package com.amazon.geo.client.maps.routing;

import java.util.Date;

/**
 * onPublicTransitTimeUpdated may arrive from a background thread, so repeated identical calls must
 * have no extra effect.
 */
public interface OnPublicTransitTimeUpdatedListener {
    /**
     * Should be called when the PublicTransitTime value changes.
     *
     * This should be called on the foreground thread.  It may be called
     * from the background but must be idempotent.
     */
    void onPublicTransitTimeUpdated(Date arrivalTimeAtStop, PublicTransitTime.Constraint timeConstraint);

    /**
     * Will be called when this PublicTransitTime has finished making
     * outbound requests.
     */
    void onOutboundRequestFinished();
}
