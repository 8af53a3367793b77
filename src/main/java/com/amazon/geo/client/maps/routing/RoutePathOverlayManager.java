package com.amazon.geo.client.maps.routing;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.renderer.MapControl;
import com.amazon.geo.client.renderer.interactivity.overlays.Overlay;
import com.amazon.geo.client.renderer.interactivity.overlays.OverlayLayer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Class to manage multiple route overlays.
 */
public class RoutePathOverlayManager {
    /**
     * Keeps the overlays this manager put on the map's overlay layer. Only those are removed, and
     * nothing is added twice, relying on Overlay equals and hashCode.
     */
    private MapControl mMapControl;
    /**
     * A plain HashSet, which is why every method is restricted to the UI thread.
     */
    private Set<Overlay> mOverlaysAdded;

    /**
     * Constructor for RoutePathOverlayManager
     *
     * @param mc
     *            The MapControl that contains the OverlayLayer into which the
     *            RouteOverlay should be added.
     */
    public RoutePathOverlayManager(MapControl mc) {
        this.mMapControl = mc;
        mOverlaysAdded = new HashSet<Overlay>();
    }

    /**
     * @param overlay
     * @return {@code true} if the overlays set is changed.
     */
    @ThreadRestricted("UI")
    public boolean add(Overlay overlay) {
        boolean setChanged = false;

        // An overlay already in the set is not passed to the layer again, and the call returns
        // false.
        if (!mOverlaysAdded.contains(overlay)) {
            mMapControl.getOverlayLayer().addOverlay(overlay);
            mOverlaysAdded.add(overlay);
            setChanged = true;
        }

        return setChanged;
    }

    /**
     *
     * @param overlays
     * @return {@code true} if the overlays set is changed.
     */
    @ThreadRestricted("UI")
    public boolean addAll(Collection<? extends Collection<? extends Overlay>> overlays) {
        boolean setChanged = false;

        OverlayLayer overlayLayer = mMapControl.getOverlayLayer();
        // Inner collections are flattened. An overlay that appears in several of them, or is
        // already tracked, is added once. The result is true if at least one overlay was added.
        for (Collection<? extends Overlay> collOverlays : overlays) {
            for (Overlay o : collOverlays) {
                if (!mOverlaysAdded.contains(o)) {
                    overlayLayer.addOverlay(o);
                    mOverlaysAdded.add(o);
                    setChanged = true;
                }
            }
        }

        return setChanged;
    }

    /**
     *
     * @param overlay
     * @return {@code true} if the overlays set is changed.
     */
    @ThreadRestricted("UI")
    public boolean remove(Overlay overlay) {
        boolean setChanged = false;

        // Overlays this manager never added are left on the layer untouched.
        if (mOverlaysAdded.contains(overlay)) {
            mMapControl.getOverlayLayer().removeOverlay(overlay);
            mOverlaysAdded.remove(overlay);

            setChanged = true;
        }

        return setChanged;
    }

    /**
     *
     * @param overlays
     * @return {@code true} if the overlays set is changed.
     */
    @ThreadRestricted("UI")
    public boolean removeAll(Collection<? extends Collection<? extends Overlay>> overlays) {
        boolean setChanged = false;

        OverlayLayer overlayLayer = mMapControl.getOverlayLayer();
        for (Collection<? extends Overlay> collOverlays : overlays) {
            for (Overlay o : collOverlays) {
                if (mOverlaysAdded.contains(o)) {
                    overlayLayer.removeOverlay(o);
                    mOverlaysAdded.remove(o);

                    setChanged = true;
                }
            }
        }

        return setChanged;
    }

    /**
     * Removes all added overlays.
     */
    @ThreadRestricted("UI")
    public void clear() {
        OverlayLayer overlayLayer = mMapControl.getOverlayLayer();
        // Removes from the layer while iterating, and empties the set only afterward, so the set
        // is not changed during the loop.
        for (Overlay o : mOverlaysAdded) {
            overlayLayer.removeOverlay(o);
        }
        mOverlaysAdded.clear();
    }
}
