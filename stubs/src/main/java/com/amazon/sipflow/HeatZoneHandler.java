// Stand-in for the stylus device's SIP library.
package com.amazon.sipflow;

import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the stylus device's SIP library: gives the zone of a view that reacts to the
 * hovering stylus.
 */
public interface HeatZoneHandler {
    HeatZoneData onHover(View view, float posX, float posY);

    /**
     * The reacting zone, in the view's coordinates.
     */
    class HeatZoneData {
        public final Rect heatZone;

        public HeatZoneData(Rect heatZone) {
            this.heatZone = heatZone;
        }
    }
}
