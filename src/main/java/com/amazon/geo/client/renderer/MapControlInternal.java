package com.amazon.geo.client.renderer;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.renderer.egl.GLSurfaceView;
import com.amazon.geo.client.renderer.touch.TapDelegate;

/**
 * A more specific interface implemented by MapControl than is required by
 * MapControl's clients.
 */
interface MapControlInternal extends MapControl {

    /**
     * Obtain the view surface for the map control.
     * 
     * @return the view surface
     */
    GLSurfaceView getMapView();

    /**
     * Get the tap delegate collection for this control.
     * 
     * @return the tap delegate list
     */
    TapDelegate getTapDelegate();

    /**
     * Called at an appropriate point after the map control is attached to
     * an app control.
     * 
     * @param bridge
     *            the supporting renderer system
     * @param restored
     *            true iff this control is being restored from a saved state
     */
    @ThreadRestricted("Renderer")
    void onMapControlAttached(NativeSystemBridge bridge, boolean restored);

    /**
     * Called at an appropriate point after the map control is detached from
     * an app control, and before the surface is destroyed.
     * 
     * @param bridge
     *            the supporting renderer system
     */
    @ThreadRestricted("Renderer")
    void onMapControlDetached(NativeSystemBridge bridge);

}
