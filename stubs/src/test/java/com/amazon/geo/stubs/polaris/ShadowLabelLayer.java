// Stand-in for the native renderer library "polaris" behind LabelLayer.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.labeling.LabelLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link LabelLayer}: labels and
 * occlusion boxes get handles; none is laid out or drawn.
 */
@Implements(LabelLayer.class)
public class ShadowLabelLayer {

    @Implementation
    protected static long addLabel(double worldX, double worldY, byte[] labelBytes,
            byte[][] imageBytes, int[] imageWidths, int[] imageHeights, int detail,
            int renderOrder, String tag) {
        return PeerHandles.next();
    }

    @Implementation
    protected static long addOcclusionBox(int tileX, int tileY, float min1, float min2, float max1, float max2) {
        return PeerHandles.next();
    }

    @Implementation
    protected static long addOcclusionBoxWorld(int tileX, int tileY, double labelX, double labelY,
            float labelWidth, float labelHeight) {
        return PeerHandles.next();
    }
}
