package com.amazon.geo.client.renderer.landmarks;

import com.amazon.geo.client.renderer.math.Vector3d;

/**
 * A map object that a tap can select: a label or a landmark building.
 */
public interface Tappable {

    /**
     * @return the place ID the object stands for, or null if it has none
     */
    String getNokiaPlaceId();

    /**
     * @return whether a pin is placed when the object is selected
     */
    boolean requiresPin();

    /**
     * @return the anchor point in world coordinates, read once and kept for later calls
     */
    Vector3d getAndSaveAnchorPointInWorldCoordinates();
}
