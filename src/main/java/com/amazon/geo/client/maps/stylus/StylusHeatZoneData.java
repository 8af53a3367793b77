package com.amazon.geo.client.maps.stylus;

import android.graphics.Rect;

/**
 * Returned by StylusHeatZoneHandler.onHover. NitroStylusManager forwards only heatZone.
 */
public class StylusHeatZoneData {
    /**
     * The heat zone rectangle
     */
    public Rect heatZone;
    /**
     * True for Text zones
     */
    public boolean isTextZone;
}
