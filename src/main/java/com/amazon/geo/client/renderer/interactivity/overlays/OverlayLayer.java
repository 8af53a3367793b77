package com.amazon.geo.client.renderer.interactivity.overlays;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.client.framework.acf.annotations.ThreadSafe;

/**
 * Java side of a native overlay layer. The peer is created once, in the constructor.
 */
public class OverlayLayer {

    private final long mPeer;

    public OverlayLayer() {

        // initPeer is restricted to the renderer thread, so this constructor is too.
        this.mPeer = this.initPeer();
    }

    /**
     * Add an overlay to the OverlayLayer.
     *
     * @param overlay The overlay that has to be added.
     */
    @ThreadSafe
    public void addOverlay(Overlay overlay) {

        // For a ModelOverlay, this creates the native portal on the first call.
        final long overlayPtr = overlay.getNativePortal();

        if (0 != overlayPtr) {

            this.addOverlay(this.mPeer, overlayPtr);

            // Setters called before the portal existed only stored their values, so these calls
            // push them to the new peer. The transform is rebuilt from translation, scale and z
            // rotation, with no interpolation.
            overlay.setTransforms(overlay.getTranslation(), overlay.getScale(), overlay.getRotateZ(),
                0.0f);

            overlay.setRenderOrder(overlay.getRenderOrder());

            overlay.setScreenBoundsHalfSize(overlay.getScreenBoundsHalfSize());
        } else {

            throw new IllegalArgumentException("The given overlay [tag: " + overlay.getTag()
                    + "] has not been initialized: cannot be added to the map!");
        }
    }

    /**
     * Remove an overlay from the OverlayLayer.
     *
     * @param overlay The overlay to be removed from the OverlayLayer.
     */
    @ThreadSafe
    public void removeOverlay(Overlay overlay) {

        // A null overlay is ignored.
        if (null != overlay) {

            this.removeOverlay(this.mPeer, overlay.getNativePortal());
        }
    }

    /**
     * Remove all overlays from the OverlayLayer with given tag.
     *
     * @param tag String for which tag all overlays should be removed.
     */
    @ThreadSafe
    public void removeOverlaysWithTag(String tag) {

        this.removeOverlaysWithTag(this.mPeer, tag);
    }

    /**
     * Remove all overlays from the OverlayLayer with given tag prefix.
     *
     * @param tagPrefix String for which tagPrefix all overlays should be removed.
     */
    @ThreadSafe
    public void removeOverlaysWithTagPrefix(String tagPrefix) {

        this.removeOverlaysWithTagPrefix(this.mPeer, tagPrefix);
    }

    @ThreadSafe
    private native void addOverlay(long peer, long overlayPtr);

    @ThreadRestricted("Renderer")
    private native long initPeer();

    @ThreadSafe
    private native void removeOverlay(long peer, long overlayPtr);

    @ThreadSafe
    private native void removeOverlaysWithTag(long peer, String tag);

    @ThreadSafe
    private native void removeOverlaysWithTagPrefix(long peer, String tag);
}
