/*
 * Holds per-model fields that native code reads or fills (those marked NativeAccess) and turns the
 * native peer into a label or landmark wrapper on demand. getLabel and getLandmark pass mPeer
 * together with mRecycleCounter to a native lookup and wrap a non-zero result; a zero result gives
 * null. isTappable and getTappable dispatch on layerType, so only LABEL and BUILDING models can
 * yield a Tappable.
 */
package com.amazon.geo.client.renderer.model;

import com.amazon.geo.client.maps.annotations.NativeAccess;
import com.amazon.geo.client.renderer.labeling.Label;
import com.amazon.geo.client.renderer.landmarks.Landmark;
import com.amazon.geo.client.renderer.landmarks.Tappable;

/**
 * Java wrapper around a native map model.
 */
public final class Model {
    public int stateMask;

    /**
     * Layer this renderable lies on.
     */
    @NativeAccess
    public int layerType;

    @NativeAccess
    public String modelId;

    @NativeAccess
    public boolean visible = false;

    public int detail;

    @NativeAccess
    public String tag;

    @NativeAccess
    public Model() {
    }

    public boolean isTappable() {
        // && binds tighter than ||, so this reads as (label layer with a label) or (building layer
        // with a landmark); each check runs a native lookup and builds a throwaway wrapper.
        return isLabel() && getLabel() != null || isBuilding() && getLandmark() != null;
    }

    public Tappable getTappable() {
        // Other layer types give null, and so does a label or building whose native lookup returns
        // 0.
        return isLabel() ? getLabel() : isBuilding() ? getLandmark() : null;
    }

    public boolean isLabel() {
        return layerType == Layer.LABEL;
    }

    public boolean isBuilding() {
        return layerType == Layer.BUILDING;
    }

    public Label getLabel() {
        Label label = null;
        if (layerType == Layer.LABEL) {
            final long peer = getLabelPeer(mPeer, mRecycleCounter);
            if (peer != 0) {
                label = new Label(peer);
            }
        }
        return label;
    }

    public Landmark getLandmark() {
        Landmark landmark = null;
        if (layerType == Layer.BUILDING) {
            final long peer = getLandmarkPeer(mPeer, mRecycleCounter);
            if (peer != 0) {
                landmark = new Landmark(peer);
            }
        }
        return landmark;
    }

    public long getPeer() {
        return mPeer;
    }

    @NativeAccess
    private long mPeer;

    /**
     * Passed alongside mPeer on every native peer lookup.
     */
    private int mRecycleCounter;

    /**
     * Get the native label model peer pointer, with guard.
     */
    private native long getLabelPeer(long peer, int counter);

    /**
     * Get the native landmark model peer pointer, with guard.
     */
    private native long getLandmarkPeer(long peer, int counter);
}
