package com.amazon.geo.client.maps.actionbar;

/**
 * A scheme that fully hides the ActionBar (no animation).
 */
public class GoneFullscreenActionBarScheme extends GoneActionBarScheme {
    /**
     * changeScene requires both schemes to animate, so switching into or out of this scheme is
     * never animated.
     */
    @Override
    public boolean shouldAnimate() {
        return false;
    }
}
