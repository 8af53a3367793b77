package com.amazon.geo.client.renderer;

import android.util.DisplayMetrics;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.MapsResources;
import com.amazon.geo.client.maps.common.R;

/**
 * The on-screen overlay backed by an image which contains the data attributions
 */
@ThreadSafe
public class DataAttributionOverlay extends ImageOverlay {

    private static final String RESOURCE_NAME = "data_attribution";

    /**
     * Create a new data attribution overlay
     *
     * @param resources The resources object from which the image will be loaded
     * @param mapRendererQueue The render queue
     * @param dimensions dimensions
     */
    public DataAttributionOverlay(
            final MapsResources resources,
            final MapRendererQueue mapRendererQueue,
            final int[] dimensions) {
        // The dimensions order is {imageWidth, imageHeight, drawWidth, drawHeight}, as getSize
        // returns it, and the array needs at least four entries.
        super(mapRendererQueue, RESOURCE_NAME, dimensions[0], dimensions[1], dimensions[2], dimensions[3]);
        // getDimension gives a float pixel value. The cast truncates it, so 10.7 becomes 10.
        final int offsetX =
                (int)
                        resources.getDimension(R.dimen.DataAttribution_Offset_Horizontal);
        final int offsetY =
                (int)
                        resources.getDimension(R.dimen.DataAttribution_Offset_Vertical);
        setOffsets(offsetX, offsetY);
    }

    /**
     * @param density screen density
     * @return size of the overlay in the form int[] {width, height, drawWidth, drawHeight}
     */
    public static final int[] getSize(final int density) {
        // Only the exact XHIGH and XXHIGH values change these sizes. Every other density,
        // including HIGH and any value not listed, keeps the MDPI image 256x32 drawn at 135x15.
        final int dimensions[] = {256, 32, 135, 15}; // MDPI
        switch (density) {
            case DisplayMetrics.DENSITY_XHIGH: // XHDPI
                dimensions[0] = 187;
                dimensions[1] = 17;
                dimensions[2] = 186;
                dimensions[3] = 17;
                break;
            case DisplayMetrics.DENSITY_XXHIGH: // XXHDPI
                dimensions[0] = 280;
                dimensions[1] = 24;
                dimensions[2] = 280;
                dimensions[3] = 24;
                break;
            case DisplayMetrics.DENSITY_HIGH: // HDPI
            case DisplayMetrics.DENSITY_MEDIUM: // MDPI
            default:
                break;
        }

        return dimensions;
    }
}
