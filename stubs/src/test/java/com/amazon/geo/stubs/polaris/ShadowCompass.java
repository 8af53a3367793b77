// Stand-in for the native renderer library "polaris" behind Compass.
package com.amazon.geo.stubs.polaris;

import com.amazon.geo.client.renderer.interactivity.Compass;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer library "polaris" behind {@link Compass}: the compass gets a
 * handle; it is not drawn.
 */
@Implements(Compass.class)
public class ShadowCompass {

    @Implementation
    protected long createNativePeer(int compassArrowResource, int compassBackingResource,
            int fadeInMillis, int fadeOutMillis, int fadeOutDelayMillis, int imageSize,
            int compassWidth, boolean drawShadow, float shadowOffsetX, float shadowOffsetY) {
        return PeerHandles.next();
    }
}
