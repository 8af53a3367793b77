package com.amazon.geo.client.maps.stylus;

import android.view.View;

/**
 * Implementations must not return null from onHover, because NitroStylusManager reads the result's
 * heatZone directly.
 */
public interface StylusHeatZoneHandler {
    /**
     * Called when a stylus hovers over a view
     * 
     * @param view
     *            The view being hovered over
     * @param posX
     *            X position of the hover
     * @param posY
     *            Y position of the hover
     * @return The heat zone data for the hover point
     */
    StylusHeatZoneData onHover(View view, float posX, float posY);
}
