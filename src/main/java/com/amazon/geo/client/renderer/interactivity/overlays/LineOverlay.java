/*
 * Turns one route path into renderer line overlays. buildLines asks native buildSeparablePath for
 * an array of native handles. It wraps each nonzero handle in a LineOverlay that carries the
 * caller's name as tag and the given color index, applies the path render order, and appends it to
 * the caller's list. setRenderPass then forwards a pass override and the path type to native code
 * on the renderer thread.
 */
package com.amazon.geo.client.renderer.interactivity.overlays;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.routing.RouteOverlay;
import com.amazon.geo.client.maps.util.MapsLog;

import java.util.List;

public class LineOverlay extends Overlay {
    private static final String TAG = MapsLog.getTag(LineOverlay.class);
    public static final int NUM_VISIBILITY_RANGES = 15;
    public static final int MAX_RENDERPASSES = 3;
    private final double width = 0;
    private final int indexUniqueColor;

    private LineOverlay(String tag, long nativePortal, int indexUniqueColor) {
        this.mNativePortal = nativePortal;
        this.indexUniqueColor = indexUniqueColor;
        this.setTag(tag);
    }

    public static void buildLines(String name, double[][] coords, float[] colors, float width,
                                  float normMaxWidth, int startScreenBoundLevel, int indexUniqueColor,
                                  final RouteOverlay.PathType path_type, int pathRenderOrder, List<LineOverlay> segments) {
        long[] mNativePortals;

        // The path type crosses to native code as its enum ordinal, so reordering
        // RouteOverlay.PathType changes what native code receives.
        mNativePortals = buildSeparablePath(name, coords, colors, width, normMaxWidth, path_type.ordinal(), startScreenBoundLevel, indexUniqueColor, pathRenderOrder);

        for (int i = 0; i < mNativePortals.length; ++i) {
            if (mNativePortals[i] != 0) {
                // The constructor sets the handle, so setRenderOrder below reaches the native peer
                // at once. It throws IllegalArgumentException for orders above 63, and any
                // segments already added stay in the list.
                LineOverlay line = new LineOverlay(name, mNativePortals[i], indexUniqueColor);
                // Set render order on line overlay.
                line.setRenderOrder(pathRenderOrder);
                segments.add(line);
            }
        }
        // The logged count is the returned array length, so it includes zero handles that were
        // skipped.
        MapsLog.debug("Maps-LineOverlay", "created overlays = " + mNativePortals.length);

    }

    @ThreadRestricted("Renderer")
    public void setRenderPass(int passOverride, final RouteOverlay.PathType path_type) {
        setRenderPassNative(passOverride, path_type.ordinal());
    }

    public int getIndexUniqueColor() {
        return indexUniqueColor;
    }

    private static native long[] buildSeparablePath(String name, double[][] coords, float[] colors, float width,
                                                    float normMaxWidth, int path_type, int startScreenBoundLevel, int indexUniqueColor, int pathRenderOrder);
}
