package com.amazon.geo.client.renderer;

import android.graphics.Rect;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;

/**
 * This interface is used to determine the region of the map that can actually be seen. i.e. It can
 * subtract gesture, screenController, top/bottom bars occlusion into account and identify the rect
 * on the map that is "actually" visible
 */
public interface FocalRegionController {

    /**
     * Gets the current map focal region. Focal region is the area that's not
     * occluded by bottom/top bar, gesture bar, attribution, etc. This method can be called from
     * Render thread <br>
     * **** Note: Don't use this for any measure/layout of the Map ****<br> **** Note: Use
     * {@link FocalRegionLayout.FocalRegionChangeListener#onFocalRegionChanged(Rect)} to get callbacks *****<br>
     *
     * @param outFocalRegion is updated to the current focal region
     */
    @ThreadSafe
    void getFocalRegion(final Rect outFocalRegion);

    /**
     * Gets the current map focal region. Focal region is the area that's not occluded by bottom/top
     * bar, gesture bar, attribution, etc. This method is meant to be called from UI thread during
     * layout/measure. All updates to focalRegion are performed in UI thread during layout calculation
     * to ensure that they are consistent, this method will force a recalculation of any changes
     * needed. Dont unnecessarily call this as it is computationally expensive. <br>
     * **** Note: Don't use this in Render thread, there is getFocalRegion for that *****<br>
     * **** Note: Don't cache/save this value for the next layout pass & use *****<br>
     * 
     * @param outFocalRegion is updated to the latest focal region
     */
    @ThreadRestricted("UI")
    void getLatestFocalRegion(final Rect outFocalRegion);

    /**
     * The ratio of the map's height to the height of its focal region (the area not occluded by the
     * unity bar, etc.)
     *
     * @return the ratio
     */
    @ThreadSafe
    double getFocalRegionRatio();

    /**
     * Addes an offset from each of the four edges of the control. This is used by various sub-views in
     * the UI layer to notify the map of regions of the view that are occluded. The map is then able to
     * make determinations about where the camera should be based on the correct "focal region".
     *
     * @param id an identifier for the offset. Can be used to later remove one particular offset
     * @param left amount of offset to apply on left edge
     * @param top amount of offset to apply on top edge
     * @param right amount of offset to apply on right edge
     * @param bottom amount of offset to apply on bottom edge
     */
    @ThreadSafe
    void addFocalRegionOffset(final String id, final int left, final int top, final int right, final int bottom);

    /**
     * Removes the offset previously added via
     * {@link #addFocalRegionOffset(String, int, int, int, int)}.
     *
     * @param id the identifier of the offset to remove
     */
    @ThreadSafe
    void removeFocalRegionOffset(final String id);
}
