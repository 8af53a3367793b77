// Stand-in for the native renderer library "polaris" behind LineOverlay.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.interactivity.overlays.LineOverlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link LineOverlay}: each path becomes
 * one segment with its own handle.
 */
@Implements(LineOverlay.class)
public class ShadowLineOverlay extends ShadowOverlay {

    @Implementation
    protected static long[] buildSeparablePath(String name, double[][] coords, float[] colors,
            float width, float normMaxWidth, int pathType, int startScreenBoundLevel,
            int indexUniqueColor, int pathRenderOrder) {
        return new long[] { PeerHandles.next() };
    }
}
