package com.amazon.geo.client.maps.util;

import com.amazon.geo.client.renderer.location.MapProjector;
import com.amazon.geo.client.renderer.math.BoundingBox;

/**
 * Utility methods for working with {@link Viewport} objects.
 */
public class ViewportConversionUtils {
    /**
     * Helper method to take camera bounding box object in Mercator and
     * convert into a Viewport object in Lat,Lon
     *
     * @param mapProjector   the projector to use for the conversion
     * @param boundingBox3857 the bounding box to convert in EPSG:3857
     * @return the viewport object
     */
    public static Viewport convertBoundingBoxToLatLon(MapProjector mapProjector, BoundingBox boundingBox3857) {
        // Index 0 of the result is read as latitude and index 1 as longitude.
        double viewportBottomLeft[] = mapProjector.world3857ToLatLong(boundingBox3857.getLeft(), boundingBox3857.getBottom());
        double viewportTopRight[] = mapProjector.world3857ToLatLong(boundingBox3857.getRight(), boundingBox3857.getTop());

        // min and max make the result independent of corner order, so a box with flipped
        // top/bottom or left/right still gives north ≥ south and east ≥ west.
        double viewportNorth = Math.max(viewportBottomLeft[0], viewportTopRight[0]);
        double viewportSouth = Math.min(viewportBottomLeft[0], viewportTopRight[0]);
        double viewportEast = Math.max(viewportBottomLeft[1], viewportTopRight[1]);
        double viewportWest = Math.min(viewportBottomLeft[1], viewportTopRight[1]);

        Viewport viewport = new Viewport();

        viewport.setNorth(viewportNorth);
        viewport.setSouth(viewportSouth);
        viewport.setEast(viewportEast);
        viewport.setWest(viewportWest);

        return viewport;
    }
}
