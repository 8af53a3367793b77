package com.amazon.geo.client.renderer;

import android.util.DisplayMetrics;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.MapsResources;

/**
 * A satellite attribution image displayed over the map.
 */
@ThreadSafe
public class SatelliteAttributionOverlay extends ImageOverlay {
    private static final String RESOURCE_NAME = "satellite_attribution";

    /**
     * Satellite attribution overlay.
     * 
     * @param resources The system resources
     * @param mapRendererQueue The map renderer message queue
     * @param clippingRectangle The rectangle to use for clipping
     */
    public SatelliteAttributionOverlay(MapsResources resources, MapRendererQueue mapRendererQueue,
            int[] clippingRectangle) {
        // clippingRectangle needs at least four entries, x, y, width and height, as getSize
        // returns; a shorter array throws ArrayIndexOutOfBoundsException.
        super(mapRendererQueue, RESOURCE_NAME, clippingRectangle[0], clippingRectangle[1], clippingRectangle[2],
                clippingRectangle[3]);
        setOffsets(0, 0);
    }

    /**
     * Returns the size and clipping dimensions for the supplied dpi.
     * 
     * @param dpi - dots-per-inch for which the size and 'clippingRectangle' are to be returned.
     * @return An array containing the 4 components of 'clippingRectangle': [x, y, width, height].
     */
    public final static int[] getSize(int dpi) {
        // The default equals the DENSITY_HIGH entry, so unlisted densities such as DENSITY_MEDIUM
        // get 52×39. In every row x equals width and y equals height.
        int[] clippingRectangle = { 52, 39, 52, 39 };
        switch (dpi) {
            case DisplayMetrics.DENSITY_XXHIGH:
                // Every call returns a new array, so callers may change it without affecting later
                // calls.
                clippingRectangle = new int[] { 78, 60, 78, 60 };
                break;

            case DisplayMetrics.DENSITY_HIGH:
                clippingRectangle = new int[] { 52, 39, 52, 39 };
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                clippingRectangle = new int[] { 60, 46, 60, 46 };
                break;

            default:
                break;
        }

        return clippingRectangle;
    }

}
