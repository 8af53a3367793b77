/*
 * Bridges native picking to the tap delegate held by NativeSystemBridge. Native code calls the
 * private NativeAccess callbacks to ask whether a model should be picked and to report model or
 * map taps. Each callback forwards to the delegate looked up at call time, and returns false with
 * a warning when no delegate is set. attachToNativeSystem and detachFromNativeSystem create and
 * destroy the native peer, and the radial picking setters configure it.
 */
package com.amazon.geo.client.renderer.interactivity;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.annotations.NativeAccess;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.NativeSystemBridge;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.client.renderer.model.Model;
import com.amazon.geo.client.renderer.touch.TapDelegate;

public class Pick {
    private static final String TAG = MapsLog.getTag(Pick.class);
    
    private final NativeSystemBridge core;

    public Pick(NativeSystemBridge core) {
        this.core = core;
    }

    public void attachToNativeSystem() {
        initPeer();
    }

    public void detachFromNativeSystem() {
        destroyPeer();
    }

    @NativeAccess
    private boolean didTapModel(Model model, float screenX, float screenY, Vector3d modelPosition) {
        boolean didHandleTap = false;
        // The delegate is fetched on every call rather than cached, so a delegate assigned after
        // construction is still used.
        TapDelegate tapDelegate = core.getTapDelegate();

        if (tapDelegate != null) {
            didHandleTap = tapDelegate.onModelTapped(model, screenX, screenY, modelPosition);
        } else {
            MapsLog.warn(TAG, "Discarding model tap event: a tap delegate has not yet been assigned to the native bridge");
        }

        // Returns false both when the delegate declines the tap and when no delegate exists.
        return didHandleTap;
    }

    @ThreadRestricted("Renderer")
    @NativeAccess
    private boolean didTapMap(float screenX, float screenY) {
        boolean didHandleTap = false;
        TapDelegate tapDelegate = core.getTapDelegate();

        if (tapDelegate != null) {
            didHandleTap = tapDelegate.onMapTapped(screenX, screenY);
        } else {
            MapsLog.warn(TAG, "Discarding map tap event: no tap delegate has been assigned to the native bridge");
        }

        return didHandleTap;
    }

    @NativeAccess
    private boolean shouldPickModel(Model model) {
        boolean shouldPickModel = false;
        TapDelegate tapDelegate = core.getTapDelegate();

        if (tapDelegate != null) {
            shouldPickModel = tapDelegate.shouldPickModel(model);
        } else {
            MapsLog.warn(TAG, "Discarding 'should pick' request: no tap delegate has been assigned to the native bridge");
        }

        // Without a delegate, no model is eligible for picking.
        return shouldPickModel;
    }

    @ThreadRestricted("UI")
    public void didLongPressMap(float screenX, float screenY) {
        // Unlike the tap callbacks, this method is public, runs on the UI thread and returns
        // nothing to its caller.
        TapDelegate tapDelegate = core.getTapDelegate();

        if (tapDelegate != null) {
            tapDelegate.onMapLongPress(screenX, screenY);
        } else {
            MapsLog.warn(TAG, "Discarding 'long press'- no tap delegate has been assigned to the native bridge");
        }
    }

    public native void setRadialPickingEnabled(boolean enabled);

    public native void setRadialPickingDetail(int pixelsPerLevel);

    public native void setRadialPickingRadius(float radiusPixels);

    private native void destroyPeer();

    private native void initPeer();
}
